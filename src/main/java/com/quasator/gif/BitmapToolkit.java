/*
 * Bitmap file helpers built around decoding at reduced size. loadLocalBitmapRoughScaled and
 * createThumbnailBitmap first read the picture's bounds, choose a power-of-two sample size with
 * sampleSize, and then decode. getDegree reads the EXIF orientation, and rotateBitmap applies it
 * and recycles its input. createThumbnail and scaleAndRotateImage chain these steps, and the
 * latter writes the result back over the source through saveBitmap. Failures mostly come back as
 * null or false rather than as exceptions.
 */
package com.quasator.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.nd.android.u.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picture helpers: save, copy, thumbnails scaled down on decode, and the rotation that a photo's
 * EXIF orientation asks for.
 */
public class BitmapToolkit {
	private static final String TAG = "BitmapToolkit";
	/** The longest side of a chat thumbnail. */
	private static final int THUMBNAIL_SIDE = 200;
	/** The longest side of a picture shown in chat, and its shortest. */
	private static final int SHOW_LONG_SIDE = 160;
	private static final int SHOW_SHORT_SIDE = 40;

	protected BitmapToolkit() {
	}

	/** Saves the bitmap as a JPEG; false when it could not. */
	public static boolean saveBitmap(File file, Bitmap bitmap) {
		if (file == null || bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		OutputStream out = null;
		try {
			File parent = file.getParentFile();
			// Missing parent directories are created first so that opening the stream does not
			// fail.
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Log.e(TAG, "saveBitmap " + file + ": " + e.getMessage());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}

	public static boolean saveBitmap(String path, Bitmap bitmap) {
		return path != null && saveBitmap(new File(path), bitmap);
	}

	public static boolean saveBitmap(String dir, String name, Bitmap bitmap) {
		return saveBitmap(new File(dir, name), bitmap);
	}

	/** Copies the file; false when it could not. */
	public static boolean CopyFile(File from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, and the loop stops on any value that is
			// not above 0.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "CopyFile " + from + ": " + e.getMessage());
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// ignored
			}
		}
	}

	/** The picture at the path, at most THUMBNAIL_SIDE on its longer side, turned upright. */
	public static Bitmap createThumbnail(String path) {
		return rotateBitmap(loadLocalBitmapRoughScaled(path, THUMBNAIL_SIDE), getDegree(path));
	}

	/** The picture of the uri, at most 1280 (big) or 640 on its longer side. */
	public static Bitmap createThumbnailBitmap(Context context, Uri uri, boolean big) {
		return createThumbnailBitmap(context, uri, big ? 1280 : 640);
	}

	/** The picture of the uri, at most maxSide on its longer side. */
	public static Bitmap createThumbnailBitmap(Context context, Uri uri, int maxSide) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The stream is opened twice: the first pass only fills outWidth and outHeight, and
			// the second decodes with the chosen sample size.
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxSide);
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			// Only file URIs are rotated, since getDegree needs a file path; content URIs come
			// back as decoded.
			return "file".equals(uri.getScheme()) ? rotateBitmap(bitmap, getDegree(uri.getPath())) : bitmap;
		} catch (IOException e) {
			Log.e(TAG, "createThumbnailBitmap " + uri + ": " + e.getMessage());
			return null;
		}
	}

	/** The picture decoded at a power-of-two scale so its longer side is at most about maxSide. */
	public static Bitmap loadLocalBitmapRoughScaled(String path, int maxSide) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A file that is missing or is not a picture leaves non-positive bounds, so null is
		// returned.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxSide);
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static int sampleSize(int width, int height, int maxSide) {
		int sample = 1;
		int longSide = Math.max(width, height);
		// Doubles sample while the longer side still reaches maxSide after halving. For example,
		// 3000px with maxSide 640: 1500 and 750 pass, 375 fails, so the sample is 4 and the result
		// is 750px. A maxSide of 0 or less gives 1.
		while (maxSide > 0 && longSide / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		return sample;
	}

	/** The rotation that the photo's EXIF orientation asks for: 0, 90, 180 or 270. */
	public static int getDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Any other orientation gives 0, including the flipped ones and a missing tag.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** The bitmap turned by the degrees (the same bitmap for 0 or null). */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		// Multiples of 360, such as -360 or 720, also return the input unchanged.
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap may hand back the same bitmap, so the input is recycled only when a new one
		// was made; callers must not use the original afterwards.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * The divisor that fits a picture, of the given longer and shorter sides, in the chat bubble:
	 * the longer side at most SHOW_LONG_SIDE, the shorter not below SHOW_SHORT_SIDE; 1 for small
	 * pictures.
	 */
	public static float getScale(BitmapFactory.Options options, int longLine, int shortLine) {
		if (longLine <= SHOW_LONG_SIDE) {
			return 1f;
		}
		// For example, sides 400 and 100 give a scale of 2.5, and 100/2.5 = 40 is not below 40, so
		// 2.5 stays. With 400 and 50, 50/2.5 = 20 is below 40, so the scale becomes 50/40 = 1.25
		// and the shorter side is kept at 40.
		float scale = longLine / (float) SHOW_LONG_SIDE;
		if (shortLine / scale < SHOW_SHORT_SIDE) {
			scale = Math.max(1f, shortLine / (float) SHOW_SHORT_SIDE);
		}
		return scale;
	}

	/** The part of the bitmap from left to right and top to bottom. */
	public static Bitmap resizeBitmap(Bitmap bitmap, float left, float right, float top, float bottom) {
		// Coordinates are truncated and clamped to the bitmap, and an empty or inverted range
		// returns the whole bitmap. For example, a 100x100 bitmap with 20, 200, 10, 60 gives the
		// 80x50 part starting at (20, 10).
		int x = Math.max(0, (int) left);
		int y = Math.max(0, (int) top);
		int w = Math.min(bitmap.getWidth(), (int) right) - x;
		int h = Math.min(bitmap.getHeight(), (int) bottom) - y;
		if (w <= 0 || h <= 0) {
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, x, y, w, h);
	}

	/** Shrinks the photo at the path to at most 1280 on its longer side, upright, in place. */
	public static void scaleAndRotateImage(String path) {
		// The decode uses a power-of-two sample, so the saved picture can still be longer than
		// 1280 on its long side; it is written back as JPEG.
		Bitmap bitmap = loadLocalBitmapRoughScaled(path, 1280);
		if (bitmap == null) {
			return;
		}
		bitmap = rotateBitmap(bitmap, getDegree(path));
		saveBitmap(path, bitmap);
		// This is the bitmap that rotateBitmap returned; if rotateBitmap made a new one, it has
		// already recycled the decoded one.
		bitmap.recycle();
	}
}
