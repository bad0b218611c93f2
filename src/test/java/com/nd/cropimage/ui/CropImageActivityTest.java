/*
 * Drives CropImageActivity under Robolectric with a real image file. The test writes a 120x60 PNG
 * into the cache folder and passes its Uri and a 40x40 output size as intent extras. It presses
 * the confirm button, found by its text through a depth-first walk of the decor view. It then
 * checks that the activity returned RESULT_OK with the same Uri, and that the file on disk now
 * decodes to 40x40.
 */
package com.nd.cropimage.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropImageActivityTest {

	@Test
	public void confirmingWritesThePictureAtTheAskedSizeBackToItsUri() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
		FileOutputStream out = new FileOutputStream(file);
		// 120x60 differs from the asked 40x40 in both size and ratio, so passing bounds can only
		// come from the activity rewriting the file.
		Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class);
		intent.putExtra("outputX", 40);
		intent.putExtra("outputY", 40);
		intent.putExtra("mCropUri", Uri.fromFile(file).toString());
		// setup() carries the activity through create, start and resume, so its views exist before
		// the button search.
		CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();

		findButton(activity.getWindow().getDecorView(), "确定").performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(Uri.fromFile(file).toString(), shadowOf(activity).getResultIntent().getStringExtra("mCropUri"));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds only outWidth and outHeight are filled in, and no bitmap is
		// allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		assertEquals(40, options.outWidth);
		assertEquals(40, options.outHeight);
	}

	/**
	 * Searches depth-first in child order and returns the first button whose text matches exactly,
	 * or null when none does.
	 */
	private static Button findButton(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) view).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
