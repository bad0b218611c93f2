/*
 * Stand-in for PhotoView (uk.co.senab.photoview), the changed copy that the app calls, with setAttacher:
 * an ImageView that zooms by pinch and double tap through its PhotoViewAttacher.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView zoomed and dragged by its {@link PhotoViewAttacher}. */
public class PhotoView extends ImageView {

	private PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		attacher = new PhotoViewAttacher(context, this);
	}

	/** Puts another attacher (a subclass, say) in charge of the gestures. */
	public void setAttacher(PhotoViewAttacher attacher) {
		this.attacher = attacher;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// a new image starts unzoomed
		if (attacher != null) {
			attacher.resetZoom();
		}
		super.setImageDrawable(drawable);
	}
}
