/*
 * Searches classmates by enrolment grade and school. The grade and school buttons each open a
 * picker for a result; onActivityResult stores the chosen code and shows its name on the button.
 * The search button runs a background query with whatever codes have been chosen so far and puts
 * the first page of results into the list.
 */
package com.nd.android.u.cloud.activity.findfriends;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.friendRcmmnd.FriendSearchResult;
import com.nd.android.u.cloud.bean.friendRcmmnd.GradeInfo;
import com.nd.android.u.cloud.com.OapFriendRecommendCom;
import com.nd.android.u.cloud.readschoolinfo.CollegeInfo;
import com.nd.android.u.cloud.ui.adapter.findfriends.FindFriendsFriendAdapter;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.ToastUtils;

import java.util.List;

/**
 * 找朋友：按入学年级和学校搜索同学，结果可关注
 */
public class FindFriendsActivity extends HeaderActivity implements View.OnClickListener {
	/**
	 * Request codes let onActivityResult tell which picker is answering; PAGE_SIZE is how many
	 * results one search asks for.
	 */
	private static final int REQUEST_GRADE = 1;
	private static final int REQUEST_COLLEGE = 2;
	private static final int PAGE_SIZE = 20;

	private Button mBtnGrade;
	private Button mBtnCollege;
	private FindFriendsFriendAdapter mAdapter;
	/**
	 * Chosen grade and school codes, null until picked; each is also sent back to its picker as
	 * the current selection.
	 */
	private String mGrade;
	private String mCollegeCode;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.find_friends);
			initComponent();
			initEvent();
			setActivityTitle(R.string.fr_find_friends_title);
		}
		return true;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		mBtnGrade = (Button) findViewById(R.id.btn_find_grade);
		mBtnCollege = (Button) findViewById(R.id.btn_find_college);
		ListView listView = (ListView) findViewById(R.id.find_friends_list);
		mAdapter = new FindFriendsFriendAdapter(this, listView);
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mBtnGrade.setOnClickListener(this);
		mBtnCollege.setOnClickListener(this);
		findViewById(R.id.btn_find_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_find_grade) {
			select(FindFriendsSelectGradeActivity.class, R.string.fr_select_grade, mGrade, REQUEST_GRADE);
		} else if (id == R.id.btn_find_college) {
			select(FindFriendsSelectCollegeActivity.class, R.string.fr_select_college, mCollegeCode, REQUEST_COLLEGE);
		} else if (id == R.id.btn_find_search) {
			new SearchTask().execute();
		}
	}

	/**
	 * Starts a picker with its title and the code currently selected, which is null before any
	 * choice has been made.
	 */
	private void select(Class<?> cls, int titleId, String code, int requestCode) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("select_title", getString(titleId));
		intent.putExtra("select_conditions", code);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no data, leaves the previous choice and button
		// text untouched.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_GRADE) {
			GradeInfo grade = data.getParcelableExtra("select_return_content");
			if (grade != null) {
				mGrade = grade.code;
				mBtnGrade.setText(grade.name);
			}
		} else if (requestCode == REQUEST_COLLEGE) {
			CollegeInfo college = data.getParcelableExtra("select_return_content");
			if (college != null) {
				mCollegeCode = college.getUnitCode();
				mBtnCollege.setText(college.getUnitName());
			}
		}
	}

	private class SearchTask extends AsyncTask<Void, Void, List<FriendSearchResult>> {
		@Override
		protected List<FriendSearchResult> doInBackground(Void... params) {
			// Asks for page 1 with PAGE_SIZE entries; conditions not chosen go as null, so a
			// search with nothing picked sends both grade and school as null.
			return new OapFriendRecommendCom().searchStudent(0, null, mGrade, mCollegeCode, null, PAGE_SIZE, 1);
		}

		@Override
		protected void onPostExecute(List<FriendSearchResult> result) {
			// A null list means the request failed and the old results stay shown; any other list,
			// even an empty one, goes to the adapter.
			if (result == null) {
				ToastUtils.display(FindFriendsActivity.this, R.string.search_list_fail);
				return;
			}
			mAdapter.setData(result);
			mAdapter.notifyDataSetChanged();
		}
	}
}
