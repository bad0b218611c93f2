/*
 * Holds one handwriting item for the note view. The item is a glyph bitmap, or a path with colour
 * and stroke size, plus a type that says whether it is drawn, is a skip gap or is a line break.
 */
package com.nd.android.u.chat.ui.chat_relative_handwrite;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;

public class HandText
{
	public float[] datas;
	public float size;
	public int color=Color.RED;
	public Path path;
	public Bitmap bitmap;
	public static final int LINETEXT=0;
	public static final int SKIPTEXT=1;
	public static final int ENTERTEXT =2;
	/**
	 * Layout kind read by the view; it defaults to a drawn item, so gap and line-break items must
	 * set it explicitly.
	 */
	public int type=LINETEXT;//行文字
	
	public HandText()
	{
	}
	public HandText(int c)
	{
		color=c;
	}
	public HandText(Bitmap mBitmap)
	{
		color=0;
		bitmap=mBitmap;
	}
	public HandText(Path path)
	{
		this.path=path;
	}
	public HandText(Path path, int color, float size)
	{
		this.path = path;//绘制的路径
		this.color = color;//绘制使用的颜色
		this.size = size;
	}
	
	public static Path empty=new Path();
	
	public static enum TextType
	{
		SKIP,//跳过几个字
		ENTER,//回车
		LINE//一行的字
	}
}
