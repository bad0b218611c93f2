/*
 * Runs a paged group search and lists the results, loading more as the user scrolls to the end.
 * initComponentValue reads the search type and the group id or trimmed keyword from the extras,
 * then starts the first page behind a progress dialog. SearcdGroupTask fetches up to PAGESIZE
 * groups, advances start and stores the total; the listener then appends the page to list and
 * creates or refreshes the adapter. When scrolling stops with the last row visible and start is
 * below total, a footer shows and the next page loads without the dialog.
 */
package com.nd.android.u.contact.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.common.http.HttpException;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.adapter.SearchGroupAdapter;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索群组结果
 */
public class SearchGroupResultActivity extends HeaderActivity
{
	private final String TAG = "SearchUserResultActivity";
	
	private ListView mResultListView = null;

	private String key = null;

	private String gid = "";

	/**
	 * Offset of the next page; it grows by the size of each fetched page and is never reset.
	 */
	private int start = 0;

	private LinearLayout getMoreView;

	private final int PAGESIZE = 15;

	private ProgressBar progressBar;

	/**
	 * Starts at 1 so the scroll check can pass before any count arrives; each successful fetch
	 * replaces it with the total returned by the search.
	 */
	private int total = 1;

	private ProgressDialog mDialog;

	private List<OapGroup> mResultList;

	private GenericTask mSearcdGroupTask;

	protected boolean isLoading, isFootViewCancel;

	/**
	 * True only for the first search, so later pages load without a blocking progress dialog.
	 */
	boolean show = true;
	
	boolean isAddFootView = false;
	
	private int searchType;
	
	private SearchGroupAdapter mSearchGroupadapter;
	
	private int endIndex;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState)
	{
		if (super._onCreate(savedInstanceState))
		{
			setContentView(R.layout.search_user_result);
			initComponent();
			initEvent();
			initComponentValue();
		}
		return true;
	}

	@Override
	protected void initEvent()
	{
		super.initEvent();
		mResultListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Example with total 40 and PAGESIZE 15: start goes 0, 15, 30, 40; at 40 the check
				// start < total fails and no more pages are requested.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && endIndex == mSearchGroupadapter.getCount() && start < total)
				{
					if(isAddFootView == false)
					{
						// The adapter is set again right after adding the footer, because older
						// platforms accept footers only when added before setAdapter.
						mResultListView.addFooterView(getMoreView);
						mResultListView.setAdapter(mSearchGroupadapter);
						mSearchGroupadapter.notifyDataSetChanged();
						isAddFootView = true;
					}
					show = false;
					searchGroup();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				endIndex = firstVisibleItem + visibleItemCount;
			}
		});
	}

	@Override
	public void initComponent()
	{
		super.initComponent();
		mResultListView = (ListView) findViewById(R.id.search_result_user_list);
		mResultListView.setCacheColorHint(0x00000000);
		mResultListView.setDivider(null);
		LayoutInflater inflate = LayoutInflater.from(this);
		getMoreView = (LinearLayout) inflate.inflate(R.layout.search_more_list_foot, null);
		progressBar = (ProgressBar) getMoreView.findViewById(R.id.head_progressBar);
	}

	@Override
	public void initComponentValue()
	{
		super.initComponentValue();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		searchType = bundle.getInt("type");
		switch (searchType)
		{
		case 0:
			// For type 0 key stays null and for type 1 gid stays "", and both are passed to the
			// search, so only the value for the chosen mode is filled in.
			if (bundle.containsKey("groupid"))
			{
				gid = bundle.getString("groupid");
			}
			break;
		case 1:
			if (bundle.containsKey("key"))
			{
				key = bundle.getString("key");
				if (key != null)
					key = key.trim();
			}
			break;
		}
		show = true;
		searchGroup();

		setActivityTitle(R.string.searchresult);
		rightBtn.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy()
	{
		if (mDialog != null)
		{
			mDialog.cancel();
		}
		// Interrupts a fetch still in flight when the screen is destroyed.
		if (mSearcdGroupTask != null && mSearcdGroupTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			mSearcdGroupTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * 搜索成功后填充UI
	 */
	private void onSearchSuccess()
	{
		// 没数据的情况下提示未搜索到内容
		if (mSearchGroupadapter == null)
		{
			// mResultList holds only the page just fetched, so each success appends it to the
			// accumulated list the adapter shows.
			if (mResultList != null)
			{
				list.addAll(mResultList);
			}
			mSearchGroupadapter = new SearchGroupAdapter(this, list);
			mResultListView.setAdapter(mSearchGroupadapter);
		}
		
		else
		{
			if (mResultList != null)
			{
				list.addAll(mResultList);
			}
			
			mSearchGroupadapter.setList(list);
			mSearchGroupadapter.notifyDataSetChanged();
		}
		// Checked on the accumulated list, so the "nothing found" toast appears only when no page
		// so far has returned a group.
		if ((list == null || list.size() == 0))
		{
			onSearchFailure(getResources().getString(R.string.search_nothing));
		}
		if (null != mDialog)
		{
			mDialog.dismiss();
		}
	}

	/**
	 * 开始搜索时显示进度框
	 * 
	 * @param msg
	 */
	private void onBegin(String msg)
	{
		mDialog = ProgressDialog.show(this, "", msg, true);
		mDialog.setCancelable(true);
	}

	/**
	 * 搜索失败时弹出的提示
	 * 
	 * @param reason
	 */
	private void onSearchFailure(String reason)
	{
		ToastUtils.display(this, reason);
		if (mDialog != null)
		{
			mDialog.dismiss();
		}
	}
	
	private List<OapGroup> list = new ArrayList<OapGroup>();
	
	public void searchGroup() {

        // A request made while a fetch is running is dropped, not queued, so repeated scroll stops
        // cannot start overlapping page loads.
        if (mSearcdGroupTask == null || mSearcdGroupTask.getStatus() != AsyncTask.Status.RUNNING) {
            mSearcdGroupTask = new SearcdGroupTask();
            mSearcdGroupTask.setListener(mSearcdGroupTaskListener);
            TaskParams params = new TaskParams();
            mSearcdGroupTask.execute(params);
        }
    }
	
	private TaskListener mSearcdGroupTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // The footer is removed whatever the result, so a failed page load does not leave the
            // loading footer in the list.
            if (isAddFootView) {
                mResultListView.removeFooterView(getMoreView);
                isAddFootView = false;
            }
            if (result == TaskResult.OK) {
                onSearchSuccess();
            } else {
                // The task stores the HTTP status code as its message, so "404" shows as nothing
                // found and any other failure as a search failure.
                if (task.getMessage().equals("404")) {
                    onSearchFailure(getResources().getString(R.string.search_nothing));
                }
                else
                {
                    onSearchFailure(getResources().getString(R.string.search_fail));
                }
            }
        }

        @Override
        public void onPreExecute(GenericTask task) {
            if (show) {
                onBegin(getResources().getString(R.string.waiting_for_search));
            }
        }
    };
    
    /**
     *  群组搜索任务
     *
     */
    private class SearcdGroupTask extends GenericTask {
        
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                // A fresh list for each page; the search fills it and returns the total, and both
                // start and total are written here on the background thread and read on the UI
                // thread after the task completes.
                mResultList = new ArrayList<OapGroup>();
                total = ContactOapComFactory.getInstance().getOapGroupCom().searchGroup(mResultList, gid, key, start,
                                PAGESIZE);
                if (mResultList != null) {
                    start += mResultList.size();
                }
            } catch (HttpException e) {
                e.printStackTrace();
                // Prefixing "" turns the int status code into the message string the listener
                // compares with "404"; start and total stay unchanged, so the next trigger
                // requests the same page again.
                message = "" + e.getStatusCode();
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }
    }
}
