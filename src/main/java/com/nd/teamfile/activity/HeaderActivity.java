/*
 * Base screen with a header made of left and right buttons and a title. onCreate hands over to the
 * _onCreate hook. Subclasses then call initComponent before setActivityTitle or initEvent, since
 * those use the views it looks up.
 */
package com.nd.teamfile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.teamfile.R;

public class HeaderActivity extends Activity {
	
	protected Button leftBtn;
	protected Button rightBtn;
	protected TextView titleText;
	protected LinearLayout rightLy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_onCreate(savedInstanceState);
	}
	
	/**
	 * Returns true by default; subclasses call it first and set up only when it returns true.
	 */
	protected boolean _onCreate(Bundle savedInstanceState){
		return true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	protected void initComponent(){
		leftBtn = (Button) findViewById(R.id.header_btn_left);
		rightBtn = (Button) findViewById(R.id.header_btn_right);
		titleText = (TextView) findViewById(R.id.header_text_title);
		rightLy = (LinearLayout) findViewById(R.id.header_layout_right);
	}
	
	protected void setActivityTitle(String strTitle){
		titleText.setText(strTitle);
	}
	
	protected void setActivityTitle(int tid){
		titleText.setText(tid);
	}
	
	protected void initEvent(){
		leftBtn.setOnClickListener(onclick);
		rightBtn.setOnClickListener(onclick);
	}


	private View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			// By default the left button finishes the activity and the right one does nothing;
			// subclasses override leftBtnHandle and rightBtnHandle.
			if (v.getId() == R.id.header_btn_left) {
				leftBtnHandle();
			}else if (v.getId() == R.id.header_btn_right) {
				rightBtnHandle();
			}
		}
	};
	
	protected void leftBtnHandle(){
		finish();
	}
	
	protected void rightBtnHandle(){
		
	}
}
