/*
 * Displays a bitmap delivered through the ImageRequest callbacks, but only when the delivered
 * object's URL matches the URL last passed to setUrl. Results for any other URL are ignored. On a
 * match with a live bitmap, it shows the image and, if a Handler was supplied, posts a message
 * carrying the bitmap's width and height. The already-exists path also stores the bitmap in
 * ImageLoaderCache under the current URL, while the start, cancel and fail callbacks only log.
 */
package com.nd.android.u.image.asyncImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nd.android.u.Configuration;
import com.nd.android.u.utils.Log;

public class AsyncImageView extends ImageView implements ImageRequest {

	private static final String TAG="AsyncImageView" ;
	private String mUrl="";
	private Handler outHandler;
	private String sid;
	
	public interface ImageProcessor {
	    public Bitmap processImage(String path);
	}

	// Public constructor
	public AsyncImageView(Context context) {
		this(context, null);
	}

	// Public constructor
	public AsyncImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	// Public constructor
	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeDefaultValues();
	}

	private void initializeDefaultValues() {

	}

	private String appendSid2Url(String url) {
		if(null == sid || "".equals(sid)) {
			return null;
		}
		return url==null ? null : url.contains("?") ? 
				url + "&" + "sid=" + this.sid : 
				url + "?NullPic=1&app=" + Configuration.ALBUMAPPNAME + 
				"&sid=" + this.sid;
	}


	/**
	 * Sends what=2 with the width in arg1 and the height in arg2; bitmap must be non-null, which
	 * both callers check first. Nothing is sent when no handler has been set.
	 */
	private void setOutHanlerValue(Bitmap bitmap)
	{
		if(outHandler!= null)
		{
			Message msg = outHandler.obtainMessage();
			msg.arg1 = bitmap.getWidth();
			msg.arg2 = bitmap.getHeight();
			msg.what = 2;
			outHandler.sendMessage(msg);
		}
	}

	@Override
	public void onImageDownSucc(ImageObject object) {
		// Comparing against mUrl drops results for a URL other than the one currently set, e.g.
		// when setUrl is called again before an earlier load finishes.
		if (object != null && object.getUrl().equals(mUrl)) {
			Bitmap bm = object.getBitmap();
			if (bm != null && !bm.isRecycled()) {
				setImageBitmap(bm);
				setOutHanlerValue(bm);
				Log.d("onImageDownSucc", "url=" + mUrl);
				
			} else {
				Log.d("onImageDownSucc", "Bitmap null");
			}
		} else {
			Log.d("onImageDownSucc", "url not equal");
		}
		
	}

	@Override
	public void onImageExist(ImageObject object) {
		// Unlike onImageDownSucc, this path also caches the bitmap under mUrl.
		if (object != null && object.getUrl().equals(mUrl)) {
			Bitmap bm = object.getBitmap();
			if ( bm != null && !bm.isRecycled() ) {
				
				setImageBitmap(bm);
				setOutHanlerValue(bm);
				ImageLoaderCache.getInstance().addImageCache(mUrl, bm);
				
			}
		}
		Log.d("onImageExist", "url=" + mUrl);
		
	}



	@Override
	public void onImageDownCancel() {
		Log.d("onImageDownCancel", "url=" + mUrl);
		
	}

	@Override
	public void onImageDownStart() {
		Log.d("onImageDownStart", "url=" + mUrl);
		
	}

	@Override
	public void onImageDownFail() {
		Log.d("onImageDownFail", "url=" + mUrl);
	}

	public String getSid() {
		return sid;
	}


	/* Setting Property Methods */
	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public void setOutHandler(Handler outHandler) {
		this.outHandler = outHandler;
	}

	
}
