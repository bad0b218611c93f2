/*
 * Hosts three cyclic wheels that pick a recipient, a gift and a count. setData copies the caller's
 * gift list, takes the first gift's total as the count and then rebuilds all three adapters in
 * initData. Selecting a gift sets the count adapter to that gift's total. The gift listener uses
 * the count adapter that initData creates, so setData must be called before selections are
 * handled.
 */
package com.nd.android.backpacksystem.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.adapter.SelectCountWheelAdapter;
import com.nd.android.backpacksystem.adapter.SelectGiftWheelAdapter;
import com.nd.android.backpacksystem.adapter.SelectUserWheelAdapter;
import com.nd.android.backpacksystem.struct.MyGiftInfo;
import com.nd.android.backpacksystem.widget.TDAdapterView;
import com.nd.android.backpacksystem.widget.TDWheelView;

import java.util.ArrayList;

public class SendGiftWheelView extends LinearLayout {

	private Context mContext;
	private TDWheelView mWvSelectUser;
	private TDWheelView mWvSelectGift;
	private TDWheelView mWvSelectCount;
	private SelectUserWheelAdapter mSelectUserAdapter;
	private SelectGiftWheelAdapter mSelectGiftAdapter;
	private SelectCountWheelAdapter mSelectCountAdapter;
	/**
	 * A private copy that setData clears and refills; the gift adapter and the selection listener
	 * both index into it.
	 */
	private ArrayList<MyGiftInfo> mMyGiftInfoList = new ArrayList<MyGiftInfo>();
	/**
	 * The total of the selected gift; the count adapter is given this value.
	 */
	private int mCurGiftCount = 0;
	
	public SendGiftWheelView(Activity activity) {
		// Delegates with null attributes for creation in code.
		this(activity, null);
	}
	
	public SendGiftWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		
		this.initView();
		this.initEvent();
	}

	private void initView() {
		
		LayoutInflater.from(mContext).inflate(R.layout.send_gift_wheel_view, this, true);
		mWvSelectUser = (TDWheelView)findViewById(R.id.wvSelectUser);
		// Each wheel is set to scroll cyclically.
		mWvSelectUser.setScrollCycle(true);
		mWvSelectGift = (TDWheelView)findViewById(R.id.wvSelectGift);
		mWvSelectGift.setScrollCycle(true);
		mWvSelectCount = (TDWheelView)findViewById(R.id.wvSelectCount);
		mWvSelectCount.setScrollCycle(true);
		
	}
	
	private void initEvent() {
		mWvSelectGift.setOnItemSelectedListener(mSelectGiftListener);
	}
	
	private TDAdapterView.OnItemSelectedListener mSelectGiftListener = new TDAdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(TDAdapterView<?> parent, View view, int position, long id) {
			
			// position indexes the same list the gift adapter was given, so row N maps to
			// mMyGiftInfoList entry N.
			MyGiftInfo myGiftInfo = mMyGiftInfoList.get(position);
			if (myGiftInfo != null) {
				mCurGiftCount = myGiftInfo.total;
				mSelectCountAdapter.setData(mCurGiftCount);
				mSelectCountAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onNothingSelected(TDAdapterView<?> parent) {
			
		}
	};
	
	private void initData() {
		
		mSelectUserAdapter = new SelectUserWheelAdapter(mContext, null);
		mWvSelectUser.setAdapter(mSelectUserAdapter);
		// Each rebuild resets every wheel to its first entry.
		mWvSelectUser.setSelection(0, true);
		
		mSelectCountAdapter = new SelectCountWheelAdapter(mContext);
		// Seeded with the first gift's total, which setData set just before.
		mSelectCountAdapter.setData(mCurGiftCount);
		mWvSelectCount.setAdapter(mSelectCountAdapter);
		mWvSelectCount.setSelection(0, true);
		
		mSelectGiftAdapter = new SelectGiftWheelAdapter(mContext, null);
		
		mSelectGiftAdapter.setData(mMyGiftInfoList);
		mWvSelectGift.setAdapter(mSelectGiftAdapter);
		mWvSelectGift.setSelection(0, true);
	}
	
	public void setData(ArrayList<MyGiftInfo> myGiftInfoList) {
		
		if (mMyGiftInfoList != null) {
			mMyGiftInfoList.clear();
			// Copies the entries, so later changes to the caller's list do not reach the wheels.
			// With an empty list, mCurGiftCount keeps its previous value.
			mMyGiftInfoList.addAll(myGiftInfoList);
			if (mMyGiftInfoList != null && mMyGiftInfoList.size() > 0) {
				mCurGiftCount = mMyGiftInfoList.get(0).total;
			}
			
			// New adapters are created on every call, replacing any earlier ones.
			this.initData();
		}
	}
}
