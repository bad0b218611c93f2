/*
 * Wraps each group-share server call as HTTP requests through TeamHttpToolkit against the
 * configured service URL. Most calls treat status 200 or 201 as success and otherwise parse the
 * body as an error message and throw a TeamFileException carrying the status code. The full file
 * list marks entries that match a file already in the local cache directory. Uploads are sent in
 * chunks linked by a server-issued key. Downloads write into that same cache directory after
 * checking the target stays inside it.
 */
package com.nd.teamfile.sdk;

import android.content.Context;

import com.nd.android.u.Configuration;
import com.nd.android.u.utils.MD5Arithmetic;
import com.nd.rj.common.util.http.HttpRequest;
import com.nd.teamfile.exception.TeamFileException;
import com.nd.teamfile.sdk.parser.json.CapacityParser;
import com.nd.teamfile.sdk.parser.json.ErrMsgParser;
import com.nd.teamfile.sdk.parser.json.FileInfoListParser;
import com.nd.teamfile.sdk.parser.json.FileInfoParser;
import com.nd.teamfile.sdk.parser.json.UserParser;
import com.nd.teamfile.sdk.type.ErrMsg;
import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.sdk.type.FileInfoList;
import com.nd.teamfile.sdk.type.ServerCapacity;
import com.nd.teamfile.sdk.type.UserInfo;
import com.nd.teamfile.util.AndroidFileContext;
import com.nd.teamfile.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamFile {
	private Context mContext;
	private static TeamFile _instance;

	private TeamFile(Context context) {
		mContext = context;
	}

	/**
	 * The context of the first call is kept for all later ones.
	 */
	public static TeamFile getInstance(Context context) {
		if ( _instance == null ) {
			_instance = new TeamFile(context);
		}
		return _instance;
	}

	/**
	 * 换UID
	 * @param uid
	 * @throws JSONException
	 */
	public void changeUserId(long uid) throws JSONException {
		// Posts {"unitid": uid} to the change-user endpoint; neither the status nor the body is
		// read.
		String url = Configuration.getOAPServiceUrl() + "/passport/changeuser";
		TeamHttpToolkit teamHttpToolkit = new TeamHttpToolkit(mContext,url);
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("unitid", uid);
		teamHttpToolkit.doPost(jsonObj);
	}
	
	/**
	 * 获取组群文件列表
	 * @param gid
	 * @param offset
	 * @param limit
	 * @param category
	 * @return
	 * @throws JSONException
	 * @throws TeamFileException
	 */
	public FileInfoList getFileInfoList(long gid, int offset, int limit, int category)
			throws JSONException, TeamFileException {
		// For example, gid 5, offset 0, limit 20 and category 1 give
		// "gshare/list?gid=5&offset=0&limit=20&category=1".
		String url = Configuration.getOAPServiceUrl() + String.format(RequestUrl.GET_FILE_INFO_LIST, gid, offset, limit, category);
		TeamHttpToolkit teamHttpToolkit = new TeamHttpToolkit(mContext,url);
		int retCode = teamHttpToolkit.doGet();
		String responseStr = teamHttpToolkit.getResponse();
		if (retCode == org.apache.http.HttpStatus.SC_OK 
				|| retCode == org.apache.http.HttpStatus.SC_CREATED) {
			// This paged endpoint answers with a bare JSON array, while the full list in
			// getAllFileInfoList is an object read by parseServerData.
			return new FileInfoListParser().parse(new JSONArray(responseStr));
		} else {
			// A failure body must itself be JSON; otherwise the JSONObject constructor throws
			// JSONException instead of TeamFileException.
			ErrMsg errMsg = new ErrMsgParser().parse(new JSONObject(responseStr));
			errMsg.setCode(retCode);
			throw new TeamFileException(retCode, errMsg.getMsg());
		}
	}

	/**
	 * 获取所有文件列表
	 * @param gid
	 * @return
	 * @throws JSONException
	 * @throws TeamFileException
	 */
	public FileInfoList getAllFileInfoList(long gid, int category) throws JSONException,
			TeamFileException {
		String url = Configuration.getOAPServiceUrl() + String.format(RequestUrl.GET_ALL_FILE_INFO_LIST, gid, category);
		TeamHttpToolkit teamHttpToolkit = new TeamHttpToolkit(mContext,url);
		int retCode = teamHttpToolkit.doGet();
		String responseStr = teamHttpToolkit.getResponse();
		if (retCode == org.apache.http.HttpStatus.SC_OK 
				|| retCode == org.apache.http.HttpStatus.SC_CREATED) {
			FileInfoList fileInfos = new FileInfoListParser().parseServerData(new JSONObject(responseStr));
			File fileCacheDir = new FileUtil()
					.prepareCacheDirectory(new AndroidFileContext(mContext));
			String[] cachedFileNames = fileCacheDir.list();
			// Matching is by name alone: any entry sharing a name with a file in the cache
			// directory gets that file's path as its local cache path.
			for (String cachedFileName : cachedFileNames) {
				for (FileInfo fileInfo : fileInfos) {
					if (fileInfo.getName().equals(cachedFileName)) {
						fileInfo.setLocalCachePath(fileCacheDir.getPath() + "/"
								+ cachedFileName);
					}
				}
			}
			// The list is returned in reverse server order.
			return sort(fileInfos);
		} else {
			ErrMsg errMsg = new ErrMsgParser().parse(new JSONObject(responseStr));
			errMsg.setCode(retCode);
			throw new TeamFileException(retCode, errMsg.getMsg());
		}
	}

	/**
	 * 获取文件信息
	 * @param fid
	 * @return
	 * @throws JSONException
	 * @throws TeamFileException
	 */
	public FileInfo getFileInfo(String fid, int category) throws JSONException, TeamFileException {
		String url = Configuration.getOAPServiceUrl() + String.format(RequestUrl.GET_FILE_INFO, fid, category);
		TeamHttpToolkit teamHttpToolkit = new TeamHttpToolkit(mContext,url);
		int retCode = teamHttpToolkit.doGet();
		String responseStr = teamHttpToolkit.getResponse();
		if (retCode == org.apache.http.HttpStatus.SC_OK 
				|| retCode == org.apache.http.HttpStatus.SC_CREATED) {
			// The file record sits under the "finfo" key of the response object.
			return new FileInfoParser().parse(new JSONObject(responseStr)
					.getJSONObject("finfo"));
		} else {
			ErrMsg errMsg = new ErrMsgParser().parse(new JSONObject(responseStr));
			errMsg.setCode(retCode);
			throw new TeamFileException(retCode, errMsg.getMsg());
		}
	}

	/**
	 * 重命名
	 * @param fid
	 * @param newFileName
	 * @throws JSONException
	 * @throws TeamFileException
	 */
	public void renameFile(String fid, String newFileName)
			throws JSONException, TeamFileException {
		String url = Configuration.getOAPServiceUrl() + RequestUrl.RENAME_FILE;
		JSONObject params = new JSONObject();
		params.put("fid", fid);
		params.put("name", newFileName);

		TeamHttpToolkit teamHttpToolkit = new TeamHttpToolkit(mContext,url);
		// A 2xx response has nothing to read; only a failure parses the body.
		int retCode = teamHttpToolkit.doPost(params);
		String responseStr = teamHttpToolkit.getResponse();
		if (retCode == org.apache.http.HttpStatus.SC_OK 
				|| retCode == org.apache.http.HttpStatus.SC_CREATED) {
		} else {
			ErrMsg errMsg = new ErrMsgParser().parse(new JSONObject(responseStr.toString()));
			errMsg.setCode(retCode);
			throw new TeamFileException(retCode, errMsg.getMsg());
		}
	}

	/**
	 * 删除文件
	 * @param fid
	 * @throws JSONException
	 * @throws TeamFileException
	 */
	public void deleteFile(String fid) throws JSONException,
			TeamFileException {
		String url = Configuration.getOAPServiceUrl() + RequestUrl.DELETE_FILE;
		JSONObject params = new JSONObject();
		params.put("fid", fid);

		TeamHttpToolkit teamHttpToolkit = new TeamHttpToolkit(mContext,url);
		int retCode = teamHttpToolkit.doPost(params);
		String responseStr = teamHttpToolkit.getResponse();
		if (retCode == org.apache.http.HttpStatus.SC_OK 
				|| retCode == org.apache.http.HttpStatus.SC_CREATED) {
		} else {
			ErrMsg errMsg = new ErrMsgParser().parse(new JSONObject(responseStr.toString()));
			errMsg.setCode(retCode);
			throw new TeamFileException(retCode, errMsg.getMsg());
		}

	}
	
	/**
	 * 获取服务器容量
	 * @throws TeamFileException 
	 * @throws JSONException 
	 */
	public ServerCapacity getServerCapacity(long gid, int category) throws JSONException, TeamFileException {
		String url = Configuration.getOAPServiceUrl() + String.format(RequestUrl.GET_SERVER_CAPACITY, gid, category);

		TeamHttpToolkit teamHttpToolkit = new TeamHttpToolkit(mContext,url);
		int retCode = teamHttpToolkit.doGet();
		String responseStr = teamHttpToolkit.getResponse();
		if (retCode == org.apache.http.HttpStatus.SC_OK 
				|| retCode == org.apache.http.HttpStatus.SC_CREATED) {
			return new CapacityParser().parse(new JSONObject(responseStr));
		} else {
			ErrMsg errMsg = new ErrMsgParser().parse(new JSONObject(responseStr));
			errMsg.setCode(retCode);
			throw new TeamFileException(retCode, errMsg.getMsg());
		}
		
	}


	/**
	 * 上传文件
	 */
	public String uploadFile(long gid, File localFile, int category) throws UnsupportedEncodingException, TeamFileException, JSONException
	{
		// A missing file fails with code 0 before any request is made.
		if (localFile == null || !localFile.exists()) {
			throw new TeamFileException(0, "file not exists");
		}
		int retCode = -1;
		String url = Configuration.getOAPServiceUrl() + String.format(RequestUrl.UPLOAD_FILE, gid, category);
		
		UploadEntity uploadEntity = new UploadEntity();
		uploadEntity.file = localFile;
		uploadEntity.totalsize = localFile.length();
		// The MD5 of the whole file is computed up front and sent once, with the first chunk.
		uploadEntity.md5 = MD5Arithmetic.md5Sum(localFile.getPath());
		// Chunk size starts at 512 KiB and drops to the file size for smaller files, so a
		// 100,000-byte file goes as one 100,000-byte chunk.
		if (uploadEntity.totalsize < uploadEntity.packageSize) {
			uploadEntity.packageSize = (int) uploadEntity.totalsize;
		}

		TeamHttpToolkit teamHttpToolkit = new TeamHttpToolkit(mContext,url);
		
		byte[] tempBuff = new byte[uploadEntity.packageSize];
		Charset chars = Charset.forName("UTF-8");
		InputStream in = null;
		
		try {
			in = new FileInputStream(localFile);
			while (true) {
				
				// Before the last chunk the buffer shrinks to the remaining bytes; a
				// 1,200,000-byte file is sent as 524,288, 524,288 and then 151,424 bytes.
				if (uploadEntity.totalsize - uploadEntity.curPos < uploadEntity.packageSize) {
					uploadEntity.packageSize = (int)(uploadEntity.totalsize - uploadEntity.curPos);
					tempBuff = new byte[uploadEntity.packageSize];
				}
				int len = in.read(tempBuff, 0, uploadEntity.packageSize);
				// End of stream ends the loop.
				if (-1 == len) {
					break;
				}
				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, chars);
				// Each chunk carries the whole file size, its offset and the byte count actually
				// read.
				reqEntity.addPart("totalsize", new StringBody(String.valueOf(localFile.length())));
				reqEntity.addPart("pos", new StringBody(String.valueOf(uploadEntity.curPos)));
				reqEntity.addPart("size", new StringBody(String.valueOf(len)));
				// 添加文件
				ByteArrayBody fileBody = new ByteArrayBody(tempBuff, "application/octet-stream", localFile.getName());
				reqEntity.addPart("upfile", fileBody);
				// The first chunk, at offset 0, identifies the file by md5 and name; each later
				// chunk sends the fkey returned for the previous chunk, which links the pieces.
				if (uploadEntity.curPos == 0) {
					reqEntity.addPart("md5", new StringBody(uploadEntity.md5));
					reqEntity.addPart("filename", new StringBody(localFile.getName(), Charset.forName("UTF-8")));
				} else {
					reqEntity.addPart("fkey", new StringBody(uploadEntity.fkey));
				}
				retCode = teamHttpToolkit.doPost(reqEntity);
				String responseStr = teamHttpToolkit.getResponse();
				if (retCode == org.apache.http.HttpStatus.SC_OK 
						|| retCode == org.apache.http.HttpStatus.SC_CREATED) {
				} else {
					ErrMsg errMsg = new ErrMsgParser().parse(new JSONObject(responseStr));
					errMsg.setCode(retCode);
					throw new TeamFileException(retCode, errMsg.getMsg());
				}
				
				JSONObject json = new JSONObject(responseStr);
				// curPos advances by the bytes read, and the loop goes on until it equals the file
				// length.
				uploadEntity.curPos += len;
				if (uploadEntity.curPos != uploadEntity.totalsize) {
					uploadEntity.fkey = json.getString("fkey");
				} else {
					// Once every byte is sent, a finish request posts the last fkey with gid and
					// category; only status 200 counts as success here.
					JSONObject paramsObj = new JSONObject();
					paramsObj.put("fkey", json.get("fkey"));
					paramsObj.put("gid", gid);
					paramsObj.put("category", category);
					String uploadeUrl = Configuration.getOAPServiceUrl() + String.format(RequestUrl.UPLOAD_FILE_FINISH);
					teamHttpToolkit = new TeamHttpToolkit(mContext,uploadeUrl);
					retCode = teamHttpToolkit.doPost(paramsObj);
					responseStr = teamHttpToolkit.getResponse();
					if (retCode == org.apache.http.HttpStatus.SC_OK) {
					} else {
						ErrMsg errMsg = new ErrMsgParser().parse(new JSONObject(responseStr));
						errMsg.setCode(retCode);
						throw new TeamFileException(retCode, errMsg.getMsg());
					}
					json = new JSONObject(responseStr);
					// The fkey from the finish response is the method's return value.
					uploadEntity.fkey = json.getString("fkey");
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new TeamFileException(retCode, e.getMessage());
		} catch (Exception e) {
			throw new TeamFileException(retCode, e.getMessage());
		} finally {
			// The stream is closed on every exit path.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return uploadEntity.fkey;
	}
	
	/**
	 * Progress of one upload; uploadFile reads and updates file, totalsize, packageSize, md5,
	 * curPos and fkey.
	 */
	public static class UploadEntity {
		public static final int DEFAULT_PACKAGESIZE = 8192;
		public static final int MIN_PACKAGESIZE = 1024;
		public File file = null;
		public String upfile = "";
		/**
		 * Key the server returns for each chunk; after the finish step it holds the final key.
		 */
		public String fkey = "";
		public long totalsize;
		/**
		 * Chunk size in bytes, shrunk for small files and for the final chunk.
		 */
		public int packageSize = 512 * 1024;
		public String md5 = "";
		public int shiftCount = 1;
		public int repeatTimes = 3;
		public long size;
		public int nowTry = 0;
		/**
		 * Bytes already accepted by the server, also sent as the pos of the next chunk.
		 */
		public long curPos = 0;
		public boolean isUploadSuccess = false;
	}

	/**
	 * 下载文件
	 */
	public String downloadFile(long gid, String fid, String fileName, int category) {
		String url = Configuration.getOAPServiceUrl() + String.format(RequestUrl.DOWNLOAD_FILE, gid, fid, category);
		File fileCacheDir = new FileUtil().prepareCacheDirectory(new AndroidFileContext(mContext));
		// The name is resolved inside the cache directory; a name that resolves outside it, such
		// as one with "../", returns null before any request.
		File localCacheFile = new File(fileCacheDir, fileName);
		if (!isInDirectory(fileCacheDir, localCacheFile)) {
			return null;
		}
		TeamHttpToolkit teamHttpToolkit = new TeamHttpToolkit(mContext,url);
		// Any status other than 200 or 201 returns null rather than throwing.
		int retCode = teamHttpToolkit.downloadFile(localCacheFile);
		if (retCode == org.apache.http.HttpStatus.SC_OK 
				|| retCode == org.apache.http.HttpStatus.SC_CREATED) {
			return localCacheFile.getPath();
		} else {
			return null;
		}
	}
	
	/**
	 * Like the other overload, but passes the string path and the listener to TeamHttpToolkit and
	 * has no result; a name resolving outside the cache directory just returns.
	 */
	public void downloadFile(long gid, String fid, String fileName, int category, HttpRequest.DownloadListener downloadListener) {
		String url = Configuration.getOAPServiceUrl() + String.format(
				RequestUrl.DOWNLOAD_FILE, gid, fid, category);
		File fileCacheDir = new FileUtil()
				.prepareCacheDirectory(new AndroidFileContext(mContext));
		if (!isInDirectory(fileCacheDir, new File(fileCacheDir, fileName))) {
			return;
		}
		TeamHttpToolkit teamHttpToolkit = new TeamHttpToolkit(mContext,url);
		teamHttpToolkit.downloadFile(fileCacheDir.getAbsolutePath() + "/"
				+ fileName, downloadListener);
	}

	/**
	 * Compares canonical paths, with ".." and links resolved, adding a trailing separator first so
	 * a directory "/cache/files" does not match "/cache/files2/a"; a path that cannot be resolved
	 * counts as outside.
	 */
	private static boolean isInDirectory(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			if (!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 获取用户信息
	 * @param uid
	 * @return
	 * @throws JSONException
	 * @throws TeamFileException
	 */
	public UserInfo getUserInfo(long uid) throws JSONException, TeamFileException {
		String url = Configuration.getOAPServiceUrl() + String.format(RequestUrl.GET_USER_INFO, uid);

		TeamHttpToolkit teamHttpToolkit = new TeamHttpToolkit(mContext,url);
		int retCode = teamHttpToolkit.doGet();
		String responseStr = teamHttpToolkit.getResponse();
		if (retCode == org.apache.http.HttpStatus.SC_OK 
				|| retCode == org.apache.http.HttpStatus.SC_CREATED) {
		} else {
			ErrMsg errMsg = new ErrMsgParser().parse(new JSONObject(responseStr));
			errMsg.setCode(retCode);
			throw new TeamFileException(retCode, errMsg.getMsg());
		}

		// The user record is parsed from the whole response object, only after the status check.
		return new UserParser().parse(new JSONObject(responseStr));
	}


	/**
	 * Builds a new list in reverse order, so [a, b, c] becomes [c, b, a]; the input list is not
	 * changed.
	 */
	private FileInfoList sort(FileInfoList fileInfos) {
		FileInfoList fileInfosCopy = new FileInfoList();
		for (int i = fileInfos.size() - 1; i >=0 ; i--) {
			fileInfosCopy.add(fileInfos.get(i));
		}
		return fileInfosCopy;
	}
}
