/*
 * Fixed pairing of a bitmap with the URL it came from, passed to ImageRequest callbacks.
 */
package com.nd.android.u.image.asyncImageView;

import android.graphics.Bitmap;

public class ImageObject
{
	public Bitmap getBitmap()
	{
		return mBitmap;
	}
	public String getUrl()
	{
		return mUrl;
	}
	public ImageObject(Bitmap bm,String url)
	{
		this.mBitmap = bm;
		this.mUrl = url;
	}
	private Bitmap mBitmap;
	private String mUrl;
}
