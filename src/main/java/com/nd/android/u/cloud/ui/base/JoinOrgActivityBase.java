/*
 * Base activity for join-organization screens that keeps the values of the Item_Input rows in
 * llInput when the activity is recreated. onSaveInstanceState writes each row's value under its
 * index, onCreate keeps the restored bundle, and onResume writes the values back once. Subclasses
 * must set llInput before these run, and every child of llInput must be an Item_Input.
 */
package com.nd.android.u.cloud.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.view.widge.Item_Input;

public class JoinOrgActivityBase extends HeaderActivity{
	protected boolean bIsRestore = false;
	protected Bundle pBundle;
	protected boolean showFlag = false;
	protected LinearLayout llInput;
	public static final int RESULT_FINISH = 1000;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        if(savedInstanceState != null)
        {
        	bIsRestore = true;
        	pBundle = savedInstanceState;
        }
        
	}
	protected boolean getShowFlag(String flag)
	{
		// The flag argument names the intent extra only on a fresh start; after a restore, the
		// saved "flag" entry is read instead.
		return pBundle == null ? getIntent().getBooleanExtra(flag, false): pBundle.getBoolean("flag");
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		int size = llInput.getChildCount();
        for ( int i = 0 ; i < size ; i++)
        {
        	Item_Input child = (Item_Input)llInput.getChildAt(i);
        	outState.putString(String.valueOf(i), child.getValue());
        }
        
        outState.putBoolean("flag", showFlag);
	};
	
	public void onResume()
	{
		if(bIsRestore)
		{
			int size = llInput.getChildCount();
	        for ( int i = 0 ; i < size ; i++)
	        {
	        	Item_Input child = (Item_Input)llInput.getChildAt(i);
	        	child.setValue(pBundle.getString(String.valueOf(i)));
	        }
	        bIsRestore = false;
		}
		
		super.onResume();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// A child screen that returns RESULT_FINISH closes this one too and passes the same code
		// on, so a whole chain of screens unwinds.
		if(resultCode==RESULT_FINISH){
			setResult(resultCode, getIntent());
			finish();
		}
		
	};
	
	
}
