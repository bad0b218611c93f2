/*
 * Serves a group's shared-file data by putting the local FileDb cache in front of the TeamFile
 * network client. Lists and single-file lookups read the database first and fall back to the
 * server, and a list fetched from the server is written into the database before being returned.
 * Deletion removes the database row, the server copy and a locally cached download. JSON and
 * server errors are printed and turned into null or false returns.
 */
package com.nd.teamfile.manager;

import android.content.Context;
import android.text.TextUtils;

import com.nd.teamfile.R;
import com.nd.teamfile.db.FileDb;
import com.nd.teamfile.exception.TeamFileException;
import com.nd.teamfile.sdk.TeamFile;
import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.sdk.type.FileInfoList;
import com.nd.teamfile.sdk.type.ServerCapacity;
import com.nd.teamfile.sdk.type.UserInfo;
import com.nd.teamfile.util.AndroidFileContext;
import com.nd.teamfile.util.FileUtil;

import java.io.File;

import org.json.JSONException;

public class TeamFileManager {
	private Context mContext;
	private static TeamFileManager _instance;
	private FileDb mFileDb;
	private TeamFile teamFile;

	/**
	 * The first caller's context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static TeamFileManager getInstance(Context context) {
		if (_instance == null) {
			_instance = new TeamFileManager(context);
		}
		return _instance;
	}

	public TeamFileManager(Context context) {
		mContext = context;
		mFileDb = FileDb.getInstance(context);
		teamFile = TeamFile.getInstance(context);
	}

	/**
	 * 获取组群的大文件列表
	 * 
	 * @param gid
	 * @return 如果出现错误，返回null
	 */
	public FileInfoList getFileInfoList(long gid, boolean forceToRefresh, int category) {
		try {
			if (forceToRefresh) {
				return getFileInfoListFromServer(gid, category);
			}

			// A null or empty cached list counts as a miss, so a group with no files goes to the
			// server on every call.
			FileInfoList fileInfoList = mFileDb.getFileInfoList(gid);
			if (fileInfoList != null && fileInfoList.size() != 0) {
				return fileInfoList;
			} else {
				fileInfoList = getFileInfoListFromServer(gid, category);
				return fileInfoList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (TeamFileException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 通过fid获取文件信息，db中没有时从网络获取
	 * 
	 * @param fid
	 * @return 如果出现错误，返回null
	 */
	public FileInfo getFileInfo(String fid, int category) {
		try {
			FileInfo fileInfo = mFileDb.getFileInfo(fid);
			if (fileInfo != null) {
				return fileInfo;
			}

			// 通过网络获取文件信息
			fileInfo = teamFile.getFileInfo(fid, category);

			// 获取创建人信息
			UserInfo creater = mFileDb.getUser(fileInfo.getCreaterUid());
			// A creator missing from the database is fetched from the server and saved, so later
			// lookups for the same uid stay local.
			if (creater == null) {
				creater = teamFile.getUserInfo(fileInfo.getCreaterUid());
				mFileDb.addUser(creater);
			}

			if (creater != null) {
				fileInfo.setCreateUsername(creater.getName());
			} else {
				fileInfo.setCreateUsername(mContext.getResources()
						.getString(R.string.anonymous));
			}
			return fileInfo;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (TeamFileException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 通过网络获取文件列表
	 * 
	 * @param gid
	 * @return
	 * @throws JSONException
	 * @throws TeamFileException
	 */
	private FileInfoList getFileInfoListFromServer(long gid, int category) throws JSONException,
			TeamFileException {
		FileInfoList fileInfoList = teamFile.getAllFileInfoList(gid, category);

		// The list returned is the one read back from the database after writing, not the parsed
		// server list.
		mFileDb.setFileInfoList(fileInfoList, gid);

		return mFileDb.getFileInfoList(gid);
	}

	/**
	 * 删除文件
	 */
	public boolean deleteFile(FileInfo fileInfo) {
		String fid = fileInfo.getId();
		String localCachePath = fileInfo.getLocalCachePath();
		try {
			// The database row is removed first, by key id, and a server delete is sent only when
			// the file has a non-empty fid.
			mFileDb.deleteFile(fileInfo.getKeyId());
			if (!TextUtils.isEmpty(fid)) {
				teamFile.deleteFile(fid);
			}
			deleteLocalCacheFile(localCachePath);
		} catch (JSONException e) {
			// On a JSON error the cached file stays in place; on a server error it is still
			// removed, but false is returned either way.
			e.printStackTrace();
			return false;
		} catch (TeamFileException e) {
			e.printStackTrace();
			deleteLocalCacheFile(localCachePath);
			return false;
		}
		return true;
	}

	private void deleteLocalCacheFile(String localCachePath) {
		if (!TextUtils.isEmpty(localCachePath)) {
			File localCacheFile = new File(localCachePath);
			File fileCacheDir = new FileUtil()
					.prepareCacheDirectory(new AndroidFileContext(mContext));
			// Only a file whose parent path equals the cache directory path is deleted, so a cache
			// path pointing anywhere else is left alone.
			if (localCacheFile.getParent().equals(fileCacheDir.getPath())
					&& localCacheFile.exists()) {
				localCacheFile.delete();
			}

		}
	}

	/**
	 * Returns null on any JSON or server error.
	 */
	public ServerCapacity getServerCapacity(long gid, int category) {
		try {
			return teamFile.getServerCapacity(gid, category);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (TeamFileException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Records a file in the database only; no server call is made.
	 */
	public void addUploadFileInfo2Db(FileInfo fileInfo) {
		mFileDb.addFileInfo(fileInfo);
	}

}
