/*
 * Uploads a recorded audio file for a chat message and then sends that message. doInBackground
 * takes the prepared Bundle and, unless it already holds "errorinfo", uploads the file named by
 * "map_key". It fills the Bundle with "fkey", "URL" and the local copy's "filename", then posts it
 * to uploadDownloadHandler with what 0 on success or 1 on failure. The overridden callbacks mark
 * the ImsMessage as audio and save it; on success they also route it to the group or one-to-one
 * send command.
 */
package com.nd.android.u.chat.business.audio;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.nd.android.u.chat.business.httpcom.AudioCom;
import com.nd.android.u.chat.business.message.IState;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.manager.UploadDownloadManager;
import com.nd.android.u.ims.ImsSendCommand;
import com.nd.android.u.ims.ImsSendGroupCommand;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.Log;

import java.io.File;
import java.io.IOException;

public class AudioUploadManager extends UploadDownloadManager{

	public static AudioUploadManager mInstance = null;
	
	public static AudioUploadManager getInstance() {
		if (mInstance == null) {
			mInstance = new AudioUploadManager();
		}
		return mInstance;
	}

	/*
	 * 上传分为前置操作和执行上传
	 * @see com.nd.android.u.chat.manager.UploadDownloadManager#doInBackground()
	 */
	@Override
	protected void doInBackground() throws InterruptedException {
		Bundle localBundle = getBundleBeforeUpload();
		Message msg = uploadDownloadHandler.obtainMessage();
		// A Bundle that already carries "errorinfo" failed its preparation step, so it is posted
		// straight back with what 1 and no upload is tried.
		if(localBundle.containsKey("errorinfo")){
			msg.what = 1;
			msg.setData(localBundle);
			uploadDownloadHandler.sendMessage(msg);
			return;
		}else{
			String key = localBundle.getString("map_key");
			StringBuilder sb = new StringBuilder();
			// doUploadFile sets msg.what itself and writes its results into localBundle, which is
			// why the Bundle is attached only after it returns.
			doUploadFile(key, sb, msg,localBundle);
			msg.setData(localBundle);
			uploadDownloadHandler.sendMessage(msg);
		}
	}
	
	/** * 上传文件
	 * @param filepath
	 * @param errMsg
	 * @param msg
	 * @param localBundle
	 */
	private void doUploadFile(String filepath, StringBuilder errMsg, Message msg,Bundle localBundle) {
		File file = new File(filepath);
		AudioCom.UploadEntity entity = new AudioCom.UploadEntity();
		entity.uapSid = ApplicationVariable.INSTANCE.getSid();
		entity.file = file;
		
		entity.generateId = localBundle.getString("generateid");		
		entity.errMsg = errMsg;
		
		// If doUpload throws, the assignment is skipped and the exception text is appended to
		// errMsg, the same builder later stored as "errorinfo".
		try {
			entity.isUploadSuccess = audioCom.doUpload(entity);
		} catch (HttpException e) {
			if(e!=null){
				entity.errMsg.append("doupload error:"+ e.getMessage());
			}
		}
		
		String fileUrl = "";
		if (!entity.isUploadSuccess) {
			msg.what = 1;
			localBundle.putString("errorinfo",errMsg.toString());
			debug(errMsg.toString());
		} else {
			//成功后复制到新的目录
			localBundle.putString("fkey", entity.fkey);
			
			fileUrl = this.getFileShareServiceDownUrl(entity.fkey);
			
			moveFile(entity.fkey,fileUrl,file,localBundle);
			
			msg.what = 0;
		}
		// "URL" is stored on both paths, as an empty string when the upload failed.
		localBundle.putString("URL", fileUrl);	
	}
	/**
	 * Copies the uploaded audio to the default audio file derived from its download URL and
	 * records that copy's path under "filename". With an empty fkey, a null file or an
	 * IOException, "filename" is left unset.
	 */
	private void moveFile(String fkey,String url,File file ,Bundle localBundle){
		if(TextUtils.isEmpty(fkey) || file==null ){
			return;
        }
        try {
                File newFile = FileHelper.getDefaultAudioFile(url);
                FileHelper.copyFile(file, newFile);
                String oldfile = file.getAbsolutePath();
                if(file!=null){
                        file.exists();
                }
                Log.d("debug",new StringBuilder(String.valueOf(oldfile)).append(" is deleted,new file created:").append(newFile.getAbsolutePath()).toString());
                localBundle.putString("filename", newFile.getAbsolutePath());
        } catch (IOException e) {
                e.printStackTrace();
        }
	}
	@Override
	protected void onUpLoadFail(IState istate) {
		ImsMessage imsMsg = (ImsMessage) istate;
		imsMsg.setType(ImsMessage.MSG_AUDIO);
		imsMsg.saveToDb(1);
	}

	@Override
	protected void onUpLoadSuccess(IState istate,String filepath, long fsize,String fkey, String url) {
		ImsMessage imsMsg = (ImsMessage) istate;
		// The download URL is stored as both the message data and its url, and the file name is
		// taken from the path passed in.
		imsMsg.setData(url);
		imsMsg.setUrl(url);
		imsMsg.setFilePath(filepath);
		imsMsg.setFileName(FileHelper.getFilename(filepath));
		imsMsg.setType(ImsMessage.MSG_AUDIO);
		imsMsg.setFileSize(fsize);
		imsMsg.setFkey(fkey);
		imsMsg.saveToDb(1);
		
		sendAudioFile(imsMsg);
	}
	
	/**执行发送音频文件
	 * @param imsMsg
	 */
	public void sendAudioFile(final ImsMessage imsMsg){
		// Group messages go through the group command with type 1, others through the user command
		// with MSG_AUDIO.
		if(imsMsg.isGroupMsg()){			
			ImsSendGroupCommand.getInstance().sendGroupMessage(1, imsMsg);
		}else{
			ImsSendCommand.getInstance().sendUserMessage(ImsMessage.MSG_AUDIO, imsMsg);
		}
	}
	


}
