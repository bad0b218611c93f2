/*
 * Shows an application form for joining the unit named by the fz_soft_school string, sends it, and
 * after success turns the same screen into a confirmation. The submit button has two roles,
 * switched by mbIsSuccess. Before success it validates through checkInput and starts
 * progressSubmit; afterwards it opens LoginActivity and finishes with JoinOrgActivity.RESULT_MAIN.
 * checkInput stores name, phone and ID in fields the background task reads, so it must run before
 * the task starts.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.bean.OapAddOrgParamsIn;
import com.nd.android.u.cloud.com.OapAddOrgCom;
import com.nd.android.u.cloud.ui.base.JoinOrgActivityBase;
import com.nd.android.u.cloud.view.widge.Item_Input;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.ToastUtils;
import com.nd.rj.common.util.ProgressTask;

import java.util.regex.Pattern;

public class JoinOrgActivity_aduit extends JoinOrgActivityBase{
	
	private TextView tvNote;
	private String mPhone; // 电话
	private String mName; // 姓名
	private String mID;
	
	/**
	 * Set only by progressSubmit.doSuccess, and it changes what the submit button and the back key
	 * do.
	 */
	private boolean mbIsSuccess = false;
	
	// item_input
	private Item_Input iiName; // 姓名
	private Item_Input iiPhone; // 电话
	private Item_Input iiID; // 身份证
	private Item_Input iiSpec; // 专业
	private Item_Input iiUnit; // 学校
	
	private Button btSubmit; // 提交按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_org_audit); // 加载布局资源
		initComponent(); // 初始化控件
		initEvent(); // 初始化事件
	}

	@Override
	protected void initComponent() // 初始化控件
	{
		super.initComponent();
		llInput = (LinearLayout)findViewById(com.nd.weibo.R.id.llInput);
		// The unit field is filled from a resource and made read-only, so the user cannot change
		// the unit sent in the request.
		iiUnit = getItemInput(R.string.verify_unit,0,llInput); // 获取item_input
		iiUnit.setEtBackground(0);
		iiUnit.setValue(getUnitName());
		iiUnit.diableEditText();
		iiName = getItemInput(R.string.verify_name,R.string.joinorg_hint_name,llInput); // 获取item_input
		iiPhone = getItemInput(R.string.verify_phone,R.string.joinorg_hint_phone,llInput); // 获取item_input
		iiPhone.setInputType(InputType.TYPE_CLASS_NUMBER); //只允许输入数字
		iiID = getItemInput(R.string.verify_id,R.string.joinorg_hint_id,llInput); // 获取item_input
		iiSpec = getItemInput(R.string.verify_spec,R.string.verify_hint_spec,llInput); // 获取item_input
		
		btSubmit = (Button)findViewById(R.id.btNext); // 获取view
		btSubmit.setOnClickListener(clickSubmit);
		
		tvNote = (TextView)findViewById(R.id.tvNote); // 获取view
		setActivityTitle(R.string.verify_title); // 设置标题
	}
	
	private String getUnitName()
	{
		return getResources().getString(R.string.fz_soft_school);
	}
	
	private OnClickListener clickSubmit = new OnClickListener() // 下一步
	{		
		@Override
		public void onClick(View v) // 监听方法
		{
			if(mbIsSuccess)
			{
				Intent intent = new Intent(JoinOrgActivity_aduit.this, LoginActivity.class);
				startActivity(intent);
				setResult(JoinOrgActivity.RESULT_MAIN, getIntent());
				finish(); // 结束当前Activity，进入下一Activity
			}
			else
			{
				int result = checkInput(); // 检测输入是否合法
		    	if (result==0) // 输入合法
		    	{
		    		new progressSubmit(JoinOrgActivity_aduit.this,R.string.verify_submitting).execute(); // 提交申请
		    	}
		    	else // 输入不合法
		    	{
		    		ToastUtils.display(JoinOrgActivity_aduit.this, result); // 显示提示	
		    	}
			}	
		}
	};
	
	private class progressSubmit extends ProgressTask
	{
		public progressSubmit(Context context, int resid) 
		{
			super(context,resid);
		}

		@Override
		protected Integer doInBackground(Void... params) 
		{
			// Unit and specialty are read from the widgets here, while name, phone and ID come
			// from the values checkInput stored.
			OapAddOrgCom addOrgCom = new OapAddOrgCom();
			OapAddOrgParamsIn param = new OapAddOrgParamsIn();
			param.setUnitName(iiUnit.getValue());
			param.setName(mName);
			param.setMobile(mPhone);
			param.setIdcard(mID);
			param.setSpecialty(iiSpec.getValue());
			
			// The values go to String.format in the order name, unit, mobile, ID card, specialty,
			// which must match the placeholders of add_request_msg.
			String msg = String.format(mContext.getResources().getString(R.string.add_request_msg), param.getName(), param.getUnitName(),param.getMobile(),param.getIdcard(),param.getSpecialty());
			try {
				if(addOrgCom.applyService(msg,mContext))
				{
					return 0;
				}
			} catch (ComException e) {
				// Clears any earlier message before recording the new one, then returns the
				// exception's code.
				mErrorMsg.delete(0, mErrorMsg.length());
				mErrorMsg.append(e.getErrorMsg());
				return e.getCode();
			}
			// Returned when applyService answers false.
			return R.string.verify_err;
		}
		
		@Override
		protected void doSuccess() // 提交成功
		{
			// Hides the form and the left header button, shows the note and relabels the button,
			// so the only way forward is the next tap, which clickSubmit handles.
			mbIsSuccess = true;
			llInput.setVisibility(View.GONE);
			tvNote.setVisibility(View.VISIBLE);
			btSubmit.setText(R.string.verify_return);
			leftBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns 0 or the string resource id of the first failing check. The phone must be exactly 11
	 * digits. The ID must be 18 characters drawn from digits, x and X in any position, so a
	 * 17-character value fails. Specialty is not checked.
	 */
	private int checkInput()// 检测输入是否合法
	{
		mName = iiName.getValue(); // 获取姓名
		if (TextUtils.isEmpty(mName)) // 姓名为空
		{
			return R.string.joinorg_err_name;
		}
		
		mPhone = iiPhone.getValue();
		Pattern pattern = Pattern.compile("[0-9]{11}");
		if (!pattern.matcher(mPhone).matches()) {
			return R.string.joinorg_err_phone;
		}
		
		mID = iiID.getValue(); // 获取身份证
		Pattern patternID = Pattern.compile("[0-9xX]{18}");
		if (!patternID.matcher(mID).matches()) {
			return R.string.joinorg_err_id;
		}
		
		return 0; // 检测通过
	}
	
    // 获取item_input
    private  Item_Input getItemInput(int name,int hint,LinearLayout parent) 
    {
	     Item_Input ii = new Item_Input(this,false); // 实例化item_put
	     ii.setHint(hint); // 设置hint
	     // Shows the name resource as a visible label beside the hint; the unit field passes hint
	     // 0.
	     ii.setText(name);
	     ii.setBackgrounds(0, com.nd.album.R.drawable.nd_frame_input); // 设置背景
	     parent.addView(ii); // 添加至父容器
	     return ii;
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
         
    	// After success, leaving with back also reports RESULT_MAIN to the caller, and the key is
    	// then handled as usual.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) )
    	{  
    		if(mbIsSuccess)
    		{
    			setResult(JoinOrgActivity.RESULT_MAIN, getIntent());
    		}	
    	}  	
    	return super.onKeyDown(keyCode, event);  
    }
}
