/*
 * Shows avatars through a pluggable static callback. When no callback is set it falls back to a
 * built-in drawable: the default face for users, the group face for groups, and an app icon for
 * apps.
 */
package com.nd.android.u.chat.business.image;

import android.widget.ImageView;

import com.nd.android.u.chat.R;

public class SimpleChatHeadImageLoader {
	/**
	 * Public and static, so whoever sets it changes avatar display for every caller; null selects
	 * the defaults.
	 */
	public static HeaderBitmapCallbackInterface mHeaderBitampCallback;
	
	public static void displayByUser(ImageView imgView,long uid) {
		if (mHeaderBitampCallback != null) {
			mHeaderBitampCallback.display(imgView, uid);
		} else {
			imgView.setImageResource(R.drawable.face_default);
		}
	}
	
	public static void displayByGroup(ImageView imgView,String gid) {
		if (mHeaderBitampCallback != null) {
			mHeaderBitampCallback.display(imgView, gid);
		} else {
			imgView.setImageResource(R.drawable.group_face);
		}
	}
	
	public static void displayByApp(ImageView imgView,int appid,String appcode) {
		if (mHeaderBitampCallback != null) {
			mHeaderBitampCallback.display(imgView, appid,appcode);
		} else {
			imgView.setImageResource(R.drawable.app_91pp);
		}
	}
}
