/*
 * Collects a name, an 11-digit mobile number and a verification code to join an organisation, then
 * sends the user on to a follow-up screen. Every text change re-runs checkInput, which also copies
 * the field values into mName, mPhone and mCode, the shared state the background tasks read.
 * Tapping the code button runs progressGetCode; on success it starts a one-second countdown on a
 * shared executor, which reaches the button through mHandler. Tapping the header's right button
 * runs progressVerify, which verifies the code, checks the number with UapCom and picks the next
 * screen from that result.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.bean.OapAddOrgParamsIn;
import com.nd.android.u.cloud.bean.OapAddOrgParamsOut;
import com.nd.android.u.cloud.com.OapAddOrgCom;
import com.nd.android.u.cloud.com.UapCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.base.JoinOrgActivityBase;
import com.nd.android.u.cloud.view.widge.Item_Input;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.ToastUtils;
import com.nd.rj.common.util.ProgressTask;

import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class JoinOrgActivity extends JoinOrgActivityBase{
    /**
     * Starting value of the code-button countdown in seconds, and also the message what that the
     * countdown posts to mHandler.
     */
    public static final int TOTAL_TIME = 61;
    public static final int RESULT_MAIN = 1000 ;
    public static final int RESULT_LOGIN = 1001;
    /**
     * Results progressVerify returns after a passed code check, chosen from UapCom.getAliasmobile:
     * true gives PNONE_IS_NOT_BIND, false gives PNONE_IS_BIND, and doFail routes on them.
     */
    public static final int PNONE_IS_BIND = 1;
    public static final int PNONE_IS_NOT_BIND = 2;
    
    private TextView tvAgreement; // 协议
    private String mPhone; // 手机
    private String mName; // 姓名
    private String mCode = ""; // 验证码
    protected StringBuilder msFirstLogin = new StringBuilder();
    
    private Item_Input iiName; // 姓名
    private Item_Input iiPhone; // 手机
    private Item_Input iiCode; // 验证码
    private Button btGetCode; // 获取验证码按钮
    
    private Button btnHeaderLeft;
    private Button btnHeaderRight;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_org); // 加载布局资源
                
        // initComponent must run before initEvent, which attaches listeners to the header buttons
        // it looks up, and setRightBtnState must come last since it reads the input fields.
        initComponent(); // 初始化控件
        initEvent(); // 初始化事件
        
        setRightBtnState(); // 设置按钮状态
    }

    @Override
    protected void initComponent() // 初始化控件
    { 	
        btnHeaderRight = (Button)findViewById(R.id.btnHeaderRight);
    	btnHeaderLeft = (Button)findViewById(R.id.btnHeaderLeft);
        
        // The three inputs are appended to llInput in call order, so they appear as name, phone,
        // code from top to bottom.
        llInput = (LinearLayout)findViewById(com.nd.weibo.R.id.llInput);
        iiName = getItemInput(R.string.joinorg_hint_name, llInput); // 获取姓名item_input
        iiName.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        iiName.setTextChangeListener(mItemInputChangeListener); 
        
        iiPhone = getItemInput(R.string.joinorg_hint_phone, llInput); // 获取手机item_input
        iiPhone.setTextChangeListener(mItemInputChangeListener); 
        
        iiCode = getItemInput(R.string.joinorg_hint_code, llInput); // 获取验证码item_input
        iiCode.setTextChangeListener(mItemInputChangeListener);
        // The get-code button lives inside the code input, and updateCodeButton later disables and
        // relabels this same button during the countdown.
        btGetCode = iiCode.showButton(R.string.joinorg_get_code, clickGetCode); // 获取验证码按钮
        
        iiPhone.setInputType(InputType.TYPE_CLASS_NUMBER); //只允许输入数字
        
        tvAgreement = (TextView)findViewById(R.id.tvAgreement); // 协议
        tvAgreement.setOnClickListener(clickAgreement); // 协议
        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
        
        titleText = (TextView)findViewById(R.id.tvHeaderTitle);
        // 设置标题
        setActivityTitle(R.string.joinorg_regist_title);
    }

    @Override
    protected void initEvent() {
    	btnHeaderLeft.setOnClickListener(onclick);
    	btnHeaderRight.setOnClickListener(onclick);
    	
    }
    
    
    // 按钮事件
  	private OnClickListener onclick = new OnClickListener() {
  		
  		@Override
  		public void onClick(View v) {
  			switch(v.getId()) {
  			case R.id.btnHeaderLeft:
  				leftBtnHandle();
  				break;
  			case R.id.btnHeaderRight:
  				rightBtnHandle();
  				break;
  			}
  		}
  	};
    
    /**
     * Attached to all three inputs so the right button's colour tracks validity on each keystroke.
     */
    private TextWatcher mItemInputChangeListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			setRightBtnState();
		}
	};
	
	/**
	 * Uses the full check, including the code: the text is pale green while any field fails and
	 * white once all pass. Only the colour changes, so the button still clicks, and rightBtnHandle
	 * repeats the check and shows the error instead.
	 */
	private void setRightBtnState()
	{
	    if(0 != checkInput(true))		
	    {
	    	btnHeaderRight.setTextColor(0xFF9BD0AB);
	    }	
	    else {
	    	btnHeaderRight.setTextColor(getResources().getColor(com.nd.teamfile.R.color.white));
		}
	}
	
    private OnClickListener clickGetCode = new OnClickListener() { // 获取验证码
		@Override
		public void onClick(View v) {
			FlurryAgent.logEvent("加入组织-获取验证码") ;
			// Checks name and phone only, because no code exists yet; a nonzero result is a string
			// resource id shown as a toast.
			int result = checkInput(false);
			if (result==0) {
				new progressGetCode(JoinOrgActivity.this,R.string.joinorg_sending_code).execute();
			}else {
				ToastUtils.display(JoinOrgActivity.this, result);
			}
		}
    };
    
    @Override
    protected void rightBtnHandle() { //注册验证事件
        FlurryAgent.logEvent("加入组织-下一步") ;
		int result = checkInput(true);
		if (result==0) {
			// checkInput(true) has just stored the current values, which progressVerify reads on
			// its background thread.
			new progressVerify(JoinOrgActivity.this,R.string.joinorg_verifying).execute();
		}else {
			ToastUtils.display(JoinOrgActivity.this, result);
		}
	}
    
    private ScheduledFuture mScheduledFuture;
    /**
     * Static, so every instance of this screen shares the same three-thread pool for its
     * countdowns.
     */
    private static ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(3);
    private int mTime;
    /**
     * The ticker thread only posts the empty TOTAL_TIME message, and this handler then reads the
     * current mTime rather than a value carried in the message.
     */
    private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch(msg.what) {
    		case TOTAL_TIME:
    			updateCodeButton(mTime);
    			break;
    		}
    	};
    };
    
    /**
     * For a time of 0 or more the button is disabled and shows the seconds left; once the count
     * drops to -1 the ticker is cancelled and the button is restored. Example: from TOTAL_TIME 61
     * the first tick shows 60, and the button comes back on the tick that makes mTime -1, about 61
     * seconds later.
     */
    private void updateCodeButton(int time) {
        if(time >= 0) {
        	btGetCode.setEnabled(false);
        	btGetCode.setBackgroundResource(R.drawable.item_input_imagebutton_wait);
        	btGetCode.setText(time+getResources().getString(R.string.please_wait));
        } else {
        	if(mScheduledFuture != null) {
        		mScheduledFuture.cancel(true);
        	}
        	btGetCode.setEnabled(true);
        	btGetCode.setBackgroundResource(com.nd.album.R.drawable.green_btn);
        	btGetCode.setText(R.string.joinorg_get_code);
        }
    }
	
	private class progressGetCode extends ProgressTask{
		public progressGetCode(Context context, int resid) {
			super(context,resid);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			OapAddOrgCom addOrgCom = new OapAddOrgCom();
			try {
				OapAddOrgParamsIn param = new OapAddOrgParamsIn();
				param.setMobile(mPhone);
				param.setName(mName);
				
				if(addOrgCom.getVerificationCode(param)) {
					return 0;
				}
				
			} catch (ComException e) {
				// The server's message is appended to mErrorMsg for display with the failure.
				mErrorMsg.append(e.getErrorMsg());
				return e.getCode();
			}
			return R.string.joinorg_err_get_code;
		}
		
		@Override
		protected void doSuccess() {
			showToast(JoinOrgActivity.this, R.string.joinorg_get_success);
			// Resets the count to TOTAL_TIME on every successful request; the ticker starts with
			// no delay, so its first run at once lowers the count to 60 and disables the button.
			mTime = TOTAL_TIME;
			btGetCode.setText(mTime+getResources().getString(R.string.please_wait));
			mScheduledFuture = mScheduledThreadPoolExecutor.scheduleAtFixedRate(new Runnable() {
				public void run() {
					mTime--;
					mHandler.sendEmptyMessage(TOTAL_TIME);
				}
			}, 0, 1, TimeUnit.SECONDS);
		}
		
		@Override
		protected void doFail(int result) {
		    super.doFail(result);
		    // Only a failure carrying a server error code, not the generic joinorg_err_get_code,
		    // opens JoinOrgActivity_verify with the name and phone, under request code 1010.
		    if (result != R.string.joinorg_err_get_code){
		    	FlurryAgent.logEvent("加入组织-姓名手机不匹配") ;
				Bundle bundle = new Bundle();
				bundle.putString("name", mName);
				bundle.putString("phone", mPhone);
				Intent intent = new Intent(JoinOrgActivity.this, JoinOrgActivity_verify.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1010);
		    }
		}
	}

	private class progressVerify extends ProgressTask{
		/**
		 * Stays true until the code check passes, so doFail can tell a verification error from the
		 * two routing results.
		 */
		boolean isVerifyCheck = true;
		OapAddOrgCom addOrgCom = new OapAddOrgCom();
		OapAddOrgParamsOut paramsOut = new OapAddOrgParamsOut();
		public progressVerify(Context context, int resid) {
			super(context,resid);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// A passed code check is followed here by the UapCom lookup, so both network calls run
			// on the background thread.
			int result = verifyCheck();
			if (result == 0) {
			    isVerifyCheck = false;
			    boolean isAlias = false;
			    UapCom uapCom = new UapCom();
			    isAlias = uapCom.getAliasmobile(mPhone);
			    if(isAlias) {
			        result = PNONE_IS_NOT_BIND;
			    } else {
			        result = PNONE_IS_BIND;
			    }
			}
			
			return result;
		}

		/**
		 * Sends mobile, name, code and flag 1, passing paramsOut, which is later read for the unit
		 * list handed to the next screen. Every failing case returns joinorg_err_verify, and a
		 * thrown exception replaces mErrorMsg with its message.
		 */
		private int verifyCheck() {
		    try {
                OapAddOrgParamsIn params = new OapAddOrgParamsIn();
                
                params.setMobile(mPhone);
                params.setName(mName);
                params.setVerifyCode(mCode);
                params.setFlag(1);
                if (addOrgCom.verifyCheck(params, paramsOut)) {
                    return 0;
                }
            } catch (ComException e) {
                mErrorMsg.delete(0, mErrorMsg.length());
                mErrorMsg.append(e.getErrorMsg());
                int code = e.getCode();
                if (code == 0) {
                    return R.string.joinorg_err_verify;
                }
            }
            return R.string.joinorg_err_verify;
		}
		
		@Override
		protected void doSuccess() {
		    GlobalVariable.getInstance().setBlockNetAvailreconnetFlag(false);
			Intent intent = new Intent(JoinOrgActivity.this, JoinOrgActivity_finish.class);
			intent.putExtra("account", mPhone);
			String psw = mPhone.substring(5);
			intent.putExtra("psw", psw);
			intent.putExtra("name", mName);
			intent.putExtra("unit", paramsOut.getUnitlist());
			intent.putExtra("showpsw", true);
			intent.putExtra("msFirstLogin", "0");
			startActivity(intent);
			finish(); // 结束当前Activity，进入下一Activity
		}
		
		@Override
		protected void doFail(int result) {
		    // Verification errors and joinorg_err_regist use the base failure handling; otherwise
		    // the routing value picks the next screen, and any other value also falls back to the
		    // base handling.
		    if(isVerifyCheck || result == R.string.joinorg_err_regist) {
		        super.doFail(result);
		    }else {
		        // PNONE_IS_BIND opens JoinOrgSetAccount with name, phone, code and the unit list,
		        // then finishes this screen.
		        if(result == PNONE_IS_BIND) {
		            Bundle bundle = new Bundle();
                    bundle.putString("name", mName);
                    bundle.putString("phone", mPhone);
                    bundle.putString("code", mCode);
                    bundle.putSerializable("unit", paramsOut.getUnitlist());
                    Intent intent = new Intent(JoinOrgActivity.this,JoinOrgSetAccount.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
		        } else if(result == PNONE_IS_NOT_BIND) {
		            // PNONE_IS_NOT_BIND opens JoinOrgRegAccount with the same extras; the unit
		            // list ends up in the bundle whether or not it is empty, and this screen then
		            // finishes.
		            Intent intent = new Intent(JoinOrgActivity.this, JoinOrgRegAccount.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", mName);
                    bundle.putString("phone", mPhone);
                    bundle.putString("code", mCode);
                    ArrayList<OapUnit> unitList= paramsOut.getUnitlist();
                    if (unitList != null && unitList.size() > 0) {
                        bundle.putSerializable("unit", unitList);
                        intent.putExtras(bundle);
                    }
                    
                    bundle.putSerializable("unit", paramsOut.getUnitlist());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
		        }else {
		            super.doFail(result);
		        }
		        
		    }
		}
	}
	
	
	/**
	 * Returns 0 if valid, otherwise the string resource id of the first failing field, checked in
	 * the order name, phone, code. It also stores each value it reads in mName, mPhone and mCode,
	 * so callers rely on it to refresh that state. The phone must be exactly 11 digits:
	 * 13812345678 passes, while 12345 or a number containing a space fails. With isNext false the
	 * code is not read.
	 */
	private int checkInput(boolean isNext)// 检测输入是否合法
	{
	    mName = iiName.getValue(); // 获取姓名
        if (TextUtils.isEmpty(mName)) { // 姓名为空
            return R.string.joinorg_err_name;
        }
        
	    mPhone = iiPhone.getValue(); // 获取手机
		if (TextUtils.isEmpty(mPhone))// 手机为空
		{
			return R.string.joinorg_err_phone;
		}
		else if (!Pattern.compile("[0-9]{11}").matcher(mPhone).matches()) // 无效的手机
		{
			return R.string.joinorg_err_phone;
		}
		
		if (isNext) {
		    mCode = iiCode.getValue();
		    if (TextUtils.isEmpty(mCode))// 验证码为空
		    {
		        return R.string.joinorg_err_code;
		    }
		}
		
		return 0; // 检测通过
	}
    
 // 获取item_input
    private  Item_Input getItemInput(int hint,LinearLayout parent) 
    {
	     // hideName drops the label, so the hint alone identifies the field.
	     Item_Input ii = new Item_Input(this,false); // 实例化item_put
	     ii.setHint(hint); // 设置hint
	     ii.hideName();
	     ii.setBackgrounds(0, com.nd.album.R.drawable.nd_frame_input); // 设置背景
	     parent.addView(ii); // 添加至父容器
	     return ii;
    }
    
    // 协议
    private OnClickListener clickAgreement = new OnClickListener() 
    {
		@Override
		public void onClick(View v) 
		{
		    // Opens the agreement page in WebViewActivity with a fixed address, the joinorg_title
		    // string as title and cookies enabled.
		    Bundle bundle = new Bundle();  
	         Intent intent = new Intent(JoinOrgActivity.this, WebViewActivity.class);  
	         bundle.putString(WebViewActivity.EXTARS_WEBVIEW_URL, 
	                 "http://service.example/feedback/protocol");
	         bundle.putString(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, 
	                 getString(R.string.joinorg_title));
	         bundle.putBoolean(WebViewActivity.EXTARS_WEBVIEW_HASCOOKIE, true);  
	         intent.putExtras(bundle);  
	         JoinOrgActivity.this.startActivity(intent); 
		}
    };
}
