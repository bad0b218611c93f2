/*
 * Lists a group's members, minus the current user, so that one can be picked and a transfer
 * request for the group sent. _onCreate resolves the intent's gid to a cached OapGroup. Each
 * onStart reruns initComponentValue, which creates the adapter once and starts GetGroupMemberTask
 * unless one is already running. The task reads local members and falls back to the server,
 * storing the result on the group; the listener then copies it into the list the adapter shows.
 * Tapping a member toggles the single selection and the right button's enabled state, and the
 * right button checks connectivity before handing the request to the base GroupOpActivity flow.
 */
package com.nd.android.u.contact.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.commonInterface.IMSStateManager;
import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.activity.base.GroupOpActivity;
import com.nd.android.u.contact.adapter.TransferGroupMemberAdapter;
import com.nd.android.u.contact.business.GroupVariable;
import com.nd.android.u.contact.business.OapGroupPro;
import com.nd.android.u.contact.business.SynOapGroupPro;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 转让群
 */
public class TransferGroupActivity extends GroupOpActivity {

	private OapGroup group;
	/** 群成员列表 */
	private List<OapGroupRelation> list = new ArrayList<OapGroupRelation>();
	/** 群成员列 */
	private ListView listView;
	/** 群成员适配器 */
	private TransferGroupMemberAdapter groupAdapter;
	/** 群成员列表获取任务 */
	private GenericTask synGroupMemberTask;
	/** 获取成员列表进度显示 */
	private ProgressDialog m_dialog;
	private long gid;

	@Override
	protected final boolean _onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.transfergroup);

		initComponent();
		initEvent();

		Bundle bd = getIntent().getExtras();
		// The launching intent is expected to carry gid, which selects the cached group from
		// GroupVariable.
		gid = bd.getLong("gid");

		group = GroupVariable.getInstance().findGroupByGid(gid);
		// Transfer stays disabled until a member is selected in the list.
		rightBtn.setEnabled(false);

		//群不存在时关闭页面
		if (group == null){
			finish();
		}
		return super._onCreate(savedInstanceState);
	}

	@Override
	protected final void onStart() {
		super.onStart();
		initComponentValue();
	}

	/**
	 * 获取群成员显示任务监听
	 */
	protected TaskListener synUserInfoTaskListener = new TaskAdapter() {

		// The user can cancel the progress dialog; it is also dismissed in onPostExecute and
		// onDestroy.
		public void onPreExecute(GenericTask task) {
			m_dialog = ProgressDialog
					.show(TransferGroupActivity.this,
							getString(R.string.get_group_member_list),
							getString(R.string.waiting_for_refresh), true);
			m_dialog.setCancelable(true);
			m_dialog.show();
		}

		public void onPostExecute(GenericTask task, TaskResult result) {
			if (m_dialog != null) {
				m_dialog.dismiss();
			}

			if (result == TaskResult.OK) {
				// The list is rebuilt from the group's stored members, which the task has just
				// filled from local data or the server.
				list.clear();
				list.addAll(group.getGMemberList());
				// Only the first entry matching the current user's uid is removed. The break stops
				// the for-each right after, because going on iterating an ArrayList changed this
				// way would throw ConcurrentModificationException.
				for (OapGroupRelation ogr : list) {
					if (ogr.getFid() == ApplicationVariable.INSTANCE
							.getCurrentUser().getUid()) {
						list.remove(ogr);
						break;
					}
				}
				groupAdapter.setMemberList(list);
				groupAdapter.notifyDataSetChanged();
			} else {
				ToastUtils.display(TransferGroupActivity.this, R.string.get_group_member_fail);
			}

			if (synGroupMemberTask != null
					&& synGroupMemberTask.getStatus() == AsyncTask.Status.RUNNING) {
				synGroupMemberTask.cancel(true);
			}
		}

	};

	/**
	 * 获取群成员显示处理
	 */
	private class GetGroupMemberTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			List<OapGroupRelation> members = OapGroupPro.getInstance().getGroupMemberList(group);
			// Local data is tried first; the server is asked only when it yields null or an empty
			// list.
			if (members == null || members.isEmpty()){
				//本地没有群成员时从服务器获取
				try {
					members = SynOapGroupPro.getInstance().getGroupMember(gid);
				} catch (HttpException e) {
					e.printStackTrace();
					return TaskResult.FAILED;
				}
				// Storing the fetched list on the group is how the result reaches onPostExecute,
				// which reads group.getGMemberList rather than a task return value.
				group.setGMemberList((ArrayList<OapGroupRelation>) members);
			}
			return TaskResult.OK;
		}

	}

	/**
	 * 退出时，不再进行进度显示
	 */
	@Override
	public final void onDestroy() {
		// Dismissing the dialog and cancelling a running fetch here stops both from continuing
		// after the activity is destroyed.
		if (m_dialog != null) {
			m_dialog.dismiss();
		}

		if (synGroupMemberTask != null
				&& synGroupMemberTask.getStatus() == AsyncTask.Status.RUNNING) {
			synGroupMemberTask.cancel(true);
		}
		super.onDestroy();

	}

	/**
	 * 初始化控件
	 */
	@Override
	public final void initComponent() {
		super.initComponent();
		setGroupOpMsg(getResources().getString(R.string.transfer_group_wait));

		listView = (ListView) findViewById(R.id.transfergroup_list);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		setActivityTitle(R.string.transfer_group);
		rightBtn.setText(R.string.transfer);
	}

	/**
	 * 转让当前群按钮点击事件处理
	 */
	@Override
	protected final void rightBtnHandle() {
		super.rightBtnHandle();

		// With no network the user gets a settings hint. With network but not online the user gets
		// a failure notice and the chat module is asked to reconnect; either way nothing is sent
		// and the user must tap again.
		if (!IMSStateManager.getInstance().isNetworkAvailable()) {
			ToastUtils.display(
					ApplicationVariable.INSTANCE.applicationContext,
					R.string.network_error_to_set_network);
			return;
		} else if (!IMSStateManager.getInstance().isOnline()) {
			ToastUtils.display(
					ApplicationVariable.INSTANCE.applicationContext,
					R.string.option_fail);
			CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_RECONNECT_20061, null);
			return;
		}
		// startGroupOp begins the base class's pending operation. A null key from the send ends it
		// with dismissDialog, while a non-null key is stored through setGenKey.
		startGroupOp();
		
		// The selected member id comes from the adapter; the button is enabled only while a member
		// is selected, so the id is not -1 here.
		String mGenKey =  ContactCallOtherModel.ChatEntry.ImsSendTransferGroup(group.getGroupKey(), group.getGroupType(), groupAdapter.getSelectid());
		if (mGenKey != null) {
			setGenKey(mGenKey);
		} else {
			dismissDialog();
		}
	}

	/**
	 * 群已被删除的处理
	 */
	@Override
	public final void handler_CMD_RemoveGroup(Bundle bundle) {
		super.handler_CMD_RemoveGroup(bundle);
		if (bundle.containsKey("gid")) {
			long deleteGid = bundle.getLong("gid");
			// Only removal of this very group leads on; this activity and iPara 2 are handed to
			// the main module's to-main call.
			if (deleteGid == gid) {
				BaseCommonStruct param = new BaseCommonStruct();
				param.obj1 = this;
				param.iPara = 2;
				CommonInterfaceManager.INSTANCE.CommonInterfaceID(
						CIConst.MAIN_MODELID, CIConst.MAIN_ACTIVITY_TO_MAIN_92002, param);
			}
		}
	}

	/**
	 * 初始化控件值
	 */
	@Override
	public final void initComponentValue() {
		super.initComponentValue();
		// The adapter is created once because onStart can run several times, while the member sync
		// reruns on every start.
		if (groupAdapter == null) {
			groupAdapter = new TransferGroupMemberAdapter(this);
			listView.setAdapter(groupAdapter);
		}
		synGroupMember();
	}

	/**
	 * 同步群成员列表
	 */
	private void synGroupMember() {
		// A task that is still running is left alone, so repeated starts never launch a second
		// fetch at the same time.
		if (synGroupMemberTask == null || synGroupMemberTask.getStatus() != AsyncTask.Status.RUNNING) {
			synGroupMemberTask = new GetGroupMemberTask();
			synGroupMemberTask.setListener(synUserInfoTaskListener);
			TaskParams params = new TaskParams();
			synGroupMemberTask.execute(params);
		}
	}

	/**
	 * 群成员列表选择事件绑定
	 */
	@Override
	public final void initEvent() {
		super.initEvent();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				OapGroupRelation ogr = (OapGroupRelation) groupAdapter
						.getItem(position);
				// Tapping the selected member again clears the selection to -1 and disables
				// transfer; any other tap moves the single selection to that member's fid.
				if (groupAdapter.getSelectid() == ogr.getFid()) {
					rightBtn.setEnabled(false);
					groupAdapter.setSelectid(-1);
				} else {
					rightBtn.setEnabled(true);
					groupAdapter.setSelectid(ogr.getFid());
				}
				groupAdapter.notifyDataSetChanged();
			}

		});

	}

	@Override
	protected final void setGroupOpMsg(String groupOpMsg) {
		mGroupOpmessage = groupOpMsg;
	}

	@Override
	protected final void groupOpMsgFail() {
		ToastUtils.display(this, R.string.transfer_group_fail);
	}

	@Override
	protected final void groupOpMsgSuccess() {
		ToastUtils.display(this, R.string.transfer_group_success);
		finish();
	}

	@Override
	protected final void setGenKey(String key) {
		mGenKey = key;
	}

}
