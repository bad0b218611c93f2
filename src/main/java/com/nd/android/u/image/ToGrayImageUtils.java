/*
 * Decodes drawables through the application context and makes desaturated copies by redrawing them
 * through a color matrix filter.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.common.ApplicationVariable;

/**
 * Bitmaps of drawables, and their gray copies (the avatar of a user who is offline).
 */
public class ToGrayImageUtils {

	/** The drawable resource decoded with the app's resources. */
	public static Bitmap drawableToBitmap(int resId) {
		// Uses the application's resources, so no Activity is needed; BitmapFactory returns null
		// when the resource cannot be decoded.
		return BitmapFactory.decodeResource(ApplicationVariable.INSTANCE.applicationContext.getResources(), resId);
	}

	/** A gray copy of the bitmap; null for null. */
	public static Bitmap toGrayImage(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// A new ARGB_8888 bitmap of the same size; the source bitmap is left unchanged.
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 maps every pixel to its gray value and leaves alpha alone.
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
		return gray;
	}
}
