/*
 * Verification-code step of the identity check: it shows the person's masked phone number, sends a
 * code on request and passes the entered code on to the identity check. The person data arrives as
 * a parcelable argument built by newInstance and is read in initComponent, which runs from
 * onActivityCreated once the view exists. Requesting a code starts a one-second countdown on a
 * single-thread scheduler. The scheduler's ticks go to the main-thread Handler, which keeps the
 * button locked while showing the remaining seconds and unlocks it at zero; meanwhile
 * GetVerificationCodeTask calls the server. The next-step button hands the name, phone and code to
 * CheckIDFragment.CheckIdentityTask.
 */
package com.nd.android.u.cloud.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.concurrent.NdTinyHttpAsyncTask;
import com.nd.android.u.cloud.activity.CheckActivity;
import com.nd.android.u.cloud.com.OapAddOrgCom;
import com.nd.android.u.cloud.view.widge.Item_Input;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.ToastUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 组织架构功能，获取验证码fragment
 * 
 */
public class AuthFragment extends BaseFragment implements View.OnClickListener {

    private TextView mPhoneTextView;
    private Item_Input mAuthInput;
    private Button mGetAuthBtn;
    private CheckIDFragment.PersonInfo mInfo;
    /**
     * Seconds left in the countdown; each scheduler tick reads and decrements it, and updateUI
     * resets it to 60 when the countdown ends.
     */
    private int mSecond = 60;

    /**
     * Single worker thread used only to produce the countdown ticks.
     */
    private ScheduledExecutorService mScheduledExecutorService = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> mScheduledFuture;
    public static final int GETAUTH = 0x0101;
    
    /**
     * Bound to the looper of the thread that creates the fragment, so the view changes happen
     * there rather than on the scheduler thread.
     */
    private Handler mHandler = new Handler(){
    	@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GETAUTH:
                updateUI(msg.arg1);
            	break;
            }
        }
    };
    
    /**
     * A value above zero keeps the button locked and shows the count, so 42 shows "42s". Zero
     * restores the label, resets the counter, stops the ticks and re-enables the button with the
     * green background. Negative values change nothing.
     */
    private void updateUI(int seconds){
        if(seconds > 0){
        	mGetAuthBtn.setClickable(false);
        	mGetAuthBtn.setText(seconds+"s");
        } else if (seconds == 0){
        	mGetAuthBtn.setText(getResources().getString(R.string.identitycheck_getauth));
        	mSecond = 60;
        	mScheduledFuture.cancel(true);
        	mGetAuthBtn.setClickable(true);
        	mGetAuthBtn.setBackgroundResource(com.nd.album.R.drawable.green_btn);
        }
    }

    public static AuthFragment newInstance(CheckIDFragment.PersonInfo info) {
    	AuthFragment fragment = new AuthFragment();
        Bundle args = new Bundle();
        args.putParcelable("person_info", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_identitycheck_auth, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View rootView = getView();
        initComponent(rootView);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Stops a running countdown so no more ticks are posted after the fragment is destroyed.
    	if(mScheduledFuture != null && !mScheduledFuture.isDone()){
    		mScheduledFuture.cancel(true);
    	}
    }

    @Override
    protected void initComponent(View view) {
        super.initComponent(view);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.ll_iteminput_container);
        mAuthInput = getItemInput(R.string.identitycheck_auth, container);
        mPhoneTextView = (TextView) view.findViewById(R.id.tv_identitycheck_phone);
        mGetAuthBtn = (Button) view.findViewById(R.id.btn_identitycheck_getauth);
        mGetAuthBtn.setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_identitycheck_nextstep)).setOnClickListener(this);
        mHeaderTitleTextView.setText(getResources().getString(R.string.identitycheck_auth));
        mHeaderLeftButton.setOnClickListener(this);
        // Relies on newInstance having set the "person_info" argument.
        mInfo = (CheckIDFragment.PersonInfo) getArguments().getParcelable("person_info");
        String phoneNumber = mInfo.getPhoneNumber();
        // Masks the middle of the number, so 13812345678 becomes "+86 1381****678"; the number
        // needs at least 8 characters for these substrings.
        mPhoneTextView.setText("+86 "+ phoneNumber.substring(0, 4) + "****" + phoneNumber.substring(8));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.nd.rj.common.R.id.header_btn_left:
                getActivity().finish();
                break;
            case R.id.btn_identitycheck_getauth:
            	// Locks the button at once instead of waiting for the first tick.
            	mGetAuthBtn.setClickable(false);
            	mGetAuthBtn.setBackgroundResource(R.drawable.item_input_imagebutton_wait);
            	// Starts immediately and fires once per second, sending 60, 59, down to 0; the
            	// tick carrying 0 makes updateUI cancel this future.
            	mScheduledFuture = mScheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                    
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = GETAUTH;
                        msg.arg1 = mSecond--;
                        mHandler.sendMessage(msg);
                    }
                }, 0, 1, TimeUnit.SECONDS);
            	new GetVerificationCodeTask(getActivity(), mInfo).execute();
                break;
            case R.id.btn_identitycheck_nextstep:
                String auth = mAuthInput.getValue();

                // An empty code stops here with a toast and sends no request.
                if (TextUtils.isEmpty(auth)) {
                    ToastUtils.display(getActivity(),
                            getResources().getString(R.string.identitycheck_auth_can_not_be_null));
                    return;
                }
                
                new CheckIDFragment.CheckIdentityTask(getActivity()).execute(mInfo.getRealName(), mInfo.getPhoneNumber(), auth);
                break;
        }
    }
    
    /**
     * Holds the Activity rather than the fragment, and reports its result through toasts or a
     * dialog on that Activity.
     */
    static class GetVerificationCodeTask extends NdTinyHttpAsyncTask<Void, Void, JSONObject> {

        Activity mActivity;
        CheckIDFragment.PersonInfo mInfo;

        GetVerificationCodeTask(Activity activity, CheckIDFragment.PersonInfo info) {
            mActivity = activity;
            mInfo = info;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            return OapAddOrgCom.getVerificationCode(mActivity, mInfo.getRealName(), mInfo.getPhoneNumber(), null);
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            // A finishing activity gets no toast or dialog.
            if (mActivity.isFinishing()) {
                return;
            }

            String msg = null;

            if (result != null) {
                int code = result.optInt("code");
                // Code 200 means the code was sent. Code 2 offers to move to CheckActivity with
                // the same person data and finishes this activity. Any other code shows the
                // server's "msg", and a null result or an empty message falls back to the generic
                // failure text.
                if (code == 200) {
                    ToastUtils.display(mActivity, R.string.identitycheck_auth_send);
                    return;
                } 
                else if(code == 2){
                	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(R.string.identitycheck_send_msg_failed);
                    builder.setPositiveButton(mActivity.getString(R.string.identitycheck_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(mActivity, CheckActivity.class);
                            intent.putExtra("person_info", mInfo);
                            mActivity.startActivity(intent);
                            mActivity.finish();
                        }
                    });
                    // Cancel only closes the dialog and stays on this screen.
                    builder.setNegativeButton(mActivity.getString(R.string.identitycheck_cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog verify_dialog = builder.create();
                    verify_dialog.show();
                    return;
                }
                else {
                    msg = result.optString("msg");
                }
            }
            if (TextUtils.isEmpty(msg)) {
                msg = mActivity.getString(R.string.identitycheck_getauth_failed);
            }
            ToastUtils.display(mActivity, msg);
        }
    }
}
