/*
 * Shows an organization's code, name, type and short name. The organization is either the unit
 * passed in the starting Intent or, when there is none, the current user's own unit.
 * SearchOrgDetailTask fetches the unit again by id in the background and puts its first result
 * into oapunit. The listener then redraws the labels from it and, in own mode, copies the fields
 * onto the current user and saves them through the user info DAO. A progress dialog opens before
 * each fetch and closes on either outcome, and onDestroy cancels both the dialog and a running
 * fetch.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.common.http.ResponseException;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.ui.event.AddOrgOnClick;
import com.nd.android.u.contact.business.ContactOapRequestProces;
import com.nd.android.u.contact.dao.UserInfoDao;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.contact.util.ContactDatailUtils;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

import java.util.List;

public class OrgDetailActivity extends HeaderActivity {
	private ImageButton addbtn;
	private LinearLayout addlayout;// 添加的UI
	private TextView unitcode;
	private TextView unitname;
	private ImageView heardimg;
	private ImageView identity_bt_refresh;// 刷新按钮
	// 企业简称
	private TextView org_short;
	// 企业类型
	private TextView org_stytle;

	private final String TAG = "OrgDetailActivity";

	/**
	 * Id passed to searchDetail; it comes from the Intent's unit or, in own mode, from the current
	 * user, and must be set before any fetch starts.
	 */
	private int unitid;
	/**
	 * Unit being displayed; the background task replaces it with the first fetched result before
	 * initComponentValue reads it again.
	 */
	private OapUnit oapunit;
	private GenericTask mSearchOrgDetailTask;

	private ProgressDialog m_dialog;

	/**
	 * Set when the Intent carries no unit; a successful fetch then also updates and saves the
	 * current user's unit fields.
	 */
	private boolean isOwn = false;

	/**
	 * The Intent path always fetches after drawing the passed unit, while the own path fetches
	 * only when the stored unit code is empty; initEvent runs last, after oapunit has its starting
	 * value.
	 */
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.orgdetail_layout);
			initComponent();
			Intent intent = getIntent();
			if (intent != null && intent.hasExtra("oapunit")) {
				oapunit = (OapUnit) intent.getSerializableExtra("oapunit");
				unitid = oapunit.getUnitid();
				initComponentValue();
				searchOrgDetail();
			} else {
				isOwn = true;
				initMyComponentValue();
				addlayout.setVisibility(View.GONE);
			}
			initEvent();
		}
		return true;
	}

	@Override
	public void initComponent() {
		super.initComponent();
		unitcode = (TextView) this
				.findViewById(R.id.search_org_list_item_unitid);
		unitname = (TextView) this
				.findViewById(R.id.search_org_list_item_unitname);
		heardimg = (ImageView) this.findViewById(R.id.search_org_list_item_img);
		addbtn = (ImageButton) this
				.findViewById(R.id.search_org_list_item_btn_add);
		addlayout = (LinearLayout) this
				.findViewById(R.id.search_org_list_item_ly_add);
		identity_bt_refresh = (ImageView) this
				.findViewById(com.nd.album.R.id.identity_bt_refresh);
		org_short = (TextView) this.findViewById(R.id.org_short);
		org_stytle = (TextView) this.findViewById(R.id.org_stytle);

		titleText.setText(getString(R.string.orgdetail_title));
		identity_bt_refresh.setImageResource(com.nd.album.R.drawable.refresh);
		identity_bt_refresh.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.GONE);
	}

	@Override
	public void initComponentValue() {
		super.initComponentValue();
		if (oapunit != null) {
			// An empty unit code leaves that label as the layout has it, while name, type and
			// short name are set even when empty.
			if (!TextHelper.isEmpty(oapunit.getUnitcode())) {
				unitcode.setText(oapunit.getUnitcode());
			}
			unitname.setText(oapunit.getName());
			org_stytle.setText(ContactDatailUtils.getUintTypeNameFormType(oapunit.getUnittype()));
			org_short.setText(oapunit.getShortname());
		}
	}

	public void initMyComponentValue() {
		// Calls the superclass version directly, skipping this class's override, which reads
		// oapunit, still unset in own mode.
		super.initComponentValue();
		BindUser user = ApplicationVariable.INSTANCE.getCurrentUser();
		if (user != null) {
			unitid = user.getUnitid();
			unitname.setText(user.getUnitname());
			org_stytle.setText(ContactDatailUtils.getUintTypeNameFormType(user.getUnittype()));
			org_short.setText(user.getUnitshortname());
			if (!TextHelper.isEmpty(user.getUnitcode())) {
				unitcode.setText(user.getUnitcode());
			} else {
				searchOrgDetail();
			}
		}
	}

	@Override
	public void initEvent() {
		super.initEvent();
		// Both listeners receive the oapunit reference held at this moment; a later replacement by
		// the search task is not passed on to them.
		addlayout.setOnClickListener(new AddOrgOnClick(this, oapunit));
		addbtn.setOnClickListener(new AddOrgOnClick(this, oapunit));
		identity_bt_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchOrgDetail();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The dialog and a running fetch are stopped before teardown so neither finishes against
		// this activity after it is destroyed.
		if (m_dialog != null) {
			m_dialog.cancel();
		}
		if (mSearchOrgDetailTask != null
				&& mSearchOrgDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSearchOrgDetailTask.cancel(true);
		}
		super.onDestroy();
	}

	public void searchOrgDetail() {
		// A new fetch starts only when none is running, so a refresh tap during a fetch is
		// ignored; a fresh task object is made each time because an AsyncTask executes only once.
		if (mSearchOrgDetailTask == null
				|| mSearchOrgDetailTask.getStatus() != AsyncTask.Status.RUNNING) {
			mSearchOrgDetailTask = new SearchOrgDetailTask();
			mSearchOrgDetailTask.setListener(mSearchOrgDetailTaskListener);
			TaskParams params = new TaskParams();
			mSearchOrgDetailTask.execute(params);
		}
	}

	private TaskListener mSearchOrgDetailTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Any result other than OK, such as FAILED from an empty list or a network error,
			// shows the fixed get_org_info_fail text.
			if (result == TaskResult.OK) {
				onSearchSuccess();
			} else {
				onSearchFailure(getResources().getString(
						R.string.get_org_info_fail));
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			onBegin(getResources().getString(com.nd.album.R.string.waiting_for_refresh));
		}

	};

	private class SearchOrgDetailTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Runs off the UI thread and writes oapunit directly; a null or empty list returns
			// FAILED and leaves the current unit untouched.
			try {
				List<OapUnit> listunit = ContactOapRequestProces.getInstance()
						.searchDetail(unitid);
				if (listunit == null || listunit.size() <= 0) {
					return TaskResult.FAILED;
				}
				oapunit = listunit.get(0);
			} catch (ResponseException e) {
				e.printStackTrace();
				// The exception text is kept in message, but the listener shows its own resource
				// string instead of it.
				message = e.getMessage();
				return TaskResult.FAILED;
			} catch (HttpException e) {
				e.printStackTrace();
				message = e.getMessage();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	private void onBegin(String msg) {
		// Indeterminate dialog; cancelling it by the user only closes the dialog and leaves the
		// fetch running.
		m_dialog = ProgressDialog.show(this, "", msg, true);
		m_dialog.setCancelable(true);
	}

	private void onSearchFailure(String reason) {
		ToastUtils.display(this, reason);
		if (m_dialog != null) {
			m_dialog.dismiss();
		}
	}

	private void onSearchSuccess() {
		// Saving the fetched code through the DAO means the next own-mode open finds a non-empty
		// unit code and skips the automatic fetch.
		if (isOwn) {
			BindUser user = ApplicationVariable.INSTANCE.getCurrentUser();
			if (user != null) {
				user.setUnitcode(oapunit.getUnitcode());
				user.setUnittype(oapunit.getUnittype());
				user.setUnitshortname(oapunit.getShortname());
				user.setUnitname(oapunit.getName());
				UserInfoDao dao = ContactDaoFactory
						.getImpl(UserInfoDao.class);
				dao.updateUserInfo(user);
			}
		}
		// Redraws the labels from the fetched unit in both modes.
		initComponentValue();
		if (m_dialog != null) {
			m_dialog.dismiss();
		}
	}

}
