/*
 * ImageView that scales its image to fill the view width and keeps the image's top edge, cropping
 * anything below. The matrix is recomputed each time the frame is set, so a size change rescales
 * the image.
 */
package com.nd.android.u.cloud.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按宽度缩放、保留图片顶部的ImageView
 */
public class TopCropImageView extends ImageView {

	public TopCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		Drawable d = getDrawable();
		// Drawables without a positive intrinsic width, such as plain colors, are left unscaled,
		// which also avoids dividing by zero.
		if (d != null && d.getIntrinsicWidth() > 0) {
			// A 200-pixel wide image in a 600-pixel wide view gives scale 3; with no translation
			// the top-left stays at the origin, so extra height is cut at the bottom.
			float scale = (float) (r - l) / d.getIntrinsicWidth();
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			setImageMatrix(matrix);
		}
		return super.setFrame(l, t, r, b);
	}
}
