/*
 * Concrete Picture that takes the image as a gif whenever CommUtil.isGifPicture accepts its url.
 */
package com.nd.android.u.chat.image;

import com.nd.android.u.utils.CommUtil;

public class PictureHolder extends Picture {
    public PictureHolder() {

    }

    @Override
    public boolean isGif() {
    	return CommUtil.isGifPicture(url);
    }
}
