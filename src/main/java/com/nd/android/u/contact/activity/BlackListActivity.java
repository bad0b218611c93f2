/*
 * Shows the current user's blacklist from the local database and lets the user remove entries. A
 * removal runs as a background task that calls the server. When it succeeds, the listener removes
 * the entry at the given position from the in-memory list and refreshes the view. Leaving the
 * screen through the header back button or the hardware back key broadcasts the updated list
 * before finishing.
 */
package com.nd.android.u.contact.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.common.ApplicationVariable;
import com.common.commonInterface.contact.BlackListPerson;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.helper.PersonInfoBroadHelper;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.adapter.BlackListAdapter;
import com.nd.android.u.contact.business.OapUserManager;
import com.nd.android.u.contact.dao.OapBlackListDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 黑名单列表界面
 */
public class BlackListActivity extends HeaderActivity{

	protected static final String TAG = "BlackListActivity";
	private ListView lvContent;//黑名单列表．
	private BlackListAdapter blacklistadapter;
	/**
	 * Holds the progress dialog created in onBegin. It is dismissed when the task ends and
	 * cancelled in onDestroy.
	 */
	private ProgressDialog mdialog;//删除黑名单的进度等待
	private ArrayList<BlackListPerson> blackList;
	private GenericTask mdelBlacklistTask;
	private View noData;
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_blacklist);
		// The list is loaded before initComponent because updateView, called from there, reads it.
		getBlackListByDB();
		initComponent();
		initEvent();
	}
	
	@Override
	protected final void initComponent() {
		super.initComponent();
		setActivityTitle(getString(R.string.myblacklist));
		
		noData = findViewById(R.id.tvNoData);
		lvContent = (ListView)findViewById(R.id.visitor_list);
		updateView();
	}	
	
	private void updateView() {
		
		// A null or empty list hides the ListView and shows the no-data view. Any existing adapter
		// is still notified, so removed rows do not remain on screen.
		if((blackList == null || blackList.size() == 0))
		{
			if(blacklistadapter != null)
				blacklistadapter.notifyDataSetChanged();
			lvContent.setVisibility(View.INVISIBLE);
			noData.setVisibility(View.VISIBLE);
			
		}else{
			lvContent.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			
			// The adapter is created once. Later refreshes hand it the list and notify it.
			if(blacklistadapter == null){
				blacklistadapter = new BlackListAdapter(this, blackList);
			    lvContent.setAdapter(blacklistadapter);
			}else{
				blacklistadapter.setVisitorsList(blackList);
				blacklistadapter.notifyDataSetChanged();
			}
		}
		
		
	}
	public void removeFormBlacklist(View v){
		
		// The clicked view must carry the friend id as a Long in tag_first and the row position as
		// an Integer in tag_second.
		long fid = (Long)v.getTag(R.id.tag_first);
		int position = (Integer)v.getTag(R.id.tag_second);
		Log.v(TAG, "fid:" + fid +" position" + position );
		delBlackList(fid, position);
	}
	//查询黑名单．
	public void getBlackListByDB(){
		OapBlackListDao blackListDao = ContactDaoFactory.getImpl(OapBlackListDao.class);
		// The blacklist is read for the uid of the current user.
		blackList = blackListDao.getBlackList(ApplicationVariable.INSTANCE.getCurrentUser().getUid());

	}
	/**
	 * 返回按钮处理
	 */
	@Override
	protected final void leftBtnHandle() {
		doBack();
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Only the first back press, with a repeat count of 0, goes through doBack, so holding the
		// key does not repeat the broadcast.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			doBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	private void doBack()
	{
		Intent data = new Intent();
		data.putExtra("blackList", blackList);
		// Other screens learn of removals only through this broadcast, which is sent before
		// finish.
		PersonInfoBroadHelper.INSTANCE.sendBlackListBroadCast(this, blackList);
		finish();
	}
	
	/**
	 * 删除黑名单
	 * @param fid
	 * @param position
	 */
	public final void delBlackList(long fid,int position) 
	{
		// A new deletion starts only when no earlier one is running. A tap during a running
		// removal is ignored.
		if (mdelBlacklistTask == null || mdelBlacklistTask.getStatus() != AsyncTask.Status.RUNNING) {
			mdelBlacklistTask = new DelBlacklistTask();
			mdelBlacklistTask.setListener(mDelBlackListTaskListener);
			TaskParams params = new TaskParams();
			params.put("fid", fid);
			params.put("position", position);
			mdelBlacklistTask.execute(params);

		}	
	}
	
	
	private TaskListener mDelBlackListTaskListener = new TaskAdapter() {
        @Override
        public final void onPostExecute(GenericTask task, TaskResult result) {
            if (result == TaskResult.OK) 
            {
            	// The task returns the position through its message string. For example, "2"
            	// removes the third entry before the view is refreshed.
            	int position = CommUtil.parseInt(task.getMessage());
            	blackList.remove(position);
            	updateView();
			} else {
				ToastUtils.display(BlackListActivity.this, R.string.delete_blacklist_fail);

			}
            // The dialog is dismissed after both success and failure.
            if(mdialog != null)
            	mdialog.dismiss();
        }

        @Override
        public final void onPreExecute(GenericTask task) {

        	onBegin(getResources().getString(R.string.wait_for_remove_blacklist));

        }

    };
	private void onBegin(String msg) {
		mdialog = ProgressDialog.show(this, "", msg, true);
		mdialog.setCancelable(true);
	}
    
    @Override
    protected final void onDestroy() {
    	if(mdialog != null)
    		mdialog.cancel();
    	// A deletion still running when the screen closes is cancelled.
    	if (mdelBlacklistTask != null && mdelBlacklistTask.getStatus() == AsyncTask.Status.RUNNING) {
    		mdelBlacklistTask.cancel(true);
		}
    	super.onDestroy();
    }
    
    
    private class DelBlacklistTask extends GenericTask{
	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		TaskParams param=params[0];
		long fid;
		int position;
		try {
			// Missing or mistyped parameters make the task fail before any server call is made.
			fid = (Long) param.get("fid");
			position = param.getInt("position");
		} catch (Exception e1) {
			e1.printStackTrace();
			return TaskResult.FAILED;
		}
		if(!OapUserManager.getInstance().delFromBlackList(fid))
		{
			return TaskResult.FAILED;
		}
		else
		{
			// The position is turned into a string because the message is the only channel back to
			// onPostExecute.
			message = position+"";
			return TaskResult.OK;
		}
	}
    	
    }
}
