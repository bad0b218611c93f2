/*
 * Shows the current user's bound identities (units) in a list and lets the user switch to one of
 * them or return to login. On start the list comes from the GlobalVariable cache; only when that
 * is empty, the network is up and the user is bound does SearchUserTask fetch it in the
 * background, after which the adapter and the cache are both updated. The resulList field is
 * shared by onStart, the background task and the adapter, and showCreateUnitLayout swaps the list
 * for a create/join-unit panel when it is null or empty. Tapping a bound identity runs
 * SwitchUnitTask, which logs in by ticket for that unit, copies the returned ids into the current
 * UserInfo and then opens the guide or main screen. A menu key popup offers refresh, help, switch
 * user and exit.
 */
package com.nd.android.u.cloud.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.common.ApplicationVariable;
import com.common.Entity.LoginFlag;
import com.common.commonInterface.IMSStateManager;
import com.common.http.HttpException;
import com.nd.album.R;
import com.nd.android.u.chat.manager.NotificationMsg;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SwitchUserReloadManager;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.ui.adapter.IdentityResultAdapter;
import com.nd.android.u.cloud.ui.dialog.SysExitDialog;
import com.nd.android.u.contact.business.ContactOapRequestProces;
import com.nd.android.u.ims.service.ReceiveMessageService;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.menu.GridViewMenu;
import com.nd.android.u.menu.MenuItem;
import com.nd.android.u.menu.MenuItemhelper;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.StackManager;
import com.nd.android.u.utils.ToastUtils;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.weibo.GlobalSetting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityselectActivity extends HeaderActivity{
	private final String TAG="IdentityselectActivity";
	private IdentityResultAdapter identityadapter;
	/**
	 * Bound identities shown by the adapter; may be null, is replaced wholesale by the background
	 * search and is written back to GlobalVariable on success.
	 */
	private ArrayList<BindUser> resulList;
	private ListView resultListView=null;
	private ProgressDialog m_dialog;
	private ProgressDialog init_dialog;
	private GenericTask mSearchUserTask;
	private GenericTask mswitchTask;
	private ImageView identity_bt_refresh;
	private Button createUnitBtn;
	private LinearLayout createUnitLayout;
	/**
	 * Re-read from the launching intent on every onStart; when true, back and the left header
	 * button open LoginActivity instead of simply closing this screen.
	 */
	private boolean loginFrom;

	

	/**
	 * initComponent must run first because initComponentValue and initEvent use the views it looks
	 * up; the layout is built only when the header setup in super succeeds, yet true is returned
	 * either way.
	 */
	protected boolean _onCreate(Bundle savedInstanceState) {
		if(super._onCreate(savedInstanceState)){
			setContentView(com.nd.android.u.oap.xy.R.layout.identityselect_layout);
			initComponent();
			initComponentValue();
			initEvent();
		}
		return true;

	}
	@Override
	protected void onStart() {
		super.onStart();
		loginFrom=this.getIntent().getBooleanExtra("loginFrom", false);
		resulList = GlobalVariable.getInstance().getBind_users_list();
		// initEvent runs again here so the adapter receives the list just read from the cache and
		// the listeners are reattached.
		initEvent();
		if(resulList==null||resulList.size()==0){
			// The network fetch is skipped when there is no connection or when isBinding finds no
			// bound uid and unit, leaving the empty-unit panel visible.
			if(CommUtil.JudgeNetWorkStatus(this)&&this.isBinding())
				searchUserIdentity();
			
		}else{

			if(identityadapter!=null){
				 identityadapter.setGroupList(resulList);
				 identityadapter.notifyDataSetChanged();
			}
		}
		showCreateUnitLayout();
	}
	@Override
	public void initComponent() {
		super.initComponent();
		resultListView=(ListView)findViewById(com.nd.android.u.oap.xy.R.id.search_result_identity_list);
		// A colour hint of 0 (transparent) keeps the list background from being painted over by
		// the cache colour while scrolling; the divider is removed.
		resultListView.setCacheColorHint(0);
		resultListView.setDivider(null);
		identity_bt_refresh=(ImageView)findViewById(R.id.identity_bt_refresh);
		createUnitBtn = (Button) findViewById(com.nd.android.u.oap.xy.R.id.identity_search_org_list_btn_createunit);
		init_dialog = new ProgressDialog(this);
		init_dialog.setMessage(getString(com.nd.android.u.oap.xy.R.string.init_logging));
		init_dialog.setIndeterminate(true);
		init_dialog.setCancelable(true);
		// Pressing back on this dialog sets the global login stop flag through
		// DialogOnKeyListener.
		init_dialog.setOnKeyListener(new DialogOnKeyListener());
		createUnitLayout = (LinearLayout) findViewById(com.nd.android.u.oap.xy.R.id.identity_select_layout_no_unit);
	}
	@Override
	public void initComponentValue() {
		super.initComponentValue();
		titleText.setText(this.getString(com.nd.android.u.oap.xy.R.string.identityselect_title));
		identity_bt_refresh.setImageResource(R.drawable.refresh);
		identity_bt_refresh.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.GONE);
	}
	@Override
	public void initEvent() {
		super.initEvent();
		// The adapter is created once per activity and later calls only replace its data and
		// notify it.
		if(identityadapter==null){
			identityadapter=new IdentityResultAdapter(this, resulList,loginFrom);
			resultListView.setAdapter(identityadapter);
		}else{
			identityadapter.setGroupList(resulList);
		    identityadapter.notifyDataSetChanged();
		}
		identity_bt_refresh.setOnClickListener(mOnClick);
		createUnitBtn.setOnClickListener(mOnClick);
		resultListView.setOnItemClickListener(listviewItemClickListener);
		findViewById(com.nd.android.u.oap.xy.R.id.identity_select_text_join_unit).setOnClickListener(mOnClick);
	}
	
	private View.OnClickListener mOnClick=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			// Create-unit and join-unit each match two view ids, so the same listener serves
			// buttons from more than one layout.
			switch(v.getId()) {
			case R.id.identity_bt_refresh:
				searchUserIdentity();
				break;
			case com.nd.android.u.oap.xy.R.id.search_org_list_btn_createunit:
			case com.nd.android.u.oap.xy.R.id.identity_search_org_list_btn_createunit:
				Intent intent = new Intent();
				intent.setClass(IdentityselectActivity.this, CreateUnitActivity.class);
				startActivity(intent);
				break;
			case com.nd.android.u.oap.xy.R.id.identity_select_text_join_unit:
			case com.nd.android.u.oap.xy.R.id.addidentityimgbn:
				Intent inte = new Intent();
				inte.setClass(IdentityselectActivity.this, AddOrgActivity.class);
				startActivity(inte);
				break;
			}
			
		}
	};
	
	public void showCreateUnitLayout() {
		// A null list counts as empty, so the create/join panel appears and the list is hidden.
		if (resulList == null || resulList.size() == 0) {
			createUnitLayout.setVisibility(View.VISIBLE);
			resultListView.setVisibility(View.GONE);
		} else {
			createUnitLayout.setVisibility(View.GONE);
			resultListView.setVisibility(View.VISIBLE);
		}
	}
	

	@Override
	protected void onDestroy() {
		if(init_dialog!=null)
			init_dialog.cancel();
		if(m_dialog!=null)
			m_dialog.cancel();
		// Dialogs and running tasks are cancelled before the activity is destroyed so they do not
		// outlive it; cancel(true) also interrupts the worker thread.
		if(mSearchUserTask!=null&&mSearchUserTask.getStatus()==AsyncTask.Status.RUNNING)
			mSearchUserTask.cancel(true);
		if(mswitchTask!=null&&mswitchTask.getStatus()==AsyncTask.Status.RUNNING)
			mswitchTask.cancel(true);
		super.onDestroy();
	}

	/**
	 * 获取绑定用户信息
	 */
	public void searchUserIdentity() {
		// A search already running makes this call do nothing, so repeated refresh taps never
		// stack tasks; otherwise a new task is built because an AsyncTask instance executes only
		// once.
		if (mSearchUserTask != null
				&& mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING) {
			
		} else {
			mSearchUserTask = new SearchUserTask();
			mSearchUserTask.setListener(mSearchUserTaskListener);// 设置AsyncTask的监听client

			TaskParams taskParams = new TaskParams();
			mSearchUserTask.execute(taskParams);
		}
		
	}
	/**
	 * True only when a current user exists and both the OAP uid and the OAP unit id are non-zero.
	 */
	protected boolean isBinding() {
		UserInfo loginuserInfo = ApplicationVariable.INSTANCE.getCurrentUserInfo();
		if(loginuserInfo!=null){
			if((loginuserInfo.getOapUid()!=0)&&loginuserInfo.getOapUnitId()!=0){
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 获取绑定用户信息任务
	 *
	 */
	private class SearchUserTask extends GenericTask{

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Runs off the UI thread and replaces the shared field directly; the list is only
				// handed to the adapter in onPostExecute.
				resulList=ContactOapRequestProces.getInstance().getBindUserList(-1);
			} catch (HttpException e) {
				e.printStackTrace();
				message=e.getMessage();
				// HTTP and JSON errors become FAILED with the exception message stored; the
				// listener then shows the generic search-failure text.
				return TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
				message=e.getMessage();
				return TaskResult.FAILED;
			}
			
			return TaskResult.OK;
		}
		
	}
	
	private TaskListener mSearchUserTaskListener=new TaskAdapter(){
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if(result == TaskResult.OK){
				onSearchSuccess();
			}else{
				onSearchFailure(getResources().getString(com.nd.android.u.oap.xy.R.string.search_list_fail));
			}
			
			// Runs after both outcomes so the empty panel tracks whatever resulList now holds.
			showCreateUnitLayout();
		}

		@Override
		public void onPreExecute(GenericTask task) {
			onBegin(getResources().getString(R.string.waiting_for_refresh));
		}
	};	
	
	private void onSearchSuccess(){
	
		if(identityadapter==null){
			Log.v(TAG, "identityadapter == null");
			identityadapter=new IdentityResultAdapter(this, resulList,loginFrom);
			resultListView.setAdapter(identityadapter);
		}else{
			 identityadapter.setGroupList(resulList);
			 identityadapter.notifyDataSetChanged();
		}
		// Caching the result lets the next onStart show the list without another network request.
		GlobalVariable.getInstance().setBind_users_list(resulList);
		if(m_dialog!=null)
			m_dialog.dismiss();
	}

	private void onBegin(String message){
		// Each search creates a new progress dialog and overwrites the field; the back key can
		// dismiss it.
		m_dialog=ProgressDialog.show(this, "", message, true);
		m_dialog.setCancelable(true);
	}

	private void onSearchFailure(String reason){
		ToastUtils.display(this, reason);
		if(m_dialog!=null)
			m_dialog.dismiss();
	}
	
	class DialogOnKeyListener implements DialogInterface.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			
			// Only the first back event sets the stop flag; returning false leaves normal key
			// handling in place.
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
				GlobalVariable.getInstance().setLoginStopFlag(true);
			}
			
			return false;
		}		
	}
	
	private AdapterView.OnItemClickListener listviewItemClickListener=new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			BindUser info=(BindUser)identityadapter.getItem(position);
			if(info!=null){
				// The flower count is reset before either switching path.
				GlobalSetting.flowerNum = 0;
				// A tagged entry means returning to the unbound state: when online, the login
				// screen is asked to clear memory through the clearmem extra, otherwise the login
				// stop flag is set, then notifications are cancelled and IMS logout is
				// initialised.
				if(info.isTag()){ //切换到未绑定状态时，直接回到登录界面
					Intent intent = new Intent();
					if (IMSStateManager.getInstance().isOnline()) {
						intent.putExtra("clearmem", true);
					} else {
						GlobalVariable.getInstance().setLoginStopFlag(true);
					}
					
					NotificationMsg.getInstance().cancelNotify();
					IMSUtils.logoutInit();
					
					// CLEAR_TOP brings an existing LoginActivity to the front and closes the
					// activities above it in the task.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(IdentityselectActivity.this, LoginActivity.class);
					startActivity(intent);
					IdentityselectActivity.this.finish();
				}
				else{ //切換到已绑定身份
					UnitInfo ui = new UnitInfo();
					ui.mUnitId = info.getUnitid();
					ui.mUid = info.getUid();
					new SwitchUnitTask(IdentityselectActivity.this).execute(ui);
				}
			}
		}
	};

	/**
	 * Carries the chosen identity's uid and unit id into SwitchUnitTask's background thread.
	 */
	private static class UnitInfo {
		private long mUid;
		private int mUnitId;
	}
	
	/**
	 * 切换机构
	 *
	 */
	static class SwitchUnitTask extends AsyncTask<UnitInfo, Void, Boolean> {
		Activity mActivity;
		private ProgressDialog mPD;
		private String sLoginVer = "";
	
		SwitchUnitTask(Activity activity) {
			mActivity = activity;
		}
	
		@Override
		protected void onPreExecute() {
			mPD = ProgressDialog.show(mActivity, "", mActivity.getString(com.nd.teamfile.R.string.nd_login_logining));
			mPD.setOnCancelListener(new DialogInterface.OnCancelListener() {
	
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the progress dialog cancels the task and tells the user the
					// switch was abandoned.
					SwitchUnitTask.this.cancel(true);
					ToastUtils.display(mActivity, mActivity.getString(com.nd.android.u.oap.xy.R.string.switch_unit_cancelled));
				}
			});
			mPD.setCancelable(true);
		}
	
		@Override
		protected Boolean doInBackground(UnitInfo... params) {
			
			UserInfo userInfo = ApplicationVariable.INSTANCE.getCurrentUserInfo();
			UnitInfo unitInfo = params[0];
			StringBuilder receive = new StringBuilder();
			
			// receive is filled with the response body; only a return value of 0 is treated as
			// success and parsed.
			int loginReturn = LoginPro.getInstance(OapApplication.getInstance()).userLoginByTicket(1, userInfo, unitInfo.mUnitId, unitInfo.mUid, receive);
			boolean isSuccessful = true;

			// Checked after the blocking login so a switch cancelled meanwhile does not overwrite
			// the user's identity.
			if (isCancelled()) {
				isSuccessful = false;
			} else if (loginReturn == 0) {
				try {
					// The JSON fields uap_sid, uap_uid, uid and unitid become the session id, UAP
					// uid, OAP uid and OAP unit id of the current user; a missing field raises
					// JSONException and the task returns false.
					JSONObject json = new JSONObject(receive.toString());
					userInfo.setSessionId(json.getString("uap_sid"));
					userInfo.setUapUid(json.getLong("uap_uid"));
					userInfo.setOapUid(json.getLong("uid"));
					userInfo.setOapUnitId(json.getInt("unitid"));
					Utils.switchIdentityPreprocess(mActivity, userInfo);
					sLoginVer = WeiBoModuler.getUserGuideVer();
					
				} catch (JSONException e) {
					return false;
				}
			} else {
				isSuccessful = false;
			}
			
			return isSuccessful;
		}
	
		@Override
		protected void onPostExecute(Boolean result) {
			// Nothing is done when the activity is already finishing; a failure toast appears only
			// when the task was not cancelled.
			if (!mActivity.isFinishing()) {
				boolean isCancelled = isCancelled();

				if (mPD.isShowing()) {
					mPD.dismiss();
				}
				if(result){
					SwitchUserReloadManager.INSTANCE.setAllReloadFlag();
					Intent intent = new Intent();
					// The guide-version string read in the background decides between the portrait
					// setup screen and MainFrameActivty, which receives id 2 and CLEAR_TOP.
					if (WeiBoModuler.isToGuidActivity(sLoginVer)) {
						intent.setClass(mActivity, FirstSetMyPortrait.class);
					} else{
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle bundle = new Bundle();
						bundle.putInt("id", 2);
						intent.putExtras(bundle);
						intent.setClass(mActivity, MainFrameActivty.class);
					}
					
					// The reconnect-block flag is cleared, the login flag saved and the message
					// service and IMS started before the next screen opens and this one finishes.
					GlobalVariable.getInstance().setBlockNetAvailreconnetFlag(false);
						
					Utils.saveloginFlag(mActivity, LoginFlag.LOGIN);
					
					//切换机构时，启动消息服务
					Intent serviceIntent=new Intent(mActivity, ReceiveMessageService.class);
					mActivity.startService(serviceIntent); 
					Utils.startIMS();
					mActivity.startActivity(intent);
					mActivity.finish();
				} else if (!isCancelled) {
					ToastUtils.display(mActivity, mActivity.getString(com.nd.android.u.oap.xy.R.string.switch_unit_failed));
				}
			}
		}
	}
	
	/**
	 * Null until the menu key is first pressed and showMainMenu builds it.
	 */
	protected PopupWindow menupop; //菜单弹出窗口
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

			// Positions follow the order of items in the identityselect_menu raw resource; after
			// any choice the popup loses focus and is dismissed.
			switch(position) {
			case 0: //刷新
				searchUserIdentity();
				break;
			case 1: //帮助
				goTo(HelpActivity.class);
				break;
			case 2: //切换用户
				// Switching user clears state through Utils, opens login with CLEAR_TOP, finishes
				// this screen and closes the stacked activities.
				Utils.switchUserPreprocess();
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(IdentityselectActivity.this, LoginActivity.class);
				startActivity(intent);
				IdentityselectActivity.this.finish();			
				StackManager.closeActivitys();
				break;
			case 3: //退出
				AlertDialog dialog =  new SysExitDialog(IdentityselectActivity.this).create();
				dialog.show();
				break;
			}
			menupop.setFocusable(false);
			menupop.dismiss();
			
		}
	};
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				// The menu key toggles the popup: build and show it when absent or hidden, dismiss
				// it otherwise.
				if(null == menupop || !menupop.isShowing()) {
					showMainMenu();
				} else {
					menupop.setFocusable(false);
					menupop.dismiss();
				}
				break;
			case KeyEvent.KEYCODE_BACK:
				// Only the first back event is intercepted; when launched from login it opens
				// LoginActivity and consumes the key, otherwise default back handling runs.
				if(event.getRepeatCount() == 0){
					if(loginFrom)//如果是从Login界面跳转过来的，需要跳转回login
					{
						Intent intent = new Intent(); 
						intent.setClass(this, LoginActivity.class);
						startActivity(intent);
						this.finish();
						return true;
					}
					else
						return super.onKeyDown(keyCode, event);
				}
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void leftBtnHandle() {
		// The header left button is ignored while the menu popup is open.
		if(null != menupop && menupop.isShowing()) {
			return;
		}
		if(loginFrom)//如果是从Login界面跳转过来的，需要跳转回login
		{
			Intent intent = new Intent(); 
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		}
		else
		    finish();
	}
	
	public void showMainMenu() {
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The popup layout is inflated without a parent, its items are read from the raw menu
		// file, and it is anchored to the login_foot view through GridViewMenu with
		// onItemClickListener handling selections.
		View vPopupWindow = inflater.inflate(R.layout.menu_popupwindow, null, false); //引入弹窗布局
		List<MenuItem> menuitemList  = MenuItemhelper.getInstance().getMenuItemList(this,com.nd.android.u.oap.xy.R.raw.identityselect_menu);//从菜单配置文件获取菜单的数据集合
		View parentView = findViewById(com.nd.android.u.oap.xy.R.id.login_foot);
		menupop = new GridViewMenu(vPopupWindow, parentView , this,menuitemList, onItemClickListener);
	}	
}
