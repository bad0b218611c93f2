/*
 * Shows the current user's groups in an expandable list, backed by a GroupAdapter that is filled
 * from the shared GroupVariable group list. Long-pressing a group row opens a
 * GroupFunctionAlertDialog that holds this fragment's handler, and any message sent to that
 * handler closes the dialog and reloads the list. Tapping a group opens its chat. The options menu
 * starts DoRefreshFrinedListTask, which fetches groups from the server in the background, while
 * myDoGetUserInfoTaskListener shows a progress dialog and then reloads the adapter.
 * refreshGroupAdapter touches groupListView, so onCreateView must have run before it or init() is
 * called.
 */
package com.nd.android.u.contact.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.nd.android.concurrent.NdExecutors;
import com.nd.android.u.cloud.DataUpdateManager;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.adapter.GroupAdapter;
import com.nd.android.u.contact.business.GroupVariable;
import com.nd.android.u.contact.business.SynOapGroupPro;
import com.nd.android.u.contact.business.backgroundRable.ObtainGroupRable;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dialog.GroupFunctionAlertDialog;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.ToastUtils;

/**
 * 群组列表Fragment
 */
public class GroupListFragment extends Fragment {
	protected GroupAdapter	groupAdpater;//群组列表适配器
	protected ExpandableListView groupListView;//群组列表
	protected AlertDialog groupFunDialog; //群组功能菜单
	protected GenericTask mRefreshGroupListTask;
	private	ProgressDialog m_dialog; //刷新进度dlg
	
	public View view;
	
	public boolean isInited = false;
	
	/**
	 * Bound to the looper of the thread that creates the fragment; the message content is ignored,
	 * so any message closes the function dialog and re-reads GroupVariable, making dialog actions
	 * visible in the list.
	 */
	protected Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            if(groupFunDialog!=null)
            	groupFunDialog.dismiss();
            refreshGroupAdapter();
        }
    };
    /*
	 * 长按事件
	 */
	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		// Rows are told apart by view tags: the tag under grouplist_list_group is the item type,
		// and type 0 marks a group entry whose group and child positions sit under two other tag
		// ids. An untagged view is consumed (true), while a tagged non-zero type returns false and
		// the press is left unhandled.
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			boolean result = false;
			if (view.getTag(R.id.grouplist_list_group) == null)
				result = true;
			else
			{
				int itemType = (Integer) view.getTag(R.id.grouplist_list_group);
				if(itemType == 0)//群组条目
				{
					int groupPosition = (Integer) view.getTag(R.id.grouplist_groups_item_count);// 获得组位置
					int childPosition = (Integer) view.getTag(R.id.grouplist_groups_item_name);//获得子项位置
					OapGroup oapGroup=(OapGroup)groupAdpater.getChild(groupPosition, childPosition);
					// The dialog gets this fragment's handler, which is how it later dismisses
					// itself and triggers a list reload.
					AlertDialog.Builder builder=new GroupFunctionAlertDialog(getActivity(), oapGroup, handler);
					groupFunDialog = builder.create();
	                groupFunDialog.show();
	                result = true;
				}
			}
			return result;
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the Fragment framework adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.groups_list, container,false);
        groupListView=(ExpandableListView)view.findViewById(R.id.grouplist_list_group);
    	groupListView.setCacheColorHint(0);
    	groupListView.setDivider(null);
    	groupListView.setGroupIndicator(getResources().getDrawable(R.drawable.expander_ic_folder));
        // Runs after groupListView is assigned, because both the listener setup and
        // refreshGroupAdapter dereference it.
        initEvent();
        refreshGroupAdapter();//适配器赋值
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag onCreateOptionsMenu would not be called for the fragment.
		setHasOptionsMenu(true);//需要Option菜单
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		menu.add(getResources().getString(R.string.refresh))
				.setIcon(R.drawable.refresh);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * 处理menu事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item delivered here starts a refresh; the item is not checked.
		refreshGroupList();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		// Re-binds rows when the fragment becomes visible again, since the shared group list may
		// have changed while it was stopped.
		if(groupAdpater!=null)
			groupAdpater.notifyDataSetChanged();
		super.onStart();
	}
	
	/**
	 * 初始化数据
	 */
	public void init(){
		// isInited is set only after a refresh task succeeds, so repeated init calls keep
		// reloading until then.
		if(!isInited){
			initComponentValue();
			refresh();
		}
	}
	
	/**
	 * 初始化外部数据
	 */
	protected void initComponentValue() {
		refreshGroupAdapter();
		// 开启获取群组后台线程
		if (SysParam.getInstance().getObtainGroup() == 0||DataUpdateManager.getInstance().isNeedUpdate("group_update")) {
			SysParam.getInstance().setObtainGroup(0);
			NdExecutors.getBackgroundThreadPool().execute(new ObtainGroupRable());
		}
	}
	/**
	 * 刷新列表
	 */
	public void refresh() {
		refreshGroupAdapter();
	}

	/**
	 * 更新群组列表
	 */
	public void refreshGroupAdapter() {
		// The adapter is created once and reused; later calls only swap in the new list and
		// re-attach it if the list view currently holds a different adapter.
		if (groupAdpater==null) {
			groupAdpater = new GroupAdapter(getActivity());
			groupAdpater.setOapGroups(GroupVariable.getInstance().getOapGroupsList());
    		groupListView.setAdapter(groupAdpater);
		}else{
			groupAdpater.setOapGroups(GroupVariable.getInstance().getOapGroupsList());
			if (groupListView.getExpandableListAdapter() != groupAdpater) {
				groupListView.setAdapter(groupAdpater);
			}
		}
		// After each reload the chat module is asked to log into all groups.
		ContactCallOtherModel.ChatEntry.GroupLoginManagerLoginAllGroups();
		groupAdpater.notifyDataSetChanged();
	}

	/**
	 * 初始化事件
	 */
	protected void initEvent() {
		groupListView.setOnItemLongClickListener(longClickListener);
		groupListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			//点击子节点，进入群聊
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The tap is always reported as handled, even when no group exists at that
				// position.
				if (groupAdpater.getChild(groupPosition,childPosition)!= null)
				{
					OapGroup oapGroup = (OapGroup)groupAdpater.getChild(groupPosition,childPosition);
					ContactCallOtherModel.ChatEntry.toChatActivity(getActivity(), oapGroup.getGroupType(), oapGroup.getGid()); 
				}				
				return true;
			}
		});
	}
	
	/**
	 * 跳转至聊天窗口
	 * 
	 * @param cls
	 *            跳转Activity类
	 * @param oapGroup
	 *            群组对象
	 */
	public void goToActivity(Class cls, OapGroup oapGroup) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), cls);
		Bundle extras = new Bundle();
		// The extra key depends on group type. For example, type 1 with gid 42 puts deptid=42, and
		// type 3 puts grouptype=3 plus gid. Any other type starts the activity with empty extras.
		switch (oapGroup.getGroupType()) {
		case 0:
			extras.putLong("gid", oapGroup.getGid());
			break;
		case 1:
			extras.putLong("deptid", oapGroup.getGid());
			break;
		case 2:
			extras.putLong("classgid", oapGroup.getGid());
			break;
		case 3: //外部群组
			extras.putInt("grouptype", 3);
    		extras.putLong("gid", oapGroup.getGid());
			break;
		}
		intent.putExtras(extras);
		startActivity(intent);
	}
	
	@Override
	public void onDestroy() {
	  // Only a showing dialog is dismissed and dropped; a hidden one keeps its reference.
	  if (groupFunDialog!=null && groupFunDialog.isShowing())
	  {
		  groupFunDialog.dismiss();
		  groupFunDialog=null;
	  }
	  super.onDestroy();	  
	}
	/**
	 * 刷新列表
	 */
	public void refreshGroupList() {
		// Prevents parallel refreshes: a new task starts only when none exists or the previous one
		// is no longer RUNNING, so extra taps during a refresh are ignored.
		if (mRefreshGroupListTask == null
				|| mRefreshGroupListTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRefreshGroupListTask = new DoRefreshFrinedListTask();
			mRefreshGroupListTask.setListener(myDoGetUserInfoTaskListener);
			TaskParams params = new TaskParams();
			mRefreshGroupListTask.execute(params);
		}
	}
	
	/**
	 * 异步刷新群列表
	 * 
	 */
	public class DoRefreshFrinedListTask extends GenericTask {

		@Override
		public TaskResult _doInBackground(TaskParams... params) {

			// The server fetch for the current user's uid must finish before group members are
			// initialised. An HttpException from either step yields FAILED, and other exceptions
			// are not caught here.
			try {
				// 从服务获取群组
				SynOapGroupPro.getInstance().initGroupList(
						ApplicationVariable.INSTANCE.getCurrentUser().getUid());
				// 初始化所有群组成员
				GroupVariable.getInstance().initAllGroups();
				
			}
			 catch (HttpException e) {
					e.printStackTrace();
					return TaskResult.FAILED;
					
			}
			return TaskResult.OK;
		}

	}
	
	public TaskListener myDoGetUserInfoTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {

			// onBegin stores the progress dialog in m_dialog, which onPostExecute later dismisses.
			GroupListFragment.this.onBegin(null, GroupListFragment.this
					.getResources().getString(R.string.waiting_for_refresh));
			super.onPreExecute(task);

		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// 刷新群组列表列表
			if (null != m_dialog) {
				m_dialog.dismiss();
			}
			// On success the adapter takes the fresh list, the chat module initialises group
			// logins, and isInited becomes true. On failure only a toast is shown and the old list
			// stays.
			if (TaskResult.OK == result) {
				groupAdpater.setOapGroups(GroupVariable
						.getInstance().getOapGroupsList());
				groupAdpater.refresh();
				
				ContactCallOtherModel.ChatEntry.groupLoginManagerLoginInitAllGroups();
				isInited = true;
			} 
			else {
				ToastUtils.displayTimeLong(getActivity(), "刷新列表失败");
			}
		}
	};
	
	/**
	 * 刷新列表显示progress
	 */
	protected void onBegin(String title, String message) {
		// Cancelable lets the user close the dialog with back, but nothing cancels the running
		// task.
		m_dialog = ProgressDialog.show(getActivity(), title, message,
				true);
		m_dialog.setCancelable(true);

		m_dialog.show();

	}
	
	
}
