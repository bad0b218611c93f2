/*
 * Shows a form, prefilled with the person's real name and phone number, for asking that a new
 * account be reviewed. The submit button checks that name and phone are filled, then
 * SubmitCheckTask builds one notice text and sends it through OapAddOrgCom off the main thread,
 * with a progress dialog up meanwhile. The outcome is shown only as a success or failure toast,
 * and the screen stays open either way.
 */
package com.nd.android.u.cloud.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nd.android.concurrent.NdTinyHttpAsyncTask;
import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.activity.fragment.CheckIDFragment.PersonInfo;
import com.nd.android.u.cloud.com.OapAddOrgCom;
import com.nd.android.u.cloud.view.widge.Item_Input;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.ToastUtils;

/**
 * Check information fragment
 */
public class CheckFragment extends BaseFragment {

	/**
	 * Takes exactly three strings, in the order name, phone number, major, to match the execute
	 * call in the submit handler.
	 */
	private static class SubmitCheckTask extends NdTinyHttpAsyncTask<String, Void, Boolean> {
		private Activity mActivity;
		private ProgressDialog mPD;

		SubmitCheckTask(Activity activity) {
			mActivity = activity;
		}

		@Override
		protected void onPreExecute() {
			mPD = ProgressDialog.show(mActivity, null, mActivity.getString(R.string.identitycheck_submit_check), true, false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String name = params[0];
			String phoneNumber = params[1];
			String major = params[2];

			// Builds one line of text with labelled name and phone fields, adds the major only
			// when it is non-empty, and ends with a request to handle the application; for
			// example, an empty major leaves just the name and phone parts.
			StringBuilder msg = new StringBuilder();
			msg.append("姓名：").append(name).append('，')
					.append("手机号：").append(phoneNumber);
			if (!TextUtils.isEmpty(major)) {
				msg.append('，').append("专业：").append(major);
			}
			msg.append("  有新的账号审核申请，请及时处理");

			// A ComException is swallowed and reported as false, so a request that throws ends in
			// the failure toast.
			try {
				OapAddOrgCom oapAddOrgCom = new OapAddOrgCom();
				return oapAddOrgCom.applyService(msg.toString(), mActivity);
			} catch (ComException e) {

			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// When the activity is finishing, no dialog is dismissed and no toast is shown.
			if (mActivity.isFinishing()) {
				return;
			}
			mPD.dismiss();
			int messageId;
			// Success and failure each get a fixed message, and the form keeps its values, so the
			// user can submit again.
			if (result) {
				messageId = R.string.identitycheck_submit_check_success;
			} else {
				messageId = R.string.identitycheck_submit_check_failed;
			}
			ToastUtils.display(mActivity, messageId);
		}
	}

	private PersonInfo mInfo;
	private Item_Input mMajorItem;
	private Item_Input mNameItem;
	private Item_Input mPhoneItem;

	/**
	 * Create check information fragment
	 * @param personInfo - user personal information
	 *
	 * @return the check information fragment
	 */
	public static CheckFragment newInstance(PersonInfo personInfo) {
		CheckFragment checkFragment = new CheckFragment();
		Bundle argument = new Bundle();
		argument.putParcelable("person_info", personInfo);
		checkFragment.setArguments(argument);
		return checkFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_identitycheck_check, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final View view = this.getView();
		// mInfo must be read before initComponent, which fills the name and phone rows from it.
		this.mInfo = this.getArguments().getParcelable("person_info");
		this.initComponent(view);
	}

	@Override
	protected void initComponent(View view) {
		super.initComponent(view);
		this.mHeaderTitleTextView.setText(this.getResources().getString(R.string.identitycheck_check));
		View submitButton = view.findViewById(R.id.btn_identitycheck_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Activity activity = getActivity();
				String name = mNameItem.getValue();
				// Name and phone are required and are checked in that order, so only the first
				// missing one is reported; the major is optional and may be empty.
				if (TextUtils.isEmpty(name)) {
					ToastUtils.display(activity, R.string.please_input_name);
					return;
				}
				String phoneNumber = mPhoneItem.getValue();
				if (TextUtils.isEmpty(phoneNumber)) {
					ToastUtils.display(activity, R.string.please_input_phone_number);
					return;
				}
				String major = mMajorItem.getValue();
				new SubmitCheckTask(getActivity()).execute(name, phoneNumber, major);
			}
		});
		this.mHeaderLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		final Resources resource = this.getResources();
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_iteminput_container);
		// The name and phone rows start with values from the passed PersonInfo and can still be
		// edited; the major row starts empty.
		this.mNameItem = this.getItemInput(R.string.identitycheck_realname, linearLayout);
		this.mNameItem.setMarginBottom(resource.getDimension(R.dimen.common_layout_margin_little_middle));
		this.mNameItem.setValue(this.mInfo.getRealName());
		this.mPhoneItem = this.getItemInput(R.string.identitycheck_phone, linearLayout);
		this.mPhoneItem.setMarginBottom(resource.getDimension(R.dimen.common_layout_margin_little_middle));
		this.mPhoneItem.setValue(this.mInfo.getPhoneNumber());
		this.mMajorItem = this.getItemInput(R.string.identitycheck_major, linearLayout);
	}
}
