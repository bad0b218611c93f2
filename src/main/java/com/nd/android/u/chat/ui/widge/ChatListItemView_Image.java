/*
 * Renders an image chat message as a resizable picture and opens a full-screen viewer when it is
 * tapped. setData picks one of three paths. With no SD card it shows a failure background. For the
 * user's own message with a local path it loads the local bitmap. Otherwise it loads the remote
 * URL through ImageLoader. Both loading paths first size the view with resetImageViewParams from
 * the image's pixel bounds. The tap listener either resends the message or launches
 * ShowImagesActivity, with local file URIs or remote URLs depending on the same own-message test
 * that setData uses.
 */
package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.ApplicationVariable;
import com.common.CommonUtils;
import com.common.commonInterface.IMSStateManager;
import com.quasator.gif.BitmapToolkit;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.manager.LocalImageManager;
import com.nd.android.u.chat.ui.chat_relative_image.ShowImagesActivity;
import com.nd.android.u.message.messageInterface.IDisplayDataInterface;
import com.nd.android.u.message.messageInterface.IMessageInterface;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.SdCardUtils;
import com.nd.android.u.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChatListItemView_Image extends LinearLayout implements IDisplayDataInterface {
	
	/**
	 * Set only by setData; both listeners dereference it, so setData must run before the view can
	 * be tapped.
	 */
	private IMessageInterface mMessage;
	private Context mContext;
	private ProgressImageView imgPic;
	
	public ChatListItemView_Image(Context context) {
		super(context);
		initView(context);
	}
	
	public ChatListItemView_Image(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.chat_list_image, this);

		imgPic = (ProgressImageView)findViewById(R.id.imgProgress);
		// Taps go to resend or the viewer; long presses open the message's operation dialog.
		imgPic.setOnClickListener(listener);
		imgPic.setOnLongClickListener(mListener);
	}
	// 非自己的图片
	private void setNormalDownloadImageLayout() {
		// Remote path, used for messages from others and for own messages without a local file
		// path.
		String url = mMessage.getUrl();
		
		String path = ImageLoader.getInstance().getDiscCacheFileAbsPath(ChatConfiguration.chatOptions, url);
				
		// The view is resized only when the disc cache already holds the file, so an image shown
		// for the first time keeps the view's current layout params while displayImage fetches it.
		if(CommonUtils.isBitmapFileAvaiable(path)) {
			resetImageViewParams(path);
		}
		ImageLoader.getInstance().displayImage(url, imgPic, ChatConfiguration.chatOptions);
	}
	
	/**
	 * 自己的图片
	 */
	private void setUploadImageLayout() {
		// The thumbnail is preferred over the full file, and the same path is used both to size
		// the view and to load the bitmap, so the view's proportions match what is drawn.
		String path = mMessage.getThumbnailPath();
		if(TextUtils.isEmpty(path)) {
			path = mMessage.getPath();
		}
		Bitmap bmp = LocalImageManager.INSTANCE.get(mContext, path);
		resetImageViewParams(path);
		imgPic.setImageBitmap(bmp);
	}

	/**
	 * Accepts a file path, a resource id or a Bitmap, and reads only the pixel size of the first
	 * two. For example, an 800x600 file gives long_line 800 and short_line 600, and if
	 * BitmapToolkit.getScale returns 2 the view becomes 400x300.
	 */
	private void resetImageViewParams(Object key) {
		

		BitmapFactory.Options options = new BitmapFactory.Options();
		  // 设置只读取边界
		options.inJustDecodeBounds = true;
		if(key instanceof String) {
			BitmapFactory.decodeFile((String)key, options);
		} else if(key instanceof Integer) {
			BitmapFactory.decodeResource(mContext.getResources(), (Integer)key, options);
		} else if(key instanceof Bitmap) {
			options.outWidth = ((Bitmap) key).getWidth();
			options.outHeight = ((Bitmap) key).getHeight();
		}
				
		ViewGroup.LayoutParams lp = imgPic.getLayoutParams();
		// A view not yet attached to a parent has no params, so fresh ones are created before
		// width and height are overwritten.
		if(lp == null) {
			lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		int long_line = options.outHeight;
		int short_line = options.outWidth;
		// Orders the two sides so getScale always receives the longer side first, whether the
		// image is portrait or landscape.
		if(options.outHeight < options.outWidth) {
			long_line = options.outWidth;
			short_line = options.outHeight;
		}
		float scale = BitmapToolkit.getScale(options, long_line, short_line);
		lp.width = (int) (options.outWidth / scale);
		lp.height = (int) (options.outHeight / scale);
		
		imgPic.setLayoutParams(lp);
	}
	
	public void recycle() {
		// Drops the view's bitmap reference so a reused or discarded row no longer holds the
		// image.
		imgPic.setImageBitmap(null);;
	}

	@Override
	public void setData(IMessageInterface message) {
		mMessage = message;
		if(!SdCardUtils.isSdCardExist()) {
			imgPic.setBackgroundResource(R.drawable.failed);
		}
		else if(message.isFromSelf() && !TextUtils.isEmpty(message.getPath())) {
			setUploadImageLayout();
		} else {
			setNormalDownloadImageLayout();
		}
	}

	@Override
	public IMessageInterface getData() {
		return mMessage;
	}


	@Override
	public void show() {
		setVisibility(View.VISIBLE);
	}


	@Override
	public void unShow() {
		setVisibility(View.GONE);
	}
	
	
	/**
	 * 启动本地图片
	 */
	private void viewLocalImg() {
		Intent intent = new Intent();
		Bundle bundle=new Bundle();
        //把列表数据传入等待显示
		ArrayList<String> imgUrlList = new ArrayList<String>();
		// The full image is passed as a file URI; THUMB_LIST is added only when a thumbnail path
		// exists.
		imgUrlList.add(FileHelper.getFileUri(mMessage.getPath()));
		if(!TextUtils.isEmpty(mMessage.getThumbnailPath())) {			
			ArrayList<String> thumbUrlList = new ArrayList<String>();
			thumbUrlList.add(FileHelper.getFileUri(mMessage.getThumbnailPath()));
			bundle.putStringArrayList("THUMB_LIST", thumbUrlList);
		}
        bundle.putStringArrayList("urlList", imgUrlList);
        bundle.putBoolean("chat", true);
    	intent.putExtras(bundle);
    	intent.setClass(mContext, ShowImagesActivity.class);
    	mContext.startActivity(intent);
	}
	
	/**
	 * 启动图片
	 */
	private void viewImg(String url) {
		// The remote viewer is refused with a toast when there is no SD card.
		if (!SdCardUtils.isSdCardExist()) 
		{		
			ToastUtils.display(R.string.sdcard_not_found);
		}
		else  {
			Intent intent = new Intent();
			Bundle bundle=new Bundle();
            //把列表数据传入等待显示
			ArrayList<String> imgUrlList = new ArrayList<String>();
			imgUrlList.add(url);
            bundle.putStringArrayList("urlList", imgUrlList);
            ArrayList<String> thumbUrlList = new ArrayList<String>();
            
            //根据屏幕大小制定不同的下载大小
            if (ApplicationVariable.INSTANCE.displayMetrics.heightPixels <= 1000 && 
            		ApplicationVariable.INSTANCE.displayMetrics.widthPixels <= 1000 ) {
            	thumbUrlList.add(url+"&thumb=120");
			}else {
				thumbUrlList.add(url+"&thumb=440");
			}
            
            bundle.putStringArrayList("THUMB_LIST", thumbUrlList);
            bundle.putBoolean("chat", true);
        	intent.putExtras(bundle);
        	intent.setClass(mContext, ShowImagesActivity.class);
        	mContext.startActivity(intent);
		}
	}
	
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Flags 2 and 4 trigger a resend only when the network is up; the missing break in the
			// else case lets them fall into the viewer.
			switch (mMessage.getExtraFlag()) {
			case 2:
			case 4:
				if (IMSStateManager.getInstance().isNetworkAvailable()) {
					mMessage.resend();
					break;
				}
				// no network: fall through and open the image
			default:
				if (mMessage.isFromSelf() && !TextUtils.isEmpty(mMessage.getPath())) {
					viewLocalImg();	
				} else {
					viewImg(mMessage.getUrl());
				}
				break;
			}
		}
	};
	
	private OnLongClickListener mListener = new OnLongClickListener()
	{

		@Override
		public boolean onLongClick(View v)
		{
			mMessage.popOperationDialog(mContext);			
			// Returning true consumes the long press, so the click listener does not also fire.
			return true;
		}
	};
}
