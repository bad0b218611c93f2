/*
 * Extends ProgressBar to draw a text label centred over the bar. Each setProgress call refreshes
 * the label, normally as a whole percentage of max. After setFlag(true), the next call shows the
 * pause text (mytext) once instead. onDraw measures the label with a 20-pixel black anti-aliased
 * Paint and draws it at the centre.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.common.ApplicationVariable;
import com.nd.android.u.allcommon.R;

public class MyProgress extends ProgressBar {
	private Paint mPaint;
	private static final int  TEXT_SIZE = 20;
	private String text ;
	/**
	 * Read once from the application context's resources when the instance is created. setMytext
	 * replaces it.
	 */
	private String mytext=ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.pause);
	//是否是点击暂停的
	private boolean flag;
	
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * 添加文字显示
	 */
	public MyProgress(Context context) {
		super(context);
		init();
	}
	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public MyProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/* (non-Javadoc)
	 * @see android.widget.ProgressBar#setProgress(int)
	 */
	@Override
	public  synchronized void setProgress(int progress) {
		// The flag is one-shot. For example, setFlag(true) then setProgress(40) shows the pause
		// text, and a later setProgress(41) shows the percentage again.
		if (flag) {
			this.setText(mytext);
			flag=false;
		}else{
			this.setText(progress);
		}
		
		super.setProgress(progress);
	}
	
	/* 
	 * 在进度条正中心绘制text
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		System.out.println("onDraw"+text);
		Rect rect = new Rect();
		this.mPaint.getTextBounds(this.text, 0, this.text.length(), rect);
		// Text bounds are measured relative to the baseline, so subtracting their centre puts the
		// glyphs' middle at the view's middle. For example, height 40 with bounds top -15 and
		// bottom 0 gives centerY -8, so the baseline y is 28.
		int x = (getWidth() / 2) - rect.centerX();
		int y = (getHeight() / 2) - rect.centerY();
		canvas.drawText(this.text, x, y, this.mPaint);
	}
	/**
	 * 初始化，画笔
	 */
	private void init(){
		mPaint=new Paint();
		mPaint.setAntiAlias(true);//抗锯齿
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(TEXT_SIZE);
	}
	/**
	 * 设置text绘制的内容
	*/
	private void setText(){
		setText(getProgress());
	}
	/**
	 * 设置text绘制的内容
	 * @param progress
	*/
	private void setText(int progress){
		int ii=0;
		if (this.getMax() != 0) {
			// Integer division truncates. For example, progress 37 with max 200 gives 3700/200 =
			// 18, shown as "18%". A max of 0 leaves "0%".
			ii = (progress * 100) / getMax();
		}
		setText(String.valueOf(ii)+"%");
	}
	/**
	 * 设置text绘制的内容
	 * @param text
	*/
	public void setText(String text){
		this.text = text;
	}
	public void setMytext(String mytext) {
		this.mytext = mytext;
	}
	
	
}
