/*
 * Static helpers that start other screens: a content picker limited to images, whose result comes
 * back under REQUEST_PHOTO_LIBRARY, and WebViewActivity opened on a given address.
 */
package com.nd.android.u.chat.chatUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nd.android.u.cloud.activity.WebViewActivity;

/**
 * 聊天界面共用的跳转：选图和打开网页
 */
public class ChatViewUtil {
	/** 从图库选图的请求码，调用方在 onActivityResult 中按 3 处理 */
	public static final int REQUEST_PHOTO_LIBRARY = 3;

	public static void openPhotoLibrary(Activity activity) {
		activity.startActivityForResult(getPhotoLibraryIntent(), REQUEST_PHOTO_LIBRARY);
	}

	public static void openPhotoLibrary(Fragment fragment) {
		// Started from the fragment, so the result goes to that fragment's onActivityResult.
		fragment.startActivityForResult(getPhotoLibraryIntent(), REQUEST_PHOTO_LIBRARY);
	}

	public static void openWebView(Context context, String url) {
		Intent intent = new Intent(context, WebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(WebViewActivity.EXTARS_WEBVIEW_URL, url);
		// The web-only flag is always set to true here.
		bundle.putBoolean(WebViewActivity.EXTARS_WEBVIEW_WEBONLY, true);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	private static Intent getPhotoLibraryIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return intent;
	}
}
