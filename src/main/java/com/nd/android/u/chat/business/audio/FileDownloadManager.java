/*
 * Downloads the file attached to a chat message and, on success, stores its saved path and sends
 * any acknowledgement. doInBackground looks up the ImsMessage under the Bundle's "map_key" and
 * fetches it into the default download location. It then posts the Bundle with "filename",
 * "filesize" and, on failure, "errorinfo" to uploadDownloadHandler.
 */
package com.nd.android.u.chat.business.audio;

import android.os.Bundle;
import android.os.Message;

import com.nd.android.u.chat.business.message.IState;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.manager.UploadDownloadManager;
import com.nd.android.u.ims.ImsSendCommand;
import com.nd.android.u.utils.FileHelper;

import java.io.File;
import java.io.IOException;

public class FileDownloadManager extends UploadDownloadManager {

	private static FileDownloadManager mInstance = new FileDownloadManager();

	public static FileDownloadManager getInstance() {
		return mInstance;
	}

	@Override
	protected void doInBackground() throws InterruptedException {
		Bundle localBundle = getBundleBeforeDownload();
		Message msg = uploadDownloadHandler.obtainMessage();
		if(localBundle.containsKey("errorinfo")){
			msg.setData(localBundle);
			msg.what = 1;
			uploadDownloadHandler.sendMessage(msg);
			return;
		}else{
			String key = localBundle.getString("map_key");
			ImsMessage imsMessage = (ImsMessage) statekMap.get(key);
			String fileName = imsMessage.getFileName();
			long fsize = 0;
			StringBuilder errMsg = new StringBuilder();
			try {
				File file = FileHelper.getDefaultDownloadFile(fileName,key);
				// fetchFile's result becomes msg.what. Only a result of 0 with the file present on
				// disk replaces the name with the absolute path and reads the real size; otherwise
				// the message's own file name and a size of 0 are reported.
				msg.what = fetchFile(key, file, errMsg);
				if (msg.what == 0 && file.exists()) {
					fileName = file.getAbsolutePath();
					fsize = file.length();
				}
			} catch (IOException e) {				
				msg.what = 1;
				errMsg.append("IOException:"+e.getMessage());
			}		
			localBundle.putString("filename", fileName);
			localBundle.putLong("filesize", fsize);
			if (msg.what == 1) {
				localBundle.putString("errorinfo", errMsg.toString());
			}
			msg.setData(localBundle);
			uploadDownloadHandler.sendMessage(msg);
		}
	}
	
	@Override
	protected void onDownloadSuccess(IState imsMessageIState, String savePath,
			long fileSize, String fileKey, String fid) {
		ImsMessage imsMsg = (ImsMessage) imsMessageIState;
		long multptId = imsMsg.getMultptid();
		long msgId = imsMsg.getMsgid();
		long uid = imsMsg.getFromUid();
		
		imsMsg.setFilePath(savePath);
		imsMsg.saveToDb(1);

		// multptId -2 sends a single offline-message ack by message id; any other non-zero value
		// sends a multipoint ack with sender uid, multptId and msgId; 0 sends no ack.
		if (multptId == -2) {
			ImsSendCommand.getInstance().wy_offlinemsg_ack_one(imsMsg.getMsgid());
		} else if (multptId != 0) {
			ImsSendCommand.getInstance().wy_multpoint_msg_ack(uid,multptId,msgId);
		}
	}

	@Override
	protected void onDownloadFail(IState istate) {
		ImsMessage imsMsg = (ImsMessage) istate;
		imsMsg.saveToDb(1);		
	}

}
