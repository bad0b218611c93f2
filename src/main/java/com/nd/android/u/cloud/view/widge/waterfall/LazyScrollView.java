/*
 * Extends ScrollView to report scroll phases to one OnScrollListener. getView must be called once
 * the single child is added: it stores that child and installs the touch listener, and without it
 * onUp, onMove, onStop, onBottom and onTop never fire, though onAutoScroll still does. On finger
 * release the touch listener posts two handler messages: one checked after 200 ms to report
 * bottom, top or middle, and one that polls scrollY every 50 ms until it stops changing, then
 * reports onStop. Flings run at twice the requested velocity.
 */
package com.nd.android.u.cloud.view.widge.waterfall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * @category 该类主要是监听滑动事件中的一些动作，如滑动停止，触摸停止，移动等移动事件。
 * 通过handle来完成。
 * @description 继承ScrollView，通过OnScrollListener接口方法来通知移动事件
 */
public class LazyScrollView extends ScrollView {

	@SuppressWarnings("unused")
	private final static String TAG = "LazyScrollView";
	/** ACTION_UP发生后检测滑动是否停止的消息ID */
	private final int ACTION_UP_ID = -9983762;
	/** 实现了OnScrollListener的监听类 */
	private OnScrollListener onScrollListener;
	/** 滚动视图 */
	private View view;
	/** 最后滑动的Y轴偏移坐标 */
	private int miLastScrollY = 0;

	/**
	 * 定义消息处理事件
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case ACTION_UP_ID:
				View scroller = (View) msg.obj;
				if (scroller != null) {
					// Compares with the value saved at the previous poll. Example: last value 0,
					// scrollY 300 reposts and saves 300; the next poll at 300 calls onStop. These
					// messages are only posted while a listener is set.
					if (miLastScrollY == scroller.getScrollY()) {
						onScrollListener.onStop();
					} else {
						Message message = handler.obtainMessage(ACTION_UP_ID,
								scroller);
						handler.sendMessageDelayed(message, 50);
						miLastScrollY = scroller.getScrollY();
					}
				}
				break;
			case 1:
				// Bottom is reported within 20 pixels of the end: a 2000 px child in an 800 px
				// view counts from scrollY 1180. Bottom is tested before top, so a child shorter
				// than the view reports bottom even at scrollY 0.
				if (view.getMeasuredHeight() - 20 <= getScrollY() + getHeight()) {
					if (onScrollListener != null) {
						onScrollListener.onBottom();
					}
				} else if (getScrollY() == 0) {
					if (onScrollListener != null) {
						onScrollListener.onTop();
					}
				} else {
					if (onScrollListener != null) {
						onScrollListener.onScroll();
					}
				}
				break;
			default:
				break;

			}
		}
	};

	/**
	 * @category 事件接口
	 */
	public interface OnScrollListener {
		public void onScroll();// 离开触屏后未在顶部或底部时调用

		public void onStop();// 滑动停止时调用

		public void onUp();// 离开触屏时调用

		public void onAutoScroll(int l, int t, int oldl, int oldt);// 自定义的滑动时调用

		public void onBottom();// 滑动到底部时调用

		public void onTop();// 滑动到顶部时调用

		public void onMove();// 触屏滑动时调用
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.ScrollView#onScrollChanged(int, int, int, int)
	 * 当滑动Scroll时，调用该函数
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onAutoScroll(l, t, oldl, oldt);
		}
	}

	/**
	 * 以加倍的速度进行滑动
	 * 
	 * @param velocityY
	 *            滑动速度
	 */
	@Override
	public void fling(int velocityY) {
		super.fling(velocityY * 2);
	}

	/**
	 * 设置触摸事件监听
	 */
	private void init() {
		setOnTouchListener(onTouchListener);
	}

	/**
	 * 保存scroll View里面的第一个子视图 每个Scroll View最多只能有一个，否则异常报错
	 * 因此，如果如需要在Scroll View中添加其他组件，需要视图组件。
	 */

	public void getView() {
		// Stores the only child for the bottom test; the touch listener is installed only when a
		// child exists.
		view = getChildAt(0);
		if (view != null) {
			init();
		}
	}

	/**
	 * 设置滑动监听器
	 * 
	 * @param onScrollListener
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/** 触屏监听事件 */
	OnTouchListener onTouchListener = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			// 当离开触屏时
			case MotionEvent.ACTION_UP:
				if (view != null && onScrollListener != null) {
					// 判断滚动到底部
					handler.sendMessageDelayed(handler.obtainMessage(1), 200);
					onScrollListener.onUp();
					Message message = handler.obtainMessage(ACTION_UP_ID, v);
					handler.sendMessageDelayed(message, 50);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (view != null && onScrollListener != null) {
					onScrollListener.onMove();
				}
				break;
			default:
				break;
			}
			// Returning false lets ScrollView still handle the touch and scroll normally.
			return false;
		}

	};

	float startY = 0;
	float endY = 0;
	float diffY = 0;

	/**
	 * 带缺省的构造函数
	 * 
	 * @param context
	 */
	public LazyScrollView(Context context) {
		super(context);
	}

	/**
	 * 带属性集的构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 带样式的构造函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
