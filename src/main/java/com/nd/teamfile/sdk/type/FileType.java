package com.nd.teamfile.sdk.type;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * The viewer intent of a local file, by its extension: audio, video and images by MediaFile's
 * groups, other types by the platform's MIME table. AMR voice is played inside the app, so it
 * and unknown types have no intent.
 */
public class FileType {
	private File mFile;

	public FileType(File file) {
		mFile = file;
	}

	public Intent getIntent() {
		String path = mFile.getPath();
		int type = MediaFile.getFileType(path);
		String mime = null;
		if (path.toLowerCase(Locale.US).endsWith(".amr")) {
			return null;
		} else if (MediaFile.isAudioFileType(type)) {
			mime = "audio/*";
		} else if (MediaFile.isVideoFileType(type)) {
			mime = "video/*";
		} else if (MediaFile.isImageFileType(type)) {
			mime = "image/*";
		} else {
			int dot = path.lastIndexOf('.');
			if (dot >= 0) {
				mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						path.substring(dot + 1).toLowerCase(Locale.US));
			}
		}
		if (mime == null) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(mFile), mime);
		return intent;
	}
}
