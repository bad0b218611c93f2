/*
 * Lets the user pick class sections from the list cached in GlobalVariable and sends the picks to
 * SectionMessageActivity. When the cache is empty and no fetch has yet come back, a background
 * task loads the list with getClassGrades(-1) behind a progress dialog and rebinds the adapter
 * when it finishes. Sections passed in the "sectionList" extra become the initial choice. That
 * same list object goes to SelectSectionAdapter, which enables or disables the confirm button
 * through myHandler.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.nd.album.R;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.adapter.SelectSectionAdapter;
import com.nd.android.u.contact.business.ContactOapRequestProces;
import com.nd.android.u.contact.dataStructure.OapGrade;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class SelectSectionActivity extends HeaderActivity {

	private static final String TAG = "SelectSectionActivity";
	private ListView listView;

	private ProgressDialog msearch_dialog;
	
	private List<OapGrade> sectionList;
	/**
	 * Starts empty and is replaced by the intent's list only when that list is non-empty; the
	 * adapter and the confirm click share this one object.
	 */
	private ArrayList<OapGrade> selectsectionlist = new ArrayList<OapGrade>();
	private SelectSectionAdapter adapter;

	@Override
	public boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(com.nd.android.u.oap.xy.R.layout.selectsection);
			
			sectionList = GlobalVariable.getInstance().getSectionList();
			// The fetch runs only when the cached list is empty and the verify flag is unset. The
			// flag is set after any fetch that returns without throwing, even an empty one, so an
			// empty result is not fetched again on later opens.
			if ((sectionList == null || sectionList.size() == 0) 
					&& !GlobalVariable.getInstance().isSectionVerifyFlag()) {  // 如果班级列表为空，就去后台拉取
				searchUser();
			} 
			
			@SuppressWarnings("unchecked")
			ArrayList<OapGrade> selectsectionlisttemp = (ArrayList<OapGrade>) getIntent().getSerializableExtra("sectionList");
			// The preselection is taken before initComponentValue, which uses it to decide whether
			// confirm starts enabled.
			if (selectsectionlisttemp != null && selectsectionlisttemp.size() > 0) {
				selectsectionlist = selectsectionlisttemp;
			}
			
			initComponent();
			initComponentValue();
			initEvent();
			
		}
		return true;

	}

	@Override
	public void initComponent() {
		super.initComponent();
		listView = (ListView) findViewById(com.nd.android.u.oap.xy.R.id.search_section_list);
		listView.setCacheColorHint(0);
		listView.setDivider(null);
	}

	@Override
	public void initComponentValue() {
		super.initComponentValue();
		titleText.setText(getString(com.nd.android.u.oap.xy.R.string.selectsection));
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(com.nd.teamfile.R.string.ok);
		// With nothing preselected, confirm starts disabled with the "over" background until the
		// adapter enables it through myHandler.
		if (selectsectionlist!= null && selectsectionlist.size() > 0) {
			rightBtn.setBackgroundResource(R.drawable.bt_header_right_bg);
		} else {
			rightBtn.setBackgroundResource(R.drawable.bt_header_right_bg_over);
			rightBtn.setEnabled(false);
		}
		
		// The first call builds the adapter around sectionList, which can still be null while the
		// fetch runs; the task listener later gives it the fetched list.
		if (adapter == null) {
			adapter = new SelectSectionAdapter(this, sectionList, selectsectionlist, myHandler);
			listView.setAdapter(adapter);
		} else {
			adapter.setList(sectionList);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void initEvent() {
		super.initEvent();
		rightBtn.setOnClickListener(imgOnClick);
	}

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			switch (code) {
			// Message code 1 disables confirm and code 2 enables it; other codes are ignored.
			case 1:
				rightBtn.setBackgroundResource(R.drawable.bt_header_right_bg_over);
				rightBtn.setEnabled(false);
				break;
			case 2:
				rightBtn.setBackgroundResource(R.drawable.bt_header_right_bg);
				rightBtn.setEnabled(true);
				break;
			default:
				break;
			}
		}

	};

	private android.view.View.OnClickListener imgOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The chosen sections go in the "selectclasslist" extra, and this screen finishes, so
			// going back from SectionMessageActivity does not return here.
			Intent intent = new Intent();
			intent.putExtra("selectclasslist", selectsectionlist);
			intent.setClass(SelectSectionActivity.this, SectionMessageActivity.class);
			startActivity(intent);
			finish();
		}
	};

	private GenericTask mSearchUserTask;
	private TaskListener mSearchUserTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The background step reassigned sectionList, so the adapter is given the new list.
			// The dialog is dismissed whatever the result.
			if (result == TaskResult.OK) {
                Log.v("SelectSectionActivity", "查找成功");
				if (adapter == null) {
					adapter = new SelectSectionAdapter(SelectSectionActivity.this, sectionList, selectsectionlist, myHandler);
					listView.setAdapter(adapter);
				} else {
					adapter.setList(sectionList);
					adapter.notifyDataSetChanged();
				}

			}
			if (msearch_dialog != null) {
				msearch_dialog.dismiss();
			}

		}

		@Override
		public void onPreExecute(GenericTask task) {
			onBegin(getResources().getString(com.nd.android.u.oap.xy.R.string.wait_for_get_period_list));
		}
	};

	/**
	 * 从后台拉取班级列表
	 */
	public void searchUser() {
		if (mSearchUserTask == null
				|| mSearchUserTask.getStatus() != AsyncTask.Status.RUNNING) {
			mSearchUserTask = new SearchUserTask();
			mSearchUserTask.setListener(mSearchUserTaskListener);
			TaskParams params = new TaskParams();
			mSearchUserTask.execute(params);
		}
	}

	private class SearchUserTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
                // A fetch that throws returns FAILED and leaves the verify flag unset, so the next
                // open tries again; only a non-empty list replaces the global cache.
                sectionList = (ArrayList<OapGrade>) ContactOapRequestProces.getInstance().getClassGrades(-1);
                GlobalVariable.getInstance().setSectionVerifyFlag(true);
				if (sectionList != null && sectionList.size() > 0) {
					GlobalVariable.getInstance().setSectionList(sectionList);
				}

			} catch (Exception e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	private void onBegin(String msg) {
		msearch_dialog = ProgressDialog.show(SelectSectionActivity.this, "", msg, true);
		// Cancelable lets the back key dismiss the dialog, but that does not cancel the task,
		// whose result still rebinds the adapter.
		msearch_dialog.setCancelable(true);
	}

	@Override
	protected void onDestroy() {
		// The running fetch is cancelled and the dialog closed before destruction, so neither
		// outlives the activity.
		if (mSearchUserTask != null
				&& mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSearchUserTask.cancel(true);
		}
		
		if (msearch_dialog != null) {
			msearch_dialog.cancel();
		}

		super.onDestroy();
	}
	



}
