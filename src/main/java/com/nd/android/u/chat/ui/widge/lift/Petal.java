package com.nd.android.u.chat.ui.widge.lift;

import android.graphics.Bitmap;

/**
 * 一片飘落的花瓣(或蛋糕)：图片、当前位置、起点、竖直和水平速度、开始时间
 */
public class Petal {
	private final Bitmap image;
	private int x;
	private int y;
	private final int startX;
	private final int startY;
	private final int vertical_v;
	private final int horizontal_v;
	private final double startTime;

	public Petal(Bitmap image, int x, int y, int vertical_v, int horizontal_v, double startTime) {
		this.image = image;
		this.x = x;
		this.y = y;
		this.startX = x;
		this.startY = y;
		this.vertical_v = vertical_v;
		this.horizontal_v = horizontal_v;
		this.startTime = startTime;
	}

	public Bitmap getImage() {
		return image;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getStartX() {
		return startX;
	}

	public int getStartY() {
		return startY;
	}

	public int getVertical_v() {
		return vertical_v;
	}

	public int getHorizontal_v() {
		return horizontal_v;
	}

	public double getStartTime() {
		return startTime;
	}
}
