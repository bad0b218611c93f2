/*
 * Identity-check step of joining an organization. It shows the name and phone from the intent as
 * disabled rows, plus one editable ID row. The next button checks the ID format locally, then a
 * `progressVerify` task sends mobile, name, ID and flag 1 to `OapAddOrgCom.verifyIDCard`. On
 * success it forwards name, phone, ID and the returned unit list to `JoinOrgSetAccount`, sets
 * result 1000 and closes. A plain refusal takes the base failure path, while any other failure
 * code opens a dialog that offers `JoinOrgActivity_aduit`.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.bean.OapAddOrgParamsIn;
import com.nd.android.u.cloud.bean.OapAddOrgParamsOut;
import com.nd.android.u.cloud.com.OapAddOrgCom;
import com.nd.android.u.cloud.ui.base.JoinOrgActivityBase;
import com.nd.android.u.cloud.view.widge.Item_Input;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.ToastUtils;
import com.nd.rj.common.util.ProgressTask;

import java.util.regex.Pattern;

public class JoinOrgActivity_verify extends JoinOrgActivityBase
{
    private String mName;
    private String mPhone;
    /**
     * Empty until `checkInput` copies the ID row's text into it; `progressVerify` and `doSuccess`
     * send this value.
     */
    private String mID = "";
    private Item_Input iiID;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_org_verify);
        initComponent();
        initEvent();
    }
    
    protected void initComponent()
    {
        super.initComponent();

        llInput = (LinearLayout) findViewById(com.nd.weibo.R.id.llInput);
        
        // Extras are read only when `pBundle` is null; otherwise `mName` and `mPhone` stay null
        // and the rows show that.
        if (pBundle == null)
        {
        	mName = getIntent().getStringExtra("name");
            mPhone = getIntent().getStringExtra("phone");
        }
        

        getItemInput(R.string.joinorg_name, 0, mName, llInput);
        getItemInput(R.string.joinorg_phone, 0, mPhone, llInput);
        iiID = getItemInput(R.string.joinorg_id, R.string.joinorg_hint_id, "", llInput);
        iiID.setEtBackground(com.nd.album.R.drawable.nd_frame_input);
        findViewById(R.id.btNext).setOnClickListener(clickNext);

        setActivityTitle(R.string.joinorg_title);
    }
    
    /**
     * The empty override means the base class's `rightBtnHandle` body does not run on this screen.
     */
    protected void rightBtnHandle()
    {
        
    }
    
    private View.OnClickListener clickNext = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int result = checkInput();
            if(result == 0)
            {
                new progressVerify(JoinOrgActivity_verify.this, R.string.joinorg_verifying).execute();
            }
            else
            {
                ToastUtils.display(JoinOrgActivity_verify.this, result);
            }
        }
    };


    private int checkInput()
    {
        mID = iiID.getValue();
        // `matches()` tests the whole value. It needs exactly 18 characters, each a digit or x/X
        // in any position. So 17 digits fail, and 17 digits followed by X pass.
        Pattern pattern = Pattern.compile("[0-9xX]{18}");
        if(!pattern.matcher(mID).matches())
        {
            return R.string.joinorg_err_id;
        }
        return 0;
    }
    
    /**
     * A hint of 0 makes the row read-only; a non-zero hint makes it editable with that hint.
     */
    private Item_Input getItemInput(int name, int hint, String txt, LinearLayout parent)
    {
        Item_Input ii = new Item_Input(this, false);
        ii.setText(name);
        ii.setValue(txt);
        if(hint == 0)
        {
            ii.diableEditText();
        }
        else
        {
            ii.setHint(hint);
        }
        ii.setBackgrounds(0, 0);
        parent.addView(ii);
        return ii;
    }
    
    DialogInterface.OnClickListener onYes = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	// The audit screen opens on top, and this screen stays open beneath it.
        	Intent intent = new Intent(JoinOrgActivity_verify.this, JoinOrgActivity_aduit.class);
        	startActivity(intent);
        }
    };
    
    DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
        }
    };
    
    private void showAuditDialog()
    {
    	new AlertDialog.Builder(this).setMessage(R.string.joinorg_dismatch)
        .setPositiveButton(getString(R.string.verify_title), onYes)
        .setNegativeButton(getString(com.nd.rj.common.R.string.cancel), onCancel).create().show();
    }

    private class progressVerify extends ProgressTask {
    	
    	/**
    	 * Filled by `verifyIDCard` during the background work, then read in `doSuccess` for the
    	 * unit list.
    	 */
    	OapAddOrgParamsOut paramsOut = new OapAddOrgParamsOut();

        public progressVerify(Context context, int resId) {
            super(context, resId);
        }
        @Override
        protected Integer doInBackground(Void... params) {
            int code = 0;
            OapAddOrgCom addOrgCom = new OapAddOrgCom();
            try
            {
            	OapAddOrgParamsIn param = new OapAddOrgParamsIn();
            	param.setMobile(mPhone);
            	param.setName(mName);
            	param.setIdcard(mID);
            	param.setFlag(1);
            	
                if (addOrgCom.verifyIDCard(param, paramsOut))
                {
                	return code;
                }
                // Reached when `verifyIDCard` returns false. `doFail` uses this code to choose the
                // base failure path over the audit dialog.
                code = R.string.joinorg_err_verify_id;
            }
            catch(ComException e)
            {
                mErrorMsg.delete(0, mErrorMsg.length());
                mErrorMsg.append(e.getErrorMsg());
                code = e.getCode();
            }
            return code;
        }
        @Override
        protected void doSuccess() {
            Bundle bundles = new Bundle();
            bundles.putString("name", mName);
            bundles.putString("phone", mPhone);
            bundles.putString("idcard", mID);
            // The unit list from the server response is passed on under the key `unit`.
            bundles.putSerializable("unit",paramsOut.getUnitlist());
            
            Intent i = new Intent(JoinOrgActivity_verify.this, JoinOrgSetAccount.class);
            i.putExtras(bundles);
            startActivity(i);
            // The original intent goes back with result code 1000 to a caller that started this
            // screen for a result.
            setResult(1000, getIntent());
            finish();
        }
        
        @Override
        protected void doFail(int result)
        {
        	// Only the `joinorg_err_verify_id` code uses the base failure handling. Every other
        	// code, including codes taken from a `ComException`, opens the audit dialog instead.
        	if (result == R.string.joinorg_err_verify_id)
        	{
        		super.doFail(result);
        	}
        	else
        	{
        		// 审核按钮
        		showAuditDialog();
        	}
        }
    }

}
