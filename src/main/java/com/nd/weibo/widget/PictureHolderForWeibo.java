/*
 * Picture whose GIF check passes both image_ext and url to CommUtil.isGifForWeibo.
 */
package com.nd.weibo.widget;

import com.nd.android.u.chat.image.Picture;
import com.nd.android.u.utils.CommUtil;

public class PictureHolderForWeibo extends Picture {
  public String image_ext;
  
	@Override
	public boolean isGif () {
		return CommUtil.isGifForWeibo (image_ext, url);
	}
}
