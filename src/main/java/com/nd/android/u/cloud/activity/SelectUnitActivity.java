/*
 * Lets the user choose a whole organisation unit, or some of its departments, as message
 * recipients. On the first onStart, a background task builds a flat list of tree nodes in
 * unitList: the first level-1 unit from the database as the root, followed by its departments.
 * showPrompt then shows either that list or a loading or reload prompt, based on the shared
 * SysParam contact-fetch state. Item clicks toggle nodes. The right button reads the root node's
 * status to open UnitMessageActivity or DepartmentMessageActivity. unitList is written by the task
 * listener and read by the click handler and both buttons.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.concurrent.ETaskTypeId;
import com.nd.android.concurrent.NdExecutors;
import com.nd.android.concurrent.NdThreadPoolExecutor;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.ui.adapter.SelectUnitAdapter;
import com.nd.android.u.contact.business.OapDepartManager;
import com.nd.android.u.contact.business.backgroundRable.ObtainUnitRable;
import com.nd.android.u.contact.dao.OapUnitDao;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.contact.dataStructure.TreeNode;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectUnitActivity extends HeaderActivity
{
	 long currentTime;
	 long preTime;

	 protected String sendmsg=""; //用户传递过来的信息
	 protected boolean jumpback; //判断是启动正常流程，还是返回回来
	 protected ListView listView;  //树型列表
	 protected SelectUnitAdapter selectUnitAdapter; //适配器
	 protected TextView promptText; //提示信息
     protected LinearLayout promptLayout;

	 //保存选中节点ID的集合
	 private ArrayList<OapDepart> list;
	   /**
	    * Kept so that initUnitList can tell whether a load is already running and onDestroy can
	    * cancel it.
	    */
	   public GenericTask mInitUnitTask;  //task变量值
	  protected List<TreeNode> unitList;    //unit 列表
	@Override
	protected boolean _onCreate(Bundle savedInstanceState)
	{
		if(super._onCreate(savedInstanceState))
		{
			setContentView(R.layout.select_receive_unit);
			initComponent();
			initEvent();
			return true;
		}
		return false;
	}
	 
	@Override
	public void onStart() {
		super.onStart();
		initComponentValue();
		//判断是哪种情况进入到这个页面
		final Intent intent=getIntent();
		sendmsg= intent.getStringExtra("sendmsg");
		jumpback=intent.getBooleanExtra("jumpback", false);
		//调用获取unitlist
		if(unitList==null)
		{
			// The list is created only while unitList is null, so later onStart calls do not
			// reload the tree. _doInBackground builds nodes only when unitList is non-null, so it
			// must exist before the task runs.
			unitList=new ArrayList<TreeNode>();
			initUnitList();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// Replaces the stored intent so that getIntent in onStart reads the new sendmsg and
		// jumpback extras when this instance is reused.
		this.setIntent(intent);
	}
	
	@Override
	public void initComponent() 
	{
		super.initComponent();
		 listView=(ListView) findViewById(R.id.select_receive_unit_listview);
		 promptText=(TextView) findViewById(R.id.select_receive_unit_prompt);
		 promptLayout=(LinearLayout)findViewById(R.id.select_layout_receive_unit_prompt);
		 listView.setCacheColorHint(0);
		 listView.setDivider(null);
		  rightBtn.setVisibility(View.VISIBLE);
		  rightBtn.setText(com.nd.album.R.string.finish);
		  setActivityTitle(R.string.choose_department);
		  
		  //初始化listview
		   selectUnitAdapter = new SelectUnitAdapter(this);
		  // 判断是否获取联系人数据，否则开启线程进行获取
			if(SysParam.getInstance().getObtainUnitContact() == SysParam.PARAM_INIT){
				if(SysParam.getInstance().getObtainUnitContact() != SysParam.WAIT_GET)
				{
					// A background fetch of unit contacts for the current user's uid starts only
					// while the fetch state is PARAM_INIT.
					NdExecutors.getBackgroundThreadPool().execute(new ObtainUnitRable(false,ApplicationVariable.INSTANCE.getCurrentUser().getUid()));
				}
			}
	}
	
	// 左按钮
	@Override
	protected void leftBtnHandle() {
		//判断是返回回来的，否则就是正常流程
		if(jumpback)
		{
			// Reopens DepartmentMessageActivity with the list from the last right-button press, or
			// null if none was made on this instance. This activity is not finished.
			final Intent intent=new Intent();
			intent.putExtra("selectdepartlist", list); //传递list列表
			intent.putExtra("sendmsg", sendmsg);	//传递信息
		    intent.setClass(this,DepartmentMessageActivity.class);
			startActivity(intent);
		}
		else     
		{  
			finish();          //销毁当前页面
		}
	}

	// 右按钮
	@Override
	protected void rightBtnHandle() 
	{
		//判断unitlist 值是否有
		if (unitList == null || unitList.size() == 0) 
		{
			return;
		}
		//拿到根节点
		TreeNode node=unitList.get(0);
		if(node!=null)
		{ //判断根节点选中状态，1 全选
			// Index 0 is the root unit, because _doInBackground adds the root first. Status 1
			// means the whole unit is chosen, so only the unit id and name are passed and this
			// page finishes.
			if(node.getNodeStatus()==1)
			{
				final Intent intent=new Intent();
				intent.putExtra("unittype", 1);
				intent.putExtra("unitid", node.getUnit().getUnitid());
				intent.putExtra("unitname", node.getUnit().getUnitname());
				intent.setClass(this, UnitMessageActivity.class);
				startActivity(intent);
				finish();
				
			}  //0 以外的其他状态为部分选中
			else if(node.getNodeStatus()!=0)
			{
				// A new list is built on every press, so a later left-button press sends the
				// latest selection.
				list =new ArrayList<OapDepart>();
				getSelectedDeptid(list,node); //获取选中节点集合
				//判断list是否有值
				if(list.size()==0)
				{
					ToastUtils.display(this, R.string.not_select);
				}
				else   //传递参数，跳转到部门消息页面
				{
					final Intent intent=new Intent();
					intent.putExtra("selectdepartlist", list);
					intent.putExtra("sendmsg", sendmsg);
					
					intent.setClass(this,DepartmentMessageActivity.class);
					startActivity(intent);
				}
			}
			else   //未选中状态
			{
				ToastUtils.display(this, R.string.not_select);
			}
		}
		
	}
	//得到选中的单位的树型列表
	public void getSelectedDeptid(List<OapDepart> list,TreeNode node)
	{
		//得到node节点下的子节点
		for (TreeNode childNode : node.getChildrenTreeNodeList()) 
		{ //判断子节点的选中状态
			// A fully selected child is added and still searched, so its selected descendants are
			// added as well. A status-2 child is only searched. For example, children A(1) with
			// A1(1), B(2) with B1(1), and C(0) give [A, A1, B1].
			if (childNode.getNodeStatus() == 1) 
			{//将选中状态的子节点，放入list
				if (list == null) 
				{
					list=new ArrayList<OapDepart>();
				}
				//获取子节点的部门,放入list集合中
				list.add(childNode.getDepart());
			
				getSelectedDeptid(list, childNode); 
			} //如果是半选状态，继续查找子节点
			else if(childNode.getNodeStatus() == 2)
			{
				getSelectedDeptid(list, childNode);	
			}
		}
	}
	

	@Override
	protected void initEvent() 
	{
		super.initEvent();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) 
			{

				// position is used directly as an index into unitList, the same list handed to the
				// adapter in showPrompt.
				final TreeNode node = unitList.get(position);
				node.toggleChecked();
				selectUnitAdapter.notifyDataSetChanged();	// 刷新UI
			}
		});
	}
	

	 //初始化listview list 值
	public void initUnitList() 
	{
		//初始化task
		if (mInitUnitTask == null|| mInitUnitTask.getStatus() != AsyncTask.Status.RUNNING) 
		{
			// A new task is created only when none exists or the previous one has stopped, so
			// calls made during a load start nothing.
			mInitUnitTask = new InitUnitListTask();//赋值
			mInitUnitTask.setListener(mInitUnitListTaskListener);//赋值事件监听
			TaskParams params = new TaskParams();
			mInitUnitTask.execute(params);
		}
	}

	  //后台刷新事件
	  public TaskListener mInitUnitListTaskListener = new TaskAdapter() 
	  {
			@Override
			public void onPostExecute(GenericTask task, TaskResult result) 
			{
				if (TaskResult.OK == result) 
				{
					// nodes stays null when unitList was null at run time; in that case the old
					// list is kept, but showPrompt still redraws.
					if (((InitUnitListTask) task).nodes != null)
					{
						unitList = ((InitUnitListTask) task).nodes;
					}
					showPrompt();
				}
			}
		};
	 //后台刷新task 
	public class InitUnitListTask extends GenericTask 
	{
		private List<TreeNode> nodes;
		//执行前准备
		@Override    
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// The list stays hidden behind the prompt until onPostExecute calls showPrompt.
			promptLayout.setVisibility(View.VISIBLE); //提示文字
			listView.setVisibility(View.GONE);        //列表
		}
	    //后台执行过程：从数据库重建unit列表，单位在前，其下部门在后
		@Override
		public TaskResult _doInBackground(TaskParams... params) 
		{

			// The list is rebuilt in the background; an empty result leaves showPrompt to show
			// the prompt for the current fetch state.
			if (unitList != null) 
			{
				nodes = new ArrayList<TreeNode>();
				// Only the first unit at level 1 is used as the root; any other units are ignored.
				List<OapUnit> units = ContactDaoFactory.getImpl(OapUnitDao.class).searchUnitByLevel(1);
				if (units != null && units.size() != 0)
				{
					TreeNode root = new TreeNode(units.get(0));
					nodes.add(root);
					List<OapDepart> departs = OapDepartManager.getInstance().searchDeparts(root.getUnitid(), 0);
					int count = 0;
					// Each department becomes a level-1 child with its own user count. For
					// example, counts of 3 and 5 give children showing 3 and 5, and the root shows
					// 8. With no departments, the root alone is shown with a count of 0.
					for (int i = 0; departs != null && i < departs.size(); i++)
					{
						TreeNode child = new TreeNode(departs.get(i));
						child.setLevel(1);
						child.setUserCount(departs.get(i).getNodeUsercount());
						count += departs.get(i).getNodeUsercount();
						root.addChildTreeNode(child);
						nodes.add(child);
					}
					root.setUserCount(count);
				}
			}
			return TaskResult.OK;
		}
	}

	 //显示加载等待，或重新加载
	protected void showPrompt() 
	{
		// An empty tree means the contacts have not been stored yet, so the prompt reflects the
		// fetch state instead of showing a blank list.
		if (unitList == null || unitList.size() == 0) 
		{
			promptLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			//根据公司联系人的获取状态显示提示
			switch (SysParam.getInstance().getObtainUnitContact()) {
				case SysParam.PARAM_INIT:// 正在加载
					promptText.setText(com.nd.album.R.string.loading);
					promptLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					break;	
				case SysParam.ALREADY_GET:// 点击按钮叫重新加载公司联系人
					// The underlined text acts as a link to start a contact fetch.
					promptText.setText(Html.fromHtml("<u>"+getResources().getString(R.string.reload_org_contact)+"</u>"));
					promptText.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) {
							// 开启线程进行获取并重新获联系人
							SysParam.getInstance().setObtainUnitContact(SysParam.PARAM_INIT);
							if(SysParam.getInstance().getObtainUnitContact() != SysParam.WAIT_GET)
							{
								NdExecutors.getBackgroundThreadPool().execute(new ObtainUnitRable(false,ApplicationVariable.INSTANCE.getCurrentUser().getUid()));
							}
							// The listener is removed so repeated taps do not queue more fetches.
							// This only restarts the contact fetch; the tree itself is rebuilt
							// through initUnitList.
							promptText.setOnClickListener(null);
							showPrompt();
						}
					});
					break;
				case SysParam.FAIL_GET_INTERR:// 点击按钮叫重新加载公司联系人
					promptText.setText(Html.fromHtml("<u>"+getResources().getString(com.nd.album.R.string.reload)+"</u>"));   
					promptText.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							// 开启线程进行获取并重新获联系人
							SysParam.getInstance().setObtainUnitContact(SysParam.PARAM_INIT);
							
							NdThreadPoolExecutor pootExecutor = (NdThreadPoolExecutor)NdExecutors.getBackgroundThreadPool();
							pootExecutor.getTaskListState(ETaskTypeId.SYNC_UNIT);
							
							if(SysParam.getInstance().getObtainUnitContact() != SysParam.WAIT_GET)
							{
								NdExecutors.getBackgroundThreadPool().execute(new ObtainUnitRable(false,ApplicationVariable.INSTANCE.getCurrentUser().getUid()));
							}
							promptText.setOnClickListener(null);
							showPrompt();
						}
					});
					break;
				}
		} 
		else 
		{
			//显示listview 的列表
			selectUnitAdapter.setNodeList(unitList);
			listView.setAdapter(selectUnitAdapter);
			promptLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			selectUnitAdapter.notifyDataSetChanged();
		}

	}

//重新加载
	public void handler_x20005() {
		// Reruns the tree load; a load that is still running is left alone by the status check in
		// initUnitList.
		initUnitList();
	}
	
	//停止task
	@Override
	public void onDestroy() 
	{
		if (mInitUnitTask != null && mInitUnitTask.getStatus() == AsyncTask.Status.RUNNING) 
		{
			// A running load is cancelled before the activity is torn down, so its completion does
			// not update views that are being destroyed.
			mInitUnitTask.cancel(true);
		}
		super.onDestroy();
	}

}
