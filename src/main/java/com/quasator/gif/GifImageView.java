/*
 * Plays a GIF from a file path or a raw resource inside an ImageView. A background DecodeThread
 * streams the source through GifDecoder, which calls back once per frame. The thread sleeps to
 * match each frame's delay, then posts the bitmap to DrawHandler on the main thread. DrawHandler
 * shows the bitmap, recycles the previous one and centres the image with a shared matrix. The
 * source can be set once per view, and quit() stops the replay loop.
 */
package com.quasator.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class GifImageView extends ImageView {
	private static final String TAG = "GifImageView";

	private DecodeThread mDecodeThread;
	private File mFile;
	private int mResId = 0;
	private Object mKey;
	

	private Handler drawHandler = new DrawHandler(this);
	/**
	 * Static, so every instance shares it; it is reset before each fit and is only touched from
	 * DrawHandler.
	 */
	public static Matrix matrix = new Matrix();
	private Bitmap mLastBitmap;
	private boolean mbIsScaled = false;
	private boolean isSaveFrames = false;
	
	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setGifImage(String path) throws FileNotFoundException{

		// An empty or null path is ignored and no thread is started.
		if(!TextUtils.isEmpty(path)){
			checkDuplicate();
			mKey = path;
			mFile = new File(path);
			startDecodeThread();
		}
	}
	
	public void setGifImage(int resId) {
		checkDuplicate();
		mResId = resId;
		mKey = resId;
		startDecodeThread();
	}
	
	/**
	 * Throws once any decode thread has been created, even one that has quit.
	 */
	private void checkDuplicate(){
		if (null != mDecodeThread) {
			throw new IllegalStateException("View can't be reused");
		}
	}
	
	/**
	 * Starts a new thread only when none exists or the previous one has been told to quit.
	 */
	public synchronized void startDecodeThread(){
		if(mDecodeThread == null
				|| (mDecodeThread != null && mDecodeThread.mIsQuit)){
			mDecodeThread = new DecodeThread();
			mDecodeThread.start();
		}
	}
	
	/**
	 * Fits the drawable inside the view, scaled by at most 2x and centred. Example: a 400x300 view
	 * with a 100x100 image gives scales 4 and 3, capped to 2, so the image draws at 200x200 and is
	 * shifted by (100, 50).
	 */
	private static void updateBaseMatrix(ImageView imageView) {

		if (imageView == null) {
			return;
		}

		Drawable d = imageView.getDrawable();
		if (d == null) {
			return;
		}

		matrix.reset();

		final float viewWidth = imageView.getWidth();
		final float viewHeight = imageView.getHeight();
		final int intrinsicWidth = d.getIntrinsicWidth();
		final int intrinsicHeight = d.getIntrinsicHeight();

		float widthScale = viewWidth / intrinsicWidth;
		float heightScale = viewHeight / intrinsicHeight;
		float scale = Math.min(2.0f, Math.min(widthScale, heightScale));

		matrix.postScale(scale, scale);

		matrix.postTranslate((viewWidth - (intrinsicWidth * scale)) / 2F,
				(viewHeight - (intrinsicHeight * scale)) / 2F);

		imageView.setImageMatrix(matrix);

	}

	/**
	 * Only sets a flag; the thread stops at the next frame callback or the next loop check.
	 */
	public void quit(){
		if(mDecodeThread != null){
			mDecodeThread.quit();
		}
	}

	private class DecodeThread extends Thread{
		boolean mIsQuit = false;
		private long mLastDecodedTime;

		@Override
		public void run() {

			// keep replaying while decoding succeeds and the thread hasn't been told to quit
			int status = GifDecoder.STATUS_OK;
			while(status == GifDecoder.STATUS_OK && !mIsQuit){

				InputStream is = null;
				// A nonzero resource id takes precedence over a file, and each pass reopens the
				// source so the GIF loops.
				if(mResId != 0){
					is = getContext().getResources().openRawResource(mResId);
				}else {
					if(mFile != null){
						try {
							is = new FileInputStream(mFile);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							break;
						}
					}
				}

				// Neither source was set, so there is nothing to play.
				if(is == null){
					break;
				}
				status = play(is);
			}
		}

		public void quit(){

			mIsQuit = true;

		}

		
		private int play(InputStream is){
			final GifDecoder gifDecoder = new GifDecoder();
			// Reset for each pass so that the first frame is posted without waiting.
			mLastDecodedTime = 0L;
			gifDecoder.setBitmapDecodeCallback(new GifDecoder.BitmapDecodeCallback() {
				
				@Override
				public void onDecoded(Bitmap bmp, int lastDelay) {
					// After quit, the decoder is told to stop, but the frame it just produced is
					// still posted.
					if(mIsQuit){
						gifDecoder.quit();
						Message msg = drawHandler.obtainMessage();
						msg.obj = bmp;
                        drawHandler.sendMessage(msg);
						return;
					}
					long now = System.currentTimeMillis();
					if(mLastDecodedTime > 0){
						long delayed = now - mLastDecodedTime;
						// Pacing example: with a frame delay of 100 ms and 30 ms since the
						// previous post, the thread sleeps 70 ms. The sleep runs on the decode
						// thread, so it also slows decoding.
						if(delayed > 0 && lastDelay > 0 && (delayed < lastDelay)){
							long needMoreTime = lastDelay - delayed;
							try {
								Thread.sleep(needMoreTime);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					mLastDecodedTime = System.currentTimeMillis();
					Message msg = drawHandler.obtainMessage();
					msg.obj = bmp;
                    drawHandler.sendMessage(msg);
				}
			});
			
			int status = GifDecoder.STATUS_OK;
			try {
				status = gifDecoder.read(is);
			} catch (OutOfMemoryError e) {
				// Any error becomes -1, which is not STATUS_OK, so the run loop ends.
				return -1;
			}catch (Exception e) {
				return -1;
			}
			// The flag is cleared after the first successful pass, so GifCacheManager is notified
			// only once.
			if (status == GifDecoder.STATUS_OK && isSaveFrames) {
				GifCacheManager.INSTANCE.notifyDeocdeResult(mKey, "");
				isSaveFrames = false;
			}
			return status;
		}
	}

	private void drawImage(Bitmap currentImage) {
		// The previous bitmap is recycled only after the new one is set, so the view never draws a
		// recycled bitmap.
		if(!currentImage.isRecycled()){
			setImageBitmap(currentImage);
			invalidate();
			if (null != mLastBitmap) {
				mLastBitmap.recycle();
			}
			mLastBitmap = currentImage;
		}
	}
	
	private Bitmap getScaleBitmap(Bitmap last){
		if (!mbIsScaled && null != last) {
			last.getWidth();
			last.getHeight();
			// Returns a copy at double size while mbIsScaled is false, for example 50x40 becomes
			// 100x80; otherwise it returns the input.
			last = Bitmap.createScaledBitmap(last, last.getWidth() * 2,
					last.getHeight() * 2, true);
		}
		return last;
	}
	
	public void recycle(){
		if (null != mLastBitmap) {
			mLastBitmap.recycle();
			mLastBitmap = null;
		}
	}

	public void changeScale(){
		mbIsScaled = ! mbIsScaled;
	}

	private static class DrawHandler extends  Handler{
		/**
		 * A weak reference, so queued frames do not keep a detached view alive.
		 */
		WeakReference<GifImageView> mWGImageView;

		public DrawHandler(GifImageView imageView){
			mWGImageView = new WeakReference<GifImageView>(imageView);
		}

		@Override
		public void handleMessage(Message msg){
			GifImageView giv = mWGImageView.get();
			if(giv != null &&  msg.obj instanceof Bitmap
					){
				Bitmap bmp = (Bitmap)msg.obj;
				try {
					if (!bmp.isRecycled()){
						giv.drawImage(bmp);
						updateBaseMatrix(giv);
					}
				}catch (Exception e){

				}
			}
		}
	}
	
	public void setSaveFrames() {
		isSaveFrames = true;
	}
}
