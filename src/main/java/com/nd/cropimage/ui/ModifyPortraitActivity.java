/*
 * Has no layout of its own. It shows a source dialog, hands the choice to PortraitModify to start
 * the camera or the gallery, and feeds every OK result of those screens back to it through
 * myOnActivityResult. succeedChanging is PortraitModify's listener callback and ends the activity
 * with RESULT_OK. A cancelled step or a dismissed dialog ends it with RESULT_CANCELED.
 */
package com.nd.cropimage.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nd.android.u.cloud.helper.BitmapToolkit;
import com.nd.cropimage.bussiness.PortraitModify;

import java.io.File;

/**
 * Changes my avatar: the user takes a photo or picks one, crops it (CropImageActivity), and the
 * result carries the avatar ("headUri") and the big picture ("showUriStr") as Uris.
 */
public class ModifyPortraitActivity extends Activity implements PortraitModify.OnActivityListener {
	private PortraitModify mPortraitModify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPortraitModify = new PortraitModify(this, this, null, null);
		// Only on first creation, so a recreated activity that is waiting for a result does not
		// open the dialog again.
		if (savedInstanceState == null) {
			chooseSource();
		}
	}

	private void chooseSource() {
		new AlertDialog.Builder(this).setTitle("修改头像").setItems(new String[] { "拍照", "从相册选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							mPortraitModify.openImageCaptureMenu();
						} else {
							mPortraitModify.openPhotoLibraryMenu();
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						setResult(RESULT_CANCELED);
						finish();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any step that did not return RESULT_OK ends the whole flow here instead of reaching
		// mPortraitModify.
		if (resultCode != RESULT_OK) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		mPortraitModify.myOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void succeedChanging(String strMyAvatarUri, String strMyShowAvatarUri) {
		// the crop is PortraitModify's temporary file, deleted once this returns: the avatar goes on in a file of its own
		File head = new File(getCacheDir(), "head");
		// The copy goes to the same cache path every time, so the result always names that one
		// file.
		BitmapToolkit.CopyFile(new File(Uri.parse(strMyAvatarUri).getPath()), head);
		Intent data = new Intent();
		data.putExtra("headUri", Uri.fromFile(head));
		data.putExtra("showUriStr", Uri.parse(strMyShowAvatarUri));
		setResult(RESULT_OK, data);
		finish();
	}
}
