/*
 * Lets a user either tick units to bind their identity to or, in login mode, pick one unit to log
 * in with; the is_bind argument given to newInstance selects the mode. In bind mode, ticks handled
 * by changeItemState fill mSelectedData, and the bind button passes that list to BindIdentityTask.
 * That task calls the bind service off the main thread, logs in again, and on success reopens
 * BindUnitActivity in login mode. In login mode a tap updates the user from that unit and moves on
 * to the main frame or the first-portrait screen. The fragment keeps the task so onDestroy can
 * close its progress dialog.
 */
package com.nd.android.u.cloud.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.concurrent.NdTinyHttpAsyncTask;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.activity.BindUnitActivity;
import com.nd.android.u.cloud.activity.FirstSetMyPortrait;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.fragment.CheckIDFragment.PersonInfo;
import com.nd.android.u.cloud.activity.fragment.CheckIDFragment.PersonUnitsInfo;
import com.nd.android.u.cloud.activity.fragment.CheckIDFragment.SingleUnitInfo;
import com.nd.android.u.cloud.com.base.OapPassportSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.ui.adapter.UnitItemAdapter;
import com.nd.android.u.ims.service.ReceiveMessageService;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.ToastUtils;
import com.nd.rj.common.login.NdLoginplatform;
import com.nd.rj.common.login.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Bind unit fragment
 */
public class BindUnitFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Runs the bind request and the re-login on a background thread, with a modal progress dialog
	 * shown before and a result step on the main thread after. It holds the shared
	 * PersonUnitsInfo, so the selected units it writes into that object are what the next screen
	 * receives.
	 */
	private static class BindIdentityTask
			extends NdTinyHttpAsyncTask<List<SingleUnitInfo>, Void, JSONObject> {
		private Activity mActivity;
		private ProgressDialog mPD;
		private PersonUnitsInfo mPersonUnitsInfo;

		BindIdentityTask(Activity activity, PersonUnitsInfo personUnitsInfo) {
			mActivity = activity;
			mPersonUnitsInfo = personUnitsInfo;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and cannot be cancelled, so the user cannot dismiss it
			// while the request runs; it is closed in onPostExecute or by the fragment's
			// onDestroy.
			mPD = ProgressDialog.show(mActivity, null, mActivity.getString(R.string.identitycheck_bindinging), true, false);
		}

		@Override
		protected JSONObject doInBackground(List<SingleUnitInfo> ... params) {
			List<SingleUnitInfo> selectList = params[0];
			// Replaces the unit list on the shared object with only the chosen units;
			// onPostExecute sends this same object on, so the next screen lists just those units.
			mPersonUnitsInfo.setUnitInfoList(selectList);
			PersonInfo personInfo = mPersonUnitsInfo.getPersonInfo();

			JSONObject result = OapPassportSupportCom.joinBind(
					mActivity, selectList, personInfo.getRealName(),
					personInfo.getPhoneNumber(), mPersonUnitsInfo.getCaptcha());

			// A bind reply alone is not enough. The result counts only if a synchronous re-login
			// shows the user as bound, and if the re-login fails an empty object is returned.
			if (isSuccess(result)) {//success
				StringBuilder errmsg = new StringBuilder();
				UserInfo userInfo = ApplicationVariable.INSTANCE.getCurrentUserInfo();
				// The blocking login runs on the background thread, so it does not stall the UI;
				// errmsg is not read afterwards.
				NdLoginplatform.getInstance(Configuration.LOGIN_TYPE).loginSync(mActivity, userInfo, errmsg);
				if (!LoginManager.isNotBinding(userInfo)) {//success
					// Only a user that shows as bound is stored globally and gets the message
					// service and IMS started, so a user still unbound after the re-login starts
					// neither.
					ApplicationVariable.INSTANCE.setCurrentUserInfo(userInfo);
					GlobalVariable.getInstance().setBlockNetAvailreconnetFlag(false);

					Intent serviceIntent = new Intent(mActivity, ReceiveMessageService.class);
					mActivity.startService(serviceIntent);// 启动消息接受服务

					Utils.startIMS();
					return result;
				}
			} else if (result != null) {
				// A failed bind reply is passed through, so onPostExecute can show its "msg".
				return result;
			}
			// An empty object has no code and no "msg", so a failed re-login shows no
			// toast.
			return  new JSONObject();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// If the activity is already finishing, nothing is shown and the dialog is left for
			// the fragment's onDestroy to close.
			if (mActivity.isFinishing()) {
				return;
			}
			mPD.dismiss();
			if (isSuccess(result)) {//绑定成功
				// Reopens BindUnitActivity with is_bind false and with the person info whose unit
				// list now holds only the bound units, then finishes the current screen.
				Intent intentBindUnit = new Intent(mActivity, BindUnitActivity.class);
				intentBindUnit.putExtra("person_units_info", mPersonUnitsInfo);
				intentBindUnit.putExtra("is_bind", false);
				mActivity.startActivity(intentBindUnit);
				mActivity.finish();
			} else {
				// result is never null here, because doInBackground swaps a null reply for an
				// empty object; a missing msg gives an empty string and therefore no toast.
				String errorMsg = result.optString("msg");
				if (!TextUtils.isEmpty(errorMsg)) {
					ToastUtils.display(mActivity, errorMsg);
				}
			}
		}

		/**
		 * optInt yields 0 when code is missing or not a number, so an empty object counts as
		 * failure; 200 and 409 both count as success, so a 409 reply from joinBind still leads on
		 * to the re-login.
		 */
		private boolean isSuccess(JSONObject json) {
			if (json != null) {
				int code = json.optInt("code");
				if ((code == 200) || (code == 409)) {//409 也算成功
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * True in bind mode (tick units, then press bind), false in login mode (one tap picks a unit);
	 * read from the arguments in onActivityCreated.
	 */
	private boolean mIsBind;
	private ListView mListView;
	private PersonUnitsInfo mPersonUnitsInfo;
	private TextView mRemindTextView;
	/**
	 * Units ticked in bind mode, in tick order; it stays empty until the user ticks a row, which
	 * the bind button checks before starting the task.
	 */
	private List<SingleUnitInfo> mSelectedData;
	/**
	 * Kept only so onDestroy can reach the task's progress dialog; replaced on each bind press.
	 */
	private BindIdentityTask mBindTask;

	public BindUnitFragment() {
		mSelectedData = new ArrayList<SingleUnitInfo>();
	}

	/**
	 * Create bind unit Fragment
	 * @param personUnitsInfo - user information
	 * @param isBind - is bind identification
	 *
	 * @return the bind unit Fragment
	 */
	public static BindUnitFragment newInstance(PersonUnitsInfo personUnitsInfo, boolean isBind) {
		// The unit info and the mode travel as fragment arguments rather than fields, so they
		// survive the framework recreating the fragment and are read back in onActivityCreated.
		BindUnitFragment bindUnitFragment = new BindUnitFragment();
		Bundle argument = new Bundle();
		argument.putParcelable("person_units_info", personUnitsInfo);
		argument.putBoolean("is_bind", isBind);
		bindUnitFragment.setArguments(argument);
		return bindUnitFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_identitycheck_bindunit, null);
	}

	@Override
	public void onDestroy() {
		// Closes a dialog still showing when the fragment is destroyed mid-request, since
		// onPostExecute skips dismissing once the activity is finishing.
		if (mBindTask != null && mBindTask.mPD != null && mBindTask.mPD.isShowing()) {
			mBindTask.mPD.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = this.getArguments();
		this.mPersonUnitsInfo = bundle.getParcelable("person_units_info");
		this.mIsBind = bundle.getBoolean("is_bind");
		final View view = this.getView();
		this.initComponent(view);
		// The adapter gets the full unit list and the mode, and its row ViewHolder is what
		// changeItemState reads back later.
		UnitItemAdapter unitItemAdapter = new UnitItemAdapter(this.getActivity(),
				this.mPersonUnitsInfo.getUnitInfoList(), this.mIsBind);
		this.mListView.setAdapter(unitItemAdapter);
	}

	@Override
	protected void initComponent(View view) {
		super.initComponent(view);
		this.mListView = (ListView) view.findViewById(R.id.listview_identitycheck_bindunit);
		this.mListView.setOnItemClickListener(this);
		Button button = (Button) view.findViewById(R.id.btn_identitycheck_bind);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is hidden in login mode, so this check only stops a stray click; with
				// nothing ticked, a toast asks for a unit instead of starting the task.
				if (mIsBind) {
					final Activity activity = getActivity();
					if (mSelectedData.isEmpty()) {
						ToastUtils.display(activity, R.string.identitycheck_please_choose_unit);
					} else {
						mBindTask = new BindIdentityTask(activity, mPersonUnitsInfo);
						mBindTask.execute(mSelectedData);
					}
				}
			}
		});
		this.mHeaderLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		this.mRemindTextView = (TextView) view.findViewById(R.id.tv_identitycheck_remind);
		final Resources resource = this.getResources();
				// The mode chooses the title and reminder text, and in login mode the bind button
				// is hidden because a row tap acts at once.
				if (this.mIsBind) {
					this.mHeaderTitleTextView.setText(resource.getString(R.string.identitycheck_bind));
					this.mRemindTextView.setText(resource.getString(R.string.identitycheck_unit_remind));
				} else {
					button.setVisibility(View.GONE);
					this.mHeaderTitleTextView.setText(resource.getString(R.string.identitycheck_loginunit));
					this.mRemindTextView.setText(resource.getString(R.string.identitycheck_loginunit_remind));
				}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (this.mIsBind) {
			this.changeItemState(position);
		} else {
			Activity activity = this.getActivity();
			// position indexes straight into the list given to the adapter, so that list must not
			// change while this screen is shown.
			SingleUnitInfo unitInfo = this.mPersonUnitsInfo.getUnitInfoList().get(position);
			CheckIDFragment.updateUserInfo(unitInfo);

			Intent intent;
			// A user already guided for the current uid goes to the main frame, while a new user
			// is sent to set a portrait first; the screen finishes either way.
			if (LoginManager.isGuideBefore(activity, ApplicationVariable.INSTANCE.getOapUid())) {
				intent =  new Intent(activity, MainFrameActivty.class);
 			    Bundle data = new Bundle();
				data.putInt("id", 0);
			} else {//是新用户
 			    intent =  new Intent(activity, FirstSetMyPortrait.class);
			}

			activity.startActivity(intent);
			activity.finish();
		}
	}

	//改变当前节点选中状态
	private void changeItemState(int selectPosition) {
		// Only rows on screen can be toggled, because the checkbox is read from the visible child
		// view. For example, with rows 5 to 9 visible, tapping position 7 reads child 2, while a
		// position outside that range changes nothing.
		int firstVisibleItem = this.mListView.getFirstVisiblePosition();
		int lastVisibleItem = this.mListView.getLastVisiblePosition();
		if ((selectPosition >= firstVisibleItem) && (selectPosition <= lastVisibleItem)) {
			View selectView = this.mListView.getChildAt(selectPosition - firstVisibleItem);
			UnitItemAdapter.ViewHolder viewHolder = (UnitItemAdapter.ViewHolder) selectView.getTag();
			SingleUnitInfo singleUnit = this.mPersonUnitsInfo.getUnitInfoList().get(selectPosition);
			// The checkbox's current state decides whether the unit is added or removed, which
			// keeps mSelectedData in step with the visible ticks.
			if (viewHolder.mCheckBox.isChecked()) {//之前是选中状态
				viewHolder.mCheckBox.setChecked(false);
				if (this.mSelectedData.contains(singleUnit)) {
					this.mSelectedData.remove(singleUnit);
				}
			} else {//之前不是选中状态
				viewHolder.mCheckBox.setChecked(true);
				this.mSelectedData.add(singleUnit);
			}
		}
	}
}
