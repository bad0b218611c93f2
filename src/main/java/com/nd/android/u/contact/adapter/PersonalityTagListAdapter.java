/*
 * Binds photo items for one tag's users and handles taps on them. getView sizes each photo from
 * the screen width and three columns on every bind, fills the name and department, and starts the
 * head image load; there is no view holder, so the views are looked up again each time.
 * onItemClick reads the same item and opens the profile for its uid.
 */
package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.nd.android.u.cloud.adapter.BaseListViewAdapter;
import com.nd.android.u.cloud.view.widge.waterfall.PhotoWallItem;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.utils.DisplayUtil;
import com.nd.android.u.utils.HeadImageLoader;

/**
 * Adapter for the users that carry one personality tag, shown as photos in three columns; a tap
 * opens the user's profile.
 */
public class PersonalityTagListAdapter extends BaseListViewAdapter implements PLA_AdapterView.OnItemClickListener {

	/**
	 * Padding in dp on each side of a photo; it is doubled in the width calculation.
	 */
	private static final float VIEW_ITEM_PADDING = 2f;
	private static final int COLUMNS = 3;

	public PersonalityTagListAdapter(Context context) {
		super(context, null);
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		if (view == null) {
			view = LinearLayout.inflate(context, R.layout.photowall_item, null);
		}
		ImageView photoIv = (ImageView) view.findViewById(R.id.photowall_item_img);
		ViewGroup.LayoutParams lParams = photoIv.getLayoutParams();
		// Example: on a screen 1080 px wide, where dip2px(4) is 12 px, the width is 1080/3 - 12 =
		// 348 and the height is 348*3 >> 1 = 522, half again the width.
		int iW = ApplicationVariable.INSTANCE.displayMetrics.widthPixels / COLUMNS
				- DisplayUtil.dip2px(context, VIEW_ITEM_PADDING * 2);
		lParams.width = iW;
		lParams.height = (iW * 3) >> 1;
		photoIv.setLayoutParams(lParams);
		// Every item is cast to PhotoWallItem, so the list given to the base adapter must hold
		// only that type.
		PhotoWallItem item = (PhotoWallItem) getItem(position);
		((TextView) view.findViewById(R.id.photowall_item_name)).setText(item.userNameStr);
		((TextView) view.findViewById(R.id.photowall_item_depname)).setText(item.depNameStr);
		HeadImageLoader.displayImage(item.uid, -1, (byte) 6, photoIv);
		return view;
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
		PhotoWallItem item = (PhotoWallItem) getItem(position);
		// A null item, for example at a position the list lacks, makes the tap do nothing.
		if (item != null) {
			ContactCallOtherModel.WeiboEntry.toTweetProfileActivity(context, item.uid);
		}
	}
}
