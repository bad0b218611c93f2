/*
 * Shows a help screen for one of two kinds of flower message, picked by the int extra
 * "FlowerMessageType". A value of 1, which is also the default when the extra is missing, fills
 * the title, the to-do text, two captions and two images with the request texts. Any other value
 * shows the thank-you texts with one image and hides the first caption and the second image.
 */
package com.nd.weibo.ui.wbflow;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.ui.BaseActivity;
import com.nd.weibo.R;

/**
 * 功能描述：说明
 * 
 */
public class FlowerMsgExplainActivity extends BaseActivity {

	private TextView mTvTodo;
	private TextView mTvShow1;
	private TextView mTvShow2;
	private ImageView mIvShow1;
	private ImageView mIvShow2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wbflow_message_explain); 
		
		// A missing extra falls back to 1, so the request explanation is shown.
		int type = getIntent().getIntExtra("FlowerMessageType", 1);
		
		
	 	mTvTodo = (TextView) findViewById(R.id.tv_wbflower_todo) ;
		mTvShow1 = (TextView) findViewById(R.id.tv_wbflower_show1) ;
		mTvShow2 = (TextView) findViewById(R.id.tv_wbflower_show2) ;
		mIvShow1 = (ImageView ) findViewById(R.id.iv_wbflower_show1) ;
		mIvShow2 = (ImageView ) findViewById(R.id.iv_wbflower_show2) ;
		
		// The header's left button only closes this screen.
		findViewById(R.id.header_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}) ;
		
		int titleId ;
		if(type == 1){
			titleId = R.string.wbflower_request_explain_title;
			mTvTodo.setText(R.string.wbflower_request_todo);
			mTvShow1.setText(R.string.wbflower_request_show1);
			mTvShow2.setText(R.string.wbflower_request_show2);
			mIvShow1.setImageResource(R.drawable.wbflower_explain1);
			mIvShow2.setImageResource(R.drawable.wbflower_explain2);
		}else{
			titleId = R.string.wbflower_thank_explain_title; 
			mTvTodo.setText(R.string.wbflower_thank_todo);
			// The thank-you layout has no first caption, so that view is removed instead of being
			// left blank.
			mTvShow1.setVisibility(View.GONE);
			mTvShow2.setText(R.string.wbflower_thank_show2); 
			mIvShow1.setImageResource(R.drawable.wbflower_explain3);
			mIvShow2.setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.header_text_title)).setText(titleId);
		
		
	}
	

}
