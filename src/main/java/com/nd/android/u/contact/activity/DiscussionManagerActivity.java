/*
 * Shows and edits the settings of one discussion group, whose id arrives as the "gid" extra and is
 * kept across recreation. The group comes from the shared GroupVariable cache with its members
 * read from the local database, and a background sync then replaces both with server data. Member
 * tiles either open a profile, start adding members, or switch into delete mode, where a tap
 * removes that member or leads to leaving the group. Each network step (sync, quit, remove) runs
 * as a GenericTask whose listener owns the shared progress dialog and then refreshes, navigates or
 * shows a toast. The receive setting is mapped from the dialog's choice to a stored value, saved
 * locally, and sent to the server only in some cases.
 */
package com.nd.android.u.contact.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.common.commonInterface.IGroupReceiveSettingListener;
import com.common.http.HttpException;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapGroups;
import com.nd.android.u.cloud.view.widge.MyGridView;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.adapter.DiscussionMemberFaceAdapter;
import com.nd.android.u.contact.business.GroupVariable;
import com.nd.android.u.contact.business.SynOapGroupPro;
import com.nd.android.u.contact.com.OapDiscussionCom;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dao.OapGroupDao;
import com.nd.android.u.contact.dao.OapGroupRelationDao;
import com.nd.android.u.contact.dataStructure.SelectedMemberQueue;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.contact.dialog.DlgGroupRevSet;
import com.nd.android.u.contact.util.GroupPermissionManager;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * 讨论组设置
 */
public class DiscussionManagerActivity extends HeaderActivity implements
		OnClickListener, OnTouchListener, IGroupReceiveSettingListener {

	protected RelativeLayout receiveMsgLayout;
	protected RelativeLayout groupidLayout;
	protected RelativeLayout conversationLayout;
	protected RelativeLayout groupNoticesLayout;
	protected LinearLayout exitGroupLayout;
	protected RelativeLayout chatHistoryLayout;

	protected TextView groupIdText;
	protected TextView groupNoticesText;
	protected Button exitGroupBtn;

	private DiscussionMemberFaceAdapter adapter;
	private MyGridView memberGridView;

	/**
	 * Set once in _onCreate and used by every task and click handler; all server, cache and
	 * database calls in this class are keyed by it.
	 */
	private long gid;// 讨论组ID
	private OapGroup mGroup;
	private ProgressDialog m_dialog;
	/**
	 * Member id of the last tapped tile, written on the UI thread and read by
	 * RemoveDiscussionMemberTask in the background.
	 */
	private long uid;
	/**
	 * Decides whether the current sync shows a progress dialog and a failure toast: false for the
	 * silent sync on create, true for the header-button refresh.
	 */
	private boolean mShowBegin;

	private TextView groupNameText;
	private TextView groupNameLabel;
	private TextView groupsettype = null;
	/**
	 * Starts at 2 but is overwritten from local storage in initComponentValue; getPermission
	 * compares new choices against it to skip saves that change nothing.
	 */
	private int m_iPermission = 2;// 记录本地标志

	@Override
	protected final boolean _onCreate(Bundle savedInstanceState) {
		boolean create = super._onCreate(savedInstanceState);
		if (!create) {
			return false;
		}

		setContentView(R.layout.discussion_manager);

		// On first creation the id comes from the launching intent; after recreation it comes from
		// the bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			gid = getIntent().getExtras().getLong("gid");
		} else {
			gid = savedInstanceState.getLong("gid");
		}
		mGroup = null;

		// If the group is not cached, getGroupInfo has already called finish(), so the views are
		// not set up and no sync starts, yet creation still reports success.
		getGroupInfo();

		if (mGroup != null) {
			initComponent();

			initEvent();

			// 初始化值
			synDiscussionInfo(false);
		}

		return true;
	}

	@Override
	protected final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("gid", gid);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Reloading on each resume picks up member changes made elsewhere, for example by
		// SelectUserActivity after adding members.
		getGroupInfo();

		initComponentValue();

		// A second adapter refresh 100 ms after the immediate one in initComponentValue.
		mHandler.sendEmptyMessageDelayed(CONTACT_GROUP_ONRESUME, 100);
	}

	private void getGroupInfo() {
		// Read from the in-memory group cache; the member list is then always replaced with the
		// rows stored in the local database.
		mGroup = GroupVariable.getInstance().findGroupByGid(gid);

		if (mGroup != null) {
			mGroup.setGMemberList((ArrayList<OapGroupRelation>) ContactDaoFactory
					.getImpl(OapGroupRelationDao.class).searchGroupRelations(gid, 0));
		} else {
			finish();
		}
	}

	@Override
	protected final void rightBtnHandle() {
		// The header button runs a visible sync, with progress dialog and failure toast.
		synDiscussionInfo(true);
	}

	@Override
	protected final void initComponent() {
		super.initComponent();

		receiveMsgLayout = (RelativeLayout) findViewById(R.id.discussion_layout_receivemsg);
		groupidLayout = (RelativeLayout) findViewById(R.id.discussion_layout_gid);
		conversationLayout = (RelativeLayout) findViewById(R.id.discussion_layout_open_conversation);
		groupNoticesLayout = (RelativeLayout) findViewById(R.id.discussion_layout_notices);
		exitGroupLayout = (LinearLayout) findViewById(R.id.discussion_layout_exit);
		exitGroupBtn = (Button) findViewById(R.id.discussion_btn_exit_group);
		chatHistoryLayout = (RelativeLayout) findViewById(R.id.discussion_layout_chat_history);

		groupIdText = (TextView) findViewById(R.id.discussion_text_gid);
		groupNoticesText = (TextView) findViewById(R.id.discussion_text_notices);

		memberGridView = (MyGridView) findViewById(R.id.group_member_grid);

		groupNameText = (TextView) findViewById(R.id.group_header_text_name);
		groupNameLabel = (TextView) findViewById(R.id.group_header_text_name_label);
		groupsettype = (TextView) findViewById(R.id.group_setting_type_txt);

		// The right header button is made visible here so it can trigger rightBtnHandle.
		rightBtn.setVisibility(View.VISIBLE);
		this.setActivityTitle(R.string.discussion_setting);
		// The label view may be missing from the layout, so it is null-checked before use.
		if (groupNameLabel != null)
			groupNameLabel.setText(R.string.personal_discussion);
		
	}

	@Override
	protected final void initEvent() {
		super.initEvent();

		exitGroupBtn.setOnClickListener(this);
		receiveMsgLayout.setOnClickListener(this);
		conversationLayout.setOnClickListener(this);
		groupNoticesLayout.setOnClickListener(this);
		chatHistoryLayout.setOnClickListener(this);
		exitGroupLayout.setOnClickListener(this);

		memberGridView.setOnTouchListener(this);
	}

	@Override
	protected final void initComponentValue() {
		super.initComponentValue();

		if (mGroup != null) {

			groupNameText.setText(TextHelper.getFliteStr(mGroup.getGroupName()));
			groupIdText.setText(String.valueOf(mGroup.getGid()));
			groupNoticesText.setText(TextHelper.getFliteStr(mGroup.getNotice()));

			// 设置当前的群设置类型，ShowCurrentGroupReceiveSetType，从本地数据库中读取
			m_iPermission = GroupPermissionManager.getFixGroupSetType(gid);
			groupsettype.setText(GroupPermissionManager
					.getGroupSetFormType(m_iPermission));

			// The adapter is created once and reused; later calls only swap in the current member
			// list.
			if (adapter == null) {
				adapter = new DiscussionMemberFaceAdapter(this,
						gridOnClickListener);
				memberGridView.setAdapter(adapter);

			}

			adapter.setGroupMember(mGroup.getGMemberList());
			adapter.notifyDataSetChanged();
		}
	}

	// adapter项的点击事件
	protected OnClickListener gridOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// Tiles with no tag under R.id.face are ignored; the tag holds the member id as a
			// Long, or -2 for the add tile and -1 for the delete tile.
			if (v.getTag(R.id.face) != null) {
				Object tag = v.getTag(R.id.face);
				long fid = (Long) tag;
				uid = fid;
				// The delete-mode check runs before the -2 and -1 checks, so in delete mode every
				// tagged tile goes through the remove or exit path.
				if (adapter.isDeleteModule()) {

					if (fid == ApplicationVariable.INSTANCE.getCurrentUser()
							.getUid()) {
						// 是自己直接退出讨论组
						exitDisCussionGroup();
					} else if (adapter.getCount() == 2)
						// 只有自己和其中一人
						exitDisCussionGroup();
					else
						removeDiscussionMember();

				} else if (fid == -2L) { // 添加成员
					// With exactly 20 members, adding is refused and a toast is shown with the
					// limit filled in.
					if (mGroup.getGMemberList().size() == 20) { // 讨论组最多20个
						ToastUtils.display(
								DiscussionManagerActivity.this,
								String.format(
										getString(R.string.discussion_member_limit),
										20));// 超过20个不能添加
					} else {
						// The shared selection queue is reset and seeded with current members
						// before the picker opens, which passes the gid and the "addmember" flag.
						SelectedMemberQueue.getInstance().init();
						SelectedMemberQueue.getInstance().setUsers(
								mGroup.getGMemberList());
						Intent intent = new Intent();
						intent.setClass(DiscussionManagerActivity.this,
								com.nd.android.u.contact.activity.SelectUserActivity.class);
						Bundle bundle = new Bundle();
						bundle.putLong("gid", gid); // 讨论组ID
						bundle.putString("addmember", "addmember"); // 添加项目成员
						intent.putExtras(bundle);
						startActivity(intent);
					}

				} else if (fid == -1L) { // 删除成员
					adapter.setDeleteModule(true);
					adapter.notifyDataSetChanged();
				} else {
					// 查看成员资料
					ContactCallOtherModel.WeiboEntry.toTweetProfileActivity(
							DiscussionManagerActivity.this, fid);
				}
			}

		}
	};

	private void synDiscussionInfo(boolean showBegin) {
		mShowBegin = showBegin;

		if (adapter != null) {
			adapter.setDeleteModule(false);
			adapter.notifyDataSetChanged();
		}

		// Only one sync runs at a time; a call while one is running is dropped, though mShowBegin
		// is still overwritten.
		if (synDiscussionInfoTask == null
				|| synDiscussionInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
			synDiscussionInfoTask = new SynDiscussionInfoTask();
			synDiscussionInfoTask.setListener(synDiscussInfoTaskListener);
			TaskParams params = new TaskParams();
			synDiscussionInfoTask.execute(params);
		}
	}

	private GenericTask synDiscussionInfoTask;
	protected TaskListener synDiscussInfoTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			if (mShowBegin)
				onBegin(
						getResources().getString(R.string.update_discussion_info),
						getResources().getString(R.string.wait_for_update_discussion_info));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (m_dialog != null ) {
				m_dialog.dismiss();
			}

			// OK redraws from the updated mGroup; No_RESULT means the background step found the
			// user no longer a member and cleaned up, so the screen closes; any other result
			// toasts only for a visible sync.
			if (result == TaskResult.OK) {
				initComponentValue();
			} else if (result == TaskResult.No_RESULT) {
				finish();
			} else if (mShowBegin) {
				ToastUtils.display(DiscussionManagerActivity.this,
						R.string.get_discussion_info_fail);
			}

			// 回收内存
			if (synDiscussionInfoTask != null
					&& synDiscussionInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
				synDiscussionInfoTask.cancel(true);
			}
		}
	};

	private class SynDiscussionInfoTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Both the group details and the member list come from the server; an
				// HttpException from either call ends the task as FAILED.
				OapGroup grouptemp = SynOapGroupPro.getInstance().getDisscusionInfo(
						gid);
				List<OapGroupRelation> list = SynOapGroupPro.getInstance()
						.getDiscussionMember(gid);
				// A null member list skips the membership check, and mGroup then receives that
				// null list.
				if (list != null)
				{
					boolean bIn = false;
					for (OapGroupRelation ogr : list)
					{
						if (ogr.getFid() == (ApplicationVariable.INSTANCE.getCurrentUser()
								.getUid()))
						{
							bIn = true;
							break;
						}
					}
					//如果自己已经不在了,则删除
					if (!bIn)
					{
						// When the current user is not among the members, the group is dropped
						// from the cache, from both database tables, and from the chat layer; the
						// loop is left by return right after the removal.
						OapGroups oapgroups = GroupVariable.getInstance().getDiscussionOapGroups();
						if(oapgroups!=null && oapgroups.getOapGroupList()!=null){
							for(OapGroup oapgroup:oapgroups.getOapGroupList()){
								if(oapgroup.getGid()==gid){
									oapgroups.getOapGroupList().remove(oapgroup);																	
									
									 ContactDaoFactory.getImpl(OapGroupDao.class).deleteGroup(gid, 3);
									 ContactDaoFactory.getImpl(OapGroupRelationDao.class).deleteGroupRelation(ApplicationVariable.INSTANCE.getCurrentUser()
												.getUid(), gid);
									 
									 ContactCallOtherModel.ChatEntry.ImsSendGroupCommandQuitGroup
										(3, oapgroup.getGid());
									 // If the group is not found in the cache this return is not
									 // reached, and the code falls through to update mGroup and
									 // report OK.
									 return TaskResult.No_RESULT;
								}
							}
						}
					}
				}
				
				// mGroup is updated in place, so the UI thread sees the new values once
				// onPostExecute calls initComponentValue.
				if ( mGroup != null )
				{
					mGroup.copyByOtherGroup(grouptemp);
					mGroup.setGMemberList((ArrayList<OapGroupRelation>) list);
				}
				

			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

	}

	/**
	 * 退出讨论组
	 */
	public void exitDisCussionGroup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The confirmation text ends with the group name and its id in brackets; only the positive
		// button starts the quit task.
		builder.setMessage(getResources().getString(R.string.sure_exit_group)
				+ "\"" + mGroup.getGroupName() + "(" + mGroup.getGid()
				+ ")\".");
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						quitDiscussion();
					}
				});

		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private GenericTask quitDiscussionTask;
	protected TaskListener quitDiscussionListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
				onBegin(getResources().getString(R.string.quit_discussion),
					getResources().getString(R.string.wait_for_quit_discussion));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if(m_dialog!=null){
				m_dialog.dismiss();
			}
			// After the server accepts the quit, the same cache, database and chat cleanup as in
			// the sync task runs, then the main screen opens whether or not the group was found in
			// the cache.
			if (result == TaskResult.OK) {
				OapGroups oapgroups = GroupVariable.getInstance().getDiscussionOapGroups();
				if(oapgroups!=null && oapgroups.getOapGroupList()!=null){
					for(OapGroup oapgroup:oapgroups.getOapGroupList()){
						if(oapgroup.getGid()==gid){
							
							oapgroups.getOapGroupList().remove(oapgroup);																	
							
							 ContactDaoFactory.getImpl(OapGroupDao.class).deleteGroup(gid, 3);
							 ContactDaoFactory.getImpl(OapGroupRelationDao.class).deleteGroupRelation(ApplicationVariable.INSTANCE.getCurrentUser()
										.getUid(), gid);
							
							ContactCallOtherModel.ChatEntry.ImsSendGroupCommandQuitGroup
								(3, gid);
							break;
						}
					}
				}
				ContactCallOtherModel.toMainFrameActivty(DiscussionManagerActivity.this);
			} else {
				ToastUtils.display(DiscussionManagerActivity.this,
						R.string.exit_discussion_fail);
			}

			// 回收内存
			if (quitDiscussionTask != null
					&& quitDiscussionTask.getStatus() == AsyncTask.Status.RUNNING) {
				quitDiscussionTask.cancel(true);
			}
		}
	};

	private class QuitDiscussionTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// The same server call used to remove another member, here given only the current
				// user's id.
				new OapDiscussionCom().quitDisscusion(
						gid,
						new long[] { ApplicationVariable.INSTANCE.getCurrentUser()
								.getUid() });
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	private void quitDiscussion()

	{
		// Like the other task starters, a new quit task starts only when none is running.
		if (quitDiscussionTask == null
				|| quitDiscussionTask.getStatus() != AsyncTask.Status.RUNNING) {
			quitDiscussionTask = new QuitDiscussionTask();
			quitDiscussionTask.setListener(quitDiscussionListener);
			TaskParams params = new TaskParams();
			quitDiscussionTask.execute(params);
		}
	}

	/**
	 * The dialog is indeterminate and cancelable; m_dialog holds only the most recent one, which
	 * each listener dismisses in onPostExecute.
	 */
	protected final void onBegin(String msgtitle, String msginfo) {
		m_dialog = ProgressDialog.show(DiscussionManagerActivity.this,
				msgtitle, msginfo, true);
		m_dialog.setCancelable(true);
	}

	private GenericTask removeDiscussionMemberTask;
	protected TaskListener removeDiscussionMemberListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
				onBegin("",
					getResources().getString(R.string.waiting_for_delete));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if(m_dialog!=null){
				m_dialog.dismiss();
			}
			if (result == TaskResult.OK) {
				initComponentValue();
				
				// Delete mode is left only on success; on failure the grid stays in delete mode so
				// another tile can be tapped.
				adapter.setDeleteModule(false);
				adapter.notifyDataSetChanged();
			} else {
				ToastUtils.display(DiscussionManagerActivity.this,
						R.string.delete_discussion_member_fail);
			}

			// 回收内存
			if (removeDiscussionMemberTask != null
					&& removeDiscussionMemberTask.getStatus() == AsyncTask.Status.RUNNING) {
				removeDiscussionMemberTask.cancel(true);
			}
		}
	};

	private class RemoveDiscussionMemberTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {

				// Removes the tapped member on the server, tells the chat layer, then fetches the
				// member list again so the grid shows server state.
				new OapDiscussionCom()
						.quitDisscusion(gid, new long[] { uid });

				ContactCallOtherModel.ChatEntry.ImsSendGroupCommandSendDeleteGroupMemeber(
						gid, uid);

				List<OapGroupRelation> list = SynOapGroupPro.getInstance()
						.getDiscussionMember(gid);

				// mGroup is used without a null check; this task is only started from a tile
				// click, which requires the views that _onCreate sets up only when mGroup is
				// non-null.
				mGroup.setGMemberList((ArrayList<OapGroupRelation>) list);
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	private void removeDiscussionMember() {
		if (removeDiscussionMemberTask == null
				|| removeDiscussionMemberTask.getStatus() != AsyncTask.Status.RUNNING) {
			removeDiscussionMemberTask = new RemoveDiscussionMemberTask();
			removeDiscussionMemberTask.setListener(removeDiscussionMemberListener);
			TaskParams params = new TaskParams();
			removeDiscussionMemberTask.execute(params);
		}
	}

	protected final  void onDestroy() {
		if (m_dialog != null ) {
			m_dialog.dismiss();
		}

		// 回收内存
		if (synDiscussionInfoTask != null
				&& synDiscussionInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			synDiscussionInfoTask.cancel(true);
		}
		if (quitDiscussionTask != null
				&& quitDiscussionTask.getStatus() == AsyncTask.Status.RUNNING) {
			quitDiscussionTask.cancel(true);
		}

		super.onDestroy();
	}

	@Override
	public final void onClick(View v) {

		// The bundle is used only for the notice screen; 3 is the same type value this class
		// passes to deleteGroup and the chat calls.
		Bundle bundle = new Bundle();
		bundle.putLong("gid", gid);
		bundle.putInt("grouptype", 3);

		// The exit row and the exit button share the same confirmation flow.
		if (v.getId() == R.id.discussion_layout_exit
				|| v.getId() == R.id.discussion_btn_exit_group) {

			exitDisCussionGroup();

		} else if (v.getId() == R.id.discussion_layout_receivemsg) {

			setPermission();

		}
		else if (v.getId() == R.id.discussion_layout_open_conversation) {

			ContactCallOtherModel.ChatEntry.toChatActivity(DiscussionManagerActivity.this, 3, gid);

		} else if (v.getId() == R.id.discussion_layout_notices) {

			if (mGroup != null)
				goTo(DiscussionNoticeActivity.class, bundle);

		} else if (v.getId() == R.id.discussion_layout_chat_history) {

			// The discussion's cloud messages, at the address the group settings open for a group.
			Bundle bundleCloud = new Bundle();
			bundleCloud.putString(WebViewActivity.EXTARS_WEBVIEW_URL, Configuration.getOAPServiceUrl()
					+ (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91UND ? "im" : "imroam")
					+ "/groupchat?sid=" + ApplicationVariable.INSTANCE.getLocalSid() + "&gid=" + gid);
			bundleCloud.putString(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, getString(R.string.chat_cloud));
			toActivity(WebViewActivity.class, bundleCloud);

		}
	}

	@Override
	public void handler_CMD_RemoveGroup(Bundle bundle) {
		super.handler_CMD_RemoveGroup(bundle);

		// A bundle without "gid" empties this group's member list; one with this group's id sends
		// the user to the main screen; other ids are ignored.
		if (!bundle.containsKey("gid")) { // 删除所有群
			mGroup.setGMemberList(null);

			if (adapter != null) {
				adapter.setGroupMember(mGroup.getGMemberList());
				adapter.notifyDataSetChanged();
			}
		} else {
			long deleteGid = bundle.getLong("gid");

			if (deleteGid == gid) {
				ContactCallOtherModel
				.toMainFrameActivty(this);
			}
		}
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		// A touch on the grid leaves delete mode; returning false in every case leaves the event
		// unconsumed.
		case R.id.group_member_grid: {
			if (adapter.isDeleteModule()) {
				adapter.setDeleteModule(false);
				adapter.notifyDataSetChanged();
			}
			break;
		}
		default: {
			return false;
		}
		}

		return false;
	}

	private final static int CONTACT_GROUP_ONRESUME = 1001;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case CONTACT_GROUP_ONRESUME:
				// The adapter may still be null if mGroup was null during creation, so the refresh
				// is guarded.
				if (adapter != null)
					adapter.notifyDataSetChanged();

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	
	/**
	 * 弹出设置对话框
	 */
	private void setPermission() {
		// The dialog opens with the stored value, and its result comes back through getPermission
		// because this activity is its listener.
		DlgGroupRevSet dlg = new DlgGroupRevSet(this, m_iPermission,
				R.style.Style_Self_Info_Dlg);
		dlg.setOnAfterDismissListener((IGroupReceiveSettingListener) this);
		dlg.show();

	}
	/**
	 * 从IGroupReceiveSettingListener中获取新的权限
	 */
	@Override
	public final void getPermission(int iPermission) {
		// 将对话框中的选项转换为保存的值
		int saveState = iPermission;

		// Dialog choices map to stored values as 0 to 1, 1 to 2 and 2 to 0; any other value is
		// stored unchanged.
		switch (iPermission) {
		case 0:
			saveState = 1;
			break;
		case 1:
			saveState = 2;
			break;
		case 2:
			saveState = 0;
			break;
		}

		{
			// 保存相应的值
			if (m_iPermission == saveState) {
				return;
			}
			// The new value is saved locally before the field and the label are updated.
			GroupPermissionManager.saveFixGroupSetType(mGroup, saveState);

			int oldStatus = m_iPermission;
			m_iPermission = saveState;

			// 设置当前的群设置类型
			groupsettype.setText(GroupPermissionManager
					.getGroupSetFormType(saveState));

			// 新旧状态中有拒收时，需要提交群接收信息给服务器
			if (!(oldStatus > 0 && saveState > 0))
				GroupPermissionManager.switchReceiveFixGroupMsg(m_iPermission,
						mGroup.getGroupKey(), mGroup.getChatGroupType());
		}
	}
}
