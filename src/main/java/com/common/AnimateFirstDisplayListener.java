/*
 * Decides per image load whether to fade the picture in. The loader calls onLoadingComplete, which
 * checks the shared list of URIs already shown, animates only when the URI is new, and records it
 * afterwards.
 */
package com.common;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Fades in each URI only the first time it completes in this process. Later loads of the same
 * URI are shown without animation.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener 
{
    /**
     * A synchronized list is used because loader callbacks may arrive from different threads.
     * The list only grows and is never cleared.
     */
    final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
    {
        // A failed load brings no bitmap, and its URI is not recorded, so the next successful load
        // of it still fades in.
        if (loadedImage != null) 
        {
            // The view handed to the loader with this listener must be an ImageView, or this cast
            // throws.
            ImageView imageView = (ImageView) view;
            boolean firstDisplay = !displayedImages.contains(imageUri);
            if (firstDisplay) 
            {
            	// A 500 ms fade.
            	FadeInBitmapDisplayer.animate(imageView, 500);
                displayedImages.add(imageUri);
            }
        }
    }
}

