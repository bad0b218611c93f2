/*
 * A transparent handwriting pad. Touches become stroke points whose width shrinks as the finger
 * moves faster; these points are smoothed with quadratic Bézier curves and stamped as a scaled
 * node bitmap onto a screen-sized offscreen bitmap, which onDraw shows. Each stroke is kept in
 * pointLists, and localRectF grows to cover all of them. Lifting the finger sets ready and time; a
 * Timer task polls and, once the delay has passed, signals the handler. The handler redraws every
 * stroke shrunk to HEIGHT pixels tall, passes the bitmap to the HandTextView as a HandText, then
 * resets the buffers, strokes and box.
 */
package com.nd.android.u.chat.ui.chat_relative_handwrite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.common.ApplicationVariable;
import com.common.CommonUtils;
import com.nd.android.u.chat.R;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 白板类（写字view）
 */
public class OverlayInputView extends View
{ 
	
	protected static final String TAG = null;
	private HandTextView handTextView;
	/**
	 * One pixel: the smallest accepted move, the spacing between stamped nodes, and the size rate
	 * used for the bounding box.
	 */
	private static final float MOVE_LIMIT = 1f;  
	public final static int PAINT_SIZE_DEFAULT = 40;// 画笔宽度
    private static final int BACKGROUND_COLOR = Color.TRANSPARENT;//背景颜色
	/**
	 * Segments per curve, so each curve is sampled at 11 points (i = 0..10).
	 */
	private static final int BAZIER_POINTS = 10; //贝塞尔插值
	private static final float COEFFICENT_MAX_WIDTH = 1f;//最大宽度
	private static final float COEFFICENT_MIN_WIDTH = 1f/3f;//最小宽度
	private static final float COEFFICENT_WIDTH_DELTA = 1/7f;
    
	private float mMaxDelta;
	private float mMaxWidth;
	private float mMinWidth;
	
	/**
	 * Points of the stroke being drawn; it is also the list most recently added to pointLists.
	 */
	private ArrayList<PathPoint> mPathPoints; 
	private float lastx, lasty;
	/**
	 * Last node stamped by drawNode; each new curve segment starts from here.
	 */
	private PathPoint mLastPoint;
	private long lastTime;
	
	private Paint mBitmapPaint;//画笔
	private Paint mBitmapPaint1;
	private Paint mBitmapPaint100;
	private Paint mBitmapPaint140;
	private Paint mBitmapPaint255;
	private Canvas mCanvas;//画布
	private Canvas mCanvas100;
	private Canvas mCanvas140;
	private Canvas mCanvas255;
	private Bitmap mBitmap;//缓存
	private Bitmap mBitmap100;
	private Bitmap mBitmap140;
	private Bitmap mBitmap255;
	private RectF localRectF = new RectF();
	private int mStandWidth;
	/**
	 * Written by getWdithSpeed and read later by getNowWidthByLast to limit width steps.
	 */
	private float mSpeed;	
	private Bitmap mNode;
	private int mCanvasWidth;
	private Rect mRect;
	/**
	 * Every stroke since the last composition; drawSmall replays them to build the scaled image.
	 */
	private List<List<PathPoint>> pointLists = new ArrayList<List<PathPoint>>();
	
	private int delayTime = 500;   //延时显示内容的时间(毫秒)
	
	/**
	 * Set on finger-up and cleared on the next down, so a stroke begun within delayTime joins the
	 * same composed image.
	 */
	private boolean ready = false;
	private long time = 0;
	
	private MyTimerTask task;
	private Timer timer;
	private int color = Color.RED;
	/**
	 * Height in pixels of the composed text bitmap; initFirst replaces it with screen width / 8.
	 */
	private int HEIGHT = 60; //合成文字图片的高度
	/**
	 * While true, drawNode writes into the three alpha layers instead of the visible cache.
	 */
	boolean mbIsScaling = false;
	
	public OverlayInputView(Context context) {
		super(context);
		this.mContext = context;
		initFirst();
	}
	
	public OverlayInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;	
		initFirst();
	}
	
	public OverlayInputView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		initFirst();
	}	
	
	/**
	 * Midpoint of position and width; distance is reset to 0.
	 */
	private PathPoint getCenter(PathPoint touchPoint1, PathPoint touchPoint2) {
		PathPoint pathPoint = new PathPoint((touchPoint1.x + touchPoint2.x)/2, 
										    (touchPoint1.y + touchPoint2.y)/2,
										    (touchPoint1.width + touchPoint2.width)/2,
										    0);
		return pathPoint;
	}
	
	//手指离开屏幕
	private void touch_up(){
		// isUp tapers the final width in getNowWidthByLast.
		drawNodes(true);
		//记录内容生成itexthand 时的时间
		updateRectF(new PathPoint(lastx, lasty, mStandWidth, 0), false);
		ready = true;
		// The timer task measures delayTime from this moment.
		time = System.currentTimeMillis();
	}
	
	private void updateRectF(PathPoint touchPoint, boolean down)
	{
		// A square of side point.width centred on the touch (rate 1), clamped below to the view
		// bounds.
		RectF rectF = this.getRectF(touchPoint, MOVE_LIMIT);
		// The left edge is taken from the first down only while the box is still empty, that is
		// after a reset. After that it can only shrink, and values below 0 are skipped.
		if(down && localRectF.isEmpty()){
			localRectF.left = Math.max(rectF.left, 0);
		}else if(!(rectF.left < 0)){
			localRectF.left = Math.min(localRectF.left, rectF.left);
		}
		localRectF.right = Math.max(localRectF.right, rectF.right);
		localRectF.right = Math.min(localRectF.right, getWidth());
		localRectF.top = Math.min(localRectF.top, rectF.top);
		localRectF.top = Math.max(localRectF.top, 0);
		localRectF.bottom = Math.max(localRectF.bottom, rectF.bottom);
		localRectF.bottom = Math.min(localRectF.bottom, getHeight());
	}
	
	private Context mContext;
	
	/**
	 * 初始化数据  画笔宽度  从资源文件中读取图片,图片要符合系统资源大小
	 */
	@SuppressWarnings("deprecation")
	protected void initFirst(){
		this.mScreenWidth = ApplicationVariable.INSTANCE.displayMetrics.widthPixels;
		this.mScreenHeight = ApplicationVariable.INSTANCE.displayMetrics.heightPixels;
		
		// For example, a 1080-pixel-wide screen gives 135.
		HEIGHT =  mScreenWidth/8;
		
		
		// Must run before any width is computed, because it derives the max, min and delta from
		// the standard width.
		setSeize(PAINT_SIZE_DEFAULT);
		timer = new Timer();
		task = new MyTimerTask();
		// First check after 1 s, then every 400 ms on the timer's own thread.
		timer.schedule(task, 1 * 1000 , 400);
		init();
	}
	
	/**
	 * 初始化画笔,缓存(缓存画笔),画布
	 * 初始化光晕Bitmap(从资源文件中读取图片),
	 */
	private void init(){	
		try {
			// Buffers are sized to the screen, not to the view; the handler calls init again to
			// get blank ones.
			mBitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap); //new出一个画布，建立关联
			mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));  //设置画布属性
			mCanvas.drawColor(BACKGROUND_COLOR);// 设置画布背景颜色  透明
			mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);// 画笔
			mBitmapPaint.setAlpha(200);			
			mNode = BitmapFactory.decodeResource(this.getResources(), R.drawable.node);
			// The node's width is the unit for speed in getWdithSpeed.
			mCanvasWidth = mNode.getWidth();
			mRect = new Rect(0, 0, mNode.getWidth(), mNode.getHeight());
			mBitmapPaint140 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
			mBitmapPaint255 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
			mBitmapPaint100 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
			mBitmapPaint140.setAlpha(140);
			mBitmapPaint255.setAlpha(200);
			mBitmapPaint100.setAlpha(100);
			mBitmap255 = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Config.ARGB_8888);
			mBitmap140 = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Config.ARGB_8888);
			mBitmap100 = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Config.ARGB_8888);
			mCanvas255 = new Canvas(mBitmap255);
			mCanvas140 = new Canvas(mBitmap140);
			mCanvas100 = new Canvas(mBitmap100);
		} catch (NullPointerException e) {
			
		}
	}
	
	
	private int mScreenHeight;	
	private int mScreenWidth;
	
	@Override
	public void onDraw(Canvas canvas) {
		// Alpha 200 applies to the whole cached image.
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
	}
	/**
	 * Rescales each stored point in place: x is first shifted so the box's left edge becomes 0,
	 * then x, y, width and distance are multiplied by zoom. The strokes are then replayed with the
	 * live scheme (midpoints as curve ends, stored points as control points). Because mbIsScaling
	 * is set, nodes go into the three layer bitmaps at rates 1, 0.8 and 0.6, and these are
	 * composited onto canvas from widest to narrowest.
	 */
	private void drawSmall(Canvas canvas, float zoom){
		
		synchronized (pointLists) {
			for(List<PathPoint> list:pointLists){
				PathPoint point;
				
				for(int m=0;m<list.size();m++){
					point = list.get(m);
					point.width *= zoom;
					point.x = (point.x - localRectF.left) * zoom;
					point.y *= zoom;
					point.distance *= zoom;
				}
				PathPoint point1,point2, c;
				int size = list.size();
				if (size != 0) {
					if (size == 1) {
						point1 = list.get(0);
						drawNode(point1);
					} else if (size == 2) {
						point1 = list.get(0);
						point2 = list.get(1);
						c = getCenter(point1, point2);
						drawNode(point1);
						drawNodesBetweenPoints(point1,c,false);
					} else {
						point1 = list.get(0);
						point2 = list.get(1);
						c = getCenter(point1, point2);
						drawNode(point1);
						drawNodesBetweenPoints(point1,c,false);

						for (int i = 2; i < size; i++) {
							// 连接point1 和point2,求出中点c，以point2为顶点，连接c和 下一个点，求得中点c1
							PathPoint point3 = list.get(i);//
							PathPoint c1 = getCenter(point3, point2);
							PathPoint lastPoint = c;
							for (int j = 0; j < BAZIER_POINTS + 1; j++) {
								PathPoint p = getBazierPath(c, c1, point2, BAZIER_POINTS, j);
								drawNodesBetweenPoints(lastPoint,p,false);
								lastPoint = p;
							}
							point2 = point3;
							c = c1;
						}
						
					}
				}
			}

			
		}
		canvas.drawBitmap(mBitmap255, 0, 0, mBitmapPaint255);
		canvas.drawBitmap(mBitmap140, 0, 0, mBitmapPaint140);
		canvas.drawBitmap(mBitmap100, 0, 0, mBitmapPaint100);
		mbIsScaling = false;
	
	}

	/**
	 * 	触屏事件
	 */		
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		float nowX = event.getX();
		float nowY = event.getY(); 
		boolean down = false;
		switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:             
            	down = doDown(nowX, nowY);
            	
            case MotionEvent.ACTION_MOVE:   
            	doMove(nowX, nowY, lastx, lasty);
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                break;
        }
        // Each move is measured against the previous event, whether or not that event added a
        // point.
        lastx = nowX;
        lasty = nowY;
        return down;
	}
	
	/**
	 * 手指触屏状态  down事件
	 * @param nowX
	 * @param nowY
	 */
	private boolean doDown(float nowX, float nowY)
	{	
		ready = false;
		// Zero distance and time give speed 0, so a stroke starts at full width.
		float width = getWdithSpeed(0, 0);
		PathPoint touchPoint = new PathPoint(nowX, nowY, width, 0);
		
		// A fresh list per stroke, registered in pointLists before anything is drawn.
		mPathPoints = new ArrayList<PathPoint>();
		pointLists.add(mPathPoints);
		mPathPoints.add(touchPoint);
		lastTime = System.currentTimeMillis();
		drawNodes(false);
		updateRectF(touchPoint, true);
		return true;
	}
	
	/**
	 * 手指移动状态下,比较起始点和最后停留点,若手指滑动在两个点之间,则插值
	 * @param nowX
	 * @param nowY
	 * @param startX
	 * @param startY
	 */
	private void doMove(float nowX, float nowY, float startX, float startY)
	{
		long now = System.currentTimeMillis();
        float dx = Math.abs (nowX - startX);
        float dy = Math.abs (nowY - startY);
        // Moves of 1 pixel or less on both axes add nothing, and lastTime is not advanced.
        if(dx > MOVE_LIMIT || dy > MOVE_LIMIT){
        	float distance = getDistance(startX, startY, nowX, nowY);
        	float width = getWdithSpeed(distance, now - lastTime);
        	PathPoint touchPoint = new PathPoint(nowX, nowY, width, distance);
        	// Applied before the point is added, so the last three entries are the preceding
        	// points.
        	checkWidth(width, touchPoint);
			mPathPoints.add(touchPoint);
			drawNodes(false);
			updateRectF(touchPoint, false);
			lastTime = now;
        }
	}
	
	/**
	 * Damps wobble: after a dip (w1 >= w2 < w3) a new width below w3 is raised to w3 + 1, and
	 * after a peak (w1 < w2 > w3) a new width above w3 is lowered to w3 - 1. Fewer than three
	 * points leaves the width alone.
	 */
	private void checkWidth(float width, PathPoint touchPoint) {
		int size = mPathPoints.size();
		if(size > 2){
			float w1 = mPathPoints.get(size - 1).width;
			float w2 = mPathPoints.get(size - 2).width;
			float w3 = mPathPoints.get(size - 3).width;
			if(w1 >= w2){
				if(w2 < w3){
					if(w3 > width){
						touchPoint.width = w3 + 1;
					}
				}
			}else{
				if(w2 > w3){
					if(w3 < width){
						touchPoint.width = w3 - 1;
					}
				}
			}
		}
	}

	/**
	 * 根据速度调整宽度
	 * @param distance
	 * @param timeMillis
	 * @return
	 */
	private float getWdithSpeed(float distance, float timeMillis)
	{
        // Speed is in node widths per second.
        if(timeMillis == 0)
        	mSpeed = 0;
        else
        	mSpeed = 1000*distance/(mCanvasWidth*timeMillis);
        
       // Example with standard width 40 (max 40, min 13.33): speed below 1 gives 40, speed above
       // 40 gives 13.33, and speed 20.5 gives 40 - 19.5/39 * 26.67 = 26.67.
       float w;
        if(mSpeed < 1)
        	w = mMaxWidth;
        else if(mSpeed > mStandWidth)
        {
        	w = mMinWidth;
        }
        else
        	w = mMaxWidth - (mSpeed - 1)/(mStandWidth-1)*(mMaxWidth - mMinWidth);
        return w;
	}
	
	/**
	 * 绘制当前笔画的节点
	 * @param isUp
	 */
	
	private void drawNodes(boolean isUp) {
		// A single point is one stamp; otherwise the newest segment is drawn as a line or curve.
		int size = mPathPoints.size();
		if(size == 1){
			PathPoint point = mPathPoints.get(0);			
			drawNode(point);	
		}
		else drawBazier(size, isUp);	
	}
	
	/**
	 * Limits each width step to mSpeed/2, clamped between 1 and mMaxDelta. For example, last 30,
	 * target 13.33 and speed 4 give a step of 2, so 28. On finger-up, the integer threshold 2*40/3
	 * = 26 applies: below it the width drops to 2, otherwise it becomes last - 1.
	 */
	private void getNowWidthByLast(PathPoint last, PathPoint now, boolean up)
	{	
		float dw = now.width - last.width;
		float delta = Math.max(mSpeed/2, 1);
		delta = Math.min(mMaxDelta, delta);
		if(dw > delta) now.width = last.width + delta;
		else if(dw < -delta) now.width = last.width - delta;
		if(up){
			if(last.width < 2 * (mStandWidth)/3)
				now.width = MOVE_LIMIT + 1f;
			else 
				now.width = last.width -MOVE_LIMIT;
		}
	}
	
	/**
	 * 绘制节点,绘制两种情况 两个点的情况和大于两个点的情况: 
	 * @param size
	 * @param isUp
	 */

	
	private void drawBazier(int size, boolean isUp) {
		// The newest point's width is adjusted in place before drawing.
		PathPoint point3 = mPathPoints.get(size-1);
		getNowWidthByLast(mLastPoint, point3, isUp);	
		if (size == 2) {
			//插值法
			if (!isUp) {
				// With two points and the finger still down, only half the segment is drawn, so
				// the next curve can start at its midpoint.
				point3 = getCenter(mLastPoint, point3);
				point3.width = mLastPoint.width; 
			}
			drawNodesBetweenPoints(mLastPoint, point3, isUp);
		} else {
			//bazair 控制点控制中心点
			PathPoint point2 = mPathPoints.get(size - 2);
			//由控制点和结束点求bazair 曲线 的中心点c
			PathPoint c = getCenter(point2, point3);
			//控制点control中点  (用于bazair计算)
			PathPoint bazierCenter = new PathPoint(point2.x, point2.y, point2.width, point2.distance);						
			// The curve runs from the previous end to the midpoint of the last two points, bending
			// toward the second-to-last point.
			drawBaizer(mLastPoint, c, bazierCenter);
			if(isUp) drawNodesBetweenPoints(mLastPoint, c, isUp);
		}
	}
	
	/**
	 * 用三个点画贝塞尔曲线(三个点分别为 起点、控制点、终点)
	 * @param point1
	 * @param point3
	 * @param point2
	 */
	private void drawBaizer(PathPoint point1, PathPoint point3,PathPoint point2){
		//插值算法   用几个点描画贝赛尔
		ArrayList<PathPoint> bazierPoints = new ArrayList<PathPoint>();
		// Sampling first, then joining neighbours, keeps the stamps continuous whatever the
		// curve's length.
		for (int i = 0; i < BAZIER_POINTS+1; i++) {
			PathPoint p = getBazierPath(point1, point3, point2,
					BAZIER_POINTS, i);
			bazierPoints.add(p);
		}
		for (int i = 1; i < BAZIER_POINTS+1; i++) {
			drawNodesBetweenPoints(bazierPoints.get(i-1), bazierPoints.get(i),false);
		}
	}

	/**
	 * Stamps nodes in a line with linear width, one per pixel along the longer axis and at least
	 * 3, both ends included. For example, dx = 10 and dy = 4 give 10 nodes spaced 10/9 in x.
	 * mLastPoint ends as the point2 position.
	 */
	private void drawNodesBetweenPoints(PathPoint point1, PathPoint point2, boolean up) {
		float dx = point2.x - point1.x;
		float dy = point2.y - point1.y;
		// Identical points would only restamp the same node.
		if(dx == 0 && dy == 0) return;
		float dw = point2.width - point1.width;
		//点的数量
		int count = Math.max(3, (int)(Math.max(Math.abs(dx), Math.abs(dy))/MOVE_LIMIT));
		for(int i=0;i<count;i++){
			float x = point1.x + i*dx/(count-1);
			float y = point1.y + i*dy/(count-1);
			float width = point1.width + i*dw/(count-1);
			PathPoint p = new PathPoint(x,y,width,0);
 			drawNode(p);
		}
		
	}

	
	private class PathPoint{
		public float x;
		public float y;
		public float width;
		public float distance;	
				
		public PathPoint(float x, float y, float width, float distance) {
			super();
			this.x = x;
			this.y = y;
			this.width = width;
			this.distance = distance;
		}
	}

	private PathPoint getBazierPath(PathPoint point1, PathPoint point3,PathPoint point2, int pointSize, int currentIndex) {
		// p runs from 0 at the start to 1 at the end; x and y follow the quadratic Bézier with
		// point2 as control.
		float p = (float)currentIndex/(float)(pointSize);
		float x = (1-p)*(1-p)*point1.x + 2*p*(1-p)*point2.x + p*p*point3.x;
		float y = (1-p)*(1-p)*point1.y + 2*p*(1-p)*point2.y + p*p*point3.y;
		float width = (1-p)*( point1.width ) + (1-p)*p*( point2.width ) + p*p*( point3.width );
		return new PathPoint(x,y,width,0);
	}
	
	/**
	 * 在节点上画光晕圆圈
	 * @param pathPoint
	 */
	private void drawNode(PathPoint pathPoint){
		if(mbIsScaling){
			mCanvas100.drawBitmap(mNode, mRect , getRectF(pathPoint, 1f), mBitmapPaint100);
			mCanvas140.drawBitmap(mNode, mRect , getRectF(pathPoint, 0.8f), mBitmapPaint140);
			mCanvas255.drawBitmap(mNode, mRect , getRectF(pathPoint, 0.6f), mBitmapPaint255);
		}else{
			mCanvas.drawBitmap(mNode, mRect , getRectF(pathPoint, 1f), mBitmapPaint);
			// Only the live path redraws the view; scaling work goes into the layer bitmaps.
			OverlayInputView.this.invalidate();	
		}
		mLastPoint = pathPoint;
	}
	
	
	private RectF getRectF(PathPoint point, float rate)
	{
		// A square centred on the point with side width * rate; for example, width 40 at 0.6 gives
		// a 24-pixel square.
		float width = point.width / 2  * rate;
		float left = point.x - width;
		float right = point.x + width;
		float top = point.y - width;
		float bottom = point.y + width;
		return new RectF(left,top,right,bottom);
	}
	
	/**
	 * 在滑动的过程中  手指的位移长度
	 * @param sPX
	 * @param sPY
	 * @param ePX
	 * @param ePY
	 * @return
	 */
	protected float getDistance(float sPX, float sPY, float ePX, float ePY)
	{
		float dx = ePX - sPX;
		float dy = ePY - sPY;
		float distance = (float)Math.sqrt(dx*dx+dy*dy);
		return distance;
	} 
	
	public void setHandTextView(HandTextView htv){
		this.handTextView = htv;
	}
	
	/**
	 * Runs on the thread that built the view, so composing and resetting happen there and not on
	 * the timer thread.
	 */
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bitmap bitmap = null;
			try {
				bitmap = createScaledBitmap();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
				return;
			}
			final HandText ht = new HandText(bitmap);
			boolean add = handTextView.addText(ht);
			if(!add){
				ToastUtils.display(getContext(), "已超过文本长度");
			}
			// Replaces the cache and layers with blank bitmaps, so the screen clears once the text
			// is taken.
			init();
			pointLists.clear();
			OverlayInputView.this.postInvalidate();
			ready = false;
			// An empty box lets the next down set the left edge afresh.
			localRectF = new RectF();
		
		}
	};

	
	private  Bitmap createScaledBitmap(){
		// Sends drawSmall's nodes into the layer bitmaps; drawSmall clears the flag when done.
		mbIsScaling = true;
		
		// Box width scaled by the same ratio as the height; for example, a 600-pixel box in a
		// 1350-pixel-tall view with HEIGHT 135 gives 60.
		int width = (int)(localRectF.width() * HEIGHT / getHeight());		
		Bitmap scaledBitmap = Bitmap.createBitmap(width, HEIGHT , Bitmap.Config.ARGB_8888);
		// The shared canvas is pointed at the new bitmap and then back, so later live drawing goes
		// into the cache again.
		mCanvas.setBitmap(scaledBitmap);;  //对应关联
		drawSmall(mCanvas, (float)HEIGHT/(getHeight()));
		mCanvas.setBitmap(mBitmap);
		return scaledBitmap;
	}
	
	/**
	 * handTextView must be set first.
	 */
	public void setColor(int color)
	{
		this.color = color;
		handTextView.setCursorColor(color);
	}
	
	/**
	 * For example, 40 gives a max width of 40, a min of 13.33 and a max step of 5.71.
	 */
	public void setSeize(int size)
	{
		mStandWidth = size;
		mMaxDelta = mStandWidth * COEFFICENT_WIDTH_DELTA;
		mMaxWidth = mStandWidth * COEFFICENT_MAX_WIDTH;
		mMinWidth = mStandWidth * COEFFICENT_MIN_WIDTH;
	}
	
	/**
	 * Cancelling the timer stops the polling thread; the canvases are dropped with the recycled
	 * bitmaps.
	 */
	public void onDestroy() {	
		ready = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		task = null;
		CommonUtils.recycleBitmap(mBitmap);
		CommonUtils.recycleBitmap(mBitmap100);
		CommonUtils.recycleBitmap(mBitmap140);
		CommonUtils.recycleBitmap(mBitmap255);
		CommonUtils.recycleBitmap(mNode);
		mCanvas = null;
		mCanvas100 = null;
		mCanvas140 = null;
		mCanvas255 = null;
	}
	
	/**
	 * 定时检查：松手后超过延时时间，则把手写内容合成为文字控件
	 */
	class MyTimerTask extends TimerTask {
		private static final String TAG = "MyTimerTask";

		public MyTimerTask(){
			super();
		}
		/**
		 * The time difference is checked only while ready; ready is cleared here so one finger-up
		 * yields one message.
		 */
		public void run() {		
			long difftime = System.currentTimeMillis() - time;			
			if(ready && difftime > delayTime){
				handler.sendEmptyMessage(0);
				ready = false;
			}
		}
	};
}
