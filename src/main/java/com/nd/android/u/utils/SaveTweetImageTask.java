/*
 * Background task that copies an image from the image loader's disc cache into DCIM/camera on
 * external storage and registers it in the media store. It reports progress through
 * SavePicHandler, which turns each message code into a toast. The task sends SAVE_IMAGE_START,
 * then either SAVE_IMAGE_SUCCESS with the saved path or SAVE_IMAGE_FAIL. The handler is created in
 * the constructor. A Handler made without a Looper binds to the constructing thread, so the task
 * must be built on a thread that has a Looper, usually the main thread, for the toasts to show
 * there.
 */
package com.nd.android.u.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Date;

public class SaveTweetImageTask extends AsyncTask<String, Void, Void> {
	private ImageLoader mImageLoader;
	
	private Context mContext;
	
	private SavePicHandler mHandler;
	
	private DisplayImageOptions mOption;
	
	private String mImageExt;
	
	private String mUrl;

	public SaveTweetImageTask(String url,String image_ext,Context context,DisplayImageOptions option) {
		mImageLoader =  ImageLoader.getInstance();
		this.mUrl = url;
		this.mContext = context;
		mHandler = new SavePicHandler(context);			
		this.mOption = option;
		this.mImageExt = image_ext;
	}

	// 将给定的图片保存到指定的目录
	@Override
	protected Void doInBackground(String... params) {
		
		String path = Environment.getExternalStorageDirectory() + "/DCIM/camera/";  
		// The file name reuses the disc cache name for this URL and options. It then gets .gif or
		// .jpg, depending on CommUtil.isGifForWeibo.
		StringBuilder name = new StringBuilder(mImageLoader.getDiscCacheFileName(mOption, mUrl));
		if(!CommUtil.isGifForWeibo(mImageExt, mUrl)){
			name.append(".jpg");
		}else{
			name.append(".gif");			
		}
		File file = new File(path +name);
		Message msg = Message.obtain();
		msg.what = SAVE_IMAGE_START;
		mHandler.sendMessage(msg);
	
		// 从磁盘缓存保存图片，成功后登记到媒体库
		if(mImageLoader.saveDiscCacheFile(mOption, mUrl, file)){
			ContentValues localContentValues = new ContentValues();
			localContentValues.put("_data", file.toString());
			localContentValues.put("description", "save image ---");
			localContentValues.put("mime_type", "image/jpeg");
			localContentValues.put("datetaken", Long.valueOf(new Date().getTime()));
			ContentResolver localContentResolver = mContext.getContentResolver();
			Uri localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			localContentResolver.insert(localUri, localContentValues);
			msg = Message.obtain();
			msg.what = SAVE_IMAGE_SUCCESS;
			// The success toast reads the saved path from obj, so it must be a String.
			msg.obj = file.getPath();
			mHandler.sendMessage(msg);				
		}else{
			msg = Message.obtain();
			msg.what = SAVE_IMAGE_FAIL;
			mHandler.sendMessage(msg);					
		}
		
		return null;
	}
	
	class SavePicHandler extends Handler{
		private Context mContext;
		
		@SuppressLint("HandlerLeak")
		public SavePicHandler(Context context){
			this.mContext = context;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Codes without a case here are ignored.
			switch(msg.what){
				case SAVE_IMAGE_START:
					ToastUtils.display(mContext, "开始保存图片...");
					break;
				case SAVE_IMAGE_SUCCESS:
				    ToastUtils.display(mContext, "保存图片成功！保存路径为:" + (String)msg.obj);
					break;
				case SAVE_IMAGE_FAIL:
					ToastUtils.display(mContext, "保存图片失败！");
					break;
					
				case SAVE_IMAGE_NOT_EXIST:
					ToastUtils.display(mContext, "图片正在下载中，请稍后再试！");
					break;
			}
		}		
	}

	/**
	 * Message codes shared by the task and the handler. Values 0 to 3 must stay distinct for the
	 * switch.
	 */
	public static final int SAVE_IMAGE_START = 0;
	
	public static final int SAVE_IMAGE_SUCCESS = 1;
	
	public static final int SAVE_IMAGE_FAIL = 2;
	
	public static final int SAVE_IMAGE_NOT_EXIST = 3;
}
