/*
 * Shows the organisations that match the keyword passed in the "keyword" extra, loaded page by
 * page from the contact request service. Each load runs SearchOrgTask in the background, which
 * writes resulList and total into shared fields. The listener shows a progress dialog before the
 * load. On OK it creates the adapter or appends the new page to it; on failure it shows a toast,
 * sets RESULT_OK and closes the screen. The list footer asks for the next page until the loaded
 * pages reach the total.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.http.HttpException;
import com.common.http.ResponseException;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.ui.adapter.SearchOrgAdapter;
import com.nd.android.u.contact.business.ContactOapRequestProces;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;

public class SearchOrgResultActivity extends HeaderActivity{
	
	/**
	 * Set by the background task to the latest page only; onSearchSuccess hands it to the adapter,
	 * which holds the accumulated list.
	 */
	private List<OapUnit> resulList;
	private Intent intent;
	private GenericTask mSearchOrgTask;
	private TextView search_result_org_item_txt;
	private LinearLayout getMoreView;
	private static final String TAG = "SearchOrgResultActivity";
	private String keyword;
	private ListView resultListView = null;
	private SearchOrgAdapter searchorgdadapter;
	private ProgressDialog m_dialog;
	private int selectId = 0;
	/**
	 * Match count reported by the server; it decides whether the footer shows and when paging
	 * stops.
	 */
	private int total = 0;
	/**
	 * Zero-based page index; the request offset is pageNo * pos.
	 */
	private int pageNo = 0;
	private final int pos = 20;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Layout and search run only when the base setup succeeds, but true is returned either
		// way.
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.search_org_result);
			initComponent();
			initComponentValue();
		}
		return true;
	}
	@Override
	public void initComponent() {
		super.initComponent();
		resultListView = (ListView)findViewById(R.id.search_result_org_list);
		resultListView.setCacheColorHint(0);
		resultListView.setDivider(null);
		search_result_org_item_txt = (TextView) findViewById(R.id.search_result_org_item_txt);
		getMoreView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_unit_list_foot, null);
		resultListView.addFooterView(getMoreView);
		getMoreView.setOnClickListener(moreOnClick);

	}
	@Override
	public void initComponentValue() {
		super.initComponentValue();
		titleText.setText(getString(R.string.searchresult));
		rightBtn.setVisibility(View.GONE);
		intent = getIntent();
		keyword = intent.getStringExtra("keyword");
		searchOrg();
		super.initEvent();
	}
	@Override
	protected void onDestroy() {
		if (m_dialog != null) {
			m_dialog.cancel();
		}
		// Dismisses the dialog and cancels a running search before the activity goes away.
		if (mSearchOrgTask != null && mSearchOrgTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSearchOrgTask.cancel(true);
		}
		super.onDestroy();
	}
	private TaskListener mSearchOrgTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if(result == TaskResult.OK){
				SearchOrgResultActivity.this.onSearchSuccess();
			}else{
				SearchOrgResultActivity.this.onSearchFailure(getResources().getString(R.string.search_fail));
			}

		}

		@Override
		public void onPreExecute(GenericTask task) {
			SearchOrgResultActivity.this.onBegin(getResources().getString(R.string.waiting_for_search));

		}
		
	};
	
	View.OnClickListener moreOnClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			moresearchFriend();
		}
	};
	public void moresearchFriend(){
		// Pages 0..pageNo already cover (pageNo + 1) * 20 items. With total 45: at pageNo 1, 40 <
		// 45, so page 2 is fetched; at pageNo 2, 60 >= 45, so the footer is removed.
		if(((pageNo * 20) + pos) >= total){
			ToastUtils.display(this, R.string.get_all_org_info);
			resultListView.removeFooterView(getMoreView);
			searchorgdadapter.notifyDataSetChanged();
		}else{
			pageNo ++;
			selectId = (int) resultListView.getSelectedItemId();
			searchOrg();
		}
		
	}
	private void onSearchSuccess(){
		// Only the first page creates the adapter and restores selectId; later pages are appended
		// to the adapter's own list.
		if(searchorgdadapter == null){
			searchorgdadapter = new SearchOrgAdapter(this,resulList);
			resultListView.setAdapter(searchorgdadapter);
			resultListView.setSelection(selectId);
		}else{
			searchorgdadapter.getList().addAll(resulList);
			searchorgdadapter.notifyDataSetChanged();
		}
		// The footer stays visible whenever total exceeds one page, even after later pages;
		// moresearchFriend removes it once everything is loaded.
		if(total > pos){
			getMoreView.setVisibility(View.VISIBLE);
		}else{
			getMoreView.setVisibility(View.GONE);
		}
		search_result_org_item_txt.setText(String.format(getResources().getString(R.string.search_some_unit), total));
		if(m_dialog != null){
			 m_dialog.dismiss();
		}
	}
	private void onBegin(String msg){
		// Indeterminate dialog that the user may cancel; it is dismissed in both the success and
		// the failure path.
		m_dialog = ProgressDialog.show(this, "", msg, true);
		m_dialog.setCancelable(true);	
	}
	private void onSearchFailure(String reason){
		ToastUtils.display(SearchOrgResultActivity.this, reason);
		if(m_dialog != null){
			 m_dialog.dismiss();
		}
		// Returns RESULT_OK with the launching intent even though the search failed, then closes
		// the screen.
		setResult(RESULT_OK, intent);
		finish();

	}
	public void searchOrg(){
		// Ignores the call while a search is still running, so repeated footer clicks start no
		// overlapping loads.
		if (mSearchOrgTask == null || mSearchOrgTask.getStatus() != AsyncTask.Status.RUNNING) {

			mSearchOrgTask = new SearchOrgTask();
			mSearchOrgTask.setListener(mSearchOrgTaskListener);
			TaskParams params= new TaskParams();
			mSearchOrgTask.execute(params);
		}
	}
	private class SearchOrgTask extends GenericTask{



		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Passes the keyword, -1, the offset and the page size; for pageNo 2 that is
				// offset 40 and count 20. A null map leaves resulList and total unchanged and
				// still returns OK.
				HashMap<String,Object> map = ContactOapRequestProces.getInstance().search(keyword, -1, pageNo *pos,pos);
				if(map != null){
					resulList =  (List<OapUnit>)map.get("list");
					total = (Integer)map.get("total");
				}
				
			} catch (ResponseException e) {
				e.printStackTrace();
				// The server message is kept on the task, but the listener shows the fixed
				// search_fail string instead.
				super.message = e.getMessage();
				return TaskResult.FAILED;
			} catch (HttpException e) {
				e.printStackTrace();
				super.message = e.getMessage();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
		
		
		
	}
}
