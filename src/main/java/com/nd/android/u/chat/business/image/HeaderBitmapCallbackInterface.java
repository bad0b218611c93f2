/*
 * Callback that draws an avatar into an ImageView, keyed by user id, group id, or app id and code.
 */
package com.nd.android.u.chat.business.image;

import android.widget.ImageView;

public interface HeaderBitmapCallbackInterface {
	void display(ImageView imgView,long uid);
	
	void display(ImageView imgView,String uid);
	
	void display(ImageView imgView,int appid,String appcode);
}
