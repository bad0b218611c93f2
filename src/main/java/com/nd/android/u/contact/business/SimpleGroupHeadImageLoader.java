/*
 * Sets a group's avatar from its fixed-group setting type alone: any nonzero type shows the
 * regular group face, and type 0 shows the large masked-message image.
 */
package com.nd.android.u.contact.business;

import android.widget.ImageView;

import com.nd.android.u.contact.R;
import com.nd.android.u.contact.util.GroupPermissionManager;

/**
 * 用这个类，可以实现，仅仅画出群组头像。一个封装类
 */
public final class SimpleGroupHeadImageLoader {
	
	private SimpleGroupHeadImageLoader() {}
	
	public static void displayGroupHeaderImage(ImageView groupFace, String groupKey) {
		if (GroupPermissionManager.getFixGroupSetType(groupKey) != 0) {
			groupFace.setImageResource(R.drawable.group_face);
		} else {
			groupFace.setImageResource(R.drawable.group_maskmsg_big);
		}
	}
}
