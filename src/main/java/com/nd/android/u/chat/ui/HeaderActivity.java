/*
 * Activity with a shared header bar. initComponent finds the left and right buttons, the title
 * text and the right-hand layout. initEvent routes both buttons to leftBtnHandle, which finishes
 * the activity by default, and to rightBtnHandle, which does nothing until overridden.
 * initComponent must run after setContentView and before initEvent or the title setters, since
 * those use the views it stores.
 */
package com.nd.android.u.chat.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.allcommon.R;

public class HeaderActivity extends BaseActivity {
    protected Button leftBtn;
    protected Button rightBtn;
    protected TextView titleText;
    protected LinearLayout rightLy;
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		return super._onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
    
    @Override
    protected void initComponent() {
    	super.initComponent();
    	// findViewById returns null when the layout lacks these ids, which later surfaces as a
    	// NullPointerException in initEvent or setActivityTitle.
    	this.leftBtn = (Button) this.findViewById(R.id.header_btn_left);
    	this.rightBtn = (Button) this.findViewById(R.id.header_btn_right);
    	this.titleText = (TextView) this.findViewById(R.id.header_text_title);
    	this.rightLy = (LinearLayout) this.findViewById(R.id.header_layout_right);
    }
    
    protected void setActivityTitle(String title){
    	this.titleText.setText(title);
    }
    
    protected void setActivityTitle(int resId){
    	this.titleText.setText(resId);
    }
    
    @Override
    protected void initEvent() {
    	this.leftBtn.setOnClickListener(onclick);
    	this.rightBtn.setOnClickListener(onclick);
    }

    private View.OnClickListener onclick = new View.OnClickListener(){
		public void onClick(View v) {
			if (v.getId() == R.id.header_btn_left)
				leftBtnHandle();
			else if (v.getId() == R.id.header_btn_right)
				rightBtnHandle();
		}
    };
    
    protected void leftBtnHandle(){
    	finish();
    }
    
    protected void rightBtnHandle(){
    	
    }
}
