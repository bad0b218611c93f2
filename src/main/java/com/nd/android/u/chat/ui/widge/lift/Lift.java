/*
 * Drops a falling-image animation over a RelativeLayout. The layout's size is captured on its
 * first pre-draw pass, and fallLift retries every 100 ms until that size is known; getLift then
 * adds a fresh PetalView sized to it. Three background threads only sleep and then post to one
 * Handler, so the view is added and removed on the handler's thread. The cycle runs in order:
 * images are added for 4 seconds, adding is then throttled, and 8 seconds later the view is
 * removed.
 */
package com.nd.android.u.chat.ui.widge.lift;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class Lift {
	/** 当前画布宽度*/
	private int mWidth;
	/** 画布高度*/
    private int mHeight;
    /** 标记花瓣是否开始掉落*/
    private int mFlag = 1;
    /** 花瓣掉落画布对象*/
    private PetalView mPetalView = null;
    private static final int SLEEP_TIME = 4 * 1000;
    /** 停止添加花瓣的消息*/
    private final int VIEW_DISAPPER = 1;
    /** 移除花瓣视图的消息*/
    private final int REMOVE_VIEW = 2;
    /** 添加花瓣线程*/
    private BirthThread mBirthThread;
    /** 移除花瓣线程*/
    private RemoveThread mRemoveThread;
    /** 是否已经执行回调函数*/
    private boolean hasMeasured = false;
    /** 等待画布完成的消息*/
    private static final int WAIT_VIEW = 3;
    /** 是否掉落花朵图片*/
    private boolean isFall;
    /** 跳转消息队列*/
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == VIEW_DISAPPER) {
                if (mPetalView.mPetalThread != null) {
                    // Images are added when the tick count is a multiple of num, so 7 becomes
                    // 7000; at 21 ms sleep per tick the next add is over 147 seconds away, far
                    // past the 8-second removal delay.
                    mPetalView.mPetalThread.num *= 1000;
                    mRemoveThread = new RemoveThread();
                    mRemoveThread.start();
                }
            } else if (msg.what == REMOVE_VIEW) {
                if (mPetalView != null) {
                    mRelativeLayout.removeView(mPetalView);
                    mFlag = 1;
                }
            }else if (msg.what == WAIT_VIEW) {
                // Retries after the 100 ms wait, looping until onPreDraw has stored a size.
                fallLift(isFall);
            }
        }
    };
    /** 执行掉落花瓣上下文容器*/
    private Context mContext;
    private RelativeLayout mRelativeLayout;

    public Lift(Context context, RelativeLayout roo) {
        mContext = context;
        mRelativeLayout = roo;
        ViewTreeObserver vto = mRelativeLayout.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // Size is read only on the first pre-draw pass; later layout changes are not
                // picked up.
                if (!hasMeasured) {
                    mWidth = mRelativeLayout.getWidth();
                    mHeight = mRelativeLayout.getHeight();
                    hasMeasured = true;
                }

                return true;
            }
        });
    }
    
	/** 
	 * 设定花瓣掉落形式
	 * @param isSelection true = 掉落花朵图片，false = 掉落随机的蛋糕、糖果等图片
	 */
    public void fallLift(boolean isSelection) {
		isFall = isSelection;
		// Both zero means onPreDraw has not run yet, so a PetalView built now would get a zero
		// width and height.
		if (mWidth == 0 && mHeight == 0) {
			new WaitDrawThread().start();
		} else {
			getLift(isFall);
		}
	}
    
    /** 
	 * 花瓣掉落，4秒钟后停止添加花瓣
	 * @param isSelection true = 掉落花朵图片，false = 掉落随机的蛋糕、糖果等图片
	 */
    public void getLift(boolean isSelection) {
    	if (mPetalView == null) {
			mPetalView = new PetalView(mContext, mWidth, mHeight,isSelection);
		}
        if (mFlag == 1) {
            mFlag = 0;
            mPetalView = new PetalView(mContext, mWidth, mHeight,isSelection);
            mRelativeLayout.addView(mPetalView);
            mBirthThread = new BirthThread(SLEEP_TIME);
            mBirthThread.start();
        } else {
            // An interrupt makes the sleeping thread leave through its catch block without
            // posting, so timers from the replaced animation never touch the new view.
            if (mBirthThread != null) {
                mBirthThread.interrupt();
            }
            if (mRemoveThread != null) {
                mRemoveThread.interrupt();
            }
            mRelativeLayout.removeView(mPetalView);
            mFlag = 0;
            mPetalView = new PetalView(mContext, mWidth, mHeight,isSelection);
            mRelativeLayout.addView(mPetalView);
            mBirthThread = new BirthThread(SLEEP_TIME);
            mBirthThread.start();
        }
    }

    /**
     * 添加花瓣线程
     */
    class BirthThread extends Thread {
        int mTime;

        public BirthThread(int time) {
            mTime = time;
        }

        public void run() {
            try {
                Thread.sleep(mTime);
                Message msg = new Message();
                msg.what = VIEW_DISAPPER;
                handler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 移除花瓣线程
     */
    class RemoveThread extends Thread {
        public void run() {
            try {
                // Gives images already falling 8 seconds to leave the screen before the view is
                // removed.
                Thread.sleep(8 * 1000);
                Message msg = new Message();
                msg.what = REMOVE_VIEW;
                handler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Wait画布绘制花瓣线程
     */
    class WaitDrawThread extends Thread {

		@Override
		public void run() {
			try {
                Thread.sleep(100);
                Message msg = new Message();
                msg.what = WAIT_VIEW;
                handler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
		}
    	
    }
}
