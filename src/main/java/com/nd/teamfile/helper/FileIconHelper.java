/*
 * Picks a row icon: image files are decoded at a reduced power-of-two scale as a small preview,
 * and everything else gets the stock file icon. Decoding happens on the calling thread.
 */
package com.nd.teamfile.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nd.teamfile.R;
import com.nd.teamfile.sdk.type.FileExplorerInfo;
import com.nd.teamfile.sdk.type.MediaFile;

/** The icon of a file row: a small preview for pictures, the file icon for anything else. */
public class FileIconHelper {
	private static final int ICON_SIZE = 96;

	public void setIcon(FileExplorerInfo fileInfo, ImageView imageView) {
		Bitmap preview = null;
		if (MediaFile.isImageFileType(MediaFile.getFileType(fileInfo.fileName))) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the picture's size, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileInfo.filePath, options);
			int sample = 1;
			// Doubles while both sides would still be at least 96 px: a 1000x800 picture stops at
			// sample 8, giving about 125x100.
			while (options.outWidth / (sample * 2) >= ICON_SIZE
					&& options.outHeight / (sample * 2) >= ICON_SIZE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			preview = BitmapFactory.decodeFile(fileInfo.filePath, options);
		}
		// A file that fails to decode gives a null preview and falls back to the file icon.
		if (preview != null) {
			imageView.setImageBitmap(preview);
		} else {
			imageView.setImageResource(R.drawable.file_icon);
		}
	}
}
