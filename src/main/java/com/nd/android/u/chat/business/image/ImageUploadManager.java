/*
 * Runs image uploads for chat messages in the background and completes the send once the file is
 * on the server. doInBackground takes the prepared bundle, uploads its file through ImageCom, and
 * retries once under a new name on 409. It then posts success (0) or failure (1) with the bundle
 * to the handler. On success the file is copied into the local image cache and its fkey is stored
 * in the bundle. onUpLoadSuccess writes the url and fkey into the message, saves it and sends it
 * to a user or a group.
 */
package com.nd.android.u.chat.business.image;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.common.http.HttpException;
import com.nd.android.u.chat.business.httpcom.ImageCom;
import com.nd.android.u.chat.business.message.IState;
import com.nd.android.u.chat.business.message.ImageMessage;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.manager.UploadDownloadManager;
import com.nd.android.u.ims.ImsSendCommand;
import com.nd.android.u.ims.ImsSendGroupCommand;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.JSONObjecthelper;
import com.nd.android.u.utils.MD5Arithmetic;
import com.nd.android.u.utils.TextHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

public class ImageUploadManager extends UploadDownloadManager {
	
	private static ImageUploadManager mInstance;
	
	/**
	 * The instance is created on the first call, and later calls return that same instance.
	 */
	public static ImageUploadManager getInstance() {
		if (mInstance == null) {
			mInstance = new ImageUploadManager();
		}
		return mInstance;
	}
	
	@Override
	protected void doInBackground() throws InterruptedException {
		// If the bundle already holds errorinfo, the upload is skipped and message 1 is posted
		// with that bundle unchanged.
		Bundle bundle = getBundleBeforeUpload();
		Message msg = uploadDownloadHandler.obtainMessage();
		if(bundle.containsKey("errorinfo")) {
			msg.what = 1;
			msg.setData(bundle);
			uploadDownloadHandler.sendMessage(msg);
		} else {
			String filepath = bundle.getString("map_key");
			File file = new File(filepath);
			StringBuilder errorMsg = new StringBuilder();
			// Starts as failure, so an exception leaves result at 1. A non-200 server code other
			// than 409 also gives 1, with an empty errorinfo.
			int result = 1;
			try {
				JSONObject json = ImageCom.getInstance().postImageToShareFileService(file);
				int uploadResult = parseJson(json, bundle, file);
				// A 409 triggers one retry under a fresh file name, and any non-zero outcome of
				// that retry is reduced to 1.
				if (uploadResult == 409) {
					uploadResult = reUpload(bundle, file, filepath);
					if (uploadResult != 0) {
						uploadResult = 1;
					}
				}
				result = uploadResult == 0 ? 0 : 1;
			} catch (HttpException e) {
				errorMsg.append(e.getMessage());
			} catch (FileNotFoundException e) {
				errorMsg.append("FileNotFoundException:" + e.getMessage());
			} catch (IOException e) {
				errorMsg.append("IOException"+e.getMessage());
			}
			if(result == 1) {
				bundle.putString("errorinfo", errorMsg.toString());
				Log.d("sendmessage trace", "upload img fail:"+errorMsg.toString());
			}
			msg.what = result;
			msg.setData(bundle);
			uploadDownloadHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Copies the file beside the original as upload<currentTimeMillis><extension> and uploads the
	 * copy. For example, .../pic/a.jpg becomes .../pic/upload<ms>.jpg. Because the test is
	 * extensionIndex > 0, a name such as .nomedia, whose dot is at index 0, gets no extension.
	 * replace swaps each occurrence of the old name in the path string.
	 */
	private int reUpload(Bundle bundle, File file, String filepath) throws HttpException, FileNotFoundException, IOException {
		String oldName = file.getName();
		int extensionIndex = oldName.lastIndexOf(".");
		String extension = "";
		if (extensionIndex > 0) {
			extension = oldName.substring(extensionIndex);
		}
		String newName = "upload" + System.currentTimeMillis() + extension;
		String newPath = filepath.replace(oldName, newName);
		File newFile = new File(newPath);
		FileHelper.copyFile(file, newFile);
		JSONObject json = ImageCom.getInstance().postImageToShareFileService(newFile);
		
		return parseJson(json,bundle, newFile);
	}
	
	/**
	 * Returns 0 after a 200 response and otherwise returns the server's result code unchanged, for
	 * example 409 or 403. On 200 the uploaded file is copied to the cache file getLocalFileByKey
	 * gives for its download URL, and the fkey is stored under URL in the bundle.
	 */
	private int parseJson(JSONObject json, Bundle bundle, File file) throws HttpException {
		int result;
		if (json == null) {
			throw new HttpException("reupload fail:null json");
		}
		
		result = JSONObjecthelper.getInt(json, "result");
		if (result == 200) {
			String fkey = JSONObjecthelper.getString(json, "fkey");
			fkey = TextHelper.changeCharset(fkey, "UTF-8", "US-ASCII");
			String url = getPicShareServiceDownUrl(fkey);
			File dstFile = getLocalFileByKey(url);
			try {
				FileHelper.copyFile(file, dstFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw new HttpException("copyfile fail:file not found");
			} catch (IOException e) {
				e.printStackTrace();
				throw new HttpException("copyfile fail:"+e.getMessage());
			}
			
			bundle.putString("URL", fkey);
			result = 0;
		}
		
		return result;
	}
	
	/**
	 * Names the cache file by the MD5 of the key inside the image base directory. It returns null
	 * when the hash is empty or the directory lookup throws IOException.
	 */
	public File getLocalFileByKey(String key) {
		String filename = MD5Arithmetic.getMd5(key);
		if (!TextUtils.isEmpty(filename)) {
			try {
				File defaultImageDir = FileHelper.getBasePath("image");
				return new File(defaultImageDir, filename);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	/**
	 * The cast means any IState passed here must be an ImsMessage, or a ClassCastException is
	 * thrown.
	 */
	@Override
	protected void onUpLoadFail(IState iStateImp) {
			((ImsMessage) iStateImp).saveToDb(1);
	}

	/**
	 * Writes the url into the first image entry, so the message must hold at least one image. It
	 * then stores the fkey, rebuilds content from the images, saves the message and sends it.
	 */
	@Override
	protected void onUpLoadSuccess(IState iStateImp, String fileName, long fileSize,
			String fkey, String url) {
			ImsMessage message = (ImsMessage) iStateImp;
			message.getImagemsgList().get(0).setImgurl(url);
			message.setFkey(fkey);
			message.setContent(message.packImageToString());
			message.saveToDb(1);
			sendCommand(message);
	}
	
	/**
	 * Chooses group or user sending by isGroupMsg, which tests whether category equals
	 * GROUP_MSG_TYPE.
	 */
	public void sendCommand(ImsMessage message) {
		if (message.isGroupMsg()){
			ImsSendGroupCommand.getInstance().sendGroupMessage(0, message);
		} else {
			ImsSendCommand.getInstance().sendUserMessage(0, message);
		}
	}
}
