/*
 * Shows the screen a user sees after a manual review or appeal request has been submitted. Layout
 * setup happens in initComponent: the phone line is underlined after its first five characters,
 * the header shows only a right-hand finish button, and the two step texts are chosen from the
 * INIT_TYPE extra. A click on the phone text goes through dealOnClickManual to the dialer, using
 * the same five-character split that the underline uses.
 */
package com.nd.android.u.cloud.activity.guide;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.oap.xy.R;

/**
 * 描述：学号登录 申诉人工审核结果页面
 * <p/>
 */
public class ManualResultActivity extends HeaderActivity {
	
	/**
	 * Intent extra key. 1 selects the check-review texts and 2 selects the appeal texts; any other
	 * value, including a missing extra (read as 0), keeps the texts from the layout.
	 * ManualReviewActivity sends 1.
	 */
	public static final String INIT_TYPE = "type";

	@Override
    protected boolean _onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_manual_result);
		initComponent();
		initEvent();
		setActivityTitle(R.string.identitycheck_submit_success);
		return super._onCreate(savedInstanceState);
    }
	
	@Override
	public void onStart() {
		super.onStart();
		initComponentValue();
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		TextView tvPhone = (TextView) findViewById(R.id.tv_manual_result_phone);
		CharSequence strExist = tvPhone.getText();
		SpannableString sp = new SpannableString(strExist);
		// The text must be at least five characters long. For example, a 16-character text gets
		// its last 11 characters underlined, and the first five stay plain.
		sp.setSpan(new UnderlineSpan(), 5, strExist.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvPhone.setText(sp);
		
		((TextView) findViewById(com.nd.album.R.id.header_btn_right)).setText(getResources().getString(R.string.identitycheck_finish));
		findViewById(com.nd.album.R.id.header_btn_right).setVisibility(View.VISIBLE);
		// With the left button hidden, the right button's finish is the only header control left
		// to leave this screen.
		findViewById(com.nd.rj.common.R.id.header_btn_left).setVisibility(View.GONE);
		
		int type = getIntent().getIntExtra(INIT_TYPE, 0);
		if (type == 1) { // 核查人工审核
			((TextView) findViewById(R.id.tv_manual_result_start)).setText(getResources().getString(R.string.identitycheck_check_step_one));
			((TextView) findViewById(R.id.tv_manual_result_middle)).setText(getResources().getString(R.string.identitycheck_check_step_two));
		} else if (type == 2) { // 申诉
			((TextView) findViewById(R.id.tv_manual_result_start)).setText(getResources().getString(R.string.identitycheck_appeal_step_one));
			((TextView) findViewById(R.id.tv_manual_result_middle)).setText(getResources().getString(R.string.identitycheck_appeal_step_two));
		}
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
	}
	
	@Override
	protected void rightBtnHandle() {
		super.rightBtnHandle();
		// Runs after the base handling, so anything the header does on a right-button press
		// happens before the activity closes.
		finish();
	}
	
	public void dealOnClickManual(View v) {
		switch (v.getId()) {
		case R.id.tv_manual_result_phone:
			onClickCustomerServicePhone();
			break;

		default:
			break;
		}
	}
	
	private void onClickCustomerServicePhone(){
		TextView tvTitle = (TextView) findViewById(R.id.tv_manual_result_phone);
		// The first five characters are the plain prefix left un-underlined by initComponent; only
		// the text after them becomes the dial number.
		String phoneNumber = tvTitle.getText().toString().substring(5);
		
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
	}
}
