/*
 * Lets the user either enter a verification code or search for an organisation by keyword, showing
 * one of two panels at a time. The field type records which panel is open (1 for the code, 2 for
 * the search), and the header click listener switches it. The submit buttons use type to choose
 * the screen to open: the code goes to UserBindActivity and the keyword to
 * SearchOrgResultActivity, both started for a result. Returned text is written back into the
 * matching field. Back and the left header button both leave for LoginActivity or
 * IdentityselectActivity, depending on the loginFrom extra.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.ToastUtils;

/**
  * 升级组织架构/添加未升级组织架/搜索未升级组织架
  */
public class AddOrgActivity extends HeaderActivity{
	
	private final String TAG = "AddOrgActivity"; 
	/**
	 * Set to the launching intent in _onCreate and then reused for the child screens, so its
	 * original extras, loginFrom included, are sent along with the code or keyword.
	 */
	private Intent intent;
	
	private ImageView enterverificodeimgbn=null;//添加组织架构图标
	private ImageView searchorgimgbn=null;
	
	private RelativeLayout enterverificoderelayout=null;//输入验证码
	private RelativeLayout searchorgrelayout=null;//搜索未升级组织架构

	private LinearLayout enterverificodelinlayout=null;//输入验证码
	private LinearLayout searchorglinlayout=null;//搜索组织架构
	
	private EditText verificodetxt=null;//验证码
	private EditText searchorgtxt=null;//搜索内容
	
	private Button verificodebn=null;
	private Button searchorgbn=null;
	
	private static final int REQUEST_BIND_CAPTURE = 1; // 绑定

	private static final int REQUEST_SEARCH_CAPTURE = 2; // 搜索
	
	/**
	 * Panel selector: 1 means the verification code panel is open and 2 means the search panel is.
	 * It starts at 1, so the code panel counts as open from the start.
	 */
	private int type=1;
	
	/**
	 * Read from the launching intent's "loginFrom" extra, defaulting to false. It chooses where
	 * leftBtnHandle goes.
	 */
	private boolean loginFrom;
	
    @Override
    protected boolean _onCreate(Bundle savedInstanceState)
    {
    	if(super._onCreate(savedInstanceState)){
	    	setContentView(R.layout.addorganization_layout);
	    	intent = getIntent();
	    	loginFrom = intent.getBooleanExtra("loginFrom", false);
	    	//初始化组件
	    	initComponent();
	    	//初始化组件值
	    	initComponentValue();
	    	//初始化事件
	    	initEvent();
	    }
    	return true;
    }
	
    @Override
    public void initComponent(){
    	super.initComponent();
    	enterverificodeimgbn = (ImageView)findViewById(R.id.enterverificodeimgbn);
    	searchorgimgbn = (ImageView)findViewById(R.id.searchorgimgbn);
    	verificodetxt = (EditText)findViewById(R.id.verificodetxt);;
    	searchorgtxt = (EditText)findViewById(R.id.searchorgtxt);;
    	verificodebn = (Button)findViewById(R.id.verificodebn);
    	searchorgbn = (Button)findViewById(R.id.searchorgbn);
    	enterverificoderelayout = (RelativeLayout)findViewById(R.id.enterverificodelayout);
    	searchorgrelayout = (RelativeLayout)findViewById(R.id.searchorglayout);
    	enterverificodelinlayout = (LinearLayout)findViewById(R.id.enterverificodelinlayout);
    	searchorglinlayout = (LinearLayout)findViewById(R.id.searchorglinlayout);
    }
    
    @Override
    public void initComponentValue(){
    	super.initComponentValue();
    	titleText.setText(getString(R.string.addorg_title));
    	rightBtn.setVisibility(View.GONE);
    }
    
    @Override
    public void initEvent(){
    	super.initEvent();
    	enterverificoderelayout.setOnClickListener(imgOnClick);
    	searchorgrelayout.setOnClickListener(imgOnClick);
    	enterverificodeimgbn.setOnClickListener(imgOnClick);
    	searchorgimgbn.setOnClickListener(imgOnClick);
    	verificodebn.setOnClickListener(bnOnClicked);
    	searchorgbn.setOnClickListener(bnOnClicked);
    }
    
    /**
     * The row layouts and their arrow images share one listener, so tapping either the row or the
     * arrow opens that panel.
     */
    private View.OnClickListener imgOnClick=new View.OnClickListener() {
		
  		@Override
  		public void onClick(View v) {
  			switch(v.getId()){
  				case R.id.enterverificodelayout:
  				case R.id.enterverificodeimgbn:
  					// Tapping the panel that is already open does nothing. Otherwise it shows this
  					// panel, hides the other, moves focus to this panel's field, swaps the two
  					// arrow drawables and records the new type.
  					if(type!=1){
  						enterverificodelinlayout.setVisibility(View.VISIBLE);
  						searchorglinlayout.setVisibility(View.GONE);
  						verificodetxt.requestFocus();
  						enterverificodeimgbn.setBackgroundResource(com.nd.album.R.drawable.icon_down);
  						searchorgimgbn.setBackgroundResource(com.nd.album.R.drawable.next_to);
  						type=1;
  					}
  					break;
				case R.id.searchorglayout:
				case R.id.searchorgimgbn:
					if(type!=2){
						searchorglinlayout.setVisibility(View.VISIBLE);
						enterverificodelinlayout.setVisibility(View.GONE);
  						searchorgimgbn.setBackgroundResource(com.nd.album.R.drawable.icon_down);
  						enterverificodeimgbn.setBackgroundResource(com.nd.album.R.drawable.next_to);
  						searchorgtxt.requestFocus();
						type=2;
					}
					break;
  			}
  		}
  	};//end imgOnClick
  	
  	/**
  	 * Acts on whichever panel type says is open, not on which button was pressed.
  	 */
  	View.OnClickListener bnOnClicked=new View.OnClickListener() {
            
        @Override
        public void onClick(View v) {
        	switch (type) {
			case 1:
				// Empty text shows a toast and starts nothing. For example, with type 1 and the
				// code "123456", UserBindActivity opens with authcodevalue set to "123456" under
				// request code 1.
				if(verificodetxt.getText().toString() != null && !verificodetxt.getText().toString().equals("")){
					if(intent==null){
						intent = new Intent();
					}
					intent.setClass(AddOrgActivity.this, UserBindActivity.class);
					intent.putExtra("authcodevalue", verificodetxt.getText().toString());
					startActivityForResult(intent,REQUEST_BIND_CAPTURE);
				}else{
					ToastUtils.display(AddOrgActivity.this, R.string.verificode_not_null);
				}				
				break;
			case 2:
				if(searchorgtxt.getText().toString() != null && !searchorgtxt.getText().toString().equals("")){
					if(intent==null){
						intent = new Intent();
					}
					intent.setClass(AddOrgActivity.this, SearchOrgResultActivity.class);
					intent.putExtra("keyword", searchorgtxt.getText().toString());
					startActivityForResult(intent, REQUEST_SEARCH_CAPTURE);
				}else{
					ToastUtils.display(AddOrgActivity.this, R.string.unit_name_code_not_null);
				}				
				break;
			default:
				break;
			}
        }
    };//end bnOnClicked
    
	/**
	 * Each branch starts the next screen before finishing this one, so this activity is removed
	 * from the back stack.
	 */
	@Override
	protected void leftBtnHandle() {
		if (loginFrom) {
			Intent intent = new Intent();
			intent.setClass(AddOrgActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent();
			intent.setClass(AddOrgActivity.this, IdentityselectActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first key event of a back press navigates; repeated events from a held key are
        // ignored. The event is still passed on to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
        	leftBtnHandle();        	
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//搜索结果
		if (requestCode == REQUEST_SEARCH_CAPTURE && resultCode == RESULT_OK) {
			String keyword = data.getCharSequenceExtra("keyword").toString(); 
			if (type == 2) {
				searchorgtxt.setText(keyword);
			}
		//绑定
		} else if (requestCode == REQUEST_BIND_CAPTURE && resultCode == RESULT_OK) {
			String authcodevalue = data.getCharSequenceExtra("authcodevalue").toString(); 
			if (type == 1) {
				verificodetxt.setText(authcodevalue);
			}
		}		
	}
    
}
