/*
 * Puts an icon into an ImageView for an app notice. Known app ids and type codes map to bundled
 * drawables, and other entries load from their url. A callback factory applies a loaded bitmap
 * only if the view still expects that url.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nd.android.u.Configuration;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.HeadImageLoader;

public class SimpleHeadImageLoader {

	public static void display(ImageView imageView, long uid,int appid,String typecode,String url) {
		if(imageView==null ){
			return;
		}
		// For these three app ids typecode must not be null, since equals is called on it. An
		// unknown code falls back to the generic notice drawable.
		if(appid == Configuration.MYAPPID){
			if(typecode.equals(Configuration.GIFTGIVERCODE)){
				imageView.setImageResource(R.drawable.giftgiver);
			}
			else if(typecode.equals(Configuration.BIRTHDAYREMINDCODE)){
				imageView.setImageResource(R.drawable.chat_chatlistactivity_birrem);
			}else{
				imageView.setImageResource(R.drawable.appnotice);
			}
		}
		else if(appid == Configuration.SECRETLOVEAPPID){
			if(typecode.equals(Configuration.SECRETLOVECODE)){
				imageView.setImageResource(R.drawable.appsecretlove);
			}else{
				imageView.setImageResource(R.drawable.appnotice);
			}
		}else if(appid == Configuration.TASKAPPID){
			if(typecode.equals(Configuration.FLOWERCODE)){
				imageView.setImageResource(R.drawable.appflower);
			}else if(typecode.equals(Configuration.PAIHANGCODE)){
				imageView.setImageResource(R.drawable.paihang);
			}else if(typecode.equals(Configuration.PRESEND_CODE)){
				imageView.setImageResource(R.drawable.apppresent);
			}else if(typecode.equals(Configuration.LOTTERYCODE)){
				// The tag records which url the view is waiting for, and callbacks from
				// createImageViewCallback compare against it.
				imageView.setTag(url);
				HeadImageLoader.displayAppImage(url, imageView);
			}else{
				imageView.setImageResource(R.drawable.appnotice);
			}
			
		}else if(appid == Configuration.CHINAPARTNERID){
			imageView.setImageResource(com.nd.android.u.chat.R.drawable.chat_app_chinapartner_portrait);
		}
		else if(url != null && !"".equals(url)){
			imageView.setTag(url);
			HeadImageLoader.displayAppImage(url, imageView);
		}else{
			imageView.setImageResource(R.drawable.card_album_default);
		}
	}
	
	/**
	 * typecode is not used here. Without a url, a fixed drawable is shown.
	 */
	public static void display(ImageView imageView,String typecode,String url) {
			if(url != null && !"".equals(url)){
				imageView.setTag(url);
				HeadImageLoader.displayAppImage(url, imageView);
			}else{
				imageView.setImageResource(com.nd.album.R.drawable.app_91pp);
			}
	}
	
	public static ProfileHeadImageCacheCallback createImageViewCallback(final ImageView imageView) {
		ProfileHeadImageCacheCallback callback = new ProfileHeadImageCacheCallback() {
			
			public void refresh(final String url, boolean isToGray, final Bitmap bitmap) {
				// Skips the update if the view was reassigned to another url before this bitmap
				// arrived. isToGray is ignored here, and url must not be null.
				if(url.equals(imageView.getTag())){	//同一个URL，才进行刷新
					imageView.setImageBitmap(bitmap);
				}

			}
		};
		return callback;
	}
}
