/*
 * Binds photo wall items and the HR entry into recycled photowall_item views and handles taps on
 * them. getView reuses a ViewHolder stored in the view's tag, re-sizes the photo for the current
 * mode on every bind, and fills text and image by the item's runtime type. onItemClick dispatches
 * on the same type check, so an item of any other type is drawn without its own content and
 * ignores taps.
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
import com.nd.android.u.contact.business.HREntryItem;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.utils.DisplayUtil;
import com.nd.android.u.utils.HeadImageLoader;

/**
 * Adapter shared by the photo wall's waterfall and grid views. Items are PhotoWallItem rows, and
 * at most one HREntryItem (the photo recognition entry) at the position marked by
 * setHRRecognizeItemFlag. A photo opens the user's profile; the entry opens the HR module.
 */
public class PhotoWallListAdapter extends BaseListViewAdapter implements PLA_AdapterView.OnItemClickListener {

	private static final float VIEW_ITEM_PADDING = 2f;
	private static final int COLUMNS = 3;

	/**
	 * PhotoWallActivity.DISPLAY_MODE_WATERFALL (0) or DISPLAY_MODE_GRID (1): a waterfall photo is
	 * half again as tall as it is wide, a grid photo is square.
	 */
	public byte mode = 0;

	public PhotoWallListAdapter(Context context) {
		super(context, null);
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		// The holder is created once per inflated view and kept in its tag, so a recycled view
		// skips the findViewById lookups.
		ViewHolder holder;
		if (view == null) {
			view = LinearLayout.inflate(context, R.layout.photowall_item, null);
			holder = new ViewHolder();
			holder.photoIv = (ImageView) view.findViewById(R.id.photowall_item_img);
			holder.nameTv = (TextView) view.findViewById(R.id.photowall_item_name);
			holder.depNameTv = (TextView) view.findViewById(R.id.photowall_item_depname);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Size is reapplied on every bind because mode may have changed since the view was
		// created.
		setImageViewSize(holder.photoIv);
		Object item = getItem(position);
		if (item instanceof PhotoWallItem) {
			PhotoWallItem photoWallItem = (PhotoWallItem) item;
			holder.nameTv.setText(photoWallItem.userNameStr);
			holder.depNameTv.setText(photoWallItem.depNameStr);
			HeadImageLoader.displayImage(photoWallItem.uid, -1, (byte) 6, holder.photoIv);
		} else if (item instanceof HREntryItem) {
			HREntryItem entry = (HREntryItem) item;
			holder.nameTv.setText(entry.userNameStr);
			holder.depNameTv.setText(entry.depNameStr);
			// The entry shows the head of its first uid. With null or empty uids the image view
			// keeps whatever it showed before.
			if (entry.uids != null && !entry.uids.isEmpty()) {
				HeadImageLoader.displayImage(entry.uids.get(0), -1, (byte) 6, holder.photoIv);
			}
		}
		return view;
	}

	private void setImageViewSize(ImageView imageView) {
		ViewGroup.LayoutParams lParams = imageView.getLayoutParams();
		int iW = ApplicationVariable.INSTANCE.displayMetrics.widthPixels / COLUMNS
				- DisplayUtil.dip2px(context, VIEW_ITEM_PADDING * 2);
		lParams.width = iW;
		// Example with iW = 347: waterfall gives 1041 >> 1 = 520, so the halving rounds down,
		// while grid gives 347.
		lParams.height = mode == 0 ? (iW * 3) >> 1 : iW;
		imageView.setLayoutParams(lParams);
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
		Object item = getItem(position);
		if (item instanceof PhotoWallItem) {
			ContactCallOtherModel.WeiboEntry.toTweetProfileActivity(context, ((PhotoWallItem) item).uid);
		} else if (item instanceof HREntryItem) {
			ContactCallOtherModel.toHRMainActivty(context);
		}
	}

	/**
	 * Caches the three child views of one inflated item.
	 */
	private static final class ViewHolder {
		ImageView photoIv;
		TextView nameTv;
		TextView depNameTv;
	}
}
