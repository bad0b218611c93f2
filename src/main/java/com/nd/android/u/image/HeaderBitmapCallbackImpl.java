/*
 * Implements the chat module's header-image callback by routing each kind of target to a loader: a
 * user's avatar by id, a group's header by key, or an app icon by appid and code.
 */
package com.nd.android.u.image;

import android.widget.ImageView;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.business.image.HeaderBitmapCallbackInterface;
import com.nd.android.u.contact.business.SimpleGroupHeadImageLoader;
import com.nd.android.u.contact.business.SynOapApp;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.utils.HeadImageLoader;

public class HeaderBitmapCallbackImpl implements HeaderBitmapCallbackInterface {

	public void display(ImageView imageView, long fid)
	{
        HeadImageLoader.displayImage(fid, UserCacheManager.getSysAvatarId(fid), imageView);
	}

    public void display(ImageView imageView, String groupKey)
    {
        SimpleGroupHeadImageLoader.displayGroupHeaderImage(imageView, groupKey);
    }

    public void display(ImageView imgView, int appid, String code)
    {
        // Asks for the f64 variant of the app's menu icon and passes the current user's uid, so a
        // current user must be set when this runs.
        String url = SynOapApp.getMenuIconUrl(appid, code, "f64");
        SimpleHeadImageLoader.display(imgView, ApplicationVariable.INSTANCE.getCurrentUser().getUid(), appid, code, url);
    }

}
