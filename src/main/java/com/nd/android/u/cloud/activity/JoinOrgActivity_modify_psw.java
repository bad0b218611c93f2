/*
 * Password change form with four rows: a disabled account row filled from the current user's name,
 * an old-password row prefilled from the `psw` extra, and new and repeat rows in password mode.
 * The next button runs `checkInput`, which returns 0 or a string resource id shown as a toast. On
 * 0, a `progressModify` task calls `UapCom.changeUserPwd`, and on success it shows a toast and
 * closes the screen. `checkInput` sets `mOld`, `mNew` and `mRepeat` and the task reads them, so
 * validation must run before the task.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.com.UapCom;
import com.nd.android.u.cloud.ui.base.JoinOrgActivityBase;
import com.nd.android.u.cloud.view.widge.Item_Input;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.ToastUtils;
import com.nd.rj.common.util.ProgressTask;

public class JoinOrgActivity_modify_psw extends JoinOrgActivityBase
{
	public static final int RESULT_LOGIN = 1000;
    private String mOld;
    /**
     * Password handed in by the caller. When it is non-empty, the typed old password must equal it
     * exactly.
     */
    private String mPostPsw;
    private String mNew;
    private String mRepeat;
    private Item_Input iiOld;
    private Item_Input iiNew;
    private Item_Input iiRepeat;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_org_modify);
        initComponent();
        initEvent();
    }

    protected void initComponent()
    {
        super.initComponent();
        
        if (pBundle == null)
        {
        	mPostPsw = getIntent().getStringExtra("psw");
        }
        
        llInput = (LinearLayout) findViewById(com.nd.weibo.R.id.llInput);
        
        // Rows are appended in call order: account, old, new, repeat.
        Item_Input iiAccount = getItemInput(R.string.modify_91, 0, llInput);
        iiAccount.diableEditText();
        
        iiOld = getItemInput(R.string.modify_old, 0, llInput);
        iiNew = getItemInput(R.string.modify_new, R.string.modify_hint, llInput);
        iiNew.setPasswordType();
        iiRepeat = getItemInput(R.string.modify_repeat, 0, llInput);
        iiRepeat.setPasswordType();
        findViewById(R.id.btNext).setOnClickListener(clickNext);
        
        iiAccount.setBackgrounds(0, 0);
        
        String account = ApplicationVariable.INSTANCE.getCurrentUserInfo().getUserName();
        if(!TextUtils.isEmpty(account))
        {
            iiAccount.setValue(account);
        }
        
        
        setActivityTitle(R.string.modify_title);
        
        // Prefilling the old password lets the user, when the caller supplied it, pass the
        // old-password check without typing it.
        if (!TextUtils.isEmpty(mPostPsw))
        {
        	iiOld.setValue(mPostPsw);
        }
    }
  
    private View.OnClickListener clickNext = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int result = checkInput();
            if(result == 0)
            {
                new progressModify(JoinOrgActivity_modify_psw.this, R.string.joinorg_verifying).execute();
            }
            else
            {
                ToastUtils.display(JoinOrgActivity_modify_psw.this, result);
            }
        }
    };

    /**
     * Starts from `modify_err_old`, returned when the old value is empty, or differs from a
     * non-empty `mPostPsw`. The new value must be 7 to 12 characters inclusive. For example, 6
     * characters gives `modify_err_new`, and 8 characters with a different repeat gives
     * `modify_err_repeat`. `mRepeat` is read only when the length passes.
     */
    private int checkInput()
    {
        int result = R.string.modify_err_old;
        mOld = iiOld.getValue();
        if(!TextUtils.isEmpty(mOld))
        {
        	// An empty `mPostPsw` accepts any non-empty old value.
        	if (TextUtils.isEmpty(mPostPsw) || mPostPsw.equals(mOld))
        	{
        		mNew = iiNew.getValue();
                result = 0;
                if(mNew.length() >= 7 && mNew.length() <= 12)
                {
                    mRepeat = iiRepeat.getValue();
                    if(!mNew.equals(mRepeat))
                    {
                        result = R.string.modify_err_repeat;
                    }
                }
                else
                {
                    result = R.string.modify_err_new;
                }
        	}
        }
        

        return result;
    }
    
    /**
     * A hint of 0 means no hint is set. The row is returned so callers can disable it or switch it
     * to password mode.
     */
    private Item_Input getItemInput(int name, int hint, LinearLayout parent)
    {
        Item_Input ii = new Item_Input(this, false);
        if(hint != 0)
        {
            ii.setHint(hint);
        }
        ii.setText(name);
        parent.addView(ii);
        return ii;
    }
    
    private class progressModify extends ProgressTask {

        public progressModify(Context context, int resId) {
            super(context, resId);
        }
        @Override
        protected Integer doInBackground(Void... params) {
            // Returns 0 when the server accepts the change and `modify_err` when it returns false.
            // On a `ComException` it returns the exception's code, with its message in
            // `mErrorMsg`.
            int code = 0;
            UapCom com = new UapCom();
            try
            {
                if (com.changeUserPwd(mOld, mNew, mRepeat))
                {
                	return code;
                }
                code = R.string.modify_err;
            }
            catch(ComException e)
            {
            	// The shared message buffer is cleared first, so an earlier failure's text does
            	// not stay in front of this one.
            	mErrorMsg.delete(0, mErrorMsg.length());
                mErrorMsg.append(e.getErrorMsg());
                code = e.getCode();
            }
            return code;
        }
        @Override
        protected void doSuccess() {
            showToast(JoinOrgActivity_modify_psw.this, R.string.modify_success);
            
            // Closing the screen returns to whichever screen opened it, such as the join-finish
            // screen.
            finish();
        }
    }

}
