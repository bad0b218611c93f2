/*
 * Uploads a file attached to a chat message, choosing the path by message kind. For a one-to-one
 * message the file goes through audioCom in 512 KB packages and yields an fkey and a download URL.
 * For a group message it is uploaded with TeamFile and recorded in FileDb, with a local cache
 * copy. doInBackground posts the result code to uploadDownloadHandler. onUpLoadSuccess then saves
 * the message and, for one-to-one messages only, sends it.
 */
package com.nd.android.u.chat.business.audio;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.httpcom.AudioCom;
import com.nd.android.u.chat.business.message.IState;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.manager.UploadDownloadManager;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.ims.ImsSendCommand;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.teamfile.db.FileDb;
import com.nd.teamfile.exception.TeamFileException;
import com.nd.teamfile.sdk.TeamFile;
import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.util.AndroidFileContext;
import com.nd.teamfile.util.FileUtil;
import com.nd.teamfile.util.Util;

import java.io.File;

public class FileUploadManager extends UploadDownloadManager {

	private static FileUploadManager mInstance = new FileUploadManager();

	public static FileUploadManager getInstance() {
		return mInstance;
	}

	@Override
	protected void doInBackground() throws InterruptedException {
		Bundle localBundle = getBundleBeforeUpload();
		Message msg = uploadDownloadHandler.obtainMessage();
		if(localBundle.containsKey("errorinfo")){
			msg.what = 1;
			msg.setData(localBundle);
			uploadDownloadHandler.sendMessage(msg);
			return;
		}else{
			StringBuilder sb = new StringBuilder();
			String filepath = localBundle.getString("map_key");
			// For uploads "map_key" is the file path itself, used both to find the ImsMessage in
			// statekMap and to open the file.
			ImsMessage imsMessage = (ImsMessage) statekMap.get(filepath);
			msg.setData(localBundle);
			if(imsMessage.isGroupMsg())
			{
				msg.what =	uploadGroupFile(imsMessage, filepath ,localBundle ,sb);
			}else
			{
				msg.what =	uploadFriendFile(filepath ,localBundle ,sb);
			}
			// Only code 1 adds "errorinfo". The name-conflict code from uploadGroupFile is a
			// string resource id, so it reaches the handler with no error text.
			if (msg.what == 1) {
				localBundle.putString("errorinfo", sb.toString());
			}
			uploadDownloadHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Returns 0 on success and 1 otherwise. Success also stores "fkey", and "URL" is always
	 * stored, empty on failure.
	 */
	private int uploadFriendFile(String filepath , Bundle localBundle ,StringBuilder errMsg)
	{
		int what = 1;

		File file = new File(filepath);
		AudioCom.UploadEntity entity = new AudioCom.UploadEntity();
		entity.uapSid =ApplicationVariable.INSTANCE.getSid();
		entity.file = file;
		entity.generateId = localBundle.getString("generateid");		
		entity.errMsg = errMsg;
		// 512 * 1024 = 524288 bytes per package.
		entity.packageSize = 512 * 1024;
		entity.shiftCount = 3;
		try {
			entity.isUploadSuccess = audioCom.doUpload(entity);
		} catch (HttpException e) {
			if(e!=null){
				entity.errMsg.append("doupload error:"+ e.getMessage());
			}
		}
		String fileUrl = "";
		if (entity.isUploadSuccess) {
			localBundle.putString("fkey", entity.fkey);
			fileUrl = this.getFileShareServiceDownUrl(entity.fkey);
			what = 0;
		} else {
			debug(errMsg.toString());
		}
		localBundle.putString("URL", fileUrl);	
		return what;
	}
	
	private int uploadGroupFile(ImsMessage imsMsg, String filepath ,Bundle localBundle ,StringBuilder errMsg)
	{
		Context context = ApplicationVariable.INSTANCE.applicationContext;
		int what = 1;
		FileInfo fInfo = createUploadFileInfo(imsMsg.getGid(), ApplicationVariable.INSTANCE.getOapUid(), filepath);
		if (fInfo == null) {
			errMsg.append("createUploadFileInfo fail");
		} else {
			File file = new File(filepath);
			// An existing record with a server id and the same size as the local file counts as
			// already uploaded. For example, an id that is set and a size of 2048 with a 2048-byte
			// file goes to the else branch and returns 0 without uploading.
			if (TextUtils.isEmpty(fInfo.getId()) || fInfo.getSize() != file.length()) {
				try {
					int fileType = ChatCallOtherModel.OrganizationEntry.getShareFileCategory(imsMsg.getGid());
					// The returned file id is kept as the message data. The server's FileInfo is
					// then completed with the uploader, state 1, the current time and a cache copy
					// path, and written over the local record by its key id.
					String fileid = TeamFile.getInstance(context).uploadFile(imsMsg.getGid(), file, fileType);
					imsMsg.setData(fileid);
					FileInfo remoteFileInfo = TeamFile.getInstance(context).getFileInfo(fileid, fileType);
					File cachepath = new FileUtil().prepareCacheDirectory(new AndroidFileContext(context));
					File cahcefile = new File(cachepath,file.getName());
					new FileUtil().copy(file, cahcefile);
					
					UserInfo user = ApplicationVariable.INSTANCE.getLastLoginUser();
					remoteFileInfo.setCreaterUid(user.getOapUid());
					remoteFileInfo.setCreateUsername(user.getUserName());
					remoteFileInfo.setState(1);
					remoteFileInfo.setCreateTime(System.currentTimeMillis());
					remoteFileInfo.setLocalCachePath(cahcefile.getPath());
					remoteFileInfo.setId(fileid);
					FileDb.getInstance(context).updateFileInfo(remoteFileInfo,fInfo.getKeyId());
					what = 0;
				} catch (TeamFileException e) {
					// A 409 returns the name-conflict string resource id instead of 1 and keeps
					// the local record. Other TeamFile errors delete the record, while other
					// exceptions keep it.
					if (e.getCode() == 409) {
						what = R.string.chat_groupshare_name_conflict;
					} else {
						if (e != null) {
							e.printStackTrace();
							errMsg.append("Exception:" + e.getMessage());
						}
						FileDb.getInstance(context).deleteFile(fInfo.getKeyId());
					}
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
						errMsg.append("Exception:" + e.getMessage());
					}
				}
			} else {
				what = 0;
			}
		}
		return what;
	}

	@Override
	protected void onUpLoadFail(IState istate) {
		ImsMessage imsMsg = (ImsMessage) istate;
		imsMsg.setType(ImsMessage.MSG_FILE);
		imsMsg.saveToDb(1);
	}

	@Override
	protected void onUpLoadSuccess(IState istate,String filepath, long fsize,
			String fkey, String url) {
		ImsMessage imsMsg = (ImsMessage) istate;
		imsMsg.setFkey(fkey);
		imsMsg.setFileSize(fsize);
		imsMsg.setType(ImsMessage.MSG_FILE);
		imsMsg.setData(url);
		imsMsg.setUrl(url);
		if(imsMsg.isGroupMsg())
		{
			imsMsg.setExtraflag(0);//群文件设置为本地接收模式。
		}
		imsMsg.saveToDb(1);
		sendFileMsg(imsMsg);
	}

	public void sendFileMsg(ImsMessage imsMsg) {
		// Group messages are not sent here; their file went to TeamFile in uploadGroupFile.
		if (!imsMsg.isGroupMsg()){
			ImsSendCommand.getInstance().sendUserMessage(ImsMessage.MSG_FILE, imsMsg);
		}
	}
	
	/**
	 * Returns null when the file does not exist. An existing FileDb record for the same path is
	 * reused with downloading cleared. Otherwise a new record with an empty id, state 0 and create
	 * time Long.MAX_VALUE is added, and the object returned is the one read back with
	 * getLastFileInfo. That empty id makes uploadGroupFile perform the upload.
	 */
	private FileInfo createUploadFileInfo(long gid, long uid, String filepath) {
		FileInfo fInfo = null;
		File file = new File(filepath);
		if (file.exists()) {
			//查询该文件是否已有记录
			fInfo = FileDb.getInstance(ApplicationVariable.INSTANCE.applicationContext).getFileInfoByPath(filepath);
			if (fInfo != null) {
				fInfo.setDownloading(false);
			} else {
				fInfo = new FileInfo();
				fInfo.setId("");
				fInfo.setCreaterUid(uid);
				fInfo.setDownloading(false);
				fInfo.setGid(gid);
				fInfo.setName(Util.getFilePathName(filepath));
				fInfo.setFilepath(filepath);
				fInfo.setSize(file.length());
				fInfo.setState(0);
				fInfo.setCreateTime(Long.MAX_VALUE);

				FileDb.getInstance(ApplicationVariable.INSTANCE.applicationContext).addFileInfo(fInfo);
				fInfo = FileDb.getInstance(ApplicationVariable.INSTANCE.applicationContext).getLastFileInfo();
			}
		}
		return fInfo;
	}
}
