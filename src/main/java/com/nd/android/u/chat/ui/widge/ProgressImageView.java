/*
 * An ImageView that draws a centred progress string and, for GIFs, a flag bitmap in the
 * bottom-right corner over its image. Positions come from the size of the last non-null bitmap
 * passed to setImageBitmap, not from the view's size. setProgress and setIsGif store their value
 * and call postInvalidate, so they can be called from a background thread.
 */
package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nd.android.u.chat.manager.LocalImageManager;
import com.nd.android.u.utils.DisplayUtil;

public class ProgressImageView extends ImageView {
	private Paint mPaint = new Paint();
	private String mProgressString;
	private boolean mIsGif = false;
	private int mWidth = 0;
	private int mHeight = 0;
	
	public ProgressImageView(Context context) {
		super(context);
		initParam(context);
	}
	
	public ProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initParam(context);
	}
	
	public ProgressImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initParam(context);
	}
	
	private void initParam(Context context){
		mPaint.setColor(0xff222222);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(DisplayUtil.dip2px(context, 12));
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A null bitmap keeps the previous size, so overlays are still placed using the old
		// dimensions.
		if(bm != null){
			mWidth = bm.getWidth();
			mHeight = bm.getHeight();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// No overlay is drawn until a bitmap has been set through setImageBitmap; images set any
		// other way leave both sizes at 0.
		if(mWidth==0||mHeight==0){
			return;
		}
		
		if(!TextUtils.isEmpty(mProgressString)){
			// Centres the text horizontally: a 200px bitmap and 60px of text give x 70. y is the
			// text baseline, so the text sits just above the vertical middle.
			int x = (int)(mWidth - mPaint.measureText(mProgressString))/2;
			int y = mHeight/2;
			canvas.drawText(mProgressString,x,y,  mPaint);
		}
		if(mIsGif){
			Bitmap gifFlag = LocalImageManager.INSTANCE.getGifFlagBitmap();
			// Aligns the flag's bottom-right corner with the bitmap's: a 200×150 bitmap and a
			// 30×20 flag give (170, 130).
			int x = mWidth - gifFlag.getWidth();
			int y=  mHeight - gifFlag.getHeight();
			canvas.drawBitmap(gifFlag, x, y, mPaint);
		}
		
	}
	
	public void setProgress(String progress){
		mProgressString = progress;
		postInvalidate();
	}
	
	public void setIsGif(boolean isGif){
		mIsGif = isGif;
		postInvalidate();
	}
}
