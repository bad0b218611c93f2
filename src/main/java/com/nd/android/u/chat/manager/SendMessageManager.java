/*
 * Builds outgoing chat messages (text, image, audio or file) for a contact. Each message gets a
 * sending or uploading flag when the network is available and a failed flag when it is not. It is
 * saved, then passed to the user or group send command or to the matching upload manager.
 * Resending resets the time to server time, chooses a path from the type and previous flag, and
 * saves again. Every save runs on a cached thread pool and holds the same message object, so the
 * database write can happen after later setters have changed it.
 */
package com.nd.android.u.chat.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.CommonUtils;
import com.common.commonInterface.IMSStateManager;
import com.quasator.gif.BitmapToolkit;
import com.nd.android.concurrent.NdExecutors;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.business.audio.AudioUploadManager;
import com.nd.android.u.chat.business.audio.FileUploadManager;
import com.nd.android.u.chat.business.image.ImageUploadManager;
import com.nd.android.u.chat.business.message.ImageMessage;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.ims.IMSGlobalVariable;
import com.nd.android.u.ims.ImsSendCommand;
import com.nd.android.u.ims.ImsSendGroupCommand;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 要发送的消息处理
 */
public class SendMessageManager {
	/**
	 * Returns null and sends nothing when contact is null. Otherwise the returned message has
	 * already been flagged, saved and dispatched.
	 */
	public static ImsMessage createAndSendTextMessage(final String data, Contact contact) {
		if (contact == null)
			return null;

		final ImsMessage message = ImsMessage.createMessageByContact(contact);
		message.setData(data);
		// Content is packed only after setData, so the packed string includes the text.
		message.setContent(message.packToString());
		message.setType(0);

		sendMessage(message, contact);

		return message;
	}

	public static ImsMessage createAndSendTextMessage(final String data, Contact contact,final String sceneId) {
		if (contact == null)
			return null;

		final ImsMessage message = ImsMessage.createMessageByContact(contact);
		message.setData(data);
		message.setContent(message.packToString());
		message.setType(0);
		// Appends the scene to the generated id with a "<>" separator: id "abc" and scene "s1"
		// give "abc<>s1". A null sceneId appends "null".
		message.setGenerateId(message.getGenerateId()+"<>"+sceneId);

		sendMessage(message, contact);

		return message;
	}

	/**
	 * The message is saved before dispatch, so a SENDING row exists even if the command fails.
	 * Contact type 0 uses the user command and types 1 to 4 use the group command. Any other type
	 * is saved as SENDING but not sent.
	 */
	private static void sendMessage(ImsMessage message, Contact contact) {

		if (IMSStateManager.getInstance().isNetworkAvailable()) {
			message.setExtraflag(ImsMessage.SENDING);
			saveToDb(message, 0);
			switch (contact.getType()) {
				case 0:
					ImsSendCommand.getInstance().sendUserMessage(0, message);
					break;
				case 1:
				case 2:
				case 3:
				case 4:
					ImsSendGroupCommand.getInstance().sendGroupMessage(0, message);
					break;
			}
		} else {
			message.setExtraflag(ImsMessage.SEND_FAIL);
			saveToDb(message, 0);
		}
	}

	/**
	 * Returns null when the contact or file is missing. It also returns null for a directory,
	 * after showing a toast.
	 */
	public static ImsMessage createAndSendImageMessage(Context context, File file, Contact contact) {
		ImsMessage message = null;
		if (contact != null && file != null && file.exists()) {
			if (file.isDirectory()) {
				ToastUtils.display(context, R.string.chat_send_dir);
			} else {
				int flag = ImsMessage.UPLOADING;
				final String filepath = file.getAbsolutePath();
				if (!IMSStateManager.getInstance().isNetworkAvailable()) {
					flag = ImsMessage.UPLOAD_FAIL;
				}

				// The thumbnail is written to the app files directory under a name taken from the
				// source path. The bitmap is recycled only after it is saved.
				final Bitmap bitmap = BitmapToolkit.createThumbnail(filepath);
				final String thumbnailName = FileHelper.getThumbnailName(filepath);
				final File f = new File(context.getFilesDir(), thumbnailName);
				BitmapToolkit.saveBitmap(f, bitmap);
				CommonUtils.recycleBitmap(bitmap);

				message = ImsMessage.createMessageByContact(contact);
				message.setType(0);
				message.setFilePath(filepath);// 本地图片的绝对路径。
				message.setFileName(file.getName());
				message.setFileSize(file.length());
				message.setData(" ");
				message.setFkey("");
				message.thumbnailPath = f.getAbsolutePath();
				message.setExtraflag(flag);

				// One ImageMessage at position 0. The same object is in both imagemsgList and
				// dataList, so changing one changes the other.
				List<ImageMessage> list = new ArrayList<ImageMessage>();
				ImageMessage imageMessage = new ImageMessage();
				imageMessage.setPosition(0);
				imageMessage.setType(259);
				imageMessage.setImgurl(filepath);
				imageMessage.setLength(file.length());
				imageMessage.setGenerateId(message.getImageGenerateId(0));
				list.add(imageMessage);
				ArrayList<Object> dataList = new ArrayList<Object>();
				dataList.add(imageMessage);
				message.dataList = dataList;
				message.setImagemsgList(list);
				message.setData(message.packImageToString());

				// The message is saved first. The upload starts only if the network was available,
				// otherwise the row stays UPLOAD_FAIL until a resend.
				saveToDb(message, 0);
				if (flag == ImsMessage.UPLOADING) {
					ImageUploadManager.getInstance().doUpload(message, filepath);
				}
			}
		}

		return message;
	}

	/**
	 * Unlike the text and image builders, contact is not null-checked here.
	 */
	public static ImsMessage createAndSendAudioMessage(String path, Contact contact, int duration) {
		ImsMessage message = ImsMessage.createMessageByContact(contact);
		message.setType(ImsMessage.MSG_AUDIO);
		message.setFilePath(path);
		int flag = ImsMessage.UPLOADING;
		if (!IMSStateManager.getInstance().isNetworkAvailable()) {
			flag = ImsMessage.UPLOAD_FAIL;
		}

		message.setExtraflag(flag);
		message.setData(path);
		message.setDuration(duration);
		saveToDb(message, 0);
		if (flag == ImsMessage.UPLOADING) {
			AudioUploadManager.getInstance().doUpload(message, message.getFilePath());
		}

		return message;
	}

	public static ImsMessage createAndSendFileMessage(Context context, File file, Contact contact) {
		ImsMessage message = null;
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				ToastUtils.display(context, R.string.chat_send_dir);
			} else {
				long fileSize = file.length();
				// Empty files are rejected. The limit is 200*1024*1024 = 209,715,200 bytes: a file
				// of exactly that size is accepted, and one more byte shows the oversize toast.
				if (fileSize == 0) {
					ToastUtils.display(context, R.string.chat_null_file);
				} else if (fileSize > 200 * 1024 * 1024) {
					ToastUtils.display(context, R.string.chat_send_oversize);
				} else {
					int flag = ImsMessage.UPLOADING;
					if (!IMSStateManager.getInstance().isNetworkAvailable()) {
						flag = ImsMessage.UPLOAD_FAIL;
					}

					message = ImsMessage.createMessageByContact(contact);
					message.setType(ImsMessage.MSG_FILE);
					// Data is the Unicode object replacement character U+FFFC.
					message.setData("\ufffc");
					message.setFilePath(file.getPath());
					message.setFileName(file.getName());
					message.setUploadUrl(file.getPath());
					message.setFileSize(fileSize);
					message.setFkey("");
					message.setExtraflag(flag);

					saveToDb(message, 0);
					if (flag == ImsMessage.UPLOADING) {
						FileUploadManager.getInstance().doUpload(message, message.getFilePath());
					}

					// Runs after the save has been submitted and the upload started.
					message.analyMessage();
				}
			}
		}

		return message;
	}

	public static void resendMessage(ImsMessage message) {
		// The previous flag is read before any helper changes it, so the helpers can choose
		// between uploading again and only sending the command.
		int extraFlag = message.getExtraflag();
		int msgType = message.getType();

		// 重置消息发送的时间为当前时间
		long currentServerTime = IMSGlobalVariable.getInstance().computeServertime();
		message.setTime(currentServerTime);

		switch (msgType) {
			case ImsMessage.MSG_AUDIO:
				resendAudioMsg(message, extraFlag);
				break;
			case ImsMessage.MSG_FILE:
				resendFileMsg(message, extraFlag);
				break;
			case 0:
				String fileName = message.getFileName();
				// A type 0 message with no image list or no file name is treated as text.
				// sendMessage does its own save, so the early return skips the save at the end.
				if (message.getImagemsgList() == null || TextUtils.isEmpty(fileName)) {
					sendMessage(message, message.getContact());
					return;
				}
				resendImageMsg(message, extraFlag);
				break;
			default:
				Log.d("debug", "unknow message type:" + msgType);
				break;
		}

		// Saves the flag that the resend helper set.
		saveToDb(message, 0);
	}

	private static void resendImageMsg(ImsMessage imsMessage, int extraFlag) {
		// UPLOAD_FAIL means the image never uploaded, so the upload runs again. Any other flag
		// only sends the command.
		if (extraFlag == ImsMessage.UPLOAD_FAIL) {
			imsMessage.setExtraflag(ImsMessage.UPLOADING);
			ImageUploadManager.getInstance().doUpload(imsMessage, imsMessage.getFilePath());
		} else {
			imsMessage.setExtraflag(ImsMessage.SENDING);
			ImageUploadManager.getInstance().sendCommand(imsMessage);
		}
	}

	private static void resendAudioMsg(ImsMessage imsMessage, int extraFlag) {
		if (extraFlag == ImsMessage.UPLOAD_FAIL) {
			imsMessage.setExtraflag(ImsMessage.UPLOADING);
			AudioUploadManager.getInstance().doUpload(imsMessage, imsMessage.getFilePath());
		} else {
			imsMessage.setExtraflag(ImsMessage.SENDING);
			AudioUploadManager.getInstance().sendAudioFile(imsMessage);
		}
	}

	private static void resendFileMsg(ImsMessage imsMessage, int extraFlag) {
		if (extraFlag == ImsMessage.UPLOAD_FAIL) {
			// The upload is retried only if the local file still exists. Otherwise the message
			// stays UPLOAD_FAIL and a toast is shown.
			File file = new File(imsMessage.getFilePath());
			if (file != null && file.exists()) {
				imsMessage.setExtraflag(ImsMessage.UPLOADING);
				FileUploadManager.getInstance().doUpload(imsMessage, imsMessage.getFilePath());
			} else {
				imsMessage.setExtraflag(ImsMessage.UPLOAD_FAIL);
				ToastUtils.display(ApplicationVariable.INSTANCE.applicationContext, R.string.chat_open_fail_delete);
			}
		} else {
			imsMessage.setExtraflag(ImsMessage.SENDING);
			FileUploadManager.getInstance().sendFileMsg(imsMessage);
		}
	}

	/**
	 * Returns false and changes nothing when no transmit key can be obtained; the reason is
	 * collected in errorMsg and logged.
	 */
	public static boolean changeKeyAndRepostMessage(ImsMessage mesMessage, String fkey, int mesType) {
		boolean isSuccess = false;
		StringBuilder errorMsg = new StringBuilder();
		// errorMsg is passed in to collect the failure reason for the log line below.
		String transmitfKey = UploadDownloadManager.getTransmitFkey(fkey, errorMsg);
		if (TextUtils.isEmpty(transmitfKey)) {
			Log.d("debug", "transmit fkey fail:" + errorMsg.toString());
		} else {
			mesMessage.setFkey(transmitfKey);
			if (IMSStateManager.getInstance().isNetworkAvailable()) {
				mesMessage.setExtraflag(ImsMessage.SENDING);
				if (mesType == ImsMessage.MSG_AUDIO) {
					AudioUploadManager.getInstance().sendAudioFile(mesMessage);
				} else {
					FileUploadManager.getInstance().sendFileMsg(mesMessage);
				}
			} else {
				mesMessage.setExtraflag(ImsMessage.SEND_FAIL);
			}

			// The download URL is set and true is returned even when there is no network and the
			// message is marked SEND_FAIL.
			String url = UploadDownloadManager.getFileShareServiceDownUrl(transmitfKey);
			mesMessage.setUrl(url);
			saveToDb(mesMessage, 0);
			isSuccess = true;
		}

		return isSuccess;
	}

	/**
	 * Every call in this class passes status 0.
	 */
	private static void saveToDb(final ImsMessage message, final int status) {
		// 存入本地数据库的操作放到异步线程中去做
		NdExecutors.getCachedThreadPool().submit(new Runnable() {
			public void run() {
				message.saveToDb(status);
			};
		});
	}
}
