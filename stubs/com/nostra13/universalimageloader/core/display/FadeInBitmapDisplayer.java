/*
 * Stand-in for Universal Image Loader's FadeInBitmapDisplayer (com.nostra13.universalimageloader), the
 * changed copy that the app calls: fades a view in.
 */
package com.nostra13.universalimageloader.core.display;

import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/** Fades an ImageView in. */
public final class FadeInBitmapDisplayer {

	private FadeInBitmapDisplayer() {
	}

	/** Fades the view from clear to opaque over durationMillis. */
	public static void animate(ImageView imageView, int durationMillis) {
		AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
		fadeImage.setDuration(durationMillis);
		fadeImage.setInterpolator(new DecelerateInterpolator());
		imageView.startAnimation(fadeImage);
	}
}
