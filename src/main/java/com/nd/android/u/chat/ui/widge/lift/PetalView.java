/*
 * Transparent SurfaceView, kept on top, that animates the images in a PetalSet using two threads
 * started when the surface is created. PetalThread advances one tick every 21 ms and adds one
 * image every num ticks. It moves each image from its start point by its speed times a quarter of
 * its age in ticks, and drops the image once it passes DIE_OUT_LINE. DrawThread clears the canvas
 * and draws the current list about every 4 ms. surfaceDestroyed clears both loop flags and nulls
 * the thread references, so those threads are not started again.
 */
package com.nd.android.u.chat.ui.widge.lift;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class PetalView extends SurfaceView implements SurfaceHolder.Callback {
    /** 图形绘制线程对象*/
    private DrawThread mDrawThread;
    /** 图形计算线程对象*/
    protected PetalThread mPetalThread;

    /** 花瓣集合对象*/
    protected PetalSet mPetalSet;
    /** 画笔*/
    private Paint mPaint = new Paint();
    /** 花瓣移除的临界高度*/
    protected static int DIE_OUT_LINE = 80; 
    
    /** 当前绘制花瓣对象*/
    private Petal mDrawPetal;
    private ArrayList<Petal> mPetalList;
    private boolean isSelection;

    public PetalView(Context context,int wth,int height,boolean selection) {
        super(context);
        getHolder().addCallback(this);// 对 SurfaceHolder进行回调
        this.setZOrderOnTop(true);
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);// 使 surfaceView为透明
        // DIE_OUT_LINE is static and starts at 80, so the first view gets a cutoff 80 px below its
        // height; each later construction adds its height onto the current value.
        DIE_OUT_LINE += height;
        mDrawThread = new DrawThread(this, this.getHolder());
        isSelection = selection;
        mPetalSet = new PetalSet(isSelection);
        mPetalThread = new PetalThread(this, getResources(), wth);// 创建花瓣线程对象
    }
    
    public void doDraw(Canvas canvas){
        // CLEAR mode wipes every pixel to transparent, so the previous frame does not remain under
        // the new positions.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// 清屏。同时具有清屏和透明的作用。
        mPetalList = mPetalSet.petalList; 
        for (int i = 0; i < mPetalList.size(); i++) {
        	mDrawPetal = mPetalList.get(i); 
            int tempX = mDrawPetal.getX();
            int tempY = mDrawPetal.getY();
            canvas.drawBitmap(mDrawPetal.getImage(), tempX, tempY, mPaint);
        }
    }

    /**
     * 图形绘制线程类
     */
    public static class DrawThread extends Thread {
        /** 睡眠时间*/
    	private final int SLEEPTIME = 4;
        /** 线程开始标志*/
    	protected boolean isDrawFlag;
    	/** View图形容器*/
    	private SurfaceHolder mSurfaceHolder;
    	/** 画布*/
        private Canvas canvas;
        private PetalView mPetalView;
        
        public DrawThread(PetalView pv, SurfaceHolder sHolder) {
            canvas = null;
            mSurfaceHolder = sHolder;
            isDrawFlag = true;
            mPetalView = pv;
        }

        public void run() { 
            while (isDrawFlag) {
                try {
                    // lockCanvas can return null when the surface is not available, which is why
                    // the unlock in finally checks for null.
                    canvas = mSurfaceHolder.lockCanvas(null);// 对画布加锁
                    synchronized (mSurfaceHolder) {
                        mPetalView.doDraw(canvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (canvas != null) {
                        mSurfaceHolder.unlockCanvasAndPost(canvas);// 释放锁
                    }
                }
                try {
                    sleep(SLEEPTIME);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 花瓣坐标计算线程类
     */
    public static class PetalThread extends Thread { 
        /** 设置时间间隔*/
        private static final int SPAN = 1;
        /** 时间控制（添加花瓣的时间间隔）*/
        protected int num = 7;
        /** 设置线程睡眠时间*/
        private static final int SLEEPTIME = 21; 
        /** 时间节点*/
        private double time = 0;
        protected boolean isPetalFlag;
        private Petal mPetal;
        private PetalView petalView;
        /** 取图片时用*/
        private Resources mResources;
        /** 当前View宽度*/
        private int width; 
        
        public PetalThread(PetalView pv, Resources res,int wth) {
            petalView = pv; // 传入PetalView对象，以便调用相关方法。
            isPetalFlag = true;
            mResources = res;
            width = wth;
        }

        public void run() {
            while (isPetalFlag) {
                // 调用花瓣集合类的方法，为花瓣集合添加一个花瓣对象。
                if (time % num == 0) {
                    petalView.mPetalSet.add(1, time, mResources, width); // 为花瓣集合添加一个新的花瓣
                }

                ArrayList<Petal> petalList = this.petalView.mPetalSet.petalList;
                for (int i = 0; i < petalList.size(); i++) { // 逐个计算花瓣坐标。
                    mPetal = petalList.get(i);
                    // A vertical speed of 40 over a quarter of the ticks gives 10 px per tick; an
                    // image added at tick 0 is at y = -100 + 40*20/4 = 100 at tick 20.
                    double timeSpan = (time - mPetal.getStartTime()) / 4;// 运行时间
                    int tempX = (int) (mPetal.getStartX() + mPetal.getHorizontal_v() * timeSpan);
                    int tempY = (int) (mPetal.getStartY() + mPetal.getVertical_v() * timeSpan);
                    if (tempY > DIE_OUT_LINE) { // 如果超出限定高度
                        petalList.remove(i);
                    }
                    mPetal.setX(tempX);
                    mPetal.setY(tempY);
                }

                time++;  
                try {
                    sleep(SLEEPTIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if(mPetalThread != null && mDrawThread!= null){
        	// Threads are created in the constructor but only started here, once the surface
        	// exists for lockCanvas to use.
        	if(!mPetalThread.isAlive()) mPetalThread.start();
            if(!mDrawThread.isAlive()) mDrawThread.start();
        } 
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(mDrawThread != null && mPetalThread != null){
        	// Clearing the flags lets both while loops finish their current pass and exit.
        	mDrawThread.isDrawFlag = false;
        	mDrawThread = null;
            mPetalThread.isPetalFlag = false;
            mPetalThread = null;
        }
    }
}
