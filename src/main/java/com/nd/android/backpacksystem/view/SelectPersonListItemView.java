/*
 * Fills one person-picker row with the user's head image from fid, their name and their signature.
 * Each text view is set to an empty string when its field is empty, so a reused row never keeps
 * stale text.
 */
package com.nd.android.backpacksystem.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.backpacksystem.R;
import com.nd.android.u.cloud.bean.OapUserSimple;
import com.nd.android.u.utils.HeadImageLoader;

public class SelectPersonListItemView extends RelativeLayout {

	private Activity mActivity;
	
	private ImageView mIvUserHeader;
	private TextView mTvUserName;
	private TextView mTvUserSign;
	
	public SelectPersonListItemView(Activity activity) {
		super(activity);
		this.mActivity = activity;
		
		this.initView();
	}
	
	private void initView() {
		LayoutInflater.from(mActivity).inflate(R.layout.select_gift_person_list_item, this, true);
		
		mIvUserHeader = (ImageView)findViewById(R.id.ivUserHeader);
		mTvUserName = (TextView)findViewById(R.id.tvUserName);
		mTvUserSign = (TextView)findViewById(R.id.tvUserSign);
	}

	public void setData(OapUserSimple oapUserSimple) {
		
		// Loads the head image by the user's fid.
		HeadImageLoader.displayImage(oapUserSimple.fid, (byte) 2, mIvUserHeader, 8);
		
		String tempStr = oapUserSimple.username;
		// Empty or null names become "", so the row never shows leftover text.
		if (!TextUtils.isEmpty(tempStr)) {
			mTvUserName.setText(tempStr);
		} else {
			mTvUserName.setText("");
		}
		
		tempStr = oapUserSimple.signature;
		// The signature follows the same rule as the name: an empty value clears the view.
		if (!TextUtils.isEmpty(tempStr)) {
			mTvUserSign.setText(tempStr);
		} else {
			mTvUserSign.setText("");
		}
	}
}
