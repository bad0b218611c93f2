/*
 * Displays a user's profile: title, ID photo, signature, birthday, gender, native place, high
 * school, contact details and school, college and class labels. The views are first filled from
 * the user cache for the uid in the Intent. Only when a cached user is found does
 * GetThirdPersonInfoTask start, fetching a newer copy and, for other users, the relation to them
 * in the background. Unless the fetch fails, setPersonThirdInfoToView then fills the same views
 * again from that copy. Contact details appear under rules based on whether the uid is the
 * viewer's own, the user's contact openness and that relation. Leaving by the header button or
 * back key cancels a running fetch and broadcasts the newest known copy.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.com.OapFriendRecommendCom;
import com.nd.android.u.cloud.helper.PersonInfoBroadHelper;
import com.nd.android.u.cloud.manager.PassportPhotoManager;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.weiboInterfaceImpl.WeiboCallOtherModel;
import com.nd.rj.common.R;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;

/**
 * 查看其他联系人信息
 */
public class OtherContactActivity extends HeaderActivity {

	protected static final String TAG = "OtherContactActivity";
	private TextView m_tvHeadTitle;// 标题，Xxx的个人资料
	private Button m_btnReturn;
	private ImageView m_ivIDPhoto;// 证件照
	private TextView m_tvSignature;// 签名
	private TextView m_tvBirthday;
	private TextView m_tvSex;
	private TextView m_tvNativePlace;
	private TextView m_tvHighSchool;
	private LinearLayout m_llAssociation;
	private TextView m_tvMobilePhone;
	private TextView m_tvEmail;

	/**
	 * Uid from the "lUid" extra, 0 when the extra is missing.
	 */
	private long m_lUid;
	private OapUser mLocalOapUser;// 查询到的本地OapUser
	private OapUser mNetOapUser;// 网络上获取的OapUser
	private String mstrErrMsg;
	/**
	 * Stays 0 for the viewer's own profile or when the lookup fails; only value 3 unlocks contacts
	 * whose openness is 1.
	 */
	private int mRelation;

	private TextView m_tvInfoSchool;
	private TextView m_tvInfoCollege;
	private TextView m_tvInfoClass;

	private TextView m_tvInfoClassTitle; 
	
	protected GenericTask m_getInfoTask;

	/**
	 * The uid is read before the init calls because initComponentValue uses it both for the cache
	 * lookup and the fetch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取得用户的uid
		Intent intent = getIntent();
		m_lUid = intent.getLongExtra("lUid", 0);

		initComponent();
		initComponentValue();
		initEvent();
	}

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			// Must come before setContentView, as Android refuses window features once content has
			// been added.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(com.nd.android.u.oap.xy.R.layout.other_contact);
		}
		return true;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		m_btnReturn = (Button) findViewById(R.id.header_btn_left);
		m_tvHeadTitle = (TextView) findViewById(com.nd.album.R.id.header_text_title);
		m_ivIDPhoto = (ImageView) findViewById(com.nd.android.u.oap.xy.R.id.ivIDPhoto);
		m_tvSignature = (TextView) findViewById(com.nd.android.u.oap.xy.R.id.my_contact_tv_signature);
		m_tvBirthday = (TextView) findViewById(com.nd.android.u.oap.xy.R.id.my_contact_tv_birthday);
		m_tvSex = (TextView) findViewById(com.nd.android.u.oap.xy.R.id.my_contact_tv_sex);
		m_tvNativePlace = (TextView) findViewById(com.nd.android.u.oap.xy.R.id.my_contact_native_place);
		m_tvHighSchool = (TextView) findViewById(com.nd.android.u.oap.xy.R.id.my_contact_high_school);
		m_llAssociation = (LinearLayout) findViewById(com.nd.android.u.oap.xy.R.id.xy_contact_association);
		m_tvMobilePhone = (TextView) findViewById(com.nd.android.u.oap.xy.R.id.xy_contact_tx_mobilephone);
		m_tvEmail = (TextView) findViewById(com.nd.android.u.oap.xy.R.id.xy_contact_tx_email);
		m_tvInfoSchool = (TextView) this.findViewById(com.nd.android.u.oap.xy.R.id.userinfo_ext_text_content1);
		m_tvInfoCollege = (TextView) this.findViewById(com.nd.android.u.oap.xy.R.id.userinfo_ext_text_content2);
		m_tvInfoClass = (TextView) this.findViewById(com.nd.android.u.oap.xy.R.id.userinfo_ext_text_content3);
		m_tvInfoClassTitle = (TextView) this.findViewById(com.nd.android.u.oap.xy.R.id.tvInfo3Title);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();

		// If the cache has no user for this uid, no view is filled and no fetch starts, so the
		// screen keeps its layout defaults.
		mLocalOapUser = UserCacheManager.getInstance().getUser(m_lUid);
		if(mLocalOapUser != null){
			final String titleFormat = getResources().getString(com.nd.android.u.oap.xy.R.string.personal_onwer);
			m_tvHeadTitle.setText(String.format(titleFormat, mLocalOapUser.getUserName() ));
			if (isStaffAndStudent(mLocalOapUser)) {
				m_ivIDPhoto.setVisibility(View.VISIBLE);
				PassportPhotoManager.INSTANCE.showPhoto(mLocalOapUser.getFid(), m_ivIDPhoto);
			} else {
				m_ivIDPhoto.setVisibility(View.GONE);
			}
			setGender(mLocalOapUser.getGender());
			// Province and city are joined with no separator.
			m_tvNativePlace.setText(TextHelper.getFliteStr(mLocalOapUser.getProvince()) + 
					TextHelper.getFliteStr(mLocalOapUser.getCity()));

			m_tvSignature.setText(mLocalOapUser.getSignature());
			// A placeholder date of "0000-00-00" or an empty value leaves the birthday label as it
			// is.
			if(!"0000-00-00".equals(mLocalOapUser.getBirthday()) && !TextHelper.isEmpty(mLocalOapUser.getBirthday()))
				m_tvBirthday.setText(TextHelper.getFliteStr(mLocalOapUser.getBirthday()));

			m_tvHighSchool.setText(mLocalOapUser.getSeniorSchool());

			// From cached data, contacts show only for the viewer's own profile when the viewer's
			// identity is STUDENT; the fetched data applies different rules later.
			if(ApplicationVariable.INSTANCE.getOapUid() == m_lUid && 
					ApplicationVariable.INSTANCE.getIdentity() == ApplicationVariable.IDENTITY.STUDENT){
				m_llAssociation.setVisibility(View.VISIBLE);
				m_tvMobilePhone.setText(mLocalOapUser.getMobilehone());
				m_tvEmail.setText(mLocalOapUser.getEmail());
			} 
			else {
				m_llAssociation.setVisibility(View.GONE);
			}
			//面包屑信息
			difBetweenStaffAndStudent(mLocalOapUser);
			initDepartsInfo();
			getPersonThirdInfo();
		}
	}

	/**
	 * 从网络上获取信息
	 */
	private void getPersonThirdInfo() {
		// Only one fetch runs at a time; each call creates a new task since a task object executes
		// once.
		if (m_getInfoTask == null || m_getInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
			m_getInfoTask = new GetThirdPersonInfoTask();
			m_getInfoTask.setListener(mGetInfoTaskListener);
			TaskParams params = new TaskParams();
			m_getInfoTask.execute(params);
		}
	}


	/**
	 * 个人信息任务监听
	 */
	protected TaskListener mGetInfoTaskListener =  new TaskAdapter(){
		@Override
		public void onPostExecute(GenericTask task, TaskResult result){ 
			// Any result other than FAILED, OK included, refills the views; on FAILED the message
			// the task stored is shown.
			if(result == TaskResult.FAILED) {
				Toast.makeText(OtherContactActivity.this, mstrErrMsg, Toast.LENGTH_SHORT).show();
			} else {
				setPersonThirdInfoToView();
			}
		}
	};

	/**
	 * 第三数据获取任务
	 * getStudentInfo()
	 */
	protected class GetThirdPersonInfoTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = TaskResult.OK;
			// mLocalOapUser is set here because the task starts only from the branch where it was
			// found; type 2 users come from getStudentInfo, all others from safeGet.
			if(OtherContactActivity.this.mLocalOapUser.getType() == 2){
				mNetOapUser = new OapFriendRecommendCom().getStudentInfo(m_lUid);	
			} else {
				mNetOapUser = UserCacheManager.getInstance().safeGet(m_lUid);
			}
			if (null != mNetOapUser) {
				WeiboCallOtherModel.updateOapUserInfo(mNetOapUser);
				if(m_lUid != ApplicationVariable.INSTANCE.getOapUid())  {
					try {
						// On WeiBoException only the trace is printed, mRelation keeps its earlier
						// value and the task still returns OK.
						mRelation = NdWeiboManager.getInstance(OtherContactActivity.this).getRelationWithOther(m_lUid);
					} catch (WeiBoException e) {
						e.printStackTrace();
					}
				}
			} else {
				result = TaskResult.FAILED;
				mstrErrMsg = getString(com.nd.android.u.oap.xy.R.string.get_third_person_info_error);
			}

			return result;
		}

	}


	/**
	 * 将网络获取到的信息填充到view上
	 */
	private void setPersonThirdInfoToView(){

		if (null != mNetOapUser) {

			difBetweenStaffAndStudent(mNetOapUser);
			initDepartsInfo();
			
			if (isStaffAndStudent(mNetOapUser)) {
				// The photo is loaded only when not already visible, avoiding a second showPhoto
				// after the cached step showed it.
				if (m_ivIDPhoto.getVisibility() != View.VISIBLE) {
					m_ivIDPhoto.setVisibility(View.VISIBLE);
					PassportPhotoManager.INSTANCE.showPhoto(mNetOapUser.getFid(), m_ivIDPhoto);
				}
			} else {
				m_ivIDPhoto.setVisibility(View.GONE);
			}
			final String titleFormat = getResources().getString(com.nd.android.u.oap.xy.R.string.personal_onwer);
			m_tvHeadTitle.setText(String.format(titleFormat, mNetOapUser.getUserName()));
			m_tvSignature.setText(mNetOapUser.getSignature());
			if(!"0000-00-00".equals(mNetOapUser.getBirthday()) && !TextHelper.isEmpty(mNetOapUser.getBirthday()))
				m_tvBirthday.setText(TextHelper.getFliteStr(mNetOapUser.getBirthday()));
			setGender(mNetOapUser.getGender());
			m_tvNativePlace.setText(TextHelper.getFliteStr(mNetOapUser.getProvince()) + 
					TextHelper.getFliteStr(mNetOapUser.getCity()));
			m_tvHighSchool.setText(mNetOapUser.getSeniorSchool());

			// For another user, openness 2 shows contacts and openness 1 needs relation 3; for
			// example openness 1 with relation 0 hides them. The viewer's own profile always shows
			// them, whatever the identity.
			if (ApplicationVariable.INSTANCE.getOapUid() != m_lUid) {
				if (2 == mNetOapUser.getContactOpen() || (1 == mNetOapUser.getContactOpen() && mRelation == 3)) {
					m_tvMobilePhone.setText(TextHelper.getFliteStr(mNetOapUser.getMobilehone()));
					m_tvEmail.setText(TextHelper.getFliteStr(mNetOapUser.getEmail()));
					m_llAssociation.setVisibility(View.VISIBLE);
				} else {
					m_llAssociation.setVisibility(View.GONE);
				}
			} else {
				m_tvMobilePhone.setText(TextHelper.getFliteStr(mNetOapUser.getMobilehone()));
				m_tvEmail.setText(TextHelper.getFliteStr(mNetOapUser.getEmail()));
				m_llAssociation.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 1 gives male, 2 female, and 0 or any other value, such as 5, gives secret.
	 */
	private void setGender(int gender ) {
		switch(gender){
		case 0:
			m_tvSex.setText(getString(com.nd.android.u.oap.xy.R.string.secret));
			break;
		case 1:
			m_tvSex.setText(getString(com.nd.android.u.oap.xy.R.string.male));
			break;
		case 2:
			m_tvSex.setText(getString(com.nd.android.u.oap.xy.R.string.female));
			break;
		default:
			m_tvSex.setText(getString(com.nd.android.u.oap.xy.R.string.secret));
			break;
		}
	}
	
	protected View.OnClickListener detailOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.header_btn_left:
				finishActivity();
				break;
			}
		}
	};

	@Override
	protected void initEvent() {
		super.initEvent();
		m_btnReturn.setOnClickListener(detailOnClick);
	}



	/**
	 * Broadcasts the fetched user when present, otherwise the cached one, which is null when the
	 * cache had none; then closes the screen.
	 */
	private void finishActivity() {
		if (m_getInfoTask != null && m_getInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			m_getInfoTask.cancel(true);
		}
		PersonInfoBroadHelper.INSTANCE.sendModifyOtherInfoBroadCast(this, m_lUid, (mNetOapUser == null ? mLocalOapUser : mNetOapUser));
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After finishActivity the back key is still passed on to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishActivity();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private boolean isStaffAndStudent(final OapUser oapUser) {
		// True only when the viewer is STAFF and the shown user has type 2; this decides whether
		// the ID photo appears.
		return ApplicationVariable.INSTANCE.getIdentity() == ApplicationVariable.IDENTITY.STAFF
				&& oapUser.getType() == 2;
	}
	
	/**
	 * 获得企业或学校，班级/系级部，年级信息
	 */
	private void initDepartsInfo() {
		// Indexes 2, 1 and 0 fill the school, college and class labels, so the array needs at
		// least three entries; null leaves all three unchanged. An empty college hides the middle
		// row, and nothing here shows it again on a later call.
		String[] departs = WeiboCallOtherModel.getParentsDepartName(m_lUid);
		if (departs != null) {
			m_tvInfoSchool.setText(TextHelper.getFliteStr(departs[2]));
			
			String college = TextHelper.getFliteStr(departs[1]);
			if (TextUtils.isEmpty(college)) {
				findViewById(com.nd.android.u.oap.xy.R.id.rlayoutMiddle).setVisibility(View.GONE);
			} else {
				m_tvInfoCollege.setText(college);
			}
			m_tvInfoClass.setText(TextHelper.getFliteStr(departs[0]));
		}
	}
	
	private void difBetweenStaffAndStudent(OapUser oapUser) {
		// Type 1 gets the department title, type 2 the class title, and any other type keeps the
		// label's current text.
		if (oapUser.getType() == 1) {
			m_tvInfoClassTitle.setText(com.nd.android.u.oap.xy.R.string.edittxtnull_departtitle);
		} else if (oapUser.getType() == 2) {
			m_tvInfoClassTitle.setText(com.nd.android.u.oap.xy.R.string.user_info_class);
		}
	}
}
