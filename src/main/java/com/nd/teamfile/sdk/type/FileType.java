/*
 * Maps a file to an ACTION_VIEW intent or null, and the caller starts it. The order of the tests
 * matters: the AMR check comes first, so it wins even if MediaFile groups AMR as audio, and the
 * MIME table is consulted only when no media group matched.
 */
package com.nd.teamfile.sdk.type;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.common.ApplicationVariable;

import java.io.File;
import java.util.Locale;

/**
 * The viewer intent of a local file, by its extension: audio, video and images by MediaFile's
 * groups, other types by the platform's MIME table. AMR voice is played inside the app, so it
 * and unknown types have no intent. The file goes out as a content URI of the app's FileProvider
 * (authority <package>.fileprovider), since file URIs may not leave the app from Android 7 on.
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
		// Lowercased with a fixed locale, so ".AMR" matches as well.
		if (path.toLowerCase(Locale.US).endsWith(".amr")) {
			return null;
		} else if (MediaFile.isAudioFileType(type)) {
			mime = "audio/*";
		} else if (MediaFile.isVideoFileType(type)) {
			mime = "video/*";
		} else if (MediaFile.isImageFileType(type)) {
			mime = "image/*";
		} else {
			// Without a dot there is no extension to look up, so mime stays null and no intent is
			// made.
			int dot = path.lastIndexOf('.');
			if (dot >= 0) {
				// Lowercased so that "PDF" and "pdf" find the same table entry.
				mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						path.substring(dot + 1).toLowerCase(Locale.US));
			}
		}
		if (mime == null) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent start from a non-activity context, and the read grant lets the
		// viewer open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Context context = ApplicationVariable.INSTANCE.applicationContext;
		Uri uri;
		try {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", mFile);
		} catch (IllegalArgumentException e) {
			// a file outside the provider's folders
			uri = Uri.fromFile(mFile);
		}
		intent.setDataAndType(uri, mime);
		return intent;
	}
}
