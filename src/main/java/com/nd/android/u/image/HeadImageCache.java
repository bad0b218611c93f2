/*
 * Shares default avatar bitmaps, including a grayscale copy of the default face image, built once
 * when the interface is first initialized. Interface fields are implicitly public static final, so
 * every implementer sees the same instances.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;

import com.nd.android.u.Configuration;
import com.nd.android.u.allcommon.R;

public interface HeadImageCache {
	static Bitmap mDefaultBitmap = ToGrayImageUtils.drawableToBitmap(Configuration.DEFAULTFACEIMAGE);
	static Bitmap mDefaultGrayBitmap = ToGrayImageUtils.toGrayImage(mDefaultBitmap);
	static Bitmap mDefaultBitmapSquare = ToGrayImageUtils.drawableToBitmap(R.drawable.default_usershow_head_square);
	static Bitmap mDefaultUserShowBitmap = ToGrayImageUtils.drawableToBitmap(R.drawable.default_usershow_head); 
	static Bitmap mDefaultUserShowBitmapSquare = ToGrayImageUtils.drawableToBitmap(R.drawable.default_usershow_head_square); 


}
