/*
 * Runs a one-screen crop. onCreate reads the extras and decodes a downsampled bitmap, and
 * buildView shows it with the kept area outlined by preview. The OK button runs onCropConfirmed,
 * which cuts the same area with cropRect, scales it to the requested size and overwrites the
 * source as JPEG. Missing input or a failed decode or write ends the activity with RESULT_CANCELED
 * after a toast; the cancel button ends it without one.
 */
package com.nd.cropimage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nd.android.u.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picture of the extra "mCropUri" (a file uri) to the aspect of outputX by outputY: the
 * largest such area in its middle, scaled to outputX by outputY, written back into the same file.
 * The result carries "mCropUri" again.
 */
public class CropImageActivity extends Activity {
	public static final String EXTRA_OUTPUT_X = "outputX";
	public static final String EXTRA_OUTPUT_Y = "outputY";
	public static final String EXTRA_CROP_URI = "mCropUri";
	private static final int MAX_SIDE = 1280;

	private Bitmap mBitmap;
	private String mCropUri;
	private int mOutputX;
	private int mOutputY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the dark theme's buttons, light text, on the black root
		setTheme(android.R.style.Theme_Holo_NoActionBar);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mOutputX = intent.getIntExtra(EXTRA_OUTPUT_X, 0);
		mOutputY = intent.getIntExtra(EXTRA_OUTPUT_Y, 0);
		mCropUri = intent.getStringExtra(EXTRA_CROP_URI);
		mBitmap = mCropUri == null ? null : load(Uri.parse(mCropUri));
		// Non-positive output sizes also end the activity here, which keeps cropRect from dividing
		// by zero.
		if (mBitmap == null || mOutputX <= 0 || mOutputY <= 0) {
			ToastUtils.display(this, "图片无效");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setContentView(buildView());
	}

	private Bitmap load(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			// The first pass reads only the size; the stream is then reopened because decoding
			// consumed it.
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// Doubles the sample while halving once more would still leave the longest side at
			// least MAX_SIDE, so the decoded longest side stays under twice MAX_SIDE. A 4000 by
			// 3000 picture gets sample 2 and decodes at 2000 by 1500, while a 2500-wide one stays
			// at full size.
			while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	private View buildView() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		FrameLayout frame = new FrameLayout(this);
		ImageView image = new ImageView(this);
		image.setImageBitmap(preview());
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		frame.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// Weight 1 with zero height lets the picture take all the height the button row leaves.
		root.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCropConfirmed();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		return root;
	}

	/** The picture with the area that will be kept framed. */
	private Bitmap preview() {
		// Draws on a mutable ARGB copy, so mBitmap stays unmarked for the crop itself.
		Bitmap copy = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		// The stroke grows with the picture, for example 10 pixels on a 1500-wide one, and is
		// never under 2.
		paint.setStrokeWidth(Math.max(2, copy.getWidth() / 150));
		new Canvas(copy).drawRect(cropRect(copy.getWidth(), copy.getHeight(), mOutputX, mOutputY), paint);
		return copy;
	}

	/** The largest area of the aspect outX:outY in the middle of a width by height picture. */
	static Rect cropRect(int width, int height, int outX, int outY) {
		int w = width;
		// Starts from the full width; the long cast keeps width times outY from overflowing int.
		// For 2000 by 1500 with a 1:1 output, h is 2000, which is too tall, so h becomes 1500 and
		// w 1500, and the area is left 250, top 0, right 1750, bottom 1500.
		int h = (int) ((long) width * outY / outX);
		if (h > height) {
			h = height;
			w = (int) ((long) height * outX / outY);
		}
		int left = (width - w) / 2;
		int top = (height - h) / 2;
		return new Rect(left, top, left + w, top + h);
	}

	private void onCropConfirmed() {
		Rect r = cropRect(mBitmap.getWidth(), mBitmap.getHeight(), mOutputX, mOutputY);
		// Uses the same cropRect on the same decoded bitmap as the preview, so the framed area is
		// exactly what is kept.
		Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
		Bitmap scaled = Bitmap.createScaledBitmap(cropped, mOutputX, mOutputY, true);
		Uri uri = Uri.parse(mCropUri);
		OutputStream out = null;
		try {
			// File uris are written through their path, others through the content resolver.
			out = "file".equals(uri.getScheme()) ? new FileOutputStream(new File(uri.getPath()))
					: getContentResolver().openOutputStream(uri);
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			ToastUtils.display(this, "保存图片失败");
			setResult(RESULT_CANCELED);
			finish();
			return;
		} finally {
			// The stream is closed on both the success and failure paths; an error while closing
			// is not reported.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
		Intent data = new Intent();
		data.putExtra(EXTRA_CROP_URI, mCropUri);
		setResult(RESULT_OK, data);
		finish();
	}
}
