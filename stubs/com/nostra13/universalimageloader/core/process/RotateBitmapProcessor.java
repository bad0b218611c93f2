/*
 * Stand-in for the rotating processor of the changed Universal Image Loader copy that the app calls
 * (com.nostra13.universalimageloader): turns a local photo upright by its EXIF orientation.
 */
package com.nostra13.universalimageloader.core.process;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/** Turns the bitmap of a local photo (file:// URI) by the rotation that its EXIF orientation gives. */
public class RotateBitmapProcessor implements BitmapProcessor {

	@Override
	public Bitmap process(Bitmap bitmap, String imageUri) {
		if (imageUri == null || !imageUri.startsWith("file://")) {
			return bitmap;
		}
		int degrees;
		try {
			ExifInterface exif = new ExifInterface(imageUri.substring("file://".length()));
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			default:
				return bitmap;
			}
		} catch (IOException e) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}
}
