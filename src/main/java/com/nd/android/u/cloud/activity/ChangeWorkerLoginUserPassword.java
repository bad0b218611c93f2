/*
 * Lets a job-number user change the login password, entered from settings or as a forced step with
 * no way back. Creation builds the header, shows the account, attaches input watchers and wires
 * the commit button. The button runs checkInput, then hands both passwords to
 * ChangeJobNumberPwdTask, which calls the server off the main thread. mIsFromSetting and
 * mWorkerUserInfo go to the task; they decide whether the stored password is wiped and where the
 * user goes next.
 */
package com.nd.android.u.cloud.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ApplicationVariable;
import com.nd.android.concurrent.NdTinyHttpAsyncTask;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.XYExtentConfig;
import com.nd.android.u.cloud.activity.guide.VerificationActivity;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.com.WorkIdLoginCom;
import com.nd.android.u.cloud.data.SwitchUserReloadManager;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.StackManager;
import com.nd.android.u.utils.ToastUtils;
import com.nd.rj.common.login.entity.JobNumberUserInfo;
import com.nd.rj.common.login.entity.WorkerUserInfoTable;
import com.nd.rj.common.login.jobnumber.JobNumberLoginManager;
import com.nd.rj.common.login.jobnumber.LoginResultProcess;

import java.util.Locale;

/**
 * 修改工号登陆密码页面
 */
public class ChangeWorkerLoginUserPassword extends HeaderActivity{

	/**
	 * Intent extra; true shows the back button and tip and ends in a fresh login, while false or
	 * absent gives the forced path, where back calls softExit.
	 */
	public static final String IS_FROM_SETTING = "is_from_setting";

	/**
	 * Stored record for the current oap uid, loaded on creation; on the forced path the task
	 * clears its password and ticket and routes by its bound account.
	 */
	private JobNumberUserInfo mWorkerUserInfo;
	private Context mCtx;
	private EditText mTvOldPwd;
	private EditText mTvNewPwd;
	private EditText mTvNewRepeatPwd;
	private boolean mIsFromSetting;
	
	/**
	 * Inclusive bounds on the new password length, used by checkInput and the hint: 6 and 12 pass,
	 * 5 and 13 fail.
	 */
	private final static int MIN_PWD_LENGTH = 6;

	private final static int MAX_PWD_LENGTH = 12;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        // Setup runs only when the header base accepts creation; true is returned either way.
        if(super._onCreate(savedInstanceState)) {
            setContentView(R.layout.activity_change_worker_password);
            mCtx = this;
            initComponent();
            initEvent();
            mIsFromSetting = getIntent().getBooleanExtra(IS_FROM_SETTING, false);
            mWorkerUserInfo = WorkerUserInfoTable.GetUserInfo(ApplicationVariable.INSTANCE.getOapUid());
            int resId_text = R.string.modify_title;
            TextView workUserPwdTV = findViewById(R.id.tvChangeWorkUserPwd);
            if(mIsFromSetting) {
                leftBtn.setVisibility(View.VISIBLE);
                workUserPwdTV.setVisibility(View.VISIBLE);
                resId_text = R.string.modify_title;
            } else {
                leftBtn.setVisibility(View.GONE);
                workUserPwdTV.setVisibility(View.GONE);
                resId_text = R.string.modify_old_password_title;
            }
            // The tip is formatted with the app name even when it is hidden.
            workUserPwdTV.setText(String.format(getString(R.string.change_worker_password_tip),XYExtentConfig.MAIN_APP_NAME));
            setActivityTitle(getString(resId_text));

            final BindUser userInfo = ApplicationVariable.INSTANCE.getCurrentUser();
            // A null current user keeps the default account title; the account field is handled
            // further down.
            if (userInfo != null && ApplicationVariable.IDENTITY.value2Enum(userInfo.getType()) != ApplicationVariable.IDENTITY.STUDENT)
            {
                TextView textView = findViewById(R.id.tvWorkerAccountTitile);
                textView.setText(R.string.modify_login_workid_account);
            }

            TextView tvAccount = findViewById(R.id.tvWorkerAccount);
            if (ApplicationVariable.INSTANCE.getCurrentUser() == null)
            {
                tvAccount.setText("请输入学号");
            }
            else
            {
                String strAccount = ApplicationVariable.INSTANCE.getCurrentUser().getWorkid();
                // Only the part after the last "@" is dropped: "1001@school" shows "1001", and
                // "a@b@c" shows "a@b".
                if (strAccount.contains("@"))
                {
                    strAccount = strAccount.substring(0, strAccount.lastIndexOf("@"));
                }

                tvAccount.setText(strAccount);
            }

            mTvOldPwd = findViewById(R.id.tvOldPwd);
            mTvNewPwd = findViewById(R.id.tvNewPwd);
            mTvNewPwd.setHint(String.format(Locale.getDefault(),getString(R.string.modify_hint2), MIN_PWD_LENGTH, MAX_PWD_LENGTH));
            mTvNewRepeatPwd = findViewById(R.id.tvNewRepeatPwd);

            mTvOldPwd.addTextChangedListener(new PasswordTextWatcher(mTvOldPwd) {});
            mTvNewPwd.addTextChangedListener(new PasswordTextWatcher(mTvNewPwd) {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    // Only the last character is checked, so a space typed at the end is removed
                    // at once, while a space elsewhere, such as inside pasted text, stays.
                    if (s.length() > 0) {
                        int selectionStart = s.length() - 1;
                        if (s.charAt(selectionStart) == ' ') {
                            s.delete(selectionStart, selectionStart + 1);
                            Toast.makeText(mCtx, getString(com.nd.teamfile.R.string.nd_no_blank_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            mTvNewRepeatPwd.addTextChangedListener(new PasswordTextWatcher(mTvNewRepeatPwd) {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    if (s.length() > 0) {
                        int selectionStart = s.length() - 1;
                        if (s.charAt(selectionStart) == ' ') {
                            s.delete(selectionStart, selectionStart + 1);
                            Toast.makeText(mCtx, getString(com.nd.teamfile.R.string.nd_no_blank_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            findViewById(R.id.btnCommit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // checkInput returns 0 or a string resource id, so any nonzero value is shown
                    // directly as the message.
                    int checkResult = checkInput();
                    if (checkResult == 0) {
                        if (!IMSUtils.JudgeNetWorkStatus()) {
                            ToastUtils.display(mCtx, R.string.net_warn_no_network);
                        } else {
                            // 请求修改
                            new ChangeJobNumberPwdTask(ChangeWorkerLoginUserPassword.this, mIsFromSetting, mWorkerUserInfo).execute(mTvOldPwd.getText().toString(), mTvNewPwd.getText().toString());
                        }
                    } else {
                        // Passes the resource id returned by checkInput as the message.
                        ToastUtils.display(mCtx, checkResult);
                    }
                }
            });
        }
        return true;
    }


	/**
	 * 检测用户输入数据.
	 * 
	 * @return 0表示检测没有问题.
	 */
	private int checkInput() {

		// Checks run in a fixed order and the first failure wins: old "abc123" with new "abc123"
		// gets the same-password message before the repeat field is read.
		String oldPwd = mTvOldPwd.getText().toString();
		if (TextUtils.isEmpty(oldPwd)) {
			return R.string.modify_err_old;
		}

		String newPwd = mTvNewPwd.getText().toString();
		if (newPwd.equals("")) {
			return R.string.modify_err_new_empty;
		}

		final int newPwdLenth = newPwd.length();
		// Length is the count of chars, with no trimming; spaces were already kept out of the end
		// by the watchers.
		if (newPwdLenth < MIN_PWD_LENGTH || newPwdLenth > MAX_PWD_LENGTH) {
			return R.string.modify_err_new;
		}

		if (oldPwd.equals(newPwd)) {
			return R.string.modify_same_tip;
		}

		String newRepeatPwd = mTvNewRepeatPwd.getText().toString();
		if (newRepeatPwd.equals("")) {
			return R.string.modify_err_repeat_empty;
		}

		if (!newPwd.equals(newRepeatPwd)) {
			return R.string.modify_err_repeat;
		}

		return 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

		// On the forced path, back calls softExit and still passes the key to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && !mIsFromSetting) {

			PubFunction.softExit(this);
		}

		return super.onKeyDown(keyCode, keyEvent);
	}

	/**
	 * Runs the password change off the main thread; the flag and user record are copied in at
	 * construction because the class is static and holds only the activity.
	 */
	static class ChangeJobNumberPwdTask extends NdTinyHttpAsyncTask<String, Void, Boolean> {
		private String mErrorMsg;
		Activity mActivity;
		private ProgressDialog mPD;
		private boolean mIsFromSetting;
		private JobNumberUserInfo mWorkerUserInfo;

		ChangeJobNumberPwdTask(Activity act, boolean isFromSetting, JobNumberUserInfo workerUserInfo) {
			mActivity = act;
			mIsFromSetting = isFromSetting;
			mWorkerUserInfo = workerUserInfo;
		}

		@Override
		protected void onPreExecute() {

			// Indeterminate and not cancelable, so the page is blocked until onPostExecute
			// dismisses it.
			mPD = ProgressDialog.show(mActivity, null, "正在修改密码，请稍候...", true, false);
		}

		@Override
		protected Boolean doInBackground(String... params) {

			String oldPwd = params[0];
			String newPwd = params[1];
			StringBuilder errmsg = new StringBuilder();
			final boolean bResult;
			// On failure changePassword fills errmsg; the text is kept in mErrorMsg for the main
			// thread to show.
			if (WorkIdLoginCom.getInstance().changePassword(oldPwd, newPwd, errmsg)) {

				bResult = true;

				// The forced path wipes the stored password and ticket and writes the record back,
				// all before onPostExecute runs.
				if (!mIsFromSetting) {
					// 清除本地oapuidn密码。
					mWorkerUserInfo.clearPwdAndTicket();
					WorkerUserInfoTable.UpdateUserInfo(mWorkerUserInfo);
				}
			} else {
				bResult = false;
				mErrorMsg = errmsg.toString();
			}

			return bResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mPD.dismiss();

			if (result) {
				ToastUtils.display(mActivity, R.string.modify_success);

				// Forced path: with no bound account go to Bind91Account with the user name, if
				// the guide was done before go to MainFrameActivty with id 2, otherwise go to
				// FirstSetMyPortrait.
				if (!mIsFromSetting) {
					Intent it = null;
					if (TextUtils.isEmpty(mWorkerUserInfo.getBindUapAccount())) {
						it = new Intent(mActivity, Bind91Account.class);
						it.putExtra("account", mWorkerUserInfo.getUser_name());
					} else if (LoginManager.isGuideBefore(mActivity,
							ApplicationVariable.INSTANCE.getOapUid())) {
						it = new Intent(mActivity, MainFrameActivty.class);
						it.putExtra("id", 2);
					} else {
						it = new Intent(mActivity, FirstSetMyPortrait.class);
					}
					mActivity.startActivity(it);
				} else {

					// Settings path: account info is cleared and the login page opens; the
					// callback below decides what follows a new login.
					Utils.clearAccountInfo(mActivity);

					JobNumberLoginManager.INSTANCE.callLoginActivity(mActivity, null, new LoginResultProcess() {
						@Override
						public void loginSuccessCalledInMainThread(Activity activity, Object loginSuccessUser) {
							super.loginSuccessCalledInMainThread(activity, loginSuccessUser);

							// A user with a unit either gets all reload flags set, when the guide
							// is done, or is sent to the welcome page; without a unit the stack is
							// closed and verification opens. The login activity always finishes.
							if (Utils.hasUnit(activity, loginSuccessUser, true)) {
								if (hasGuide()) {
									SwitchUserReloadManager.INSTANCE.setAllReloadFlag();
								} else {
									lunchWelcomeActivity(mActivity);
								}
							} else {
								StackManager.closeActivitys();
								Intent intent = new Intent(mActivity, VerificationActivity.class);
								activity.startActivity(intent);
							}
							activity.finish();
						}

						@Override
						public void returnWithoutLogin() {
							// Leaving the login page without logging in closes this page and the
							// rest of the stack.
							mActivity.finish();
							StackManager.closeActivitys();
						}

					});

				}
				// Runs on both success paths, right after the next page or login is launched; the
				// login callback fires later.
				mActivity.finish();
			} else {
				// On failure the server's message is shown and the page stays open for another
				// try.
				ToastUtils.display(mActivity, mErrorMsg);
			}
		}
	}

}
