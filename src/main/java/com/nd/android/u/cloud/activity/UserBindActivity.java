/*
 * Binds the current account to an organisation found by the auth code passed in the launching
 * intent. On creation DoUserBindTask calls doUserBind with 1 to fetch an OapUnit and fill the org
 * fields; if that fails, the screen shows a toast and finishes. The header's right button then
 * runs DoUserBindApplyTask. It calls doUserBind with -1, copies the unit type and name into the
 * returned BindUser, adds it to the global bound-users list and moves to IdentityselectActivity.
 * Both tasks share one progress dialog field.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.http.HttpAuthException;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.common.http.ResponseException;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

import org.json.JSONException;

public class UserBindActivity extends HeaderActivity {

	private final String TAG = "UserBindActivity";
	
	/**
	 * Set by DoUserBindTask and null until that lookup succeeds; the apply task fails at once
	 * while it is null.
	 */
	private OapUnit oapunit;
	
	private TextView authcode, org_name, org_short, org_untid, user_bind_name, pass_91edu;
	
	/**
	 * Auth code from the "authcodevalue" extra, shown in the view and sent by both requests.
	 */
	private String authcodevalue;
	
	private ProgressDialog m_dialog;
	
	private GenericTask doUserBindTask;
	
	private GenericTask doUserBindApplyTask;
	
	/**
	 * Starts as the launching intent, which the lookup failure path returns through setResult; the
	 * apply success path overwrites it with the IdentityselectActivity intent.
	 */
	private Intent intent;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.userbind);
			intent = getIntent();
			authcodevalue = intent.getStringExtra("authcodevalue");
			// initComponentValue below fills nothing while oapunit is still null; the lookup's
			// listener calls it again once the unit arrives.
			doUserBind();
			initComponent();
			initComponentValue();
			initEvent();
		}
		return true;
	}
	
	@Override
	public void initComponent() {
		super.initComponent();
		authcode = (TextView)findViewById(R.id.authcode);
		org_name = (TextView)findViewById(R.id.org_name);
		org_short = (TextView)findViewById(R.id.org_short);
		org_untid = (TextView)findViewById(R.id.org_untid);
		user_bind_name = (TextView)findViewById(R.id.user_bind_name);
		pass_91edu = (TextView)findViewById(R.id.pass_91edu);

		titleText.setText(getString(R.string.user_bind));
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.bind);
		rightBtn.setBackgroundResource(com.nd.album.R.drawable.bt_header_right_bg);
		
		authcode.setText(authcodevalue);
		// The account name is shown only when user info is loaded; otherwise pass_91edu keeps its
		// layout text.
		if(ApplicationVariable.INSTANCE.getCurrentUserInfo() != null){
			pass_91edu.setText(ApplicationVariable.INSTANCE.getCurrentUserInfo().getUserName());
		}
	}

	@Override
	public void initComponentValue() {
		super.initComponentValue();
		if(oapunit != null){
			org_name.setText(oapunit.getUnitname());
			org_short.setText(oapunit.getShortname());
			// The unit code is written only when non-empty, so an empty code leaves the view's
			// existing text.
			if(!TextHelper.isEmpty(oapunit.getUnitcode()))
				org_untid.setText(oapunit.getUnitcode());
			user_bind_name.setText(oapunit.getUnitmaster());
		}
	}
	

	@Override
	public void initEvent() {
		super.initEvent();
		rightBtn.setOnClickListener(imgOnClick);
	}

	private View.OnClickListener imgOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doUserBindApply();
		}
	};

	private TaskListener DoUserBindApplyListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				ToastUtils.display(UserBindActivity.this, R.string.bind_sina_weibo_success);
				
				intent = new Intent(UserBindActivity.this, IdentityselectActivity.class);
				startActivity(intent);
				finish();
			
			}else{
				ToastUtils.display(UserBindActivity.this, R.string.bind_user_request_fail);
			}
			if (m_dialog != null)
				m_dialog.dismiss();			
		}
		
		public void onPreExecute(GenericTask task) {
				onBegin(getResources().getString(R.string.waiting_for_handler));
		}
	};

	
	public void doUserBindApply(){
		Log.v(TAG, "doUserBindApply()");
		// A tap while the previous apply task is RUNNING is ignored; a finished one is replaced,
		// so a failed bind can be tried again.
		if (doUserBindApplyTask == null || doUserBindApplyTask.getStatus() != GenericTask.Status.RUNNING) {
			doUserBindApplyTask = new DoUserBindApplyTask();
			
			doUserBindApplyTask.setListener(DoUserBindApplyListener);
			TaskParams params = new TaskParams();
			doUserBindApplyTask.execute(params);
		}
	}
	
	private class DoUserBindApplyTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Stops the request when bind is pressed before the lookup has produced a unit.
				if(oapunit == null){
					return TaskResult.FAILED;
				}
				// The same call is cast to BindUser for -1 here and to OapUnit for 1 in
				// DoUserBindTask, so the second argument decides which type is expected back.
				BindUser binduser = (BindUser) OapRequestProcessImpl.getInstance().doUserBind(authcodevalue, -1);
				binduser.setUnittype(oapunit.getUnittype());
				// The returned record takes its unit type from the lookup, and its unit name too
				// unless that name is empty.
				if(!TextHelper.isEmpty(oapunit.getUnitname())){
					binduser.setUnitname(oapunit.getUnitname());
				}
				
				// Added to the shared list only after both fields are set and only when no
				// exception was thrown.
				GlobalVariable.getInstance().getBind_users_list().add(binduser);
			} catch (HttpAuthException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (ResponseException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (HttpServerException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}	
	}
	
	
	public void doUserBind(){
		Log.v(TAG, "doUserBind()");
		if (doUserBindTask == null || doUserBindTask.getStatus() != GenericTask.Status.RUNNING) {
			doUserBindTask = new DoUserBindTask();
			doUserBindTask.setListener(DoUserBindListener);
			TaskParams params = new TaskParams();
			doUserBindTask.execute(params);
		}
	}
	
	private TaskListener DoUserBindListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			
			// On success the org fields are filled; on failure the screen closes, returning
			// RESULT_OK with the launching intent.
			if (result == TaskResult.OK){
				initComponentValue();
			}else{
				ToastUtils.display(UserBindActivity.this, R.string.bind_user_fail);
				setResult(RESULT_OK, intent);
				finish();
			}
			if (m_dialog != null)
				m_dialog.dismiss();			
		}
		
		public void onPreExecute(GenericTask task) {
				onBegin(getResources().getString(R.string.waiting_for_handler));
		}
	};
	
	private class DoUserBindTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				oapunit = (OapUnit) OapRequestProcessImpl.getInstance().doUserBind(authcodevalue, 1);
			} catch (HttpAuthException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (ResponseException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (HttpServerException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	
	/**
	 * Both tasks call this; m_dialog refers to the most recent dialog, which each listener
	 * dismisses when its task ends.
	 */
	private void onBegin(String msg) {
		m_dialog = ProgressDialog.show(this, "", msg, true);
		m_dialog.setCancelable(true);
	}
	
	@Override
	protected void onDestroy() {
		// Both tasks are cancelled if still running, and the dialog is dismissed, before the
		// activity goes away.
		if (doUserBindTask != null && doUserBindTask.getStatus() == GenericTask.Status.RUNNING) {
			doUserBindTask.cancel(true);
		}
		if (doUserBindApplyTask != null && doUserBindApplyTask.getStatus() == GenericTask.Status.RUNNING) {
			doUserBindApplyTask.cancel(true);
		}
		if (m_dialog != null)
			m_dialog.dismiss();
		super.onDestroy();
	}

	
}
