/*
 * Runs a login screen that tries two back ends in turn: first the 99-account login through
 * NdLogin91Assistant and LoginPro, then, if that yields no user object, a job-number login through
 * JobNumberNormalLogin or JobNumberTicketLogin. onCreate wires the account, password and captcha
 * widgets and pre-fills them from the launching intent or the last saved user. The login button
 * validates input and starts LoginTask, whose background work returns one Object that
 * onPostExecute dispatches by type: a UserInfo or JobNumberUserInfo means success, an Integer is a
 * string resource, a String is a server message, and a DrawableResponse carries a fresh captcha.
 * An optional LoginResultCallback held by JobNumberLoginManager is told about each stage and is
 * cleared when the activity finishes.
 */
package com.nd.android.u.cloud.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.XYExtentConfig;
import com.nd.android.u.cloud.activity.guide.DlgFindPsw;
import com.nd.android.u.cloud.activity.guide.VerificationActivity;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.CommUtil;
import com.nd.rj.common.interfaces.VerifyObject;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.NdLogin91Assistant;
import com.nd.rj.common.login.NdLoginComFun;
import com.nd.rj.common.login.NdMiscCallbackListener;
import com.nd.rj.common.login.communication.OapCom;
import com.nd.rj.common.login.communication.OapHttpRequest;
import com.nd.rj.common.login.entity.JobNumberUserInfo;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.login.entity.WorkerUserInfoTable;
import com.nd.rj.common.login.jobnumber.CaptchaFetcher;
import com.nd.rj.common.login.jobnumber.CaptchaWidget;
import com.nd.rj.common.login.jobnumber.HeartPasswordTransformationMethod;
import com.nd.rj.common.login.jobnumber.InputWidget;
import com.nd.rj.common.login.jobnumber.JobNumberLoginManager;
import com.nd.rj.common.login.jobnumber.JobNumberNormalLogin;
import com.nd.rj.common.login.jobnumber.JobNumberTicketLogin;
import com.nd.rj.common.login.jobnumber.LoginResultCallback;
import com.nd.rj.common.serverinterfaces.OriginalHttpResponse;
import com.nd.rj.common.serverinterfaces.ResolvedBusinessResponse;
import com.nd.rj.common.serverinterfaces.ServerInterface;
import com.nd.rj.common.util.EncryptTool;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CaptchaFetcher so CaptchaWidget can ask this activity for a captcha image; the same
 * method is reused by the job-number login when the server demands a captcha.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener, CaptchaFetcher {

    /**
     * Intent extra key; when its value is non-empty, initInputWidget puts that account in the
     * account field instead of the last saved user, and leaves the password empty.
     */
    public static final String INIT_UAP_ACCOUNT = "init_uap_account";
    /**
     * Extra read in onActivityResult to replace the account text after VerificationActivity
     * returns.
     */
    public static final String ACCOUNT_NAME = "account_name";
    /**
     * Request code for VerificationActivity; onActivityResult reacts only to this code together
     * with RESULT_OK.
     */
    public static final int CHANGE_LOGIN_ACCOUNT_REQUEST_CODE = 953;
    /**
     * Return code that NdLogin91Assistant and LoginPro calls are compared against to mean success.
     */
    private static final int SUCCESS_CODE = 0;

    private LoginPro mLoginPro;
    /**
     * Used from both the UI thread and LoginTask's background thread; login99Account initializes
     * it lazily before the first login.
     */
    private NdLogin91Assistant mLogin91Assitant;
    private InputWidget mAccountInput, mPasswordInput;
    /**
     * Read by LoginTask as well as the click handlers, and by the static checkcode listener
     * registered in onCreate.
     */
    protected CaptchaWidget mCaptcha;
    private InputMethodManager mImm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);

        mLoginPro = LoginPro.getInstance(this);
        mLogin91Assitant = new NdLogin91Assistant(this);
        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Registered through a static method on NdMiscCallbackListener; the listener only forwards
        // the drawable to mCaptcha, which initInputView assigns a few lines later.
        NdMiscCallbackListener.setOnGetCheckcodeListener(new NdMiscCallbackListener.IGetCheckcodeListener() {
            @Override
            public void onGetCheckcodeFinish(Drawable drawable) {
                mCaptcha.showCaptcha(drawable);
            }
        });

        // Both look up views by id, so they must run after setContentView.
        initTitleBar();
        initInputView();
    }

    private void initTitleBar() {
        View viewTitle = findViewById(R.id.title_bar);
        // The header back button is hidden, so back navigation normally goes through
        // onBackPressed.
        viewTitle.findViewById(com.nd.rj.common.R.id.header_btn_left).setVisibility(View.GONE);
        TextView tvTitle = (TextView) viewTitle.findViewById(com.nd.album.R.id.header_text_title);
        tvTitle.setText(XYExtentConfig.MAIN_APP_NAME);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    private void initInputView() {
        View inputContainer = findViewById(R.id.account_password_container);
        mAccountInput = (InputWidget) inputContainer.findViewById(R.id.account_input);
        mAccountInput.setPopupAnchorView(inputContainer.findViewById(R.id.input_divider));
        // Shows the saved-account drop-down only when LoginPro remembers a last login type.
        setDropDownViewState();
        mAccountInput.setEditTextId(0x8888);
        mAccountInput.setHint(R.string.input_account_hint);
        // Callbacks from the account widget fill or clear both fields; mPasswordInput is assigned
        // below, which is fine because these run only later on user action.
        mAccountInput.setInputWidgetInteract(new InputWidget.InputWidgetInteract() {
            @Override
            public void setAccountWidget(String text) {
                mAccountInput.setText(text);
            }

            @Override
            public void setPasswordWidget(String text) {
                mPasswordInput.setText(text);
            }

            @Override
            public void onCleanAllWidget(boolean isDeleteAccount) {
                mAccountInput.cleanInput();
                mPasswordInput.cleanInput();
                // After a saved account is deleted, re-check whether any last login remains so the
                // drop-down hides when none is left.
                if(isDeleteAccount) {
                    setDropDownViewState();
                }
            }
        });

        mPasswordInput = (InputWidget) inputContainer.findViewById(R.id.password_input);
        mPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordInput.setEditTextId(0x9999);
        mPasswordInput.setHint(R.string.input_password_hint);

        // Pre-fill writes to both widgets, so it must come after both are set up.
        initInputWidget();

        mCaptcha = (CaptchaWidget)findViewById(R.id.captcha_container);
        // CaptchaWidget obtains images by calling getCaptchaFromServer on this activity.
        mCaptcha.setCaptchaFetcher(this);
        Resources resource = getResources();
        String forgetPwd = resource.getString(R.string.identitycheck_account_forget);
        String noAccount = resource.getString(R.string.identitycheck_account_not);
        TextView tvSuggest = (TextView)findViewById(R.id.tv_suggest);
        TextView tvForgetPwd = (TextView)findViewById(R.id.tv_forget_pwd);
        TextView tvNoAccount = (TextView)findViewById(R.id.tv_no_account);
        tvForgetPwd.setText(setUnderline(forgetPwd));
        tvNoAccount.setText(setUnderline(noAccount));
        tvSuggest.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);
        tvNoAccount.setOnClickListener(this);
    }

    /**
     * Underlines the whole string, so a 4-character text gets one span over [0, 4); an empty
     * string comes back unstyled.
     */
    private SpannableString setUnderline(String des) {
         SpannableString span = new SpannableString(des);
        if(!TextUtils.isEmpty(des)) {
            CharacterStyle style= new UnderlineSpan();
            span.setSpan(style,0,des.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                doLogin();
                break;
            case R.id.tv_suggest:
                // Logs an analytics event before opening the feedback screen.
                FlurryAgent.logEvent("登录-建议反馈");
                Intent suggestIntent = new Intent(this, SuggestSubitopinionActivity.class);
                startActivity(suggestIntent);
                break;
            case R.id.tv_forget_pwd:
                forgetPassword();
                break;
            case R.id.tv_no_account:
                //跳转验证页面
                Intent intent = new Intent(LoginActivity.this, VerificationActivity.class);
                // The result comes back to onActivityResult under
                // CHANGE_LOGIN_ACCOUNT_REQUEST_CODE and may replace the account text.
                intent.putExtra("isNeedBack", true);
                startActivityForResult(intent, CHANGE_LOGIN_ACCOUNT_REQUEST_CODE);
                break;
            case com.nd.rj.common.R.id.header_btn_left:
                // Tells the callback the user left without logging in, hides the keyboard, then
                // finishes, which also clears the callback.
                returnWithoutLogin();
                if(mImm.isActive()) {
                    mImm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                finish();
                break;
        }
    }

    private void forgetPassword() {
        DlgFindPsw dlgFindPsw = new DlgFindPsw(this);
        // Only the OK button opens the password-reset page; cancel just closes the dialog.
        dlgFindPsw.setOnAfterDismissListener(new DlgFindPsw.OnDlgBtnListener() {
            @Override
            public void onOK() {
                onClickForgetPassword();
            }

            @Override
            public void onCancel() {
            }
        });

        dlgFindPsw.show();
    }

    /**
     * Chooses the reset page by the shape of the typed account: a mobile number gets the phone
     * page with the number appended after username=, an email gets the email page with the address
     * appended, anything else gets the email page with nothing after username=.
     */
    private void onClickForgetPassword(){
        StringBuffer sbUrl = new StringBuffer();
        String strAccount = mAccountInput.getText();
        if(Utils.CheckIsMobileNum(strAccount)) {
            sbUrl.append("https://register.example/uaplogin/forget/phone?appid=YOUR_APP_ID&returnurl=");
            sbUrl.append("http://oa.example/sso?url=http://desk.oa.example/&username=");
            sbUrl.append(strAccount);
        } else if(Utils.CheckIsEmail(strAccount)) {
            sbUrl.append("https://register.example/uaplogin/forget/email?appid=YOUR_APP_ID&returnurl=");
            sbUrl.append("http://oa.example/sso?url=http://desk.oa.example/&username=");
            sbUrl.append(strAccount);
        } else {
            sbUrl.append("https://register.example/uaplogin/forget/email?appid=YOUR_APP_ID&returnurl=");
            sbUrl.append("http://oa.example/sso?url=http://desk.oa.example/&username=");
        }


        // The built address is handed over as the "url" extra.
        Intent intentToOpenUrl = new Intent(this, LoginForgetPasswordActivity.class);
        intentToOpenUrl.putExtra("url", sbUrl.toString());
        startActivity(intentToOpenUrl);
    }

    /**
     * Checks run in order (network, account, password, captcha only when the captcha widget is
     * visible); the first failing check shows a toast and no task starts.
     */
    private void doLogin() {
        if(CommUtil.JudgeNetWorkStatus(this)) {
            String account = mAccountInput.getText();
            if(TextUtils.isEmpty(account)) {
                NdLoginComFun.ShowToast(this, com.nd.teamfile.R.string.nd_empty_account);
            } else {
                String password = mPasswordInput.getText();
                if(TextUtils.isEmpty(password)) {
                    NdLoginComFun.ShowToast(this, com.nd.teamfile.R.string.nd_empty_account);
                } else {
                    // Read even when the widget is hidden, so a possibly empty captcha is passed
                    // through to both login paths.
                    String captcha = mCaptcha.getCaptchaText();
                    if(mCaptcha.isShow() && TextUtils.isEmpty(captcha)) {
                        NdLoginComFun.ShowToast(this, com.nd.teamfile.R.string.nd_hint_checkcode);
                    } else {
                        LoginParams param = new LoginParams();
                        param.mAccount = account;
                        param.mPassword = password;
                        param.mCaptcha = captcha;
                        // A new task per click, because an AsyncTask instance can only be executed
                        // once.
                        new LoginTask().execute(param);
                    }
                }
            }
        } else {
            NdLoginComFun.ShowToast(this, R.string.login_offline_tip);
        }
    }

    @Override
    public Drawable getCaptchaFromServer(Context ctx) {
        String url = Configuration.getOAPServiceUrl() + "passport/checkcode/" + Math.random();

        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Header[] headerArr = response.getHeaders("Set-Cookie");
                for (Header header : headerArr) {
                    String value = header.getValue();
                    // Keeps the session id the captcha was issued under, e.g. a header
                    // "PHPSESSID=abc123; path=/" stores sid "abc123" on OapHttpRequest, so later
                    // requests share that session.
                    if (value.contains("PHPSESSID=")) {
                        value = value.replace("PHPSESSID=", "").replace("; path=/", "");
                        OapHttpRequest.getInstance_2(ctx).setSid(value);
                    }
                }
                // The response body is decoded directly as the captcha bitmap.
                return new BitmapDrawable(response.getEntity().getContent());
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }

        return null;
    }

    /**
     * Returned when the server requires a captcha: onPostExecute shows the error text if any and
     * the new image, and it counts neither as success nor as a failure for the callback.
     */
    private static class DrawableResponse {
        Drawable mDrawable;
        String mErrorMsg;
    }

    /**
     * Holds one attempt's typed inputs and is passed as the task's single parameter.
     */
    public static class LoginParams {
        public String mAccount, mPassword, mCaptcha;
    }


    /**
     * mPD is created in onPreExecute and cancelled in onPostExecute; the result object's runtime
     * type decides how the UI reacts.
     */
    private class LoginTask extends AsyncTask<LoginParams, Void, Object> {
        private ProgressDialog mPD;

        @Override
        protected void onPreExecute() {
            Activity activity = LoginActivity.this;
            // When the activity is already finishing no dialog is shown; onPostExecute makes the
            // same check and returns before touching mPD.
            if (activity.isFinishing())
                return;

            mPD = ProgressDialog.show(activity, null, activity.getString(com.nd.teamfile.R.string.nd_login_logining));

            LoginResultCallback callback = JobNumberLoginManager.INSTANCE.getLoginResultCallback();
            if (callback != null)
                callback.beforeLoginCalledInMainThread(activity);
        }

        @Override
        protected Object doInBackground(LoginParams... params) {
            final Activity activity = LoginActivity.this;
            final LoginResultCallback callback = JobNumberLoginManager.INSTANCE.getLoginResultCallback();

            Object loginResult = null;

            // The background hook can veto the attempt; a false return yields
            // before_login_process_failed without any network call.
            if (callback == null || callback.beforeLoginCalledInBackgroundThread(activity)) {
                LoginParams param = params[0];
                // The 99 account is tried first; any non-user result (error id, message or
                // captcha) falls through to the job-number login, whose result replaces the first
                // one.
                loginResult = login99Account(param);
                if (!isLoginSuccess(loginResult))
                    loginResult = doJobNumberLogin(param);

                if (isLoginSuccess(loginResult)) {
                    // The callback can still reject a successful login, in which case the result
                    // becomes after_login_process_failed and onPostExecute treats it as a failure.
                    if (callback != null && !callback.loginSuccessCalledInBackgroundThread(activity, loginResult))
                        loginResult = R.string.after_login_process_failed;
                }
            } else {
                loginResult = R.string.before_login_process_failed;
            }

            return loginResult;
        }

        private Object login99Account(LoginParams param) {
            // Initialization runs only until it succeeds once; a failing init returns
            // nd_login_init_failed without a login call, and doInBackground then still tries the
            // job-number login.
            if (!mLogin91Assitant.isInitSuccessful()) {
                int initCode = mLogin91Assitant.doInit();
                if (initCode != SUCCESS_CODE) {
                    return R.string.nd_login_init_failed;
                }
            }

            return do99AccountLogin(param);
        }

        @Override
        protected void onPostExecute(Object result) {
            Activity activity = LoginActivity.this;
            if (activity.isFinishing())
                return;

            mPD.cancel();

            LoginResultCallback callback = JobNumberLoginManager.INSTANCE.getLoginResultCallback();

            if (isLoginSuccess(result)) {
                // Re-evaluated because a last login type may now exist.
                setDropDownViewState();
                // With no callback the screen simply closes; otherwise the callback decides what
                // happens next.
                if (callback == null) {
                    activity.finish();
                } else {
                    callback.loginSuccessCalledInMainThread(activity, result);
                }
            } else if (result instanceof Integer) {
                int resId = (Integer) result;
                NdLoginComFun.ShowToast(activity, resId);
                if (callback != null)
                    callback.loginFailedCalledInMainThread(activity);
            } else if (result instanceof String) {
                // A null server message is not a String instance, so it falls to the last branch
                // and shows unknown_login_error.
                NdLoginComFun.ShowToast(activity, (String) result);
                if (callback != null)
                    callback.loginFailedCalledInMainThread(activity);
            } else if (result instanceof DrawableResponse) {
                DrawableResponse dr = (DrawableResponse) result;
                if (!TextUtils.isEmpty(dr.mErrorMsg)) {
                    NdLoginComFun.ShowToast(activity, dr.mErrorMsg);
                }

                // A captcha result shows the new image but does not call
                // loginFailedCalledInMainThread.
                mCaptcha.showCaptcha(dr.mDrawable);
            } else {
                NdLoginComFun.ShowToast(activity, R.string.unknown_login_error);
                if (callback != null)
                    callback.loginFailedCalledInMainThread(activity);
            }

        }

        /**
         * If the account is stored locally and the password field still holds the placeholder set
         * by initInputWidget, the stored ticket is used instead of a password; otherwise the typed
         * password is sent.
         */
        private Object doJobNumberLogin(LoginParams param) {
            Context ctx = LoginActivity.this;
            int loginType = Configuration.LOGIN_TYPE;

            JobNumberUserInfo searchUserInfo = WorkerUserInfoTable.GetUserByUserName(param.mAccount);
            if (searchUserInfo == null) {
                return jobNumberNormalLogin(ctx, loginType, param);
            } else {
                if (param.mPassword.equals(HeartPasswordTransformationMethod.getDefaultShowPassword()))
                    return jobNumberTicketLogin(ctx, searchUserInfo);
                else
                    return jobNumberNormalLogin(ctx, loginType, param);
            }
        }

        /**
         * The password is hashed as lower-cased MD5 over GB2312 bytes when DEBUG is on or
         * MAIN_LOGIN_PSW_ENCODING is 0, and as lower-cased SHA-1 otherwise.
         */
        private Object jobNumberNormalLogin(Context ctx, int loginType, LoginParams param) {
            JobNumberNormalLogin.NormalLoginRequestParams requestParams = new JobNumberNormalLogin.NormalLoginRequestParams();
            requestParams.mAccount = param.mAccount;
            if (Configuration.DEBUG || XYExtentConfig.MAIN_LOGIN_PSW_ENCODING == 0) {
                // 调试环境或未配置编码时使用 MD5
                requestParams.mPassword = EncryptTool.getMD5str(param.mPassword, "GB2312").toLowerCase();
            } else {
                requestParams.mPassword = Utils.sha1(param.mPassword).toLowerCase();
            }
            requestParams.mCaptcha = param.mCaptcha;
            // The blowfish value is stored in the saved record below so a later ticket login can
            // reuse it.
            requestParams.mBlowfish = Utils.getBlowfish(ctx);
            ServerInterface request = new JobNumberNormalLogin();
            OriginalHttpResponse originalResponse = request.communicate(ctx, null, requestParams);

            // Checks run in order (null business object, null resolution, then each resolution
            // kind), each with its own string resource so the toast tells which stage failed.
            ResolvedBusinessResponse resolvedResponse = request.resolveResponse(originalResponse);
            VerifyObject resolvedObj = resolvedResponse.getBusinessResponseObj();

            if (resolvedObj == null) {
                return R.string.job_number_login_response_failed_1;
            }

            ResolvedBusinessResponse.ResponseResolvedResult result = resolvedResponse.getResolvedResult();

            if (result == null) {
                return R.string.job_number_login_response_failed_2;
            } else if (result == ResolvedBusinessResponse.ResponseResolvedResult.S_BUSINESS_SUCCESS) {
                JobNumberNormalLogin.NormalLoginSuccessResponse successdObj = (JobNumberNormalLogin.NormalLoginSuccessResponse) resolvedObj;

                // Builds the record to persist, storing three password digests and forcing
                // save-account and auto-login on.
                JobNumberUserInfo info = new JobNumberUserInfo();
                info.setOap_uid(successdObj.mUid);
                info.setUser_name(param.mAccount);
                info.setUser_pass(EncryptTool.getMD5str(param.mPassword, "GB2312").toLowerCase());
                info.setUser_pass_md5(NdLoginComFun.Md5Digest(param.mPassword));
                info.setUser_pass_mixed_md5(EncryptTool.getMD5str(param.mPassword, "GB2312").toLowerCase());
                info.setBlowfish(requestParams.mBlowfish);
                info.setTicket(successdObj.mTicket);
                info.setUnit_id(successdObj.mUnitId);
                info.setIs_save_account(true);
                info.setIs_auto_login(true);
                info.setSid(successdObj.mSid);
                info.setIs_phone(1);
                info.setPwdtime(successdObj.mPasswordModifyTime);
                info.setBindUapAccount(successdObj.mBind99Account);
                info.setUap_uid(successdObj.mUapUid);
                info.setIdentity(successdObj.mIdentity);

                // The profile is fetched only for a positive uid, and a failed fetch aborts the
                // login before anything is saved.
                if (successdObj.mUid > 0) {
                    if (!setOapUserInfo(ctx, successdObj.mUid, successdObj.mSid, info))
                        return R.string.job_number_get_oap_info_fail;
                }

                // Persisted only after every step above has succeeded.
                LoginPro.saveUserInfo(info);

                return info;
            } else if (result == ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL) {
                JobNumberNormalLogin.NormalLoginFailedResponse failedObj = (JobNumberNormalLogin.NormalLoginFailedResponse) resolvedObj;

                if (failedObj.isObjectValid()) {
                    // When the server asks for a captcha, the image is fetched right away on this
                    // background thread; a null image yields get_captcha_failed, otherwise the
                    // image and the server message travel together.
                    if (failedObj.mIsNeedCaptcha) {
                        Drawable drawable = getCaptchaFromServer(ctx);
                        if (drawable == null)
                            return R.string.get_captcha_failed;
                        else {
                            DrawableResponse dr = new DrawableResponse();
                            dr.mDrawable = drawable;
                            dr.mErrorMsg = failedObj.mErrorMsg;
                            return dr;
                        }
                    } else {
                        return failedObj.mErrorMsg;
                    }
                } else {
                    return R.string.job_number_login_failed_without_error_msg;
                }
            } else if (result == ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_SUCCESS_CONTENT_FAIL) {
                return R.string.job_number_login_business_success_content_fail;
            } else if (result == ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL_CONTENT_FAIL) {
                return R.string.job_number_login_business_fail_content_fail;
            } else {
                return R.string.job_number_login_response_failed_3;
            }
        }

        /**
         * Sends the stored ticket and blowfish, generating a new blowfish only when the stored one
         * is empty; on success it updates the passed stored record in place and saves it.
         */
        public Object jobNumberTicketLogin(Context ctx, JobNumberUserInfo info) {
            JobNumberTicketLogin.TicketLoginRequestParams requestParams = new JobNumberTicketLogin.TicketLoginRequestParams();
            requestParams.mTicket = info.getTicket();
            requestParams.mBlowfish = info.getBlowfish();
            if (TextUtils.isEmpty(requestParams.mBlowfish))
                requestParams.mBlowfish = Utils.getBlowfish(ctx);

            ServerInterface request = new JobNumberTicketLogin();
            OriginalHttpResponse originalResponse = request.communicate(ctx, null, requestParams);

            ResolvedBusinessResponse resolvedResponse = request.resolveResponse(originalResponse);
            VerifyObject resolvedObj = resolvedResponse.getBusinessResponseObj();

            if (resolvedObj == null) {
                return R.string.job_number_ticket_login_response_failed_1;
            }

            ResolvedBusinessResponse.ResponseResolvedResult result = resolvedResponse.getResolvedResult();

            if (result == null) {
                return R.string.job_number_ticket_login_response_failed_2;
            } else if (result == ResolvedBusinessResponse.ResponseResolvedResult.S_BUSINESS_SUCCESS) {
                JobNumberTicketLogin.TicketLoginSuccessResponse successdObj = (JobNumberTicketLogin.TicketLoginSuccessResponse) resolvedObj;
                info.setOap_uid(successdObj.mUid);
                info.setUnit_id(successdObj.mUnitId);
                info.setSid(successdObj.mSid);
                info.setPwdtime(successdObj.mPasswordModifyTime);
                info.setBindUapAccount(successdObj.mBind99Account);
                info.setUap_uid(successdObj.mUapUid);
                info.setIdentity(successdObj.mIdentity);

                if (successdObj.mUid > 0) {
                    if (!setOapUserInfo(ctx, successdObj.mUid, successdObj.mSid, info))
                        return R.string.job_number_get_oap_info_fail;
                }

                LoginPro.saveUserInfo(info);
                return info;
            } else if (result == ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL) {
                JobNumberTicketLogin.TicketLoginFailedResponse failedObj = (JobNumberTicketLogin.TicketLoginFailedResponse) resolvedObj;
                // The server message is returned as is; a null message ends up as
                // unknown_login_error in onPostExecute.
                return failedObj.mErrorMsg;
            } else if (result == ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_SUCCESS_CONTENT_FAIL) {
                return R.string.job_number_ticket_login_business_success_content_fail;
            } else if (result == ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL_CONTENT_FAIL) {
                return R.string.job_number_ticket_login_business_fail_content_fail;
            } else {
                return R.string.job_number_ticket_login_response_failed_3;
            }
        }

        /**
         * Same decision as doJobNumberLogin, but the stored record is looked up through mLoginPro.
         */
        private Object do99AccountLogin(LoginParams param) {
            int loginType = Configuration.LOGIN_TYPE;
            UserInfo searchUserInfo = mLoginPro.getUserByUserName(param.mAccount);
            if (searchUserInfo == null) {
                return _99AccountNormalLogin(mLogin91Assitant, mLoginPro, loginType, param);
            } else {
                if (param.mPassword.equals(HeartPasswordTransformationMethod.getDefaultShowPassword()))
                    return _99AccountTicketLogin(mLoginPro, loginType, searchUserInfo);
                else
                    return _99AccountNormalLogin(mLogin91Assitant, mLoginPro, loginType, param);
            }
        }

        /**
         * The receive buffer collects any error text from the ticket login; when it stays empty a
         * fallback resource id is returned.
         */
        private Object _99AccountTicketLogin(LoginPro loginPro, int loginType, UserInfo info) {
            StringBuilder receive = new StringBuilder();
            if (loginPro.userLoginByTicket(loginType, info, null, receive) == SUCCESS_CODE) {
                return info;
            } else {
                String errorMsg = receive.toString();
                if (TextUtils.isEmpty(errorMsg))
                    return R.string._99_account_ticket_login_failed_without_error_msg;
                else
                    return errorMsg;
            }
        }

        private boolean isLoginSuccess(Object loginResult) {
            return loginResult instanceof UserInfo || loginResult instanceof JobNumberUserInfo;
        }
    }

    /**
     * The loop logs in only when the assistant is initialized and needs no re-init; a successful
     * login breaks with retObj still null. Otherwise a needed init is run and, on success, the
     * loop retries the login; in every other case the assistant's error message, or a fallback
     * resource, ends the loop.
     */
    public static Object _99AccountNormalLogin(NdLogin91Assistant login91Assitant, LoginPro loginPro, int loginType, LoginParams param) {
        // 进行登录, 并获取cookie
        String md5pass = EncryptTool.getMD5str(param.mPassword, "GB2312").toLowerCase();
        Object retObj = null;
        while (true) {
            if (login91Assitant.isInitSuccessful() && !login91Assitant.isNeedInit()) {
                int retCode = login91Assitant.doLogin(param.mAccount, md5pass, param.mCaptcha);
                if (retCode == SUCCESS_CODE)
                    break;
            }

            if (!login91Assitant.isInitSuccessful() || login91Assitant.isNeedInit()) {
                int retCode = login91Assitant.doInit();
                if (retCode == SUCCESS_CODE)
                    continue;
            }

            String error = login91Assitant.getErrmsg();
            retObj = TextUtils.isEmpty(error) ? R.string._99_account_login_failed_without_error_msg : error;

            break;
        }

        // A null retObj means the login succeeded; the cookie is then exchanged through LoginPro
        // for the user record.
        if (retObj == null) {
            String cookie = login91Assitant.getCookie();
            // An empty cookie cannot be exchanged, so nd_login_cookie_400 is returned.
            if (TextUtils.isEmpty(cookie)) {
                retObj = com.nd.teamfile.R.string.nd_login_cookie_400;
            } else {
                UserInfo userInfo = getLoginInfo(param.mAccount, param.mPassword);
                StringBuilder receive = new StringBuilder();
                if (loginPro.userLoginByCookie(loginType, cookie, userInfo, null, receive) == SUCCESS_CODE) {
                    retObj = userInfo;
                } else {
                    String error = receive.toString();
                    retObj = TextUtils.isEmpty(error) ? R.string._99_account_cookie_login_failed_without_error_msg : error;
                }
            }
        }

        return retObj;
    }

    /**
     * Starts with zero ids and keeps the password three ways: encrypted with a fixed public key,
     * as an MD5 digest, and as lower-cased MD5 over GB2312 bytes.
     */
    private static UserInfo getLoginInfo(String account, String password) {
        UserInfo userInfo = new UserInfo();
        // 初始化userInfo
        userInfo.setOapUid(0);
        userInfo.setOapUnitId(0);
        userInfo.setIsSaveAccount(true);
        userInfo.setUserName(account);
        userInfo.setUserPass(NdLoginComFun.RSAEncrypt(password,
                "ECBC644F598318E42CA7ED92497BFB8019D4C166B62A60D0E83E73321FC6CE8596421F981545CAF93EE8231CA4D544BEBF0A6AEA3F9305A6ED675C96A4CA87A9",
                "10001"));
        userInfo.setUserPassMd5(NdLoginComFun.Md5Digest(password));
        userInfo.setUserPassMixedMd5(EncryptTool.getMD5str(password, "GB2312").toLowerCase());

        return userInfo;
    }

    /**
     * Fetches user details and, on return code 0, copies only the nickname (optString gives an
     * empty string when absent) and returns true; a non-zero code or unparseable JSON returns
     * false.
     */
    private static boolean setOapUserInfo(Context ctx, long oapUid, String sid, JobNumberUserInfo userInfo) {
        StringBuilder receive = new StringBuilder();
        int retCode = OapCom.getInstance(ctx).getUserDetail(oapUid, sid, receive);
        if(retCode == 0) {
            try {
                JSONObject json = new JSONObject(receive.toString());
                String nickName = json.optString("nickname");
                String unitname = json.optString("unitname");
                String username = json.optString("username");
                userInfo.setUser_nick_name(nickName);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Clears the shared callback on every finish so a later login screen doesn't call a stale one.
     */
    @Override
    public void finish() {
        JobNumberLoginManager.INSTANCE.setLoginResultCallback(null);
        super.finish();
    }

    /**
     * Notifies the callback before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        returnWithoutLogin();
        super.onBackPressed();
    }

    private void returnWithoutLogin() {
        LoginResultCallback callback = JobNumberLoginManager.INSTANCE.getLoginResultCallback();
        if (callback != null)
            callback.returnWithoutLogin();
    }

    private void setDropDownViewState() {
        mAccountInput.setDropDownViewState((hasLoginAccount()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Any non-null last login type counts as having an account.
     */
    private boolean hasLoginAccount() {
        Object last = LoginPro.getInstance(this).getLastLoginType();
        if (last == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The INIT_UAP_ACCOUNT extra takes precedence and fills only the account. Otherwise the last
     * saved user fills the account and, when a stored password exists, the password field gets the
     * placeholder that later triggers ticket login; an unknown record type or an empty name leaves
     * both fields untouched.
     */
    private void initInputWidget() {
        String uapAccount = null;
        Intent intent = getIntent();
        if (intent != null) {
            uapAccount = intent.getStringExtra(INIT_UAP_ACCOUNT);
        }
        if (TextUtils.isEmpty(uapAccount)) {
            Object userInfo = LoginPro.getLastUserInfo(this);
            if (userInfo != null) {
                String user_name = "", user_pass = "";
                if (userInfo instanceof UserInfo) {
                    UserInfo info = (UserInfo) userInfo;
                    user_name = info.getUserName();
                    user_pass = info.getUserPass();
                } else if (userInfo instanceof JobNumberUserInfo) {
                    JobNumberUserInfo info = (JobNumberUserInfo) userInfo;
                    user_name = info.getUser_name();
                    user_pass = info.getUser_pass();
                } else {
                    return;
                }

                if (!TextUtils.isEmpty(user_name)) {
                    mAccountInput.setText(user_name);
                    user_pass = TextUtils.isEmpty(user_pass) ? "" : HeartPasswordTransformationMethod.getDefaultShowPassword();
                    mPasswordInput.setText(user_pass);
                }

            }
        } else {
            mAccountInput.setText(uapAccount);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for the verification request is handled; a null data intent is ignored.
        if (requestCode == CHANGE_LOGIN_ACCOUNT_REQUEST_CODE
                && resultCode == RESULT_OK) {
            if (data != null) {
                String account = data.getStringExtra(ACCOUNT_NAME);
                mAccountInput.setText(account);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
