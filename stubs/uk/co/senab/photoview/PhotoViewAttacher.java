/*
 * Stand-in for PhotoView's PhotoViewAttacher (uk.co.senab.photoview), the changed copy that the app
 * calls, with the (Context, ImageView) constructor, the field isReturnOnSingle and an overridable
 * onSingleTapConfirmed: pinch and double-tap zoom and drag of an ImageView.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zooms an ImageView by pinch (up to {@link #MAX_SCALE}) and double tap (to {@link #MID_SCALE} and back),
 * drags it while zoomed, and hands a single tap to the view's click listener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, GestureDetector.OnDoubleTapListener {

	static final float MID_SCALE = 2f;
	static final float MAX_SCALE = 3f;

	/** Whether the last single tap was taken (by the view's click listener). */
	public boolean isReturnOnSingle;

	private final ImageView imageView;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	/** The view's scale type while unzoomed; null while zoomed (the view then uses MATRIX). */
	private ImageView.ScaleType savedScaleType;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix zoomMatrix = new Matrix();

	public PhotoViewAttacher(Context context, ImageView imageView) {
		this.imageView = imageView;
		imageView.setOnTouchListener(this);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (isZoomed() && !scaleDetector.isInProgress()) {
					// Only drags the image; this stub has no fling, while the PhotoView library
					// keeps the image moving after a fling.
					zoomMatrix.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}
		});
		gestureDetector.setOnDoubleTapListener(this);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (imageView.getDrawable() == null) {
			return false;
		}
		ViewParent parent = imageView.getParent();
		if (parent != null) {
			// a pager may move to the next page only while the photo is not zoomed
			parent.requestDisallowInterceptTouchEvent(isZoomed() || ev.getPointerCount() > 1);
		}
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		return true;
	}

	/** A single tap goes to the view's click listener; returns whether one took it. */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		isReturnOnSingle = imageView.hasOnClickListeners() && imageView.performClick();
		return isReturnOnSingle;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Double tap here only switches between 1 and MID_SCALE, with no animation; the PhotoView
		// library steps through minimum, medium and maximum scale with an animated zoom.
		if (scale() < MID_SCALE - 0.01f) {
			zoomBy(MID_SCALE / scale(), e.getX(), e.getY());
		} else {
			resetZoom();
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	private boolean isZoomed() {
		return savedScaleType != null;
	}

	private float scale() {
		if (!isZoomed()) {
			return 1f;
		}
		float[] values = new float[9];
		zoomMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Scales by factor around (px, py), kept between 1 and MAX_SCALE; at 1 the view is unzoomed. */
	void zoomBy(float factor, float px, float py) {
		float current = scale();
		float target = Math.max(1f, Math.min(MAX_SCALE, current * factor));
		if (target <= 1.001f) {
			resetZoom();
			return;
		}
		if (!isZoomed()) {
			baseMatrix.set(imageView.getImageMatrix());
			zoomMatrix.reset();
			savedScaleType = imageView.getScaleType();
			// In this stub the view uses MATRIX only while zoomed, whereas the PhotoView library
			// keeps the view in MATRIX all the time.
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
		}
		zoomMatrix.postScale(target / current, target / current, px, py);
		apply();
	}

	/** Back to the unzoomed image in the view's own scale type. */
	void resetZoom() {
		if (isZoomed()) {
			ImageView.ScaleType type = savedScaleType;
			savedScaleType = null;
			zoomMatrix.reset();
			imageView.setScaleType(type);
		}
	}

	/** Shows the zoomed image, moved so that it covers the view where it is larger and is centred where smaller. */
	private void apply() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return;
		}
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(zoomMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(rect);
		float viewWidth = imageView.getWidth();
		float viewHeight = imageView.getHeight();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= viewWidth) {
			dx = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewWidth) {
			dx = viewWidth - rect.right;
		}
		if (rect.height() <= viewHeight) {
			dy = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewHeight) {
			dy = viewHeight - rect.bottom;
		}
		zoomMatrix.postTranslate(dx, dy);
		m.postTranslate(dx, dy);
		imageView.setImageMatrix(m);
	}
}
