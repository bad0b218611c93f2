/*
 * Decodes a bundled GIF resource with GifDecoder and collects, through BitmapDecodeCallback, the
 * bottom-right pixel of each frame and the delay passed with it. The second test checks that a
 * stream that is not a GIF gives STATUS_FORMAT_ERROR.
 */
package com.quasator.gif;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import com.nd.android.u.allcommon.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifDecoderTest {

	@Test
	public void decodesEveryFrameOfTheCatSmileyWithThePreviousFramesDelay() {
		final List<Integer> pixels = new ArrayList<Integer>();
		final List<Integer> delays = new ArrayList<Integer>();
		GifDecoder decoder = new GifDecoder();
		decoder.setBitmapDecodeCallback(new GifDecoder.BitmapDecodeCallback() {
			@Override
			public void onDecoded(Bitmap bitmap, int lastDelay) {
				// One corner pixel per frame is enough to tell the two frames apart.
				pixels.add(bitmap.getPixel(bitmap.getWidth() - 1, bitmap.getHeight() - 1));
				delays.add(lastDelay);
			}
		});
		int status = decoder.read(RuntimeEnvironment.getApplication().getResources()
				.openRawResource(R.drawable.cat_happy_gif));
		assertEquals(GifDecoder.STATUS_OK, status);
		assertEquals(2, decoder.getFrameCount());
		// hex prints each colour as unsigned ARGB hex, so fully opaque pixels begin with ff.
		assertEquals("[ffa1887f, ffffd54f]", hex(pixels));
		// The first frame comes with 0 and the second with 300: each callback carries the delay of
		// the frame before it.
		assertEquals("[0, 300]", delays.toString());
	}

	@Test
	public void aFileThatIsNoGifIsAFormatError() {
		assertEquals(GifDecoder.STATUS_FORMAT_ERROR,
				new GifDecoder().read(new java.io.ByteArrayInputStream("PNG....".getBytes())));
	}

	private static String hex(List<Integer> colors) {
		List<String> out = new ArrayList<String>();
		for (int c : colors) {
			out.add(Integer.toHexString(c));
		}
		return out.toString();
	}
}
