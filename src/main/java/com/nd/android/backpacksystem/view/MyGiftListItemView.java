/*
 * Renders one shelf cell of the user's owned gifts. setData looks up the item property and returns
 * early when there is none. With a positive amount it shows the icon, the count, the name and the
 * expiry, and colours the name red when the gift expires within 24 hours. Otherwise emptyItem
 * hides everything except the shelf. resId is the shelf background, and 0 keeps the current one.
 */
package com.nd.android.backpacksystem.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.data.BackpackSystemData;
import com.nd.android.backpacksystem.data.BaseItemProperty;
import com.nd.android.backpacksystem.data.MyItems;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyGiftListItemView extends RelativeLayout {

	private Activity mActivity;
	
	private MyItems mMyGiftInfo;
	
	private ImageView mIvShelf;
	private ImageView mIvShelfWhite;
	private ImageView mIvGiftImage;
	private RelativeLayout mRlGiftName;
	private TextView mTvGiftName;
	private TextView mTvGiftTotal;
	private TextView mTvValidTime;

	public MyGiftListItemView(Activity activity) {
		super(activity);
		
		this.mActivity = activity;
		this.initView();
	}
	
	private void initView() {
		LayoutInflater.from(mActivity).inflate(R.layout.my_gift_gridview_item, this, true);
		
		mIvShelf = (ImageView)findViewById(R.id.ivShelf);
		mIvGiftImage = (ImageView)findViewById(R.id.ivGiftImage);
		mIvShelfWhite = (ImageView)findViewById(R.id.ivShelfWhite);
		mRlGiftName = (RelativeLayout)findViewById(R.id.rlGiftName);
		mTvGiftName = (TextView)findViewById(R.id.tvGiftName);
		mTvGiftTotal = (TextView)findViewById(R.id.tvGiftTotal);
		mTvValidTime = (TextView)findViewById(R.id.tvValidTime);
	}
	
	public void setData(int resId, MyItems giftInfo) {
		
		this.mMyGiftInfo = giftInfo;

		BaseItemProperty itemProtect = BackpackSystemData.INSTANCE.getItemProperty(mMyGiftInfo.getItemTypeId());
		if (itemProtect == null) {
			// Returns before any view or the shelf background changes, so a reused cell keeps what
			// it showed before.
			return;
		}
		mIvShelfWhite.setVisibility(View.VISIBLE);
		mRlGiftName.setVisibility(View.VISIBLE);
		//礼物图标
		String itemIconUrl = itemProtect.getIconUrl();
		// The placeholder stays when the icon URL is empty.
		mIvGiftImage.setImageResource(R.drawable.icon_gift_normal);
		if (!TextUtils.isEmpty(itemIconUrl)) {
			mIvGiftImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(itemIconUrl, mIvGiftImage);
		}
		if (mMyGiftInfo.getAmount() > 0) {
			mTvGiftTotal.setVisibility(View.VISIBLE);
			// Counts above 999 show the max_value string: 1000 shows that string, while 999 shows
			// "999".
			if (mMyGiftInfo.getAmount() > 999) {
				mTvGiftTotal.setText(mActivity.getString(R.string.max_value));
			} else {
				mTvGiftTotal.setText(String.valueOf(mMyGiftInfo.getAmount()));
			}
			// Restores the visibility that an earlier emptyItem call on this same view may have
			// hidden.
			unEmptyItem();
			
			if (!TextUtils.isEmpty(itemProtect.getName())) {
				mTvGiftName.setText(itemProtect.getName());
			} else {
				mTvGiftName.setText("");
			}
			
			if (!TextUtils.isEmpty(mMyGiftInfo.formatDelTime())) {
				mTvValidTime.setVisibility(View.VISIBLE);
				mTvValidTime.setText(mMyGiftInfo.formatDelTime());
			} else {
				// With no expiry text the label stays INVISIBLE rather than GONE, so the layout
				// space remains.
				mTvValidTime.setText("");
				mTvValidTime.setVisibility(View.INVISIBLE);
			}
			
			boolean isLessThan24H = mMyGiftInfo.isWithIn24Hours();
			// Red name text and a distinct label background mark gifts that expire within 24
			// hours; the else branch resets both, because a reused cell may have been red.
			if (isLessThan24H) {
				mTvGiftName.setTextColor(Color.RED);
				mTvValidTime.setBackgroundResource(R.drawable.bg_limit_time_less_than_24h);
			} else {
				mTvGiftName.setTextColor(Color.BLACK);
				mTvValidTime.setBackgroundResource(R.drawable.bg_limit_time_greater_than_24h);
			}
			
			if (resId != 0) {
				mIvShelf.setBackgroundResource(resId);
			}
		} else {
			emptyItem(resId);
		}
	}
	
	/**
	 * Shows the bare shelf by hiding the white overlay, the icon, the name, the count and the
	 * expiry.
	 */
	public void emptyItem(int resId) {
		
		if (resId != 0) {
			mIvShelf.setBackgroundResource(resId);
		}
		
		mIvShelfWhite.setVisibility(View.INVISIBLE);
		mIvGiftImage.setVisibility(View.INVISIBLE);
		mRlGiftName.setVisibility(View.INVISIBLE);
		mTvGiftTotal.setVisibility(View.INVISIBLE);
		mTvValidTime.setVisibility(View.INVISIBLE);
	}
	
	private void unEmptyItem() {

		mIvShelfWhite.setVisibility(View.VISIBLE);
		mIvGiftImage.setVisibility(View.VISIBLE);
		mRlGiftName.setVisibility(View.VISIBLE);
		mTvGiftTotal.setVisibility(View.VISIBLE);
		mTvValidTime.setVisibility(View.VISIBLE);
	}
}
