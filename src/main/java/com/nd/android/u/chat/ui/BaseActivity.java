/*
 * Base for the app's activities: on create it restores the current user and passes the saved state
 * to setSavedData. It holds a Flurry session open from onStart to onStop and keeps the inherited
 * message receiver registered only between onResume and onPause. Navigation helpers start another
 * activity by class, with optional extras or by finishing this one, and keyboard helpers show or
 * hide the soft input.
 */
package com.nd.android.u.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.common.CommonUtils;
import com.flurry.android.FlurryAgent;
import com.nd.android.u.Configuration;
import com.nd.android.u.utils.HeapObserver;
import com.nd.android.u.utils.Log;

/**
 * 所有activity的base,负责1:重用Flurry初始化  2:初始化用户数据和基础数据
 */
public class BaseActivity extends BaseReceiveActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The boolean from _onCreate is ignored here; subclasses override _onCreate or
        // setSavedData rather than onCreate, and restoreCurrentUser runs before either sees the
        // bundle.
        _onCreate(savedInstanceState);
    }
    protected boolean _onCreate(Bundle savedInstanceState){
    	CommonUtils.restoreCurrentUser();
    	setSavedData(savedInstanceState);
    	return true;
    }
    
    /**
     * Empty hook; savedInstanceState is null on a first launch, so overrides must check it.
     */
    protected void setSavedData(Bundle savedInstanceState){
    	
    }

    protected void goTo(Class<?> toClass)
    {
		Intent in = new Intent(this, toClass);
		startActivity(in);
    }
    
    public void goTo(Class<?> toClass, Bundle args)
    {
		Intent in = new Intent(this, toClass);
		in.putExtras(args);
		startActivity(in);
    }
    
    /**
     * 轉跳邏輯，假如FINISHEXIST為true, 目前的Activity會被finish
     * @param cls
     * @param finishExist
     */
    protected void toActivity(Class<?> cls, boolean finishExist){
    	Intent in = new Intent();
    	in.setClass(this, cls);
    	this.startActivity(in);
    	// Finishing after startActivity removes this screen from the back stack, so Back from the
    	// new screen skips it.
    	if(finishExist)
    		this.finish();
    }
    
    protected void toActivity(Class<?> cls, Bundle args){
    	Intent in = new Intent();
    	in.putExtras(args);
    	in.setClass(this, cls);
    	this.startActivity(in);
    }
    
    /**
     * 初始化控件
     */
    protected void initComponent(){
    	
    }
    
    /**
     * 初始化控件值
     */    
    protected void initComponentValue(){

    }
    
    /**
     * 初始化触发事件
     */      
    protected void initEvent(){
    	
    }
    
    /**
     * Flurry统计需他
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        // Location reporting is switched off before the session starts; onEndSession in onStop
        // closes the session opened here.
        FlurryAgent.setReportLocation(false);
        FlurryAgent.onStartSession(this, Configuration.FLURRYKEY);
        
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// BaseReceiveActivity.onResume has already registered the receiver, so registerBroadCast
    	// turns this call into a no-op; the second unregister in onPause is skipped the same way.
    	registerReceiverBroad();
		HeapObserver.check(this.getClass().getName());
	}
    
    
	/**
	 * 清除已注冊的Receiver
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unRegisterReceiverBroad();
	}
      
    @Override
    protected void onStop() {
        super.onStop();
        
        //移除数据统计
        FlurryAgent.onEndSession(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
	/**
	 * 隐藏软件盘
	 */
	public void hideSoftInput(EditText editText) {
		try{
	        InputMethodManager inputManager = (InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE));
	        // Any exception, such as one from a null editText, is caught and only logged under the
	        // debug tag.
	        inputManager.hideSoftInputFromWindow(editText.getWindowToken(),0);
		}catch(Exception e){
			Log.d("debug", "hideSoftInput:"+e.getMessage());
		}
	}
	/**
	 * 显示软件盘
	 * @param editText
	 */
	public void showSoftInput(View editText){
		try{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.showSoftInput(editText, 0);
		}catch(Exception e){
			Log.d("debug", "showSoftInput:"+e.getMessage());
		}
	}
	/**
	 * 隐藏软件盘
	 */
	public void hideSoftInput() {
		View v = getCurrentFocus();
		// Does nothing when no view has focus or the focused view is not an EditText.
		if(v!= null && v instanceof EditText){
			hideSoftInput((EditText)v);
		}
	}
	
}
