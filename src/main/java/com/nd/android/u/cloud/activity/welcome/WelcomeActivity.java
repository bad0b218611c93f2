/*
 * Greets the signed-in user and sends them through head-picture setting on to either phone binding
 * or the main screen. onCreate fills the title with the user's name, wires the start button and
 * launches three background jobs: a student-info update, a download of the default friend picture,
 * and a check of whether a phone is bound. The last two write their outcomes into the WelcomeInfo
 * singleton. onActivityResult reads that singleton once the head-setting screen returns OK, picks
 * the next screen and finishes.
 */
package com.nd.android.u.cloud.activity.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.progress_updownload.IProgressListener;
import com.common.progress_updownload.ProgressDownload;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.XYExtentConfig;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.guide.BindPhoneActivity;
import com.nd.android.u.cloud.activity.welcome.com.GetFriendDefaultPic;
import com.nd.android.u.cloud.activity.welcome.com.GetOrUpdateStudentInfo;
import com.nd.android.u.cloud.activity.welcome.com.GetSecPhone;
import com.nd.android.u.cloud.activity.welcome.com.UpdateStudentInfo;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.SdCardUtils;
import com.nd.rj.common.interfaces.VerifyObject;
import com.nd.rj.common.serverinterfaces.ResolvedBusinessResponse;

import java.io.File;
import java.util.Locale;

/** 欢迎页面 */
public class WelcomeActivity extends HeaderActivity implements View.OnClickListener {

    /** 启动设置头像界面 */
    private static final int WELCOME_HEAD_SET_REQUEST_CODE = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        String strUserName = null;
        BindUser mineUser = ApplicationVariable.INSTANCE.getCurrentUser();
        if (mineUser != null) {
            strUserName = mineUser.getUsername();
        }
        // A missing user or name becomes an empty string, so the formatted title shows no literal
        // null.
        if (TextUtils.isEmpty(strUserName)) {
            strUserName = "";
        }
        // The title view id comes from the album module's R class, not this app's.
        TextView tvTitle = (TextView) findViewById(com.nd.album.R.id.title);
        tvTitle.setText(String.format(Locale.getDefault(),
                getString(R.string.guide_welcome_one_line), strUserName, XYExtentConfig.MAIN_APP_NAME));
        findViewById(R.id.ibtn_welcome_start).setOnClickListener(this);
        // 更新学生信息
        GetOrUpdateStudentInfo updateInfo = new GetOrUpdateStudentInfo(this, false);
        // The request params are sent as constructed; none of their fields are set here.
        UpdateStudentInfo.UpdateStudentInfoReqParams params = new UpdateStudentInfo.UpdateStudentInfoReqParams();
        updateInfo.execute(params);
        // Given the application context, so the static task holds no reference to the activity.
        GetDefaultPic getDefault = new GetDefaultPic(getApplicationContext());
        getDefault.execute();
        // 查询是否绑定手机号
        GetSecPhoneTask getBindInfo = new GetSecPhoneTask();
        getBindInfo.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_welcome_start:
                Intent intent = new Intent(this, WelcomeHeadSetActivity.class);
                startActivityForResult(intent, WELCOME_HEAD_SET_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, or results for other requests, leave this screen open.
        if (WELCOME_HEAD_SET_REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
            // A bound phone goes straight to main; otherwise the bind-phone screen opens only when
            // the uap uid is non-zero, and a zero uid falls back to main.
            if (WelcomeInfo.INSTANCE.getIsBindPhone()) {
                lunchMainActivity();
            } else {
                if (0 != ApplicationVariable.INSTANCE.getUapUid()) {
                    lunchBindPhoneActivity();
                } else {
                    lunchMainActivity();
                }
            }
            // Finishing after either launch removes the welcome screen from the back stack.
            finish();
        }
    }

    private void lunchBindPhoneActivity() {
        Intent intent = new Intent(this, BindPhoneActivity.class);
        startActivity(intent);
    }

    private void lunchMainActivity() {
        Intent intent = new Intent(this, MainFrameActivty.class);
        intent.putExtra("id", 1);
        startActivity(intent);
    }

    static class GetDefaultPic extends AsyncTask<String, Integer, ResolvedBusinessResponse> {

        private Context mContext;
        /**
         * The download callbacks only record success or failure in WelcomeInfo; start and progress
         * are ignored.
         */
        private IProgressListener mListener = new IProgressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long curSize, long totalSize) {
            }

            @Override
            public void onSuccess(String filePath) {
                WelcomeInfo.INSTANCE.setIsDownloadPicComplete(true);
            }

            @Override
            public void onFail(String errorInfo) {
                WelcomeInfo.INSTANCE.setIsDownloadPicComplete(false);
            }
        };

        /**
         * 构造方法
         * @param ctx 上下文信息
         */
        public GetDefaultPic(Context ctx) {
            mContext = ctx;
        }

        @Override
        protected ResolvedBusinessResponse doInBackground(String... params) {
            GetFriendDefaultPic getPic = new GetFriendDefaultPic();
            GetFriendDefaultPic.GetFriendPicRequestParams urlParams = new GetFriendDefaultPic.GetFriendPicRequestParams();
            // Asks for the large Android variant for the default unit; these params go in the
            // third argument of communicate, with the second left null.
            urlParams.mType = "Android_large";
            urlParams.mUnitId = (String.valueOf(Configuration.DEFAULTUNITID));
            return getPic.resolveResponse(getPic.communicate(mContext, null,
                    urlParams));
        }

        @Override
        protected void onPostExecute(ResolvedBusinessResponse result) {
            ResolvedBusinessResponse.ResponseResolvedResult response = result.getResolvedResult();
            // Only a business success that carries the expected response type leads to a download;
            // any other outcome leaves WelcomeInfo untouched.
            if (response == ResolvedBusinessResponse.ResponseResolvedResult.S_BUSINESS_SUCCESS) {
                VerifyObject object = result.getBusinessResponseObj();
                if (object instanceof GetFriendDefaultPic.GetFriendPicSuccessResponse) {
                    GetFriendDefaultPic.GetFriendPicSuccessResponse picRequest = (GetFriendDefaultPic.GetFriendPicSuccessResponse) object;
                    String parentDir = SdCardUtils.getSDCardCacheDir(mContext);
                    // With no SD card cache directory, nothing is stored or downloaded.
                    if (!TextUtils.isEmpty(parentDir)) {
                        // Ensures exactly one separator: a cache dir of "x/cache" gives
                        // "x/cache/Android_large.jpg".
                        if (!parentDir.endsWith("/")) {
                            parentDir += "/";
                        }
                        String absolutePath = parentDir + "Android_large.jpg";
                        // The path is stored before the download starts, so it is set even if the
                        // download fails; the completion flag tells the two cases apart.
                        WelcomeInfo.INSTANCE.setDefaultPicPath(absolutePath);
                        new ProgressDownload(mListener).startDownload(picRequest.mPicUrl, new File(
                                absolutePath));
                    }
                }
            }
        }
    }

    /**
     * Non-static so it can pass the activity as the request context.
     */
    private class GetSecPhoneTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            GetSecPhone getBindInfo = new GetSecPhone();
            GetSecPhone.GetSecPhoneReqParams reqParams = new GetSecPhone.GetSecPhoneReqParams();
            // Queries by the uap uid, while onPostExecute stores the flag under the oap uid.
            reqParams.mUid = ApplicationVariable.INSTANCE.getUapUid();
            ResolvedBusinessResponse resolvedResponse = getBindInfo.resolveResponse(getBindInfo.communicate(
                    WelcomeActivity.this, reqParams, null));
            // Any result other than business success, including a failed call, counts as no phone
            // bound.
            return resolvedResponse.getResolvedResult() == ResolvedBusinessResponse.ResponseResolvedResult.S_BUSINESS_SUCCESS ? true
                    : false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Persists the flag through Utils and mirrors it in WelcomeInfo for onActivityResult
            // to read.
            Utils.setBindPhoneFlag(ApplicationVariable.INSTANCE.applicationContext, result,
                    ApplicationVariable.INSTANCE.getOapUid());
            WelcomeInfo.INSTANCE.setIsBindPhone(result);
        }
    }
}
