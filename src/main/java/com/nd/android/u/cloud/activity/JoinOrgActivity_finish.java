/*
 * Final step of joining an organization: it stores a `hasJoinOrg` flag in the `cfg` preferences
 * and reads the name, password, account, unit list and first-login value from the launching
 * intent. It then shows the account, and the password only when `showFlag` is set, as read-only
 * rows. The next button clears a `GlobalVariable` flag and goes to `FirstSetMyPortrait` or
 * `MainFrameActivty`, depending on `WeiBoModuler.isToGuidActivity(msFirstLogin)`, then closes this
 * screen. The note link opens `JoinOrgActivity_modify_psw` with the stored password and account.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.base.JoinOrgActivityBase;
import com.nd.android.u.cloud.view.widge.Item_Input;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.oap.xy.R;

import java.util.ArrayList;

public class JoinOrgActivity_finish extends JoinOrgActivityBase
{
    private String mUnitName = "";
    private String msFirstLogin = "";
    private String mPsw;
    private String mAccount ;
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_org_finish);
        
        SharedPreferences sp = getSharedPreferences("cfg", Context.MODE_PRIVATE);
        // `commit()` writes the flag synchronously, before the rest of the screen is built.
        sp.edit().putBoolean("hasJoinOrg", true).commit();
        
        //其它初始化信息
        initComponent();
    }

    
    protected void initComponent()
    {
        super.initComponent();

        String name = "";
        // Extras are read only when `pBundle` is null. Otherwise `name`, `mUnitName` and
        // `msFirstLogin` stay empty and `mPsw` and `mAccount` stay null.
        if (pBundle == null)
        {
            name = getIntent().getStringExtra("name");
            mPsw = getIntent().getStringExtra("psw");
            mAccount = getIntent().getStringExtra("account");
            
            @SuppressWarnings("unchecked")
            ArrayList<OapUnit> list = (ArrayList<OapUnit>)getIntent().getSerializableExtra("unit");
            // Only the first unit's name is shown; a missing or empty list leaves the organization
            // label blank.
            if (list != null && list.size() > 0){
                mUnitName = (list.get(0)).getUnitname();
            }  
            
            // This becomes null if the extra is absent, and that null is what `doNext` passes to
            // `WeiBoModuler.isToGuidActivity`.
            msFirstLogin = getIntent().getStringExtra("msFirstLogin");
        }
        
        showFlag = getShowFlag("showpsw");
        
        TextView tvOrg = (TextView) findViewById(R.id.tvOrg);
        tvOrg.setText(mUnitName);
        
        TextView tvName = (TextView) findViewById(R.id.tvName);
        // The extra name is inserted into the `joinorg_welcome` format string; when extras were
        // skipped it is the empty string.
        tvName.setText(getString(R.string.joinorg_welcome, name));
        
        
        llInput = (LinearLayout) findViewById(com.nd.weibo.R.id.llInput);
        
        
        // 加载账户 手机登录账户
        getItemInput(R.string.joinorg_account, mAccount, llInput);
        
        // 加载密码
        if (showFlag)
        {
        	// The suffix text is appended only to the displayed value, so the string passed on
        	// by clickNote does not carry it.
            getItemInput(R.string.joinorg_psw, mPsw + getResources().getString(R.string.phone_num_last_6num), llInput);
            // The note link exists only alongside the password row, so password changing is
            // offered only when the password is displayed.
            View tvNote = findViewById(R.id.tvNote);
            tvNote.setVisibility(View.VISIBLE);
            tvNote.setOnClickListener(clickNote);
        }
        
        findViewById(R.id.btNext).setOnClickListener(clickNext);
        
        setActivityTitle(R.string.joinorg_title);
        leftBtn.setVisibility(View.GONE);
    }
  
    
    private View.OnClickListener clickNext = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            doNext();
        }
    };
    
    private void doNext() {
        GlobalVariable.getInstance().setBlockNetAvailreconnetFlag(false);
        Intent intent = new Intent();
        // `msFirstLogin` decides the target screen; only the `MainFrameActivty` branch gets the
        // extra `id` = 2.
        if(WeiBoModuler.isToGuidActivity(msFirstLogin)){
            intent.setClass(this, FirstSetMyPortrait.class);
        }else{
            intent.setClass(this, MainFrameActivty.class);

            Bundle bundle = new Bundle();
            bundle.putInt("id", 2);
            intent.putExtras(bundle);

        }
        startActivity(intent);
        // Finishing here means the back key on the next screen does not return to this one.
        finish();
    }
    
    private View.OnClickListener clickNote = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	// This screen is not finished, so closing the password screen comes back here.
        	Intent intent = new Intent(JoinOrgActivity_finish.this, JoinOrgActivity_modify_psw.class);
        	Bundle bundle = new Bundle();
        	bundle.putString("psw", mPsw);
        	bundle.putString("account", mAccount);
        	intent.putExtras(bundle);
        	startActivity(intent);
        }
    };
    
    /**
     * Builds one disabled row with a label resource and value, zeroed backgrounds, and appends it
     * to `parent`. Call order sets row order, so the account row always sits above the password
     * row.
     */
    private void getItemInput(int name, String txt, LinearLayout parent)
    {
        Item_Input ii = new Item_Input(this, false);
        ii.setText(name);
        ii.setValue(txt);
        ii.setBackgrounds(0, 0);
        ii.diableEditText();
        parent.addView(ii);
    }
    
    
}
