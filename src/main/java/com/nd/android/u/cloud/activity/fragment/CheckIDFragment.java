/*
 * Collects a real name and a mobile number, checks them locally, then runs a background task that
 * asks a bind-check service which units the person belongs to and opens one of four follow-up
 * screens based on the reply. Data moves from onClickNext into CheckIdentityTask, whose
 * doInBackground builds a CheckIdentityResult (a type plus a payload) and whose onPostExecute
 * reads that result to choose the next activity. The nested Parcelable holders carry the payload
 * to that activity through Intent extras. updateUserInfo copies the chosen unit's uid and unit id
 * into the shared current-user record.
 */
package com.nd.android.u.cloud.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.ApplicationVariable;
import com.nd.rj.common.interfaces.VerifyObject;
import com.nd.android.concurrent.NdTinyHttpAsyncTask;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.activity.AuthActivity;
import com.nd.android.u.cloud.activity.BindUnitActivity;
import com.nd.android.u.cloud.activity.CheckActivity;
import com.nd.android.u.cloud.activity.FirstSetMyPortrait;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.com.OapAddOrgCom;
import com.nd.android.u.cloud.com.base.OapPassportSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.view.widge.Item_Input;
import com.nd.android.u.ims.service.ReceiveMessageService;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.ToastUtils;
import com.nd.rj.common.login.NdLoginplatform;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckIDFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Both input items are created in initComponent, so they stay null until onActivityCreated has
	 * run.
	 */
	private Item_Input mNameItem;
	private Item_Input mPhoneItem;
	
	public static CheckIDFragment newInstance() {
		return new CheckIDFragment();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null parent means the container's layout params are not applied to the inflated root.
		return inflater.inflate(R.layout.fragment_identitycheck_inputinfo, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// initComponent runs before initEvent, so the views are set up before the back-button
		// listener is attached.
		View rootView = getView();
		initComponent(rootView);
		initEvent();
	}

	@Override
	protected void initComponent(View parentView) {
		super.initComponent(parentView);
		LinearLayout itemInputContainer = parentView.findViewById(R.id.ll_iteminput_container);
		// Both inputs come from the same container, name first and phone second.
		mNameItem = getItemInput(R.string.identitycheck_input_name_hint, itemInputContainer);
		mPhoneItem = getItemInput(R.string.identitycheck_input_phone_hint, itemInputContainer);
		
		parentView.findViewById(R.id.btn_identitycheck_nextstep).setOnClickListener(this);
		
		mHeaderTitleTextView.setText(getResources().getString(R.string.identitycheck_check_id));
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mHeaderLeftButton.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This header id comes from the shared library's R class, not the app's own R; the back
		// button simply closes the host activity.
		case com.nd.rj.common.R.id.header_btn_left:
			getActivity().finish();
			break;

		case R.id.btn_identitycheck_nextstep:
			onClickNext();
			break;

		}
	}

	/**
	 * The checks run in a fixed order and each failure shows its own toast and returns without
	 * starting the task. For example, a filled name with an empty phone stops at the phone check,
	 * and a non-empty phone that CommUtil.isMobile rejects stops at the format check.
	 */
	private void onClickNext() {
		final Activity activity = getActivity();
		String realName = mNameItem.getValue();
		if (TextUtils.isEmpty(realName)) {
			ToastUtils.display(activity, R.string.identitycheck_realname_can_not_be_null);
			return;
		}
		
		String phoneNumber = mPhoneItem.getValue();
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtils.display(activity, R.string.identitycheck_phone_can_not_be_null);
			return;
		}
		
		if (!CommUtil.isMobile(phoneNumber)) {
			ToastUtils.display(activity, R.string.identitycheck_unsupported_phone_format);
			return;
		}
		
		CheckIdentityTask task = new CheckIdentityTask(activity);
		// The third parameter is the captcha, here empty; it is passed on to bindCheck and
		// joinBind and stored in the multi-unit payload.
		task.execute(new String[] {realName, phoneNumber, ""});
	}
	
	/**
	 * mErrorMsg is written in doInBackground and read in onPostExecute; when it is set, it takes
	 * priority over the result type. The activity reference is used both for the network calls and
	 * for navigation.
	 */
	public static class CheckIdentityTask extends NdTinyHttpAsyncTask<String, Void, CheckIdentityResult> {
		private Activity activity;
		private ProgressDialog mPD;
		private String mErrorMsg;
		
		public CheckIdentityTask(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			// The indeterminate, non-cancelable dialog stays on screen until onPostExecute
			// dismisses it.
			mPD = ProgressDialog.show(activity, null, activity.getString(R.string.identitycheck_checking), true, false);
		}
		
		@Override
		protected CheckIdentityResult doInBackground(String... params) {
			CheckIdentityResult result = new CheckIdentityResult();
			
			String realname = params[0];
			String phone = params[1];
			String captcha = params[2];
			JSONObject respObj = OapAddOrgCom.bindCheck(activity, realname, phone, captcha);
			// optInt gives 0 when "code" is missing, so such a reply falls into the final else
			// branch.
			int code = respObj.optInt("code");
			if (code == 200) {
				JSONArray users = respObj.optJSONArray("users");
				// Without a "users" array the result stays INVALID, which leads to the generic
				// failure toast.
				if (users == null) {
					return result;
				}
				
				List<SingleUnitInfo> infoList = new ArrayList<CheckIDFragment.SingleUnitInfo>();
				int len = users.length();
				for (int i = 0; i < len; i++) {
					JSONObject userInfo = null;
                    // Entries that are not JSON objects leave userInfo null and are skipped.
                    try{
                    	userInfo = users.getJSONObject(i);
                    } catch (JSONException e){
						 
                    }
                    if(userInfo == null){
                    	continue;
                    }
                    
                    SingleUnitInfo info = new SingleUnitInfo();
                    info.mUnitId     = userInfo.optInt("unit_id");
                    info.mUnitName = userInfo.optString("unitname");
                    info.mUid           = userInfo.optLong("uid");
                    info.mUserName = userInfo.optString("username");
                    
                    // Entries missing unitname or username are dropped, so size counts only usable
                    // units.
                    if (info.isObjectValid()) {
                    	infoList.add(info);
                    }
				}
				
				int size = infoList.size();
				// With exactly one unit, the bind is joined directly; both 200 and 409 from
				// joinBind count as success. A synchronous re-login then refreshes the current
				// user, and TYPE_1 is set only if LoginManager reports the user as bound.
				// Otherwise the result stays INVALID.
				if (size == 1) {
					JSONObject bindResultObj = OapPassportSupportCom.joinBind(activity, infoList, realname, phone, captcha);
					code = bindResultObj.optInt("code");
					if ((code != 200) && (code != 409)) {
						mErrorMsg = bindResultObj.optString("msg");
						return result;
					}
					
					StringBuilder errmsg = new StringBuilder();
					UserInfo currUserInfo = ApplicationVariable.INSTANCE.getCurrentUserInfo();
					NdLoginplatform.getInstance(Configuration.LOGIN_TYPE).loginSync(activity, currUserInfo, errmsg);
					if(!LoginManager.isNotBinding(currUserInfo)){
						result.mType = CheckIdentityResultType.TYPE_1;
						result.mOtherInfo = infoList.get(0);
					}
					return result;
				}
				
				// With more than one unit, the user has to pick one on the next screen, so the
				// name, phone, captcha and full list are packed together. When no unit is left
				// (size 0), the result stays INVALID.
				if (size > 1) {
					result.mType = CheckIdentityResultType.TYPE_2;
					
					PersonUnitsInfo info = new PersonUnitsInfo();
					info.mMultiUnit = new MultiUnitInfo();
					info.mMultiUnit.setInfo(infoList);
					info.mPersonInfo = new PersonInfo();
					info.mPersonInfo.mRealName = realname;
					info.mPersonInfo.mPhoneNumber = phone;
					info.mCaptcha = captcha;
					result.mOtherInfo = info;
				}
				
				return result;
			} else if (code == 409) {
				result.mType = CheckIdentityResultType.TYPE_4;
				PersonInfo info = new PersonInfo();
				info.mRealName = realname;
				info.mPhoneNumber = phone;
				result.mOtherInfo = info;
			} else if (code == 416) {
				// A 416 becomes TYPE_3 only when the server names an account that differs from the
				// typed phone. If uap_account equals the phone or is empty, the result stays
				// INVALID and the generic failure toast appears.
				String uap_account = respObj.optString("uap_account");
				if ((!TextUtils.isEmpty(uap_account)) && (!uap_account.equals(phone))) {
					result.mType = CheckIdentityResultType.TYPE_3;
					PersonInfo info = new PersonInfo();
					info.mRealName = realname;
					info.mPhoneNumber = phone;
					result.mOtherInfo = info;
				}
			} else {
				// If "msg" is absent, mErrorMsg is empty, so onPostExecute falls through to the
				// generic failure toast.
				mErrorMsg = respObj.optString("msg");
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(CheckIdentityResult result) {
			// When the host activity is already finishing, nothing further is done.
			if (activity.isFinishing()) {
				return;
			}
			mPD.dismiss();
			
			if (!TextUtils.isEmpty(mErrorMsg)) {
				ToastUtils.display(activity, mErrorMsg);
				return;
			}
			
			// Validity checks both that the payload class matches the type and that the payload
			// itself is valid.
			if (!result.isObjectValid()) {
				ToastUtils.display(activity, R.string.identitycheck_failed);
				return;
			}
			
			switch (result.mType) {
			// The current user is updated before the message service and IMS start. The next
			// screen is the main frame if the guide was already shown for this uid, otherwise the
			// portrait setup screen.
			case TYPE_1:
				SingleUnitInfo info = (SingleUnitInfo) result.mOtherInfo;
				updateUserInfo(info);
				GlobalVariable.getInstance().setBlockNetAvailreconnetFlag(false);
				Intent intent = new Intent(activity, ReceiveMessageService.class);
				activity.startService(intent);
				Utils.startIMS();
				if(LoginManager.isGuideBefore(activity, ApplicationVariable.INSTANCE.getOapUid())){
					intent = new Intent(activity, MainFrameActivty.class);
					Bundle data = new Bundle();
					data.putInt("id", 0);
				}else{
					intent = new Intent(activity,FirstSetMyPortrait.class);			
				}
				activity.startActivity(intent);
				activity.finish();
				break;
				
			// The receiving screen gets the multi-unit payload under "person_units_info" with
			// "is_bind" set to true.
			case TYPE_2:
				PersonUnitsInfo personUnits = (PersonUnitsInfo) result.mOtherInfo;
				intent = new Intent(activity, BindUnitActivity.class);
				intent.putExtra("person_units_info", personUnits);
				intent.putExtra("is_bind", true);
				activity.startActivity(intent);
				activity.finish();
				break;
				
			// TYPE_3 and TYPE_4 both pass a PersonInfo under "person_info", but to different
			// activities.
			case TYPE_3:
				PersonInfo personInfo = (PersonInfo) result.mOtherInfo;
				intent = new Intent(activity, AuthActivity.class);
				intent.putExtra("person_info", personInfo);
				activity.startActivity(intent);
				activity.finish();
				break;
				
			case TYPE_4:
				PersonInfo personInfo1 = (PersonInfo) result.mOtherInfo;
				intent = new Intent(activity, CheckActivity.class);
				intent.putExtra("person_info", personInfo1);
				activity.startActivity(intent);
				activity.finish();
				break;
			}
		}
	}
	
	/**
	 * INVALID is the default. TYPE_1 is a completed single-unit bind, TYPE_2 is a multi-unit
	 * choice, TYPE_3 comes from a 416 reply with a different account, and TYPE_4 comes from a 409
	 * reply.
	 */
	private static enum CheckIdentityResultType {
		INVALID, TYPE_1, TYPE_2, TYPE_3, TYPE_4
	}

	/**
	 * Pairs the result type with a payload whose class must match that type for isObjectValid to
	 * return true.
	 */
	private static class CheckIdentityResult implements VerifyObject {
		CheckIdentityResultType mType = CheckIdentityResultType.INVALID;
		Object mOtherInfo;
		
		@Override
		public boolean isObjectValid() {
			switch (mType) {
			case TYPE_1:
				if (mOtherInfo instanceof SingleUnitInfo) {
					return isObjectValidHelper();
				}
				break;
			case TYPE_2:
				if (mOtherInfo instanceof PersonUnitsInfo) {
					return isObjectValidHelper();
				}
				break;
			case TYPE_3:
				if (mOtherInfo instanceof PersonInfo) {
					return isObjectValidHelper();
				}
				break;
			case TYPE_4:
				if (mOtherInfo instanceof PersonInfo) {
					return isObjectValidHelper();
				}
				break;
			}
			return false;
		}
		
		private boolean isObjectValidHelper() {
			// Every payload class accepted by the switch above implements VerifyObject, so this
			// cast holds when the helper is reached.
			VerifyObject info = (VerifyObject) mOtherInfo;
			return info.isObjectValid();
		}
	}

	/**
	 * Describes one unit the person belongs to; it is built from a "users" entry and can be
	 * parcelled into Intents.
	 */
	public static class SingleUnitInfo implements VerifyObject, Parcelable {
		private int mUnitId;
		private String mUnitName;
		private long mUid;
		private String mUserName;
		
		public SingleUnitInfo() {
		}
		
		@Override
		public boolean isObjectValid() {
			// Only the two names are checked; a missing unit_id or uid parses as 0 and still
			// passes.
			return (!TextUtils.isEmpty(mUnitName) && (!TextUtils.isEmpty(mUserName)));
		}
		
		public int getUnitId() {
			return mUnitId;
		}
		
		public String getUnitName() {
			return mUnitName;
		}
		
		public long getUid() {
			return mUid;
		}
		
		public String getUserName() {
			return mUserName;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flag) {
			dest.writeInt(mUnitId);
			dest.writeString(mUnitName);
			dest.writeLong(mUid);
			dest.writeString(mUserName);
		}
		
		private SingleUnitInfo(Parcel in) {
			mUnitId = in.readInt();
			mUnitName = in.readString();
			mUid = in.readLong();
			mUserName = in.readString();
		}

		public static final Parcelable.Creator<SingleUnitInfo> CREATOR
		     = new Parcelable.Creator<SingleUnitInfo>() {
		         public SingleUnitInfo createFromParcel(Parcel in) {
		             return new SingleUnitInfo(in);
		         }
		
		         public SingleUnitInfo[] newArray(int size) {
		             return new SingleUnitInfo[size];
		         }
		     };
	}

	public static class MultiUnitInfo implements VerifyObject, Parcelable {
		private List<SingleUnitInfo> mList;

		public MultiUnitInfo() {
		}

		/**
		 * Stores the list reference exactly as given.
		 */
		public void setInfo(List<SingleUnitInfo> list) {
			mList = list;
		}

		public List<SingleUnitInfo> getUnitInfoList() {
			return mList;
		}

		@Override
		public boolean isObjectValid() {
			if (mList == null) {
				return false;
			}
			return true;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flag) {
			// A null list is written as count 0. Reading a count of 0 leaves mList null, so an
			// empty list comes back as null after parcelling.
			int size = (mList == null) ? 0 : mList.size();
			dest.writeInt(size);
			if (size == 0) {
				return;
			}
			
			for (SingleUnitInfo unitInfo : mList) {
				dest.writeParcelable(unitInfo, flag);
			}
		}

		private MultiUnitInfo(Parcel in) {
			int size = in.readInt();
			if (size == 0) {
				return;
			}
			mList = new ArrayList<SingleUnitInfo>(size);
			
			// readParcelable needs the SingleUnitInfo class loader to rebuild each entry through
			// its CREATOR.
			ClassLoader loader = SingleUnitInfo.class.getClassLoader();
			for (int i = 0; i < size; i++) {
				SingleUnitInfo info = in.readParcelable(loader);
				mList.add(info);
			}
		}

		public static final Parcelable.Creator<MultiUnitInfo> CREATOR 
		     = new Parcelable.Creator<MultiUnitInfo>() {
		         public MultiUnitInfo createFromParcel(Parcel in) {
		             return new MultiUnitInfo(in);
		         }
		
		         public MultiUnitInfo[] newArray(int size) {
		             return new MultiUnitInfo[size];
		         }
		     };
	}

	/**
	 * Holds the name and phone typed on this screen for the follow-up screens.
	 */
	public static class PersonInfo implements VerifyObject, Parcelable {
		private String mRealName;
		private String mPhoneNumber;
		
		public PersonInfo() {
		}
		
		@Override
		public boolean isObjectValid() {
			// Valid only when both name and phone are non-empty.
			if (!TextUtils.isEmpty(mRealName)) {
				if (!TextUtils.isEmpty(mPhoneNumber)) {
					return true;
				}
			}
			return false;
		}
		
		public String getRealName() {
			return mRealName;
		}
		
		public String getPhoneNumber() {
			return mPhoneNumber;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flag) {
			dest.writeString(mRealName);
			dest.writeString(mPhoneNumber);
		}
		
		private PersonInfo(Parcel in) {
			mRealName = in.readString();
			mPhoneNumber = in.readString();
		}

		public static final Parcelable.Creator<PersonInfo> CREATOR  
		     = new Parcelable.Creator<PersonInfo>() {
		         public PersonInfo createFromParcel(Parcel in) {
		             return new PersonInfo(in);
		         }
		
		         public PersonInfo[] newArray(int size) {
		             return new PersonInfo[size];
		         }
		     };
	}

	public static class PersonUnitsInfo implements VerifyObject, Parcelable {
		private PersonInfo mPersonInfo;
		private MultiUnitInfo mMultiUnit;
		private String mCaptcha;
		
		public PersonUnitsInfo() {
		}
		
		public PersonInfo getPersonInfo() {
			return mPersonInfo;
		}
		
		/**
		 * Creates the holder lazily and assigns the list field directly.
		 */
		public void setUnitInfoList(List<SingleUnitInfo> list) {
			if (mMultiUnit == null) {
				mMultiUnit = new MultiUnitInfo();
			}
			mMultiUnit.mList = list;
		}
		
		public List<SingleUnitInfo> getUnitInfoList() {
			// A fresh empty list is returned only when mMultiUnit is absent; an existing holder
			// with a null list still returns null.
			return (mMultiUnit == null) ? new ArrayList<SingleUnitInfo>() : mMultiUnit.getUnitInfoList();
		}
		
		public String getCaptcha() {
			return mCaptcha;
		}
		
		@Override
		public boolean isObjectValid() {
			if(mPersonInfo == null){
				return false;
			}
			if (!mPersonInfo.isObjectValid()) {
				return false;
			}
			if (mMultiUnit == null) {
				return false;
			}
			if (!mMultiUnit.isObjectValid()) {
				return false;
			}
			return true;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flag) {
			// Nested parcelables are written in the same order the Parcel constructor reads them,
			// followed by the captcha.
			dest.writeParcelable(mPersonInfo, flag);
			dest.writeParcelable(mMultiUnit, flag);
			dest.writeString(mCaptcha);
		}
		
		private PersonUnitsInfo(Parcel in) {
			mPersonInfo = in.readParcelable(PersonInfo.class.getClassLoader());
			mMultiUnit = in.readParcelable(MultiUnitInfo.class.getClassLoader());
			mCaptcha = in.readString();
		}

		public static final Parcelable.Creator<PersonUnitsInfo> CREATOR 
		     = new Parcelable.Creator<PersonUnitsInfo>() {
		         public PersonUnitsInfo createFromParcel(Parcel in) {
		             return new PersonUnitsInfo(in);
		         }
		
		         public PersonUnitsInfo[] newArray(int size) {
		             return new PersonUnitsInfo[size];
		         }
		     };
	}
	
	/**
	 * Only the uid and unit id of the chosen unit are copied into the current user. The updated
	 * object is then stored back into ApplicationVariable and handed to OperUserInfo.
	 */
	public static void updateUserInfo(SingleUnitInfo info) {
		UserInfo newUser = ApplicationVariable.INSTANCE.getCurrentUserInfo();
		newUser.setOapUid(info.getUid());
		newUser.setOapUnitId(info.getUnitId());
		ApplicationVariable.INSTANCE.setCurrentUserInfo(newUser);
		OperUserInfo.getInstance().SetUserInfo(newUser);
	}
}
