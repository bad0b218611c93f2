/*
 * Holds the list of falling images that the petal and draw threads share. It creates new entries
 * that start above the top edge at a random horizontal position, with a fixed downward speed and
 * no sideways speed.
 */
package com.nd.android.u.chat.ui.widge.lift;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nd.android.u.chat.R;

import java.util.ArrayList;
import java.util.Random;

public class PetalSet {
	 /** 花瓣掉落初始坐标X*/
    private static final int X_SEED = 0;
    /** 花瓣掉落初始坐标Y*/
    private static final int Y_POSITION = -100;
    /** 花瓣垂直速度*/
    private static final int Y_SEED = 40;
    /** 花朵图片的ID号*/
    private static final int FLOWER_IMAGE = R.drawable.lift_flower;
    /** 蛋糕爆炸图片的ID号*/
    private static final int[] CAKE_IMAGE = {R.drawable.cakeimg,
    	R.drawable.cakeimg_thumb,R.drawable.candyimg,R.drawable.candyimg_thumb,
    	R.drawable.greenpaper,R.drawable.yellow_paper,
    	R.drawable.liftimg,R.drawable.liftimg_thumb,R.drawable.red_paper,R.drawable.bluepaper,
    	R.drawable.cakeimg_thumb,R.drawable.greenpaper,R.drawable.yellow_paper,R.drawable.candyimg_thumb,R.drawable.liftimg_thumb,R.drawable.bluepaper,
    	R.drawable.greenpaper,R.drawable.bluepaper
    	};
    /** true = 掉落花朵图片，false = 掉落随机的蛋糕、糖果等图片 */
    private boolean isSelection;
    /** 花瓣对象集合*/
    public ArrayList<Petal> petalList;

    /**
     * @param selection true = 掉落花朵图片，false = 掉落随机的蛋糕、糖果等图片
     */
    public PetalSet(boolean selection) {
    	isSelection = selection;
        petalList = new ArrayList<Petal>();
    }

    /**
     * 花瓣集合对象添加方法。在每个时间节点添加新花瓣。
     * 
     * @param count 添加的花瓣数目
     * @param startTime 花瓣开始掉落时间
     * @param res 取图片资源
     * @param width 当前View宽度
     */
    public void add(int count, double startTime,Resources res,int width) {
        for (int i = 0; i < count; i++) {
            Bitmap tempImage = BitmapFactory.decodeResource(res,getImageId());// 读取新的花瓣图像
            // Math.random() is in [0,1), so x lands in [0.18, 0.78) of the width; for width 1000
            // that is 180 to 779.
            int tempX = X_SEED + (int)(width * 3 * (Math.random() + 0.3)/5);
            // Starts 100 px above the visible area so each image slides in rather than appearing.
            int tempY = Y_POSITION;
            int tempv_v = Y_SEED;
            int tempv_h = 0;
            Petal petal = new Petal(tempImage, tempX, tempY, tempv_v, tempv_h,
                    startTime);
            petalList.add(petal); // 添加新的花瓣
        }
    }
    
    /**
     * Choose Lift IMG
     */
    public int getImageId(){
    	Random ran = new Random();
    	int ImageId;
    	if (!isSelection) {
			// Some resources appear more than once, so they are picked more often: greenpaper and
			// bluepaper each fill 3 of the 18 slots, a one-in-six chance each.
			ImageId = CAKE_IMAGE[ran.nextInt(CAKE_IMAGE.length)];
		}else {
			ImageId = FLOWER_IMAGE;
		}
    	return ImageId;
    }
}
