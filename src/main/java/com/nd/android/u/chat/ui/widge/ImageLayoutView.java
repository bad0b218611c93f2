/*
 * Builds the row view for one image chat message and, in setMessage, chooses how to load and show
 * its picture. A message that already has a gifPlayer plays from the GIF cache or starts decoding.
 * Images the current user sent with a local file are shown from disc. Other GIFs get a size check
 * on a worker thread before a full download, and other images load as a thumbnail through
 * ImageLoader. Loader callbacks and the worker thread go through handler to resize the view or
 * start downloads. GifPlayer frames come through mInterface. Clicks either resend a failed message
 * or open ShowImagesActivity. mContext must be an Activity, since it is cast for runOnUiThread.
 */
package com.nd.android.u.chat.ui.widge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.ApplicationVariable;
import com.common.CommonUtils;
import com.common.commonInterface.IMSStateManager;
import com.quasator.gif.GifCacheManager;
import com.quasator.gif.GifPlayer;
import com.quasator.gif.IGifPlayInterface;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.message.ImageMessage;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.manager.LocalImageManager;
import com.nd.android.u.chat.manager.UploadDownloadManager;
import com.nd.android.u.chat.ui.chat_relative_image.ShowImagesActivity;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.SdCardUtils;
import com.nd.android.u.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class ImageLayoutView {
	private static final int RESET_WIDGET = 1;
	private static final int DOWNLOAD_ORI_BITMAP = 0;
	/**
	 * Byte limits compared with the message length before a GIF is downloaded: 800 KB on Wi-Fi, 10
	 * KB on other networks.
	 */
	private static final int MAX_DOWNLOAD_GIF_FILE_SIZE_WIFI = 800 * 1024;
	private static final int MAX_DOWNLOAD_GIF_FILE_SIZE = 10 * 1024;
	private static final int MAX_DOWNLOAD_GIF_MEASURE_SIZE = 50;
	private final int TITLE_COLOR = Color.rgb(4, 73, 190);

	private Context mContext;
	private View mLayout;
	private ProgressImageView imgPic;
	private ImsMessage mMessage;
	private ImageMessage mImageMessage;
	private MessageListview.longClickListener mListener;

	/**
	 * Frames from a GifPlayer are set on imgPic through runOnUiThread, not on the caller's thread.
	 */
	private IGifPlayInterface mInterface = new IGifPlayInterface() {
		@Override
		public void onPlaying(final Bitmap bitmap) {

			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					imgPic.setIsGif(false);
					imgPic.setImageBitmap(bitmap);
				}
			});
		}
	};

	/**
	 * Created on the constructing thread's Looper. For both message kinds, obj is a String: a disc
	 * cache path to size the view from, or a URL that passed the size check.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case RESET_WIDGET:
				String bigUrl = (String) msg.obj;
				resetImageViewParams(bigUrl);
				break;

			case DOWNLOAD_ORI_BITMAP:
				String url = (String) msg.obj;
				downloadOriBitmap(url);
			}
		};

	};

	
	/**
	 * The layout is inflated without a parent, so imgPic may have no layout params yet;
	 * resetImageViewParams handles that.
	 */
	public ImageLayoutView(Context context){
		mContext = context;
		mLayout = LayoutInflater.from(context).inflate(R.layout.chat_list_image, null);
		imgPic = (ProgressImageView) mLayout.findViewById(R.id.imgProgress);
		mListener = new MessageListview.longClickListener();
	}
	public void setMessage(ImsMessage msg,ImageMessage imageMessage){
		mMessage = msg;
		mImageMessage = imageMessage;
		// Without an SD card, only a failure background is shown and no listeners are attached.
		if(!SdCardUtils.isSdCardExist()) {
			imgPic.setBackgroundResource(R.drawable.failed);
		}
		else {
			imgPic.setIsGif(false);
			if(imageMessage.gifPlayer!=null){
				Object key = imageMessage.gifPlayer.getKey();
				// If decoded frames for this key are already cached, playback starts. Otherwise
				// the still bitmap is shown and decoding is requested. No click listeners are set
				// in this branch.
				if(GifCacheManager.INSTANCE.get(key)!=null){
					imageMessage.gifPlayer.isGif = true;
					startGif(imageMessage.gifPlayer, key);
				}else{
					setBitmapAndStartDecode(imageMessage.getGenerateId(), key);
				}
				
			} else{
				imgPic.setOnClickListener(new ImageOnClickListener(imageMessage));
				mListener.setContext(msg,mContext);
				imgPic.setOnLongClickListener(mListener);

				// Only messages sent by the current user that carry a local file name take the
				// local path.
				if (msg.fromUid == ApplicationVariable.INSTANCE.getOapUid() && !TextUtils.isEmpty(msg.getFileName())) {// 上传图片
					addUploadImageLayout(imageMessage);
				} else {
					String url = UploadDownloadManager.getPicShareServiceDownUrl(imageMessage.getImgurl());
					if(CommUtil.isGifPicture(url)){// GIF图片不采用universal-imageloader加载的方式
						addGifDownloadImageLayout(imageMessage, url);
					}else{// 普通图片加载的方式
						addNormalDownloadImageLayout(imageMessage, url);
					}
				}
			}
		}
	}
	
	/**
	 * Clears the progress text and shows the cached still sized to the view before playback, so
	 * the first frame has the right size.
	 */
	private void startGif(GifPlayer gifPlayer, Object key){
		gifPlayer.setGifInterface(mInterface);
		showImageProgress("");
		Bitmap bmp = GifCacheManager.INSTANCE.getLocalBitmap(key);
		imgPic.setImageBitmap(bmp);
		resetImageViewParams(bmp);
		gifPlayer.start();
	}
	
	/**
	 * key is the message's generated id and gifKey the cache key; decodeGif receives both.
	 */
	private void setBitmapAndStartDecode(String key, Object gifKey){
		Bitmap bmp = GifCacheManager.INSTANCE.getLocalBitmap(gifKey);
		imgPic.setImageBitmap(bmp);
		resetImageViewParams(bmp);
		GifCacheManager.INSTANCE.decodeGif(key, gifKey);
	}
	
	public View getView(){
		return mLayout;
	}

	private class ImageOnClickListener implements View.OnClickListener
	{
		/**
		 * Resolved once, when the listener is built in setMessage.
		 */
		private String mUrl;
		private ImageMessage mImageMessage;
		public ImageOnClickListener(ImageMessage msg)
		{
			mImageMessage = msg;
			mUrl = UploadDownloadManager.getPicShareServiceDownUrl(mImageMessage.getImgurl());
		}

		@Override
		public void onClick(View v)
		{
			// On a send or upload failure with the network up, posts what=0 with the ImsMessage to
			// the resend handler and stops. With no network it falls through to default and opens
			// the viewer.
			switch (mMessage.getExtraflag())
			{
				case MessageConst.MessageState.SEND_FAIL:
				case MessageConst.MessageState.UPLOAD_FAIL:
					if (IMSStateManager.getInstance().isNetworkAvailable()){

						Handler handler = ChatGlobalVariable.getInstance().getResendHandler();
						if(handler != null){
							Message msg = new Message();
							msg.what = 0;
							msg.obj = mMessage;
							handler.sendMessage(msg);
						}else{
							com.nd.android.u.utils.Log.e("resend","resend handler null");
						}

						break;
					}
				default:
					// The sender's own image with a local file opens from disc; everything else
					// opens the download URL.
					if (mMessage.isFromSelf && !TextUtils.isEmpty(mMessage.getFileName())) { // 上传图片
						viewLocalImg();
					}else{
						viewImg(mUrl);
					}

					break;
			}
		}
	}

	private void addNormalDownloadImageLayout(ImageMessage imageMessage, String url){
		String thumbUrl = "";
		// Screens at most 1000 px in both dimensions request thumb=120, others thumb=440; a
		// 1080x1920 screen gets 440.
		if (ApplicationVariable.INSTANCE.displayMetrics.heightPixels <= 1000 && ApplicationVariable.INSTANCE.displayMetrics.widthPixels <= 1000)
        {
            thumbUrl = url + "&thumb=120";
        }
        else
        {
            thumbUrl = url + "&thumb=440";
        }

		String discCachePath = ImageLoader.getInstance().getDiscCacheFileAbsPath(ChatConfiguration.chatOptions, thumbUrl);
		// When the thumbnail is already on disc, the view is sized before loading starts, so the
		// row is not redrawn at a new size later.
		if(CommonUtils.isBitmapFileAvaiable(discCachePath)){
			resetImageViewParams(discCachePath);
		}
		

		// 缓存图片渲染
        ImageLoader.getInstance().displayImage(thumbUrl, imgPic, ChatConfiguration.chatOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }
            @Override
            public void onLoadingProgress(long current,long total) {
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Log.e("image_error","onLoadingFailed:"+imageUri);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				String discCachePath = ImageLoader.getInstance().getDiscCacheFileAbsPath(ChatConfiguration.chatOptions, imageUri);
				// The loaded file is checked again: a GIF gets a GifPlayer and starts decoding,
				// while any other image sends its cache path through handler to resize the view.
				if(CommonUtils.isGifFile(discCachePath)){
					mImageMessage.gifPlayer = new GifPlayer(discCachePath);
					GifCacheManager.INSTANCE.decodeGif(mImageMessage.getGenerateId(), discCachePath);
				}else{
					Message msg = handler.obtainMessage(RESET_WIDGET);
					msg.obj = discCachePath;
					handler.sendMessage(msg);
				}
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
				Log.e("image_error","onLoadingCancelled:"+imageUri);
            }
        });

	}

	private void addGifDownloadImageLayout(ImageMessage imageMessage, String url){
		String discCachePath = ImageLoader.getInstance().getDiscCacheFileAbsPath(ChatConfiguration.chatOptions, url);
		// For a cached GIF, only the still bitmap is shown and sized here. Otherwise a placeholder
		// marked as GIF is shown while the size check runs.
		if(CommonUtils.isBitmapFileAvaiable(discCachePath)){
			Bitmap bitmap = GifCacheManager.INSTANCE.getLocalBitmap(discCachePath);
			imgPic.setImageBitmap(bitmap);
			resetImageViewParams(bitmap);
		}else{
			imgPic.setIsGif(true);
			imgPic.setImageBitmap(LocalImageManager.INSTANCE.getStartBitmap());

			checkDownloadOriBitmap(url);
		}
	}

	private void checkDownloadOriBitmap(final String url)
	{
		// A new thread keeps the size lookup off the calling thread.
		new Thread(new Runnable() {

			@Override
			public void run()
			{
				long fileSize = mImageMessage.getLength();
				// A length of 0 means unknown. The looked-up size is stored on the message, so
				// later binds skip the lookup.
				if(fileSize == 0){
					fileSize = CommonUtils.getFileSize(url);
					mImageMessage.setLength(fileSize);
				}

				// A 500 KB GIF downloads on Wi-Fi but not on a mobile network, where the limit is
				// 10 KB. Over the limit, or with no network, nothing is posted and the placeholder
				// stays.
				if (IMSStateManager.getInstance().isWifi())
				{
					if (fileSize <= MAX_DOWNLOAD_GIF_FILE_SIZE_WIFI)
					{
						Message message = handler.obtainMessage();
						message.obj = url;
						message.what = DOWNLOAD_ORI_BITMAP;
						handler.sendMessage(message);
					}
				} else
				{
				    if(IMSStateManager.getInstance().isNetworkAvailable()){
				        if (fileSize <= MAX_DOWNLOAD_GIF_FILE_SIZE) {
	                        Message message = handler.obtainMessage();
	                        message.obj = url;
	                        message.what = DOWNLOAD_ORI_BITMAP;
	                        handler.sendMessage(message);
	                    }
				    }
				}
			}
		}).start();
	}

	/**
	 * Loads the full file into ImageLoader's disc cache. On success, the cache path gets a new
	 * GifPlayer and decoding; failure or cancel shows the failed drawable.
	 */
	private void downloadOriBitmap(final String url) {
		ImageLoader.getInstance().loadImage(url, ChatConfiguration.chatOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String uri, View view) {}

			@Override
			public void onLoadingProgress(long current, long total) {
				String progress = "0%";
				// A current of 0 shows 0%.
				if (0 < current) {
					progress = 100 * total / current + "%";
				}
				showImageProgress(progress);
			}

			@Override
			public void onLoadingFailed(String uri, View view, FailReason failReason) {
				Log.d("image_error", "onLoadingFailed:" + uri+",FailReason:"+failReason);
				showImageProgress("");
				imgPic.setImageResource(R.drawable.failed);
			}

			@Override
			public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
				showImageProgress("");
				String discCachePath = ImageLoader.getInstance().getDiscCacheFileAbsPath(ChatConfiguration.chatOptions, url);
				if (!TextUtils.isEmpty(discCachePath)) {
					mImageMessage.gifPlayer = new GifPlayer(discCachePath);
					GifCacheManager.INSTANCE.decodeGif(mImageMessage.getGenerateId(), discCachePath);
				}
			}

			@Override
			public void onLoadingCancelled(String uri, View view) {
				Log.d("image_error", "onLoadingCancelled:" + uri);
				showImageProgress("");
				imgPic.setImageResource(R.drawable.failed);
			}
		});
	}
	

	private void addUploadImageLayout(ImageMessage imageMessage)
	{
		String path = "";
		// The thumbnail is preferred when present, and the view is sized from that file's bounds.
		if(TextUtils.isEmpty(mMessage.thumbnailPath)){
			path = mMessage.getFilePath();
		}else{
			path = mMessage.thumbnailPath;
		}
		Bitmap bitmap = LocalImageManager.INSTANCE.get(mContext, path);
		resetImageViewParams(path);
		imgPic.setImageBitmap(bitmap);

		String picUrl = UploadDownloadManager.getPicShareServiceDownUrl(imageMessage.getImgurl());

		String str = null;
		switch (mMessage.getExtraflag())
		{
			case MessageConst.MessageState.SENDING:
			case MessageConst.MessageState.UPLOADING:
				str = CommUtil.formatNumber(mMessage.getFileSize(), 2);
				break;
		}
	}
	
	/**
	 * 跟新widge的大小
	 */
	private void resetImageViewParams(Object imgKey)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		if (imgKey instanceof String) {
			BitmapFactory.decodeFile((String) imgKey, options);
		}else if (imgKey instanceof Integer){
			BitmapFactory.decodeResource(mContext.getResources(), (Integer) imgKey, options);
		}else if (imgKey instanceof Bitmap) {
			options.outWidth = ((Bitmap) imgKey).getWidth();
			options.outHeight = ((Bitmap) imgKey).getHeight();
		}
		int w = options.outWidth;
		int h = options.outHeight;

		ViewGroup.LayoutParams params = imgPic.getLayoutParams();
		
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		}
		params.width = w;
		params.height = h;

		imgPic.setLayoutParams(params);
	}

	/**
	 * Posted with runOnUiThread because the loader and GIF callbacks also call it.
	 */
	private void showImageProgress(final String str) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imgPic.setProgress(str);
			}
		});
	}

	/**
	 * Passes file URIs for the image and, only when one exists, its thumbnail, using the same
	 * extra keys as viewImg.
	 */
	private void viewLocalImg()
	{
		Intent intent = new Intent();
		Bundle bunlde = new Bundle();
		ArrayList<String> lst = new ArrayList<String>();
		lst.add(FileHelper.getFileUri(mMessage.getFilePath()));
		if(!TextUtils.isEmpty(mMessage.thumbnailPath)){
			ArrayList<String> thumbLst = new ArrayList<String>();
			thumbLst.add(FileHelper.getFileUri(mMessage.thumbnailPath));
			bunlde.putStringArrayList("THUMB_LIST", thumbLst);
		}
		bunlde.putStringArrayList("urlList", lst);
		bunlde.putBoolean("chat", true);
		intent.putExtras(bunlde);
		intent.setClass(mContext, ShowImagesActivity.class);
		mContext.startActivity(intent);
	}
	
	private void viewImg(String url)
	{

		if(!SdCardUtils.isSdCardExist()){
			ToastUtils.display(R.string.sdcard_not_found);
		}else{
			Intent intent = new Intent();
			Bundle bunlde = new Bundle();
			ArrayList<String> lst = new ArrayList<String>();
			lst.add(url);
			bunlde.putStringArrayList("urlList", lst);
			
			// Uses the same screen-size rule as addNormalDownloadImageLayout, so it names the
			// thumbnail URL the row loaded.
			ArrayList<String> thumbLst = new ArrayList<String>();
			if (ApplicationVariable.INSTANCE.displayMetrics.heightPixels <= 1000 && ApplicationVariable.INSTANCE.displayMetrics.widthPixels <= 1000)
			{
				thumbLst.add(url + "&thumb=120");
			}
			else
			{
				thumbLst.add(url + "&thumb=440");
			}
			
			bunlde.putStringArrayList("THUMB_LIST", thumbLst);
			bunlde.putBoolean("chat", true);
			intent.putExtras(bunlde);
			intent.setClass(mContext, ShowImagesActivity.class);
			mContext.startActivity(intent);
		}
		
	}
	
	/**
	 * Only detaches the bitmap from imgPic; nothing is recycled here.
	 */
	public void recycle(){
		imgPic.setImageBitmap(null);
		
	}
}
