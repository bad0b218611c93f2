/*
 * Downloads voice attachments in the background and reports each result to uploadDownloadHandler.
 * The Message it sends has what 0 on success and 1 on an error. Its bundle carries filename,
 * filesize and, on error, errorinfo. The success callback writes the local path, name and size
 * into the ImsMessage. For one-to-one messages whose voice JSON parses, it also tells the sender
 * the file arrived, then saves the message. Only one instance exists, made on the first
 * getInstance call.
 */
package com.nd.android.u.chat.business.audio;

import android.os.Bundle;
import android.os.Message;

import com.nd.android.u.chat.business.message.AnalyMessageHelper;
import com.nd.android.u.chat.business.message.IState;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.manager.UploadDownloadManager;
import com.nd.android.u.ims.ImsSendCommand;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.JSONObjecthelper;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class AudioDownloadManager extends UploadDownloadManager
{
	private static AudioDownloadManager mInstance;
	
	
	public static AudioDownloadManager getInstance() 
	{
		if (mInstance == null) 
			mInstance = new AudioDownloadManager();
		
		return mInstance;
	}
	
	@Override
	protected void doInBackground() throws InterruptedException
	{
		Bundle bundle = getBundleBeforeDownload();
		
		Message msg = uploadDownloadHandler.obtainMessage();
		
		// errorinfo already in the bundle means the preparation step failed, so that failure goes
		// straight to the handler as code 1 and nothing is fetched.
		if(bundle.containsKey("errorinfo")) {
			msg.setData(bundle);
			msg.what = 1;
			uploadDownloadHandler.sendMessage(msg);
			return;
		}
		
		String url = bundle.getString("map_key");
		debug("now download:" + url);
		
		File file = null;
		int success;
		String filename = "";
		long filesize = 0;
		
		StringBuilder errorMsg = new StringBuilder(); 
		
		try {
	        file = FileHelper.getDefaultAudioFile(url);
	        success = fetchFile(url,file,errorMsg);
	        // The fetch result code becomes msg.what unchanged; only 0 is treated as success
	        // below.
	        msg.what = success;
	        
			if (success == 0)
	        {
	        	// If the file is missing despite code 0, filename stays "" and filesize 0 in the
	        	// reported bundle.
	        	if(file.exists())
	        	{
	        		filename = file.getAbsolutePath();
	        		filesize = file.length();
	        	}
	        }
		} catch (IOException e) {
			// An IOException, for example while resolving the target file, is reported as code 1
			// with its message as the error text.
			msg.what = 1;
			errorMsg.append("IOException:" + e.getMessage());
		}	
		
        bundle.putString("filename", filename);
        bundle.putLong("filesize", filesize);
        
        // errorinfo is added only for code exactly 1; any other nonzero code from fetchFile is
        // sent without it.
        if(msg.what == 1)
        {
        	bundle.putString("errorinfo", errorMsg.toString());
        }
        
        msg.setData(bundle);           
		
        uploadDownloadHandler.sendMessage(msg);
	}
	
	@Override
	protected void onDownloadSuccess(IState iStateImp, String fileName, long fileSize, String fkey, String url )
	{
		ImsMessage message = (ImsMessage) iStateImp;

		message.setFilePath(fileName);
		message.setFileName(FileHelper.getFilename(fileName));
		message.setFileSize(fileSize);
			
		// Messages whose generated id maps to category 4 get no receipt and are not saved here;
		// the path, name and size fields are still updated.
		if(CommUtil.getCategoryFromGenerateId(iStateImp.getGenerateId()) != 4){
			if(iStateImp instanceof ImsMessage)
			{
				ImsMessage imsmsg = (ImsMessage) iStateImp; 
				// Only category 0 (one-to-one) messages send a receipt, and sessionId, fkey and
				// fileOwner come from the stored voice JSON rather than from the fkey argument.
				if(imsmsg.getCategory() == 0)
				{
					JSONObject json = AnalyMessageHelper.analyMessageByJSON(((ImsMessage) iStateImp).mvoiceJson);
					if(json != null){
	
						String mfileOwner = JSONObjecthelper.getString(json, "fileOwner");
						String msessionId = JSONObjecthelper.getString(json, "sessionId");
						String mfkey = JSONObjecthelper.getString(json, "fkey");
						
				        ImsSendCommand.getInstance().sendFileReceiveSuccess(imsmsg.getFriendId(), msessionId, imsmsg.getFileName(), imsmsg.getFileSize(), mfkey, mfileOwner, imsmsg.getDuration()+"",3);//通知发送方文件已接收
					}
				}
			}
	
	
			// Saved with flag 1 whether or not a receipt went out.
			message.saveToDb(1);
	
		}
	}
	
	@Override
	protected void onDownloadFail( IState iStateImp )
	{
		((ImsMessage) iStateImp).saveToDb(1);
	}
		
}
