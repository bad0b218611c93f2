/*
 * Activity screen that shows and edits one group's settings: its id, creator, notice,
 * introduction, join permission and message-receive type. _onCreate loads the layout, then
 * initComponent binds the views and initEvent attaches one shared click listener, in that order.
 * initComponentValue fills the texts from group and ends in enableComponent, which shows or hides
 * rows by showType, manager status and creator status. Clicks are routed by view id to other
 * screens, dialogs or chat commands. A background task reloads the group from the server into
 * group and redraws, and group-change commands received by the screen also trigger a redraw.
 */
package com.nd.android.u.contact.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.common.commonInterface.IGroupReceiveSettingListener;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.activity.base.GroupHeaderActivity;
import com.nd.android.u.contact.business.GroupVariable;
import com.nd.android.u.contact.business.OapGroupPro;
import com.nd.android.u.contact.business.SynOapGroupPro;
import com.nd.android.u.contact.cache.ProfileUserCacheCallback;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dao.OapGroupDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.contact.dialog.DismissGroupDailog;
import com.nd.android.u.contact.dialog.DlgGroupRevSet;
import com.nd.android.u.contact.util.GroupPermissionManager;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

public class GroupManagerActivity extends GroupHeaderActivity implements
		IGroupReceiveSettingListener {
	/**
	 * Base URL for the cloud chat history page; the session id and "&gid=" are appended at click
	 * time. _onCreate replaces it with the imroam path for every product except PRODUCT_91UND,
	 * after this initializer has run.
	 */
	private String CLOUD_MESSAGE_URL = Configuration.getOAPServiceUrl()
			+ "im/groupchat?sid=";
	/**
	 * Join-permission labels in dialog order: index 0 allows joining, 1 needs validation, 2
	 * forbids joining. changeGroupJoinperm maps these indexes to joinperm values 1, 0 and 2.
	 */
	private String[] arrays;
	private AlertDialog dialog;
	private ImageView groupNoticesImg;
	private ImageView groupIntroductionImg;
	protected TextView groupNoticesText;
	protected RelativeLayout groupNoticesLayout;
	protected RelativeLayout conversationLayout;
	protected RelativeLayout lookMemberLayout;
	protected RelativeLayout joinpermLayout;
	protected RelativeLayout groupIntroductionLayout;
	protected RelativeLayout groupClearMessageLayout;
	protected RelativeLayout transferGroupLayout;
	protected LinearLayout exitGroupLayout;
	protected RelativeLayout groupAlbumLayout;
	protected Button exitGroupBtn;
	protected TextView groupIntroducationText;
	protected RelativeLayout chatHistoryLayout;
	protected RelativeLayout groupidLayout;
	protected RelativeLayout groupManagerLayout;
	protected RelativeLayout receiveMsgLayout;
		
	protected TextView groupIdText;  //群id
	protected TextView groupManagerText;//管理者
	
	/**默认不显示同步过程对话框*/
	protected boolean    showBegin;
	
	/**界面头部右边按钮任务*/
	protected GenericTask synGroupMemberInfoTask;
	
	/**
	 * Progress dialog created by onBegin only when showBegin is set; it is dismissed when the sync
	 * finishes and again in onDestroy.
	 */
	private ProgressDialog m_dialog;
	private TextView groupsettype = null;
	/**
	 * Current message-receive type shown in groupsettype. It is reloaded from
	 * GroupPermissionManager on every redraw, handed to DlgGroupRevSet as the preselection, and
	 * compared in getPermission to detect a change.
	 */
	private int m_iPermission = 2;
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if(Configuration.PRODUCT != ProductTypeDef.Product.PRODUCT_91UND)
			CLOUD_MESSAGE_URL = Configuration.getOAPServiceUrl() + "imroam/groupchat?sid=";
		// If the base setup returns false, no layout is set and no views are bound, so the view
		// fields stay null.
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.group_manager);
			arrays = new String[] {
			  getResources().getString(R.string.allowed_to_join_group),
			  getResources().getString(R.string.need_validation_to_join_the_group),
			  getResources().getString(R.string.do_not_allow_anyone_to_join_the_group),
			};
			// initComponent must run before initEvent, because initEvent sets listeners on the
			// layouts that initComponent looks up.
			initComponent();
			initEvent();
			return true;
		}
		return false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Redraws on every start so edits made in screens opened from here show up when the user
		// returns. Only type-0 groups with showType 0 start a silent sync, with no progress dialog
		// and no failure toast.
		initComponentValue();
		if(group != null && group.getGroupType() == 0 && showType == 0)
			synGroupInfo(false);
		
		// With a known gid but no group, the group is looked up in the in-memory list; the screen
		// closes if that lookup finds nothing.
		if(0l != gid && null == group)
		{
			group = GroupVariable.getInstance().findGroupByGid(gid);
			if(group == null)
				finish();
		}
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		receiveMsgLayout.setOnClickListener(myOnClick);
		conversationLayout.setOnClickListener(myOnClick);
		lookMemberLayout.setOnClickListener(myOnClick);
		groupNoticesLayout.setOnClickListener(myOnClick);
		groupIntroductionLayout.setOnClickListener(myOnClick);
		groupClearMessageLayout.setOnClickListener(myOnClick);
		chatHistoryLayout.setOnClickListener(myOnClick);
		transferGroupLayout.setOnClickListener(myOnClick);
		exitGroupLayout.setOnClickListener(myOnClick);
		exitGroupBtn.setOnClickListener(myOnClick);
		groupAlbumLayout.setOnClickListener(myOnClick);
		// The join-permission row only gets a listener when showType is 0, and the click handler
		// checks showType again.
		if (showType == 0)
			joinpermLayout.setOnClickListener(myOnClick);
	}
	
	@Override
	public void initComponent() {
		super.initComponent();
		receiveMsgLayout = (RelativeLayout) findViewById(R.id.group_layout_receivemsg);
		lookMemberLayout = (RelativeLayout) findViewById(R.id.group_layout_member);
		groupidLayout = (RelativeLayout) findViewById(R.id.group_layout_gid);
		conversationLayout = (RelativeLayout) findViewById(R.id.group_layout_open_conversation);
		groupManagerLayout = (RelativeLayout) findViewById(R.id.group_layout_creator);
		groupNoticesLayout = (RelativeLayout) findViewById(R.id.group_layout_notices);
		groupIntroductionLayout = (RelativeLayout) findViewById(R.id.group_layout_introduction);
		groupClearMessageLayout = (RelativeLayout) findViewById(R.id.group_layout_clear_message);
		transferGroupLayout = (RelativeLayout) findViewById(R.id.group_layout_transfer);
		exitGroupLayout = (LinearLayout) findViewById(R.id.group_layout_exit);
		exitGroupBtn = (Button) findViewById(R.id.group_btn_exit_group);
		chatHistoryLayout = (RelativeLayout) findViewById(R.id.group_layout_chat_history);
		
		groupIdText = (TextView) findViewById(R.id.group_text_gid);
		groupManagerText = (TextView) findViewById(R.id.group_text_creator);
		groupNoticesText = (TextView) findViewById(R.id.group_text_notices);		
		groupIntroducationText = (TextView) findViewById(R.id.group_text_introduction);
		
		groupNoticesImg = (ImageView) findViewById(R.id.group_img_notices);
		groupIntroductionImg = (ImageView) findViewById(R.id.group_img_introduction);
		joinpermLayout = (RelativeLayout) findViewById(R.id.group_layout_joinperm);
		groupAlbumLayout = (RelativeLayout) findViewById(R.id.group_layout_album);
		findViewById(R.id.group_layout_share).setOnClickListener(myOnClick); //文件共享
		groupsettype = (TextView) findViewById(R.id.group_setting_type_txt); //群消息接收类型
    // Groups of type 1 or 2 hide the id, notice, introduction, creator, transfer, exit,
    // join-permission and chat-history rows; a null group keeps them all.
    if((group != null) && ((group.getGroupType() == 1) || (group.getGroupType() == 2)))
    {
      groupidLayout.setVisibility(View.GONE);
      groupNoticesLayout.setVisibility(View.GONE);
      groupIntroductionLayout.setVisibility(View.GONE);
      groupManagerLayout.setVisibility(View.GONE);
      transferGroupLayout.setVisibility(View.GONE);
      exitGroupLayout.setVisibility(View.GONE);
      joinpermLayout.setVisibility(View.GONE);
      chatHistoryLayout.setVisibility(View.GONE);
    }
	}
	
	private View.OnClickListener myOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without a group every click is ignored, so the branches below can dereference group.
			if(group == null)
				return ;
			
			Bundle bundle = new Bundle();
			long mGid = 0l;
			// Picks the id and bundle key from the group type. Type 0 puts gid under "gid", type 1
			// puts depgid under "deptid", type 2 puts classGid under "classgid". Any other type
			// leaves mGid at 0 and the bundle empty. Example: type 1 with depgid 42 gives
			// {"deptid": 42} and mGid 42.
			switch(group.getGroupType())
			{
			case 0:
				bundle.putLong("gid", gid);
				mGid = gid;
				 break;
			case 1:
				bundle.putLong("deptid",depgid);
				mGid = depgid;
				break;
			case 2:
				bundle.putLong("classgid",classGid);
				mGid = classGid;
				break;
			default:
				break;
			}
			if(v.getId() == R.id.group_layout_open_conversation){
				ContactCallOtherModel.ChatEntry.toChatActivity(GroupManagerActivity.this, group.getGroupType(), mGid);
			}else if(v.getId() == R.id.group_layout_member){
				goTo(GroupMemberActivity.class,bundle);
			}else if(v.getId() == R.id.group_layout_notices){
				// "canEdit" is added only for a manager; for anyone else the key is absent from
				// the bundle.
				if(group != null && OapGroupPro.getInstance().isManager(group, ApplicationVariable.INSTANCE.getCurrentUser().getUid()))
					bundle.putBoolean("canEdit", true);
				goTo(GroupNoticesActivity.class,bundle);
			}else if(v.getId() == R.id.group_layout_introduction){
				if(group != null && OapGroupPro.getInstance().isManager(group, ApplicationVariable.INSTANCE.getCurrentUser().getUid()))
					bundle.putBoolean("canEdit", true);
				goTo(GroupIntroductionActivity.class,bundle);
			}else if(v.getId() == R.id.group_layout_chat_history){
				Bundle bundleCloud = new Bundle();
		        String sid = ApplicationVariable.INSTANCE
                .getLocalSid();
		        // Example: sid "abc" and gid 7 give CLOUD_MESSAGE_URL + "abc&gid=7". gid is used
		        // here whatever the group type.
		        String url=CLOUD_MESSAGE_URL+sid+"&gid="+gid;
		        String title=getString(R.string.chat_cloud);
		        bundleCloud.putString(WebViewActivity.EXTARS_WEBVIEW_URL,url);
		        bundleCloud.putString(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE,title);
				toActivity(WebViewActivity.class,bundleCloud);
			}else if (v.getId() == R.id.group_layout_transfer) {
				goTo(TransferGroupActivity.class,bundle);
			}else if(v.getId() == R.id.group_layout_exit||v.getId() == R.id.group_btn_exit_group){
				exitGroup();
			}else if (v.getId() == R.id.group_layout_joinperm) {
				if(showType == 0)changeGroupJoinperm();
			}else if(v.getId() == R.id.group_layout_album){
				ContactCallOtherModel.toGroupAlbumActivity(GroupManagerActivity.this , mGid);
			}else if(v.getId() == R.id.group_layout_share){
				// File sharing uses the first nonzero id among depgid, then gid, then
				// group.getGid(). Example: depgid 0 and gid 7 give 7.
				long myGid = 0l;
				if(depgid != 0l)
					myGid = depgid;
				else if(gid != 0l)
					myGid = gid;
				else if(group != null)
					myGid = group.getGid();
				ContactCallOtherModel.ChatEntry.toChatFileListActivity(GroupManagerActivity.this,
                        group.getCreatorid(), group.getCategory(), myGid);
			}else if(v.getId() == R.id.group_layout_receivemsg){
          setPermission();
			}else if (v.getId() == R.id.group_layout_clear_message) {
				// Clearing history uses group.getGid(), not the type-specific mGid chosen above.
				ContactCallOtherModel.ChatEntry.deleteChatHis(GroupManagerActivity.this, group.getGid());
			}
		}
	};
	
	/**
	 * Set by exitGroup just before DismissGroupDailog is built: 0 dissolves the group, 1 leaves
	 * it.
	 */
	int optType = 0;
	public void changeGroupJoinperm() {
		// Only managers get the dialog; for other users the tap does nothing.
		if(group != null && OapGroupPro.getInstance().isManager(group, ApplicationVariable.INSTANCE.getCurrentUser().getUid())){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 
		   builder.setTitle(R.string.the_authentication);
		   builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		   // Preselects the current setting from getJoinpermPostion, which must use the same index
		   // order as arrays.
		   builder.setSingleChoiceItems(arrays, group.getJoinpermPostion(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// When offline, a failure toast is shown and a reconnect is requested. This
					// branch does not cancel the dialog, so it stays open for another try.
					if(!IMSStateManager.getInstance().isOnline()){
						ToastUtils.display(GroupManagerActivity.this, R.string.modify_fail);
						ContactCallOtherModel.ChatEntry.ImsSendCommandSendDoReconnectLogin();
					}else{
						if(IMSStateManager.getInstance().isOnline()){
						// Maps the chosen index to a joinperm value: 0→1, 1→0, 2→2. The new value
						// is sent to the server, saved to the local database, then the screen is
						// redrawn and the dialog closed.
						switch(which){
						case 0:
							group.setJoinperm(1);
							break;
						case 1:
							group.setJoinperm(0);
							break;
						case 2:
							group.setJoinperm(2);
							break;
						}
						ContactCallOtherModel.ChatEntry.ImsSendGroupCommandSendModifyJoinperm(group.getGid(), group.getJoinperm());
						ContactDaoFactory.getImpl(OapGroupDao.class).updateGroup(group);
						initComponentValue();
						ToastUtils.display(GroupManagerActivity.this, R.string.modify_discussion_success);
						}
						dialog.cancel();
					}
				}
			});
			dialog = builder.create();
			dialog.show();
		}
	}
	
	public void exitGroup(){
	 // The creator dissolves the group (0); every other member leaves it (1).
	 if(group.getCreatorid()==ApplicationVariable.INSTANCE.getCurrentUser().getUid()){//解散执行0
		 optType=0;
	 }else{
		 optType=1;//退出群执行1
	 }
	 AlertDialog.Builder dissDialog=new DismissGroupDailog(this,group,optType);
	 dissDialog.create().show();
	}
	
	@Override
	public void handler_CMD_RemoveGroup(Bundle bundle) {
		super.handler_CMD_RemoveGroup(bundle);
		// Only a removal whose gid equals this screen's gid sends the user back to the main frame;
		// other removals are ignored here.
		if(bundle.containsKey("gid")){
			long deleteGid=bundle.getLong("gid");
			if(deleteGid==gid)
			ContactCallOtherModel.toMainFrameActivty(this);
		}
	}

	@Override
	public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(String value) {
		initComponentValue();
	}
	public void enableComponent(){
		// showType 1 hides most action rows and the join-permission arrow, leaving a read-only
		// view.
		if(showType == 1) {
			receiveMsgLayout.setVisibility(View.GONE);
			lookMemberLayout.setVisibility(View.GONE);
			conversationLayout.setVisibility(View.GONE);
			chatHistoryLayout.setVisibility(View.GONE);
			
			transferGroupLayout.setVisibility(View.GONE);
			exitGroupLayout.setVisibility(View.GONE);
			groupNoticesLayout.setVisibility(View.GONE);
			groupIntroductionLayout.setVisibility(View.GONE);
			groupAlbumLayout.setVisibility(View.GONE);
            findViewById(R.id.group_img_joinperm).setVisibility(View.GONE);
		}
		
		// A non-manager loses the join-permission arrow. A null group falls into the else branch,
		// so with showType 0 the edit arrows are shown.
		if(group != null && !OapGroupPro.getInstance().isManager(group, ApplicationVariable.INSTANCE.getCurrentUser().getUid())){
			findViewById(R.id.group_img_joinperm).setVisibility(View.GONE);
		}else{
			if (showType == 0) {
				groupNoticesImg.setVisibility(View.VISIBLE);
				groupIntroductionImg.setVisibility(View.VISIBLE);
				findViewById(R.id.group_img_joinperm).setVisibility(View.VISIBLE);
			}
		}

		// Only the creator with showType 0 sees the transfer row and the dissolve label; everyone
		// else gets the exit label and no transfer row.
		if(group!=null&&group.getCreatorid()==ApplicationVariable.INSTANCE.getCurrentUser().getUid()&&showType == 0)//是否为创建者
		{ 
			transferGroupLayout.setVisibility(View.VISIBLE);
			exitGroupBtn.setText(R.string.dissolution_group);
		}else{
			transferGroupLayout.setVisibility(View.GONE);
			exitGroupBtn.setText(R.string.exit_group);
		}
	}
	
	@Override
	public void initComponentValue() {
		super.initComponentValue();
		if(group != null) {
			groupIdText.setText(group.getGid()+"");
			// For the current user's own group, the local username is shown without a cache
			// lookup.
			if(group.getCreatorid() == ApplicationVariable.INSTANCE.getCurrentUser().getUid()){
				groupManagerText.setText(TextHelper.getFliteStr(ApplicationVariable.INSTANCE.getUsername()));
			}else{
				// A creator id of 0 leaves the creator text as it was.
				if (group.getCreatorid() != 0L) {
					OapUser user = UserCacheManager.getInstance().getUser(group.getCreatorid());
					if (user != null) {
						groupManagerText.setText(TextHelper.getFliteStr(user.getUserName()));
					} else {
						// On a cache miss the user is fetched asynchronously. The numeric creator
						// id is shown right away, and the callback replaces it with the name if it
						// gets a non-null user.
						UserCacheManager.getInstance().get(group.getCreatorid(), new ProfileUserCacheCallback() {
							
							@Override
							public void refresh(OapUser user) {
								if (user != null) {
									groupManagerText.setText(TextHelper.getFliteStr(user.getUserName()));
								}
							}
						});
						groupManagerText.setText(TextHelper.getFliteStr(group.getCreatorid() + ""));
					}
				}
			}
	
			groupIntroducationText.setText(TextHelper.getFliteStr(group.getIntroduction()));
			groupNoticesText.setText(TextHelper.getFliteStr(group.getNotice()));
			
			//更新接收群消息类型
      m_iPermission = GroupPermissionManager.getFixGroupSetType(group.getGroupKey());
      groupsettype.setText(GroupPermissionManager.getGroupSetFormType(m_iPermission));
			
			((TextView)findViewById(R.id.group_text_joinperm)).setText(group.getJoinpermStr());
		}
		
		// Runs even when group is null, so row visibility is always reapplied.
		enableComponent();
	}
	
	@Override
	public void handler_CMD_31() {
		initComponentValue();
	}
	
	@Override
	public void handler_CMD_x20004() {
		initComponentValue();
	}
	
	/**同步群相关信息*/
	private void synGroupInfo(boolean showBegin){
		this.showBegin = showBegin;
		
		// A new task starts only when none exists or the last one is not RUNNING; otherwise the
		// call starts nothing, but showBegin is still overwritten.
		if(synGroupMemberInfoTask == null || synGroupMemberInfoTask.getStatus() != AsyncTask.Status.RUNNING){
			synGroupMemberInfoTask = new SynUserInfoTask();
			synGroupMemberInfoTask.setListener(synUserInfoTaskListener);
			TaskParams params = new TaskParams();
			synGroupMemberInfoTask.execute(params);
		}
	}
	
	/**同步用户信息，同步结束更新界面*/
	protected TaskListener synUserInfoTaskListener = new TaskAdapter() {
		
		@Override
		public void onPreExecute(GenericTask task) {
			if(showBegin)
				onBegin(getResources().getString(R.string.update_group_info), getResources().getString(R.string.wait_for_update_group_info));
		}
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// On OK the screen is redrawn. Other results show a toast only for a sync that showed
			// its progress dialog.
			if(m_dialog != null)
				m_dialog.dismiss();
			if(result == TaskResult.OK) {
				initComponentValue();
			}else {
				if(showBegin)
					ToastUtils.display(GroupManagerActivity.this, R.string.get_group_info_fail);
			}
			
			if(synGroupMemberInfoTask != null && synGroupMemberInfoTask.getStatus() == AsyncTask.Status.RUNNING)
				synGroupMemberInfoTask.cancel(true);
		}
	};
	
	/**同步群信息*/
	private class SynUserInfoTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Returns OK whether or not the server returned data; a null result leaves group
			// unchanged.
			OapGroup grouptemp = SynOapGroupPro.getInstance().getGroupInfoByGid(gid);
			if(grouptemp != null)
				group.copyByOtherGroup(grouptemp);
			return TaskResult.OK;
		}		
	}
	
	protected void onBegin(String title ,String msg){
		// Indeterminate progress that the user can cancel with Back.
		m_dialog = ProgressDialog.show(this, title, msg, true);
		m_dialog.setCancelable(true);
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing the dialog and cancelling a running sync keep neither alive past the screen.
		if(m_dialog != null)
			m_dialog.dismiss();
		
		if(synGroupMemberInfoTask != null && synGroupMemberInfoTask.getStatus() == AsyncTask.Status.RUNNING)
			synGroupMemberInfoTask.cancel(true);
		
		super.onDestroy();
	}
	
	@Override
	protected void rightBtnHandle() {
		// The header's right button runs a visible sync, with the progress dialog and the failure
		// toast.
		synGroupInfo(true);
	}
	
	private void setPermission()
	{
		// The dialog opens on the current type; the user's choice comes back through getPermission
		// because this activity is registered as the listener.
		DlgGroupRevSet dlg = new DlgGroupRevSet(this, m_iPermission, R.style.Style_Self_Info_Dlg);
		dlg.setOnAfterDismissListener(this);
		dlg.show();
	}
	
	@Override
	public void getPermission(int iPermission) {
		// Converts the dialog index to a stored type: 0→1, 1→2, 2→0; any other value passes
		// through unchanged. Example: picking index 2 gives type 0.
		switch (iPermission) {
		case 0:
      iPermission = 1;
			break;
		case 1:
      iPermission = 2;
			break;
		case 2:
      iPermission = 0;
			break;
		default:
			break;
		}
		// Nothing happens if the type is unchanged. Otherwise the new type is saved and the label
		// updated.
		if(m_iPermission != iPermission){
      GroupPermissionManager.saveFixGroupSetType(group, iPermission);
			groupsettype.setText(GroupPermissionManager.getGroupSetFormType(iPermission));
			// A change between two nonzero types only updates m_iPermission. A change to or from 0
			// also calls switchReceiveFixGroupMsg. Example: 2→1 only stores the value, while 1→0
			// stores it and makes the switch call.
			if(m_iPermission > 0 && iPermission > 0) {
				m_iPermission = iPermission;
			} else {
				m_iPermission = iPermission; 
        GroupPermissionManager.switchReceiveFixGroupMsg(m_iPermission,group.getGroupKey(),group.getChatGroupType());
			}
		}
	}
}
