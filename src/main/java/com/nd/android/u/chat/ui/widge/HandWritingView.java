/*
 * Lets the user draw strokes by touch and copies each finished stroke onto an offscreen bitmap,
 * which onDraw paints over an optional centred background. Touch down builds curAction: a MyPath,
 * or a MyEraser when eraserModule is nonzero. Each move extends it with a quadratic segment
 * through midpoints. Touch up closes the stroke, draws it into mCanvas and appends it to
 * actionList. While a stroke is in progress, every onDraw also draws it into mCanvas. getBitmap
 * and saveBitmapToFile export the drawing on white. setHandler must be called before the first
 * stroke ends, because touch_up sends to that handler.
 */
package com.nd.android.u.chat.ui.widge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.common.CommonUtils;
import com.quasator.gif.BitmapToolkit;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class HandWritingView extends View
{
	private static final String TAG = "HandWritingView";
	private Context mContext;

	/**
	 * Fallback size that initCanvas uses when the requested width or height is zero or negative.
	 */
	private static final int DEFAULT_WIDTH = 596;
	private static final int DEFAULT_HEIGHT = 596;
	private Bitmap mBitmap;
	private Bitmap mFinalBitmap;
	private Canvas mCanvas;
	private Canvas mFinalCanvas;
	private int mWidth;  //mBitmap的宽、高
	private int mHeight;

	private float mX, mY;
	float dx;
	float dy;
	/**
	 * Bounding box of every touched point across all strokes. It starts inverted so the first
	 * point sets both bounds, and clearBitamp does not reset it.
	 */
	private float minX=Integer.MAX_VALUE, maxX=Integer.MIN_VALUE, minY=Integer.MAX_VALUE, maxY=Integer.MIN_VALUE;

	private Bitmap bgBitmap; //背景图片
	private int bgWidth;
	private int bgHeight;

	/**
	 * Turns true when the first stroke completes, so the handler gets only one message until
	 * clearBitamp or setDrawFlag(false) clears it.
	 */
	private boolean drawFlag = false;
	private int eraserModule = 0;   //橡皮状态， 0:正常 1：橡皮

	/* default value*/
	private int currentSize = 12;
	private int currentColor = Color.RED;
	/**
	 * Starts at -1 and is raised only when touch_up appends, so it stays equal to
	 * actionList.size() - 1.
	 */
	private int currentPaintIndex = -1;
	private ArrayList<Action> actionList = new ArrayList<Action>();

	private Action curAction = null;

	private Handler  handler;

	public HandWritingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		init();
	}

	public HandWritingView(Context context)
	{
		super(context);
		mContext = context;
		init();
	}

	public void setHandler(Handler h){
		handler = h;
	}

	/**
	 * init.
	 */
	public void init()
	{
		// Before layout the view measures 0x0, so the canvas takes the whole display size; this
		// needs mContext to be an Activity.
		if (this.getWidth() == 0 && this.getHeight() == 0)
        {
            Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
            this.initCanvas(display.getWidth(), display.getHeight());
        }
        else
        {
            this.initCanvas(this.getWidth(), this.getHeight());
        }
	}
	
	/**
	 * Replacing mBitmap and mCanvas here is what discards everything drawn so far.
	 */
	public void initCanvas(int dw, int dh)
	{
		mWidth = dw;
		mHeight = dh;
		if (mWidth <= 0)
		{
			mWidth = DEFAULT_WIDTH;
		}
		if (mHeight <= 0)
		{
			mHeight = DEFAULT_HEIGHT;
		}
		
		try
		{
			mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_4444);
			mCanvas = new Canvas(mBitmap);
			mFinalBitmap = Bitmap.createBitmap(mWidth, mWidth, Bitmap.Config.ARGB_4444);
			mFinalCanvas = new Canvas(mFinalBitmap);
		}
		catch (Exception e)
		{
			// After a failed allocation, only the stroke bitmap is retried, and only if it was
			// never created.
			System.gc();
			if (mBitmap == null)
			{
				mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_4444);
				mCanvas = new Canvas(mBitmap);
			}
		
		}
	}

	/**
	 * clear the Bitamp and Canvas.
	 */
	public void clearBitamp()
	{
		// The bitmaps are recreated, but actionList and the bounding box keep their contents.
		init();
		drawFlag = false;
		postInvalidate();
	}

	public float getDiffX()
	{
		// Never below 1: a single tap gives 0 and returns 1, and before any touch the inverted box
		// also returns 1.
		float ret = maxX - minX;
		if (ret < 1 )
		{
			ret = 1;
		}
		return ret;
	}

	public float getDiffY()
	{
		// A negative span, as before any touch, returns 1; a single tap still returns 0.
		float ret = maxY - minY;
		if (ret < 0)
		{
			ret = 1;
		}
		return ret;
	}

	/**
	 * touch down.
	 */
	private void touch_start(float x, float y)
	{
		mX = x;
		mY = y;
		setMinAndMaxXY(x, y);
		
		setCurAction(x, y);
	}
	
	/**
	 * Any stroke still in curAction is replaced without being added to actionList.
	 */
	public void setCurAction(float x, float y)
	{
		if (eraserModule == 0)
		{
			curAction = new MyPath(x, y,currentSize,currentColor);
		}
		else 
		{
			curAction =new MyEraser(x, y,currentSize,currentColor);
		}
	}

	/**
	 * touch move.
	 */
	private void touch_move(float x, float y)
	{
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// Jitter under 2 px on both axes is ignored without moving mX/mY, so it accumulates until
		// it crosses the threshold.
		if (dx < 2 && dy < 2)
		{
			return;
		}

		// The previous point is the control point and the midpoint is the end. From (0,0) to
		// (10,4), the segment ends at (5,2), where the next one begins.
		float cx = (mX + x) / 2;
		float cy = (mY + y) / 2;
		
		curAction.quadTo(mX, mY,cx, cy);
		
		mX = x;
		mY = y;
		setMinAndMaxXY(x, y);
	}

	/**
	 * touch up.
	 */
	private void touch_up(float x, float y)
	{
		if (!this.drawFlag)
		{
			this.drawFlag = true;
			handler.sendEmptyMessage(10);
		}
		// curAction is null when no down event started a stroke. Otherwise the final lineTo
		// reaches the lift point before the stroke is drawn permanently.
		if (curAction != null)
		{
			curAction.lineTo(x, y);
			curAction.draw(mCanvas);
			actionList.add(curAction);
			currentPaintIndex++;
			curAction = null;
		}
	}

	public boolean isDrawFlag()
	{
		return drawFlag;
	}
	public void setDrawFlag(boolean f){
		drawFlag = f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event == null)
		{
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up(x, y);
			invalidate();
			break;
		}
		// Returns true for every non-null event, so the view keeps getting the move and up events
		// of the gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		myOnDraw(canvas);
	}

	protected void myOnDraw(Canvas canvas){
		myOnDraw(canvas,false);
	}
	/**
	 * The in-progress stroke is drawn into mCanvas on each frame before mBitmap is copied out.
	 * With clear set, white covers the background first.
	 */
	protected void myOnDraw(Canvas canvas,boolean clear){

		if (bgBitmap != null)
		{
			// Centres the aspect-fit background; a 1080 px wide view with bgWidth 800 gives a left
			// offset of 140.
			canvas.drawBitmap(bgBitmap, (getWidth() - bgWidth) / 2, (getHeight() - bgHeight) / 2, null);
		}

		if(curAction!=null) {
			curAction.draw(mCanvas);
		}

		if(clear){
			canvas.drawRGB(255,255,255);
		}
		canvas.drawBitmap(mBitmap, 0, 0, null);

	}

	public void setMinAndMaxXY(float x, float y)
	{
		if (x > maxX)
		{
			maxX = x;
		}
		if (x < minX)
		{
			minX = x;
		}
		if (y > maxY)
		{
			maxY = y;
		}
		if (y < minY)
		{
			minY = y;
		}
	}

	/**
	 * Draws into the one shared mFinalBitmap, so each call overwrites what an earlier call
	 * returned. On OutOfMemoryError it shows a toast and returns the bitmap as far as it was
	 * drawn.
	 */
	public Bitmap getBitmap()
	{
		try
		{
			mFinalCanvas.drawColor(Color.WHITE);
			if (bgBitmap != null)
			{
				mFinalCanvas.drawBitmap(bgBitmap, (getWidth() - bgWidth) / 2, (getHeight() - bgHeight) / 2, null);
			}
			mFinalCanvas.drawBitmap(mBitmap, 0, 0, null);
		}
		catch (java.lang.OutOfMemoryError oof)
		{
			ToastUtils.display(mContext, "hand writing out of memory");
		}
		return mFinalBitmap;
	}

	/**
	 * save the Bitmap to file.
	 *
	 */
	public File saveBitmapToFile() throws IOException
	{
		Bitmap bitmap = getBitmap();
		File path = FileHelper.getDefaultImageFile("");
		boolean success = BitmapToolkit.saveBitmap(path, bitmap);
		// A failed save returns null instead of the file.
		if (!success)
		{
			path = null;
		}
		return path;
	}

	/**
	 * set the state of eraser.
	 * 
	 * @param n
	 *            0: normal drawing, otherwise eraser
	 */
	public void setEraserModule(int n, int color)
	{
		this.eraserModule = n;

	}

	/**
	 * get the state of eraser.
	 * 
	 *@return 0: normal drawing, otherwise eraser
	 */
	public int getEraserModule()
	{
		return eraserModule;
	}

	public int getCurrentSize()
	{
		return currentSize;
	}

	public int getCurrentColor()
	{
		return currentColor;
	}

	public void setCurrentSize(int currentSize)
	{
		this.currentSize = currentSize;
	}

	public void setCurrentColor(int currentColor)
	{
		this.currentColor = currentColor;
	}

	/**
	 * bgWidth and bgHeight keep the aspect-fit size used to scale and centre the background.
	 * Call this after layout, because a 0 height makes
	 * viewRatio NaN or infinite.
	 */
	public void setBgBitmap(Bitmap bgBitmap)
	{
		if (bgBitmap != null)
		{
			int w = bgBitmap.getWidth();
			int h = bgBitmap.getHeight();
			float bitmapRatio = w / ((h * 1.0f));
			float viewRatio = getWidth() / (getHeight() * 1.0f);
			// For a 1080x1920 view (ratio 0.5625) and a 400x300 image (ratio 1.333), the view
			// ratio is smaller, so the width fills 1080 and the height becomes 810.
			if (viewRatio > bitmapRatio)
			{
				this.bgHeight = getHeight();
				this.bgWidth = (int) (bgHeight * bitmapRatio);
			}
			else
			{
				this.bgWidth = getWidth();
				this.bgHeight = (int) (bgWidth / bitmapRatio);
			}

            this.bgBitmap = Bitmap.createScaledBitmap(bgBitmap, bgWidth, bgHeight, true);
		}

	}
	
	/**
	 * After this the canvases are null, so the view must not be drawn into or exported again.
	 */
	public void onDestroy()
	{
		CommonUtils.recycleBitmap(mBitmap);
		CommonUtils.recycleBitmap(this.bgBitmap);
        CommonUtils.recycleBitmap(mFinalBitmap);
        mCanvas = null;
        mFinalCanvas = null;
	}

}
