/*
 * Shows the signed-in user's contact profile, lets the user edit it through dialogs, and saves the
 * changes to the server. onCreate binds the views, fills them from the cached BindUser, starts
 * GetPersonThirdInfoTask to fetch fresher data, and only then attaches listeners. Each dialog
 * callback writes its field into m_jsonToCommit, sets its m_bModified flag and reveals the save
 * button. Saving runs CommitToServer, which posts the JSON, copies the values into m_bindUser,
 * stores or deletes the Weibo token, then broadcasts and finishes. Back and the return button
 * check the flags first and ask before discarding edits.
 */
package com.nd.contact.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ApplicationVariable;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.helper.PersonInfoBroadHelper;
import com.nd.android.u.cloud.ui.dialog.DlgModifyText;
import com.nd.android.u.cloud.ui.dialog.DlgTip;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;
import com.nd.android.u.weiboInterfaceImpl.WeiboCallOtherModel;
import com.nd.contact.ui.dialog.DlgPermissionSet;
import com.nd.contact.ui.dialog.DlgSetBirthday;
import com.nd.contact.ui.dialog.DlgSetNativePlace;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.R;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nd.weibo.util.SSOBindWeibo;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系方式详情页
 */
public class MyContact extends HeaderActivity implements DlgPermissionSet.OnDlgPmsDismissListener,
		DlgSetBirthday.OnDlgBirthDismissListener, DlgSetNativePlace.OnDlgNativePlaceDismissListener,
		DlgModifyText.OnDlgModifyTextDismissListener, DlgTip.OnDlgTipDismissListener {

	protected static final String TAG = "MyContact";

	/**
	 * Kept so getPersonThirdInfo never starts a second fetch while one is running, and so
	 * finishActivity and commitIfNeed can cancel a running fetch.
	 */
	protected GenericTask m_getInfoTask;// 获取第三方用户信息任务
	/**
	 * Kept so commitDataToServer ignores repeated save taps while a commit is still running.
	 */
	protected GenericTask m_CommitTask;
	
	/**
	 * Set from the fetched profile or from the native place dialog; setNativePlace passes province
	 * and city back to the dialog as presets.
	 */
	private String mstrProvince;//籍贯省份
	private String mstrCity;//籍贯城市
	/**
	 * Written by the background task when the fetch fails and read by mGetInfoTaskListener to
	 * build the toast.
	 */
	private String mstrErrMsg;//获取资料出错提示信息
	
	private ProgressDialog m_dialog;// 进度条
	
	/**
	 * Reset to null at the start of every fetch and set only on success, so the listener merges
	 * nothing from an earlier or failed run.
	 */
	private BindUser m_userToWrite;//暂存获取的第三方用户信息
	private OapUser mOapUser;//第三方资料信息
	/**
	 * 0 shows the hidden label, 1 the friends label, and any other value the label for everyone;
	 * it is sent as "contact_open".
	 */
	private int m_iPermission = 0;
	/**
	 * Created only when a bind starts; its getters supply the token fields in bindedWeibo and the
	 * uid in CommitToServer.
	 */
	private SSOBindWeibo mSSOBindWeibo;
	/**
	 * Null means no Weibo account is bound. Unbinding and rebinding only change this field;
	 * CommitToServer later persists it or deletes the stored token.
	 */
	private Oauth2AccessTokenEx m_accessToken;  
	/**
	 * Shared cached user: the fetch merges server data into it, the commit writes the edited
	 * values into it, and it is broadcast after a successful save.
	 */
	private BindUser m_bindUser;
	/**
	 * Accumulates only the changed fields under their server keys, and is sent whole to
	 * modifyOapUserBaseAndExtInfo on save.
	 */
	private JSONObject m_jsonToCommit;
	/**
	 * Label used both in the dialog title and as the input hint for the phone and email dialogs.
	 */
	private String mPhoneString;//手机号文本
	private String mEmailString;//邮箱文本
	
	/**
	 * Each flag is set by its own edit path and is read by getIsModified, commitDataToServer and
	 * CommitToServer; any flag being true means there is something to save.
	 */
	boolean m_bModifiedSign = false;//签名是否修改
	boolean m_bModifiedBirth = false;//生日是否修改
	boolean m_bModifiedNativePlace = false;//籍贯是否修改
	boolean m_bModifiedMobilePhone= false;//手机号码是否修改
	boolean m_bModifiedEmail = false;//邮箱是否修改
	/**
	 * Unlike the other flags, setPersonThirdInfoToView does not clear this one, so it alone
	 * decides whether the save button stays visible after a refresh.
	 */
	boolean m_bModifiedWeibo = false;//微博是否修改
	boolean m_bModifiedPermission = false;
	
	private Button m_btnReturn;
	private TextView m_tvHeadTitle;
	private Button m_btnSave;
	
	private EditText m_etSignature;
	
	private RelativeLayout m_rlBirthday;
	private TextView m_tvBirthday;
	private TextView m_tvSex;
	
	private RelativeLayout m_rlNativePlace;
	private TextView m_tvNativePlace;
	/** 手机号码 */
	private RelativeLayout m_rlMobilePhone;
	private TextView m_tvMobilePhone;
	
	private RelativeLayout m_rlEmail;
	private TextView m_tvEmail;
	
	private TextView m_tvWeibo;
	private Button m_btnWeiboControl;
	
	private RelativeLayout m_rlPermission;//联系方式权限设置
	private TextView m_tvPermission;

	private TextView	m_tvCollege;
	private TextView	m_tvMajor;
	private TextView	m_tvCollegeAge;
	
	private TextView	m_tvCollegeTip;
	private TextView	m_tvMajorTip;
	private TextView	m_tvCollegeAgeTip;

	/**
	 * Captured once when the activity is created, so GetDate compares picked dates against that
	 * moment rather than against the time of picking.
	 */
	private Calendar g_calendar = Calendar.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before values are filled. Listeners are attached last, so filling
		// the signature here does not fire the text watcher.
		initComponent();
		initComponentValue();
		initEvent();
	}

	/**
	 * 任务方法， _onCreate UI界面加载前处理，比如异常跳转或提示或...
	 * 
	 * @param savedInstanceState
	 * @return 总是返回 true
	 */
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Window feature and layout are applied only when the superclass agrees; the method
		// returns true in every case.
		if (super._onCreate(savedInstanceState)) {
			// Android requires requestWindowFeature to be called before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.my_contact);
		}
		return true;
	}
	
	/**
	 * 任务方法，初始化控件对象
	 */
	@Override
	protected void initComponent() {
		super.initComponent();
		
		m_btnReturn	= (Button)findViewById(R.id.header_btn_left);
		m_tvHeadTitle = (TextView) findViewById(R.id.header_text_title);
		m_btnSave = (Button)findViewById(R.id.header_btn_right);
		m_etSignature = (EditText)findViewById(R.id.my_contact_et_signature);
		m_rlBirthday = (RelativeLayout)findViewById(R.id.my_contact_rl_birtyday);
		m_tvBirthday = (TextView)findViewById(R.id.my_contact_tv_birthday);
		m_tvSex = (TextView)findViewById(R.id.my_contact_tv_sex);
		m_rlNativePlace = (RelativeLayout)findViewById(R.id.my_contact_rl_native_place);
		m_tvNativePlace = (TextView)findViewById(R.id.my_contact_native_place);
		m_rlMobilePhone = (RelativeLayout)findViewById(R.id.my_contact_rl_mobilephone);
		m_tvMobilePhone = (TextView)findViewById(R.id.my_contact_tx_mobilephone);
		m_rlEmail = (RelativeLayout)findViewById(R.id.my_contact_rl_email);
		m_tvEmail = (TextView)findViewById(R.id.my_contact_tx_email);
		m_tvWeibo = (TextView)findViewById(R.id.my_contact_tv_weibo);
		m_btnWeiboControl= (Button)findViewById(R.id.my_contact_btn_control);
		m_rlPermission = (RelativeLayout)findViewById(R.id.my_contact_rl_permission);
		m_tvPermission = (TextView)findViewById(R.id.my_contact_tv_permission);
		m_tvCollege = (TextView)findViewById(R.id.userinfo_ext_text_major);
		m_tvMajor = (TextView)findViewById(R.id.userinfo_ext_text_class);
		m_tvCollegeAge = (TextView)findViewById(R.id.userinfo_ext_text_grade);
		m_tvCollegeTip = (TextView)findViewById(R.id.tvInfo1Title);
		m_tvMajorTip = (TextView)findViewById(R.id.tvInfo2Title);
		m_tvCollegeAgeTip = (TextView)findViewById(R.id.tvInfo3Title);
		m_jsonToCommit = new JSONObject();
		// May be null; initComponentValue fills the profile fields only when it is not.
		m_bindUser = ApplicationVariable.INSTANCE.getCurrentUser();
		m_btnSave.setText(getString(R.string.save));
	}
	
	/**
	 * 任务方法，初始化控件对象的值
	 */
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		
        mPhoneString = getString(R.string.personal_phone);
        mEmailString = getString(R.string.personal_email);
        
        // Fills the screen from the cached user first, so something is shown before the network
        // fetch returns.
        if (m_bindUser != null) {
        	//设置标题
            String str = getString(R.string.personal_onwer, m_bindUser.getUsername());
            m_tvHeadTitle.setText(str);

            //设置性别
            if ("1".equals(m_bindUser.getGender())) {
            	m_tvSex.setText(getString(R.string.male));
            } else if ("2".equals(m_bindUser.getGender())) {
            	m_tvSex.setText(getString(R.string.female));
            } else {
            	m_tvSex.setText(getString(R.string.secret));
            }

            //设置个性签名
            m_etSignature.setText(m_bindUser.getSignature());
            // Not strictly needed yet, because the watcher is attached later in initEvent, but it
            // keeps the flag consistent with the freshly loaded text.
            m_bModifiedSign = false;

            //设置生日
            String strSource = m_bindUser.getBirthday();
        	// An empty birthday or "0000-00-00" leaves the birthday view with its layout text.
        	if (! "0000-00-00".equals(strSource) && !TextHelper.isEmpty(strSource)){
        		m_tvBirthday.setText(TextHelper.getFliteStr(m_bindUser.getBirthday()));
        	}

        	//设置手机号码
        	m_tvMobilePhone.setText(TextHelper.getFliteStr(m_bindUser.getMobilephone()));

            //设置邮箱
            m_tvEmail.setText(TextHelper.getFliteStr(m_bindUser.getEmail()));

            //设置微博
            m_accessToken = GlobalSetting.getOauth2AccessToken(this);
            if (m_accessToken == null) {
                m_tvWeibo.setText("");
                m_btnWeiboControl.setText(getString(R.string.bind));
            } else {
                m_tvWeibo.setText(m_accessToken.mnickName);
                m_btnWeiboControl.setText(getString(R.string.logout));
            }

            //设置权限
            m_iPermission = 0;
            m_tvPermission.setText(getString(R.string.permission_hide));

        }

		// 上级部门名称
		String[] arrParentsDepartName = WeiboCallOtherModel.getParentsDepartName(ApplicationVariable.INSTANCE.getOapUid());
		// When non-null, the array must hold at least three entries: index 2 goes to college, 1 to
		// major and 0 to year.
		if( arrParentsDepartName != null )
		{
			m_tvCollege.setText(TextHelper.getFliteStr( arrParentsDepartName[2]));
			m_tvMajor.setText(TextHelper.getFliteStr( arrParentsDepartName[1]));
			m_tvCollegeAge.setText(TextHelper.getFliteStr( arrParentsDepartName[0]));
		}

		// Only PRODUCT_91XY relabels these rows, and it hides the middle row when major is empty;
		// every other product keeps the layout labels.
		switch( Configuration.PRODUCT )
        {
		case PRODUCT_91XY:
			m_tvCollegeTip.setText(getString( R.string.xymy_info1_title ));
			if( TextUtils.isEmpty( m_tvMajor.getText().toString() ) )
			{
				findViewById(R.id.rlayoutMiddle).setVisibility( View.GONE );
			}
			else
			{
				m_tvMajorTip.setText(R.string.xymy_info2_title);
			}
			m_tvCollegeAgeTip.setText(R.string.xymy_info3_title);
			
			break;

        default:
        	break;
        }

		// Started last, so that any fetched values overwrite the cached ones already on screen.
		getPersonThirdInfo();
	}
	
	private void getPersonThirdInfo()
    {
        // A call made while a fetch is running is ignored rather than queued.
        if (m_getInfoTask == null || m_getInfoTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            m_getInfoTask = new GetPersonThirdInfoTask();
            m_getInfoTask.setListener(mGetInfoTaskListener);
            // Empty parameters; the task reads the uid from ApplicationVariable itself.
            TaskParams params = new TaskParams();
            
            m_getInfoTask.execute(params);
        }
    }
	
	protected TaskListener mGetInfoTaskListener = new TaskAdapter(){
		
		@Override
        public void onPostExecute(GenericTask task, TaskResult result) {
			if( result == TaskResult.FAILED ){
				Toast.makeText(MyContact.this, 
						mstrErrMsg, 
                        Toast.LENGTH_SHORT).show();
			}
			else{
				if( m_userToWrite != null ){
					m_bindUser.updateUser(m_userToWrite);
				}
				
				setPersonThirdInfoToView();
			}
		}
	};
	
	/**
	 * 任务类,获取用户第三方信息
	 */
	protected class GetPersonThirdInfoTask extends GenericTask{
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params){
			// Stays FAILED unless a profile comes back with a non-zero fid.
			TaskResult task_result = TaskResult.FAILED;
			m_userToWrite = null;
			mOapUser = WeiboCallOtherModel.getOapUserBaseAndExtInfo(ApplicationVariable.INSTANCE.getOapUid());
		    // A fid of 0 is treated the same as no profile at all.
		    if (mOapUser != null && mOapUser.getFid() != 0){
		    	m_userToWrite = new BindUser(mOapUser);
		    	// Pushes the fetched data into the local stores before the UI thread sees the
		    	// result.
		    	WeiboCallOtherModel.updateBindUserHeadInfo(m_userToWrite);
		    	WeiboCallOtherModel.updateOapUserInfo(mOapUser);
		    	task_result = TaskResult.OK;
		    }
		    else{
		    	mstrErrMsg = getString(R.string.get_third_person_info_error);
		    }
			return task_result;
		}
	}
	
	/**
	 * 将第三方用户信息设置到界面上
	 */
	private void setPersonThirdInfoToView()
	{
		if (mOapUser != null)
        {
        	//设置标题
            String str = String.format(getResources().getString(R.string.personal_onwer), mOapUser.getUserName());
            m_tvHeadTitle.setText(str);

            //设置个性签名
            m_etSignature.setText(mOapUser.getSignature());
            m_bModifiedSign = false;
            
            //设置生日
            String strSource = mOapUser.getBirthday();
        	if (! "0000-00-00".equals(strSource) && !TextHelper.isEmpty(strSource)){
        		m_tvBirthday.setText(TextHelper.getFliteStr(mOapUser.getBirthday()));
        	}
        	
        	//设置性别
            switch (mOapUser.getGender()) {
            case 0:
            	m_tvSex.setText(getString(R.string.secret));
            	break;
            case 1:
            	m_tvSex.setText(getString(R.string.male));
            	break;
            case 2:
            	m_tvSex.setText(getString(R.string.female));
            	break;
            }
            
            //设置籍贯
            mstrProvince = TextHelper.getFliteStr(mOapUser.getProvince());
            mstrCity = TextHelper.getFliteStr(mOapUser.getCity());
            m_tvNativePlace.setText(mstrProvince + mstrCity);
            
            //设置手机号码
            m_tvMobilePhone.setText(TextHelper.getFliteStr(mOapUser.getMobilehone()));
            
            //设置邮箱
            m_tvEmail.setText(TextHelper.getFliteStr(mOapUser.getEmail()));
            
            //设置权限
            m_iPermission = mOapUser.getContactOpen();
            // Same mapping as getPermission: 1 is friends, 0 is hidden, and any other value is
            // everyone.
            m_tvPermission.setText((1 == m_iPermission) ? getString(R.string.contact_information) + getString(R.string.permission_to_friends) : 
            					  ((0 == m_iPermission)? getString(R.string.permission_hide): getString(R.string.contact_information) + getString(R.string.permission_to_all_xy)));
            
            // Clears every edit flag except Weibo's, because the views now mirror the server and
            // setting the text above may have fired the watcher.
            m_bModifiedSign = false;
            m_bModifiedBirth = false;
            m_bModifiedNativePlace = false;
            m_bModifiedMobilePhone = false;
            m_bModifiedEmail = false;
            m_bModifiedPermission = false;
            
            m_btnSave.setVisibility((m_bModifiedWeibo ? View.VISIBLE : View.GONE));
            
        }
	}
	
	/**
	 * 任务方法，初始化事件的监听
	 */
	@Override
	protected void initEvent() {
		super.initEvent();
		
		// Added only after the views are filled, so the initial signature does not count as an
		// edit.
		m_etSignature.addTextChangedListener(textWatcher);
		m_rlBirthday.setOnClickListener(detailOnClick);
		m_rlNativePlace.setOnClickListener(detailOnClick);
		m_rlMobilePhone.setOnClickListener(detailOnClick);
		m_rlEmail.setOnClickListener(detailOnClick);
		m_rlPermission.setOnClickListener(detailOnClick);
		m_btnReturn.setOnClickListener(detailOnClick);
		m_btnSave.setOnClickListener(detailOnClick);
		m_btnWeiboControl.setOnClickListener(detailOnClick);
	}
	
	/** 点击事件监听器 */
	protected View.OnClickListener detailOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id. The header return button goes through the same
			// save check as the Back key.
			int iId = v.getId();
			
			if (iId == R.id.header_btn_left) { // 返回
				checkNeedToSave();
			}
			else if (iId == R.id.my_contact_rl_birtyday) {
			}
			else if (iId == R.id.my_contact_rl_native_place) { 
				setNativePlace();	
			}
			else if (iId == R.id.my_contact_rl_mobilephone) {
				// Records which row opened the text dialog, so GetTextValue knows whether the
				// result is a phone number or an email; type 0 means phone and 1 means email.
				m_iClickedID = iId;
				modifyText(0, m_tvMobilePhone.getText().toString());
			}
			else if (iId == R.id.my_contact_rl_email) {
				m_iClickedID = iId;
				modifyText(1, m_tvEmail.getText().toString());
			}
			else if (iId == R.id.my_contact_btn_control) {
				controlWeibo();
			}
			else if (iId == R.id.my_contact_rl_permission)
			{
				setPermission();
			}
			else if (iId == R.id.header_btn_right)
			{
				commitIfNeed();
			}
		}
	};
	
	/**
	 * Set only by the phone and email rows; GetTextValue ignores results for any other value.
	 */
	private int m_iClickedID; // 点击项ID
	
    /**
     * Any change, including a programmatic setText, marks the signature as modified and shows the
     * save button.
     */
    private TextWatcher textWatcher = new TextWatcher()
    {

        public void afterTextChanged(Editable s)
        {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count)
        {
        	m_btnSave.setVisibility(View.VISIBLE);
        	m_bModifiedSign = true;
        }
    };
	
    /** 绑定或解绑微博 */
    private void controlWeibo() {
        // Unbinding is local only: it clears the view and the token and sets the flag. The server
        // and stored token change only when CommitToServer runs.
        if (m_accessToken != null) {
            m_tvWeibo.setText("");
            m_btnWeiboControl.setText(getString(R.string.bind));
            m_accessToken = null;
            m_bModifiedWeibo = true;
        } else {
            // The cookie sync manager is created before the cookie manager is used, as older
            // Android releases require.
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            //清除cookie，进入sina登录界面时不带入已保存的用户名和密码
            cookieManager.removeAllCookie();
            // Passing the handler lets the SSO flow report its progress through the message codes
            // handled below.
            mSSOBindWeibo = new SSOBindWeibo(this,handler);
            mSSOBindWeibo.beginSSOBind();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to the SSO flow only after a bind has been started.
        if(mSSOBindWeibo != null)
        	mSSOBindWeibo.myOnActivityResult(requestCode,resultCode,data);
    }

    /** 开始绑定 */
    private void doBindingWeibo() {
        // The button is disabled while the nickname loads; bindedWeibo, an error, a cancel or
        // message 2 re-enables it.
        m_tvWeibo.setText(getString(R.string.getting_weibo_nick_name));
        m_btnWeiboControl.setText(getString(R.string.logout));
        m_btnWeiboControl.setEnabled(false);
    }

    /** 有绑定微博错误*/
    private void doBindWeiboErr() {
        m_tvWeibo.setText("");
        m_btnWeiboControl.setText(getString(R.string.bind));
        m_btnWeiboControl.setEnabled(true);
        Toast.makeText(this, getString(R.string.bind_sina_weibo_error), Toast.LENGTH_LONG).show();
    }
	
    /** 绑定微博 */
    private void bindedWeibo() {
        if (mSSOBindWeibo != null) {
        	// Builds the new token from the SSO getters. The refresh token is copied only when it
        	// is non-null and non-empty.
        	Oauth2AccessTokenEx token = new Oauth2AccessTokenEx();
        	token.setToken(mSSOBindWeibo.getWeiboToken());
        	token.setSinaUid(mSSOBindWeibo.getWeiboUID());
            token.setExpiresTime(mSSOBindWeibo.getExpireTime());
            token.setNickName(mSSOBindWeibo.getNickName());
            if (null != mSSOBindWeibo.getRefreshToken() && 0 != mSSOBindWeibo.getRefreshToken().length())
                token.setRefreshToken(mSSOBindWeibo.getRefreshToken());

            m_tvWeibo.setText(mSSOBindWeibo.getNickName());
            m_btnWeiboControl.setText(getString(R.string.logout));
            m_btnWeiboControl.setEnabled(true);
            // Replaced only in memory and persisted by CommitToServer; unlike controlWeibo's
            // unbind path, this also shows the save button.
            m_accessToken = token;
            m_btnSave.setVisibility(View.VISIBLE);
            m_bModifiedWeibo = true;
        }
    }
    
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            // Created on the UI thread, so each branch can update views directly. A what value
            // outside -2 to 2 only reaches the superclass call.
            switch (msg.what) {
                case -2:
                	m_tvWeibo.setText("");
                    m_btnWeiboControl.setText(getString(R.string.bind));
                    m_btnWeiboControl.setEnabled(true);
                    Toast.makeText(MyContact.this, getString(R.string.bind_sina_weibo_cancel), Toast.LENGTH_LONG).show();
                    break;
                case -1:
                	doBindWeiboErr();
                    break;
                case 0:
                	doBindingWeibo();
                    break;
                case 1:
                	bindedWeibo();
                    break;
                case 2:
                	// Restores the current binding's nickname, or a blank, and re-enables the
                	// button without changing the binding.
                	if(m_accessToken==null)
                    m_tvWeibo.setText("");
                	else{
                    m_tvWeibo.setText(m_accessToken.mnickName);
                	}
                    m_btnWeiboControl.setEnabled(true);
                    break;

            }
            super.handleMessage(msg);
        }
    };
    
	/**
	 * 是否有修改
	 */
	private boolean getIsModified()
	{
		// True when any one of the seven edit flags is set.
		return m_bModifiedSign || m_bModifiedBirth ||
			m_bModifiedNativePlace || m_bModifiedMobilePhone ||
			m_bModifiedEmail || m_bModifiedWeibo || m_bModifiedPermission;
	}
    
	/**
	 * 返回时，看是否需要提示保存
	 */
	private void checkNeedToSave()
	{
		// With edits pending, the DlgTip answer arrives in getTipResult, where 0 finishes and any
		// other value keeps the screen open.
		if( getIsModified()){
			DlgTip dlg_tip = new DlgTip(MyContact.this, getString(R.string.modify_confirm),
					getString(R.string.renounce_modification), getString(
							R.string.continue_to_modify), 
							getString(R.string.renounce),
					R.style.Style_Self_Info_Dlg);
			dlg_tip.setOnAfterDismissListener(this);
			dlg_tip.show();
			
		}
		else{
			finishActivity();
		}
	}
	
	@Override
	public void getTipResult(int iResult)
	{
		switch (iResult)
		{
		case 0:
			finishActivity();
			
			break;

		default:
			break;
		}
	}
	
	private void finishActivity(){
		// Cancels a running fetch so its listener does not refresh the views of a finished
		// activity.
		if (m_getInfoTask != null && m_getInfoTask.getStatus() == AsyncTask.Status.RUNNING)
        {
			m_getInfoTask.cancel(true);
        }
		
		finish();
	}
	
	// 修改提交
	private void commitIfNeed()
	{
		// Without edits, save simply closes the screen. Otherwise the fetch is cancelled first,
		// because a late fetch result would clear the flags that the commit reads.
		if( getIsModified()){
			if (m_getInfoTask != null && m_getInfoTask.getStatus() == AsyncTask.Status.RUNNING)
	        {
				m_getInfoTask.cancel(true);
	        }
			
			commitDataToServer();
		}
		else{
			finishActivity();
		}
	}
	
	/**
	 * 设置籍贯
	 */
	private void setNativePlace()
	{
		// An empty province or city is copied from the other, e.g. "" and "X" become "X" and "X".
		// Both stay empty only if both started empty, and only then does the dialog open without
		// presets.
		if(TextUtils.isEmpty(mstrProvince))
		{
			mstrProvince = mstrCity;
		}
		if(TextUtils.isEmpty(mstrCity))
		{
			mstrCity = mstrProvince;
		}

		DlgSetNativePlace dlg_NativePlace;
		if(TextUtils.isEmpty(mstrProvince) || TextUtils.isEmpty(mstrCity)){
			dlg_NativePlace = new DlgSetNativePlace(this, R.style.Style_Self_Info_Dlg);
		}
		else{
			dlg_NativePlace = new DlgSetNativePlace(this, R.style.Style_Self_Info_Dlg, mstrProvince, mstrCity);
		}
		
		dlg_NativePlace.setOnAfterDismissListener(this);
		dlg_NativePlace.show();
		
		// Takes focus away from the signature box while the dialog is shown.
		m_etSignature.clearFocus();
	}
	
	/**
	 * 修改字符串
	 * 
	 * @param iTextType 0 为手机号码，其他为邮箱
	 * @param strDefaultValue 默认值
	 */
	private void modifyText(int iTextType, String strDefaultValue)
	{	
		String strDlgTitle = "";
		String strHint = "";
        // Type 0 builds the phone title and hint; any other type builds the email ones from the
        // same format string.
        if (iTextType == 0){
            strDlgTitle = getString(R.string.personal_modify, mPhoneString);	
            strHint = mPhoneString;
        }
        else{
        	strDlgTitle = getString(R.string.personal_modify, mEmailString);
        	strHint =mEmailString;
        }
        
		DlgModifyText dlg_ModifyText = new DlgModifyText(MyContact.this,
				iTextType, strDlgTitle, strHint, strDefaultValue, R.style.Style_Self_Info_Dlg);
		dlg_ModifyText.setOnAfterDismissListener(this);
		dlg_ModifyText.show();
		
		m_etSignature.clearFocus();
	}
	
	/**
	 * 设置权限
	 */
	private void setPermission(){
		// Passes the reversed value: 0 becomes 2, 1 stays 1, and 2 becomes 0.
		DlgPermissionSet dlgPms = new DlgPermissionSet(MyContact.this, 2 - m_iPermission,  R.style.Style_Self_Info_Dlg);
		dlgPms.setOnAfterDismissListener(this);
		dlgPms.show();
		
		m_etSignature.clearFocus();
	}	
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void getPermission(int iPermission)
	{
		// Updates the label with the same mapping used for the fetched value, then records
		// "contact_open" for the commit. The flag and the save button change only if the put
		// succeeds.
		m_tvPermission.setText( (iPermission == 1)? getString(R.string.contact_information) + getString(R.string.permission_to_friends) : 
			  ((iPermission == 0)? getString(R.string.permission_hide): getString(R.string.contact_information) + getString(R.string.permission_to_all_xy)));
		m_iPermission = iPermission;
		
		try
		{
			m_jsonToCommit.put("contact_open", iPermission);
			m_btnSave.setVisibility(View.VISIBLE);
			m_bModifiedPermission = true;
		}
		catch (JSONException e)
		{
		}
	}
	
	@Override
	public void GetDate(int iYear, int iMonth, int iDay)
	{
		// Month is read as 1-based (Calendar.MONTH + 1), so iMonth is expected to be 1-based as
		// well.
		int ciCurrentYear = g_calendar.get(Calendar.YEAR);
    	int ciCurrentMonth = g_calendar.get(Calendar.MONTH) + 1;
    	int ciCurrentDay = g_calendar.get(Calendar.DAY_OF_MONTH);
    	String strBirthday;
    	
        // Rejects any date after the creation snapshot, checking year, then month, then day; a
        // rejected date only shows a toast and changes nothing.
        if(iYear > ciCurrentYear)
        {
    		ToastUtils.display(this, R.string.bir_bigger_now);	
    		
        }
        else if(iYear == ciCurrentYear && iMonth > ciCurrentMonth)
        {
    		ToastUtils.display(this, R.string.bir_bigger_now);	
        }
        else if(iYear == ciCurrentYear && iMonth == ciCurrentMonth && iDay > ciCurrentDay)
        {
    		ToastUtils.display(this, R.string.bir_bigger_now);	
        }
        else
        {
        	// Zero-pads month and day below 10, e.g. 1990, 3, 7 gives "1990-03-07", and 1990, 11,
        	// 25 gives "1990-11-25".
        	if( iMonth < 10 )
        	{
        		if( iDay < 10 )
        		{
        			strBirthday = new StringBuilder(String.valueOf(iYear))
        									.append("-0")
        									.append(iMonth)
        									.append("-0")
        									.append(iDay)
        									.toString();
        		}
            	else
            	{
            		strBirthday = new StringBuilder(String.valueOf(iYear))
        								.append("-0")
        								.append(iMonth)
        								.append("-")
        								.append(iDay)
        								.toString();
            	}
        	}
        	else{
        		if( iDay < 10 )
        		{
        			strBirthday = new StringBuilder(String.valueOf(iYear))
        									.append("-")
        									.append(iMonth)
        									.append("-0")
        									.append(iDay)
        									.toString();
        			m_tvBirthday.setText(new StringBuilder(String.valueOf(iYear))
		            								.append("-")
		            								.append(iMonth)
		            								.append("-0")
		            								.append(iDay)
		            								.toString());
        		}
            	else
            	{
            		strBirthday = new StringBuilder(String.valueOf(iYear))
        								.append("-")
        								.append(iMonth)
        								.append("-")
        								.append(iDay)
        								.toString();
            	}
        	}
        	
            m_tvBirthday.setText(strBirthday);
            
            try
            {
    			// Stored in the padded form shown on screen, and the flag is set only if the put
    			// succeeds.
    			m_jsonToCommit.put("birthday", strBirthday);
    			m_btnSave.setVisibility(View.VISIBLE);
    			m_bModifiedBirth = true;
    		}
            catch (JSONException e)
    		{
    		}
        	
            
        }
    }
	
	@Override
	public void GetTextValue(String strTextValue)
	{
		// Routes the dialog text to phone or email according to the row recorded in m_iClickedID.
		if( m_iClickedID == R.id.my_contact_rl_mobilephone ){
			m_tvMobilePhone.setText(strTextValue);
			
			try
            {
    			m_jsonToCommit.put("mobilephone", strTextValue);
    			m_btnSave.setVisibility(View.VISIBLE);
    			m_bModifiedMobilePhone = true;
    		}
            catch (JSONException e)
    		{
    		}
		}
		else if( m_iClickedID == R.id.my_contact_rl_email ){
			m_tvEmail.setText(strTextValue);
			
			try
            {
    			m_jsonToCommit.put("email", strTextValue);
    			m_btnSave.setVisibility(View.VISIBLE);
    			m_bModifiedEmail = true;
    		}
            catch (JSONException e)
    		{
    		}
		}
	}
	
	@Override
	public void GetNativePlace(String strProvince, String strCity)
	{
		// Keeps the raw values for the next dialog preset and for the JSON, while the display goes
		// through getFliteStr.
		mstrProvince = strProvince;
		mstrCity = strCity;
		m_tvNativePlace.setText(new StringBuilder(String.valueOf(TextHelper.getFliteStr(strProvince))).append(TextHelper.getFliteStr(strCity)).toString());
		
		try
		{
			m_jsonToCommit.put("province", strProvince);
			m_jsonToCommit.put("city", strCity);
			m_btnSave.setVisibility(View.VISIBLE);
			m_bModifiedNativePlace = true;
		}
		catch (JSONException e)
		{
		}
	}
	
	 protected TaskListener commitTaskListener = new TaskAdapter(){
		 
		 @Override
	        public void onPreExecute(GenericTask task) {
			 onBegin( getResources().getString(R.string.operat_prompt),
		                getResources().getString(R.string.saving_user_info) );
		 }
		 
		 @Override
		 public void onPostExecute(GenericTask task, TaskResult result) {
			 // On success the updated cached user is broadcast and the screen closes; on failure
			 // it stays open with the edits kept, so saving can be retried.
			 if(m_dialog != null) {
				 m_dialog.cancel();
	             }
			 
			 if( result == TaskResult.OK ){
				 ToastUtils.display(MyContact.this, R.string.save_user_info_success);
				 m_dialog.dismiss();
				 
				 PersonInfoBroadHelper.INSTANCE.sendModifyMyInfoBroadCast(MyContact.this, m_bindUser);
				 
				 finish();
			 }
			 else{
				 ToastUtils.display(MyContact.this, R.string.sorry_for_lost_info_try_again);
				 m_dialog.dismiss();
			 }
		 }
	 };
	 
	 private void commitDataToServer() {
	        // Ignores the call while a commit is still running.
	        if (m_CommitTask == null
	                || m_CommitTask.getStatus() != AsyncTask.Status.RUNNING)
	        {
	        	m_CommitTask = new CommitToServer();

	        	m_CommitTask.setListener(commitTaskListener);

	            TaskParams params = new TaskParams();

	            // The signature is added to the JSON only here, at commit time, because the text
	            // watcher only sets the flag; the other fields were added by their dialog
	            // callbacks.
	            if( m_bModifiedSign ){
	            	String str_sign = m_etSignature.getText().toString();
	            	// The TaskParams carry the on-screen values, which CommitToServer copies into
	            	// m_bindUser after the server accepts them.
	            	params.put(PARAM_SIGN, str_sign);

	            	try
	    			{
	    				m_jsonToCommit.put("signature", str_sign);
	    			}
	    			catch (JSONException e)
	    			{
	    			}
	            }
	            
	            if( m_bModifiedBirth ){
	            	params.put(PARAM_BIRTHDAY, m_tvBirthday.getText().toString());
	            }
	            
	            if( m_bModifiedNativePlace ){
	            	params.put(PARAM_NATIVE_PLACE, m_tvNativePlace.getText().toString());
	            }
	            
	            if( m_bModifiedMobilePhone ){
	            	params.put(PARAM_MOBILE_PHONE, m_tvMobilePhone.getText().toString());
	            }
	            
	            if( m_bModifiedEmail ){
	            	params.put(PARAM_EMAIL, m_tvEmail.getText().toString());
	            }

	            m_CommitTask.execute(params);
	        }
	    }
	 
	 private class CommitToServer extends GenericTask{
		 
		@Override
		protected TaskResult _doInBackground(TaskParams... params ){
			TaskResult result;
		 	TaskParams param = params[0];
		 	
		 	// True when no profile flag is set, in which case short-circuiting skips the server
		 	// call, or when the server call succeeds. A Weibo-only change, for example, makes no
		 	// profile request.
		 	boolean bUserBaseHandlerResult = !( m_bModifiedSign 
        			|| m_bModifiedBirth
        			|| m_bModifiedNativePlace
        			|| m_bModifiedMobilePhone
        			|| m_bModifiedEmail
        			|| m_bModifiedPermission
        			) // 只要有一个修改，则提交
        			|| WeiboCallOtherModel.modifyOapUserBaseAndExtInfo(m_jsonToCommit);
        	
	 		// 后续操作
	        if( bUserBaseHandlerResult )
	        {
	        	// 修改个人信息结果
	        	try
	        	{
	        		// Copies only the flagged fields from the params into the cached user. Any
	        		// exception returns FAILED before the Weibo step runs.
	        		if( m_bModifiedSign ){
	            		m_bindUser.setSignature(param.getString(PARAM_SIGN));
	            	}
	        		
	        		if( m_bModifiedBirth ){
	        			m_bindUser.setBirthday(param.getString(PARAM_BIRTHDAY));
	        		}
	        		
	        		if( m_bModifiedMobilePhone ){
	        			m_bindUser.setMobilephone(param.getString(PARAM_MOBILE_PHONE));
	        		}
	        		
	        		if( m_bModifiedEmail ){
	        			m_bindUser.setEmail(param.getString(PARAM_EMAIL));
	        		}
	        	}
	        	catch( Exception e )
	        	{
	        		e.printStackTrace();
	                result = TaskResult.FAILED;
	        		return result;
	        	}
	        		
	        	//更新微博
      			if (m_bModifiedWeibo) {
		        	// The uid is 0 when unbinding and the SSO uid, parsed as a long, when binding.
		        	long uid;
		        	Manager manager = Manager.getInstance(MyContact.this);
		        	if( m_accessToken == null || mSSOBindWeibo == null)
		        		uid = 0;
		        	else
		        		uid = Long.parseLong(mSSOBindWeibo.getWeiboUID());
		        	// Binding stores the token locally only after setSinaUid succeeds; unbinding
		        	// deletes it only after setSinaUid(null, 0) succeeds. Either failure returns
		        	// FAILED.
		        	if (m_accessToken != null && mSSOBindWeibo != null){
		        		if(manager.setSinaUid(m_accessToken, uid)){
			        		GlobalSetting.setOauth2AccessToken(MyContact.this, m_accessToken);
			        	} else{
			        		result = TaskResult.FAILED;
			        		return result;
			        	}
		        	} else{
		        		if(manager.setSinaUid(null, uid)) {
		        			GlobalSetting.deleteOauth2AccessToken(MyContact.this);
		        		} else {
		        			result = TaskResult.FAILED;
			        		return result;
		        		}
		        		
		        	}
      			}
			    // Refreshes the local head info from the updated cached user before reporting
			    // success.
			    WeiboCallOtherModel.updateBindUserHeadInfo(m_bindUser);
		    
        		result = TaskResult.OK;
	        }
	        else
	        {
	        	result = TaskResult.FAILED;
	        }
	        return result;
	        
		 }		
	 }
	 
	 protected void onBegin(String title, String message) {
	        // A cancelable dialog: Back closes it but does not stop the commit task.
	        m_dialog = ProgressDialog.show(this, title, message, true);
	        m_dialog.setCancelable(true);
	        m_dialog.show();
	    }
	 
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Only Back is intercepted; every other key keeps its default handling.
	        switch (keyCode) {
	            case KeyEvent.KEYCODE_BACK:
	            	// The save check handles Back, so the default key handling is not called.
	            	checkNeedToSave();
	            	return true;
	        }

	        return super.onKeyDown(keyCode, event);
	    }
	 
	 /**
	  * Keys used to pass values from commitDataToServer to CommitToServer through TaskParams.
	  */
	 public static final String PARAM_SIGN="param_sign";
	 public static final String PARAM_BIRTHDAY="param_birthday";
	 public static final String PARAM_PERMISSTION="param_permission";
	 public static final String PARAM_MOBILE_PHONE="param_mobile_phone";
	 public static final String PARAM_EMAIL="param_email";
	 public static final String PARAM_NATIVE_PLACE="param_nativ_place";
}
