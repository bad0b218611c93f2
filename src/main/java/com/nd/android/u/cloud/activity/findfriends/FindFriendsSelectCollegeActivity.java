/*
 * Lets the user pick one college from the school-info database and returns the chosen CollegeInfo
 * under "select_return_content". The database is opened before the list is read. The row whose
 * unit code equals the code passed in is preselected and scrolled into view.
 */
package com.nd.android.u.cloud.activity.findfriends;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.u.cloud.readschoolinfo.CollegeInfo;
import com.nd.android.u.cloud.readschoolinfo.SchoolInfoHandle;

import java.util.List;

/**
 * 选择学院
 *
 */
public class FindFriendsSelectCollegeActivity extends FindFriendsSelectBaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	List<CollegeInfo> mDataList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SchoolInfoHandle.INSTANCE.openDatabase( this );
		
		mDataList = SchoolInfoHandle.INSTANCE.getCollegeInfos();
		// The first match wins because the loop breaks on it; for example, a default of "03" found
		// at index 2 selects position 2.
		if(!TextUtils.isEmpty(mDefaultCode)) {
			for(int i=0;i<mDataList.size();i++) {
				CollegeInfo cInfo = mDataList.get(i);
				if(cInfo.getUnitCode().equals(mDefaultCode)) {
					mSelectedItemPos = i;
					break;
				}
			}
		}
		if(mSelectedItemPos != -1) {
			mListView.setSelection(mSelectedItemPos);
		}
	}

	@Override
	protected void clickSure() {
		Intent intent = new Intent();
		// With no row chosen the result is still RESULT_OK, but the intent carries no extra, so
		// the caller has to check whether it is present.
		if(mSelectedItemPos != -1) {
			intent.putExtra("select_return_content", mDataList.get(mSelectedItemPos));
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected String getName(int position) {
		
		return mDataList != null ? mDataList.get(position).getUnitName() : "";
	}

	@Override
	protected int getDataCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	protected Object getDataItem(int postion) {
		
		return mDataList != null ? mDataList.get(postion) : null;
	}
}
