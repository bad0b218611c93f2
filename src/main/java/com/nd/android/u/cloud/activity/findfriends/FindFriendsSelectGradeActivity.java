/*
 * Lets the user pick a grade from a generated range and returns the chosen GradeInfo under
 * "select_return_content". The rows run from the configured first grade to the last grade
 * inclusive. Each row's code is the number as text, and its label is the number followed by a
 * localized suffix string.
 */
package com.nd.android.u.cloud.activity.findfriends;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.u.cloud.XYExtentConfig;
import com.nd.android.u.cloud.bean.friendRcmmnd.GradeInfo;
import com.nd.android.u.oap.xy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择年级
 *
 */
public class FindFriendsSelectGradeActivity extends FindFriendsSelectBaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private List<GradeInfo> mDataList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mDataList = createGradeDataList();
	}
	
	private List<GradeInfo> createGradeDataList(){
		String name = getResources().getString(R.string.fr_grade_ji);
		mDataList = new ArrayList<GradeInfo>();
		final int START_GRADE = XYExtentConfig.MAIN_SEARCH_FRIEND_GRADE_FROM;
		final int END_GRADE = XYExtentConfig.MAIN_SEARCH_FRIEND_GRADE_TO;
		// Position maps to grade as grade minus START_GRADE; if START_GRADE were 2010, code "2012"
		// would sit at position 2 and become the selection.
		for(int i = START_GRADE;i<= END_GRADE;i++){
			GradeInfo item = new GradeInfo();
			item.code = i + "";
			item.name = i+name;
			mDataList.add(item);
			
			// The loop does not stop on a match. Codes here are distinct numbers, so at most one
			// row can match the default.
			if(!TextUtils.isEmpty(mDefaultCode)){
				if(item.code.equals(mDefaultCode)){
					mSelectedItemPos = i - START_GRADE;
				}
			}
		}
		return mDataList;
	}

	@Override
	protected void clickSure() {
		Intent intent = new Intent();
		// When nothing is chosen the result is still RESULT_OK, with an intent that lacks the
		// extra.
		if(mSelectedItemPos != -1) {
			intent.putExtra("select_return_content", mDataList.get(mSelectedItemPos));
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected String getName(int position) {
		
		return mDataList != null ? mDataList.get(position).name : "";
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
