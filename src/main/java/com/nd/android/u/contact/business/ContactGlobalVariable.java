/*
 * Holds process-wide contact state for the logged-in user in one eagerly created instance: friend
 * groups, app lists, bound users, gift backpack items, upload file names and assorted flags.
 * Friend groups are tied to the current user's uid from ApplicationVariable. getFriendGroups
 * rebuilds them when that uid changes, and initFriendValue syncs them from the server and then
 * reloads them from the local database. No field or method is synchronized, so every caller shares
 * the same unguarded fields. clearUnitVariable drops the friend groups and upload file names but
 * leaves every other field as it is.
 */
package com.nd.android.u.contact.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.BackPackItem;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.contact.dao.OapAppTypeDao;
import com.nd.android.u.contact.dataStructure.FriendGroups;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.contact.util.ContactDatailUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ContactGlobalVariable {
	private FriendGroups friendGroups;
	private int smspermissFlag = 0;
	public String packagename = null;
	public boolean loginStopFlag = false;
	/**
	 * -1 means the value has not been read from preferences yet; getFriendListShowState loads it
	 * on first use.
	 */
	private int mFriendListShowState = -1;
	private static final String SHOW_STATE = "SHOW_STATE";
	public long mItemid = 0;//当前礼物的itemid
	public int mFlowerNum = 0;//当前礼物送出的数量
	
	/**
	 * Start of the current one-minute window used by checkCanRelogin; 0 means no window has
	 * started yet.
	 */
	private long timeMillis = 0; //每分钟最多登录（3+1）次
	private int reLoginCnt = 0;
	
	/**
	 * Backpack items keyed by itemid, created lazily by the setter or getter below.
	 */
	private Map<Long, BackPackItem> mBackPackMap;
	
	
	public int getCurrentUserType() {
		return currentUserType;
	}

	public void setCurrentUserType(int currentUserType) {
		this.currentUserType = currentUserType;
	}


	/**
	 * Does nothing when loginFriend is false. On success the groups are synced and then rebuilt
	 * from the database. On an HttpException the database copy is loaded only if no groups exist
	 * yet, so earlier in-memory groups are kept, and the exception is rethrown.
	 */
	public void initFriendValue(boolean loginFriend) throws HttpException {
		if (loginFriend) {
			try {
				SynOapFriendGroupPro.getInstance().loadOapFriendGroups(ApplicationVariable.INSTANCE.getCurrentUser().getUid());// 同步好友分组
				initFriendGroups();
			} catch( HttpException e) {
				if (friendGroups == null) {	//同步失败且尚无FriendGroups时，从本地数据库初始化
					initFriendGroups();
				}
				e.printStackTrace();
				throw e;	//抛出异常供外部处理
			}
		}
	}

	public void clearUnitVariable() {

		if (friendGroups != null)
			friendGroups = null;

		if (fileNameMap != null) {
			fileNameMap.clear();
		}
	}

	/**
	 * Reuses the existing FriendGroups object when there is one, so holders of that reference see
	 * the new uid and list. Requires a current user, because its uid is read without a null check.
	 */
	public void initFriendGroups() {
		List<OapFriendGroup> friendGroupList = OapFriendGroupPro.getInstance().getFriendGroupListByDB(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
		if(friendGroups==null){
			friendGroups = new FriendGroups(ApplicationVariable.INSTANCE.getCurrentUser().getUid(), friendGroupList);
		} else {
			friendGroups.setUid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
			friendGroups.setFriendGroupList(friendGroupList);
		}
	}

	public int getSmspermissFlag() {
		return smspermissFlag;
	}

	public void setSmspermissFlag(int smspermissFlag) {
		this.smspermissFlag = smspermissFlag;
	}

	private ContactGlobalVariable() {
	}

	public static ContactGlobalVariable getInstance() {
		return instance;
	}
	
	public FriendGroups getFriendGroups() {
		// A uid mismatch, for example after switching accounts, replaces the object with one built
		// from the uid alone, without the database list that initFriendGroups supplies.
		if(friendGroups==null || friendGroups.getUid()!=ApplicationVariable.INSTANCE.getCurrentUser().getUid()){
			friendGroups = new FriendGroups(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
		}
		return friendGroups;
	}
	
	public List<OapFriendGroup> getFriendGroupList() {
		getFriendGroups();
		if (this.friendGroups != null) {
			return this.friendGroups.getFriendGroupList();
		}
		return new ArrayList<OapFriendGroup>();
	}

	public void setFriendGroups(FriendGroups friendGroups) {
		this.friendGroups = friendGroups;
	}

	/**
	 * 是否停止登录
	 * @return
	 */
	public boolean isLoginStopFlag() {
		return loginStopFlag;
	}
	/**
	 * 设置是否停止登录
	 * @param loginStopFlag
	 */
	public void setLoginStopFlag(boolean loginStopFlag) {
		this.loginStopFlag = loginStopFlag;
	}
	
	public String getCurrentUserName() {
		// Falls back to an empty string when no user is logged in.
		return ApplicationVariable.INSTANCE.getCurrentUser() != null ? ApplicationVariable.INSTANCE.getCurrentUser().getUsername() : "";
	}

	private static ContactGlobalVariable instance = new ContactGlobalVariable();

	public boolean sectionVerifyFlag = false;

	public boolean classVerifyFlag = false;

	public boolean isSectionVerifyFlag() {
		return sectionVerifyFlag;
	}

	public void setSectionVerifyFlag(boolean isSectionVerifyFlag) {
		this.sectionVerifyFlag = isSectionVerifyFlag;
	}

	public boolean isClassVerifyFlag() {
		return classVerifyFlag;
	}

	public void setClassVerifyFlag(boolean isClassVerifyFlag) {
		this.classVerifyFlag = isClassVerifyFlag;
	}

	/**
	 * 获取当前用户的老师身份
	 * 机构老师身份，这些信息都是从绑定用户信息中获取的。
	 * 
	 * @return
	 */
	public String getDuty() {
		// Scans the bound users for an entry with the current uid and type 1. If several match,
		// the last one wins. The result is "" when none match, otherwise the trimmed type name
		// wrapped in brackets, e.g. "[" + name + "]".
		String duty = "";

		if (getBind_users_list() != null) {// 根据绑定信息获取身份信息
			for (BindUser bindUser : getBind_users_list()) {
				if ((bindUser.getUid() == ApplicationVariable.INSTANCE.getCurrentUser().getUid()) && bindUser.getType() == 1) {

					duty = "[" + ContactDatailUtils.getNameFormType(bindUser.getType()).trim() + "]";
				}
			}
		}
		return duty;
	}

	private Vector<OapApp> unitAppList;

	public Vector<OapApp> getAppList() {
		if (unitAppList == null) {
			unitAppList = new Vector<OapApp>();
		}
		return unitAppList;
	}

	/**
	 * Inserts three fixed entries at positions 0, 1 and 2, each with display 0, into the caller's
	 * vector and then keeps that same vector. Each call prepends them again, so a vector that
	 * already holds them ends up with duplicates. A null argument throws.
	 */
	public void setAppList(Vector<OapApp> unitAppList) {

		OapApp oapApp = new OapApp();
		oapApp.appid = 100001;
		oapApp.name = "二手市场";
		oapApp.code = "2shoumarket";
		oapApp.display = 0;
		unitAppList.add(0, oapApp);

		oapApp = new OapApp();
		oapApp.appid = 100002;
		oapApp.name = "照片识人";
		oapApp.code = "HRRecognize";
		oapApp.display = 0;
		unitAppList.add(1, oapApp);

		oapApp = new OapApp();
		oapApp.appid = 100003;
		oapApp.name = "中国合伙人";
		oapApp.code = "chinesePartner";
		oapApp.display = 0;
		unitAppList.add(2, oapApp);
		this.unitAppList = unitAppList;
	}

	/**
	 * Stores the vector as given, without the fixed entries that setAppList adds.
	 */
	public void setCommonAppList(Vector<OapApp> unitAppList) {
		this.unitAppList = unitAppList;
	}

	private Vector<OapApp> app_type_List;

	public Vector<OapApp> getAppAndTypeList() {
		if (app_type_List == null) {
			app_type_List = new Vector<OapApp>();
		}
		return app_type_List;
	}

	/**
	 * Null or empty input leaves the previous list untouched. Apps with an empty menutype, or with
	 * one unknown to OapAppTypeDao, are kept as they are. Apps whose menutype is known collapse
	 * into one type entry per distinct menutype, appended after them, in HashSet order. Example:
	 * A(""), B("x", known), C("x"), D("y", unknown) gives [A, D, type x].
	 */
	public void setAppAndTypeList(Vector<OapApp> appList) {
		if (appList != null && appList.size() > 0) {
			Vector<OapApp> list = new Vector<OapApp>();
			Set<String> set = new HashSet<String>();
			for (OapApp app : appList) {
				String menutype = app.getMenutype();
				if(TextUtils.isEmpty(menutype)){	//菜单程序
					list.add(app);
					continue;
				}
				OapAppTypeDao dao = ContactDaoFactory.getImpl(OapAppTypeDao.class);
				if(!dao.isExists(menutype)){
					list.add(app);
					continue;
				}
				set.add(menutype);
			}
			if (set.size() > 0) {
				Iterator<String> itr = set.iterator();
				while (itr.hasNext()) {
					String item = itr.next();
					OapApp type = new OapApp();
					type.displayType = true;
					type.menutype = item;
					String name = ContactDaoFactory.getImpl(OapAppTypeDao.class).getTypenameByTypecode(item);
					type.typename = name;
					list.add(type);
				}
			}
			app_type_List = list;
		}
	}

	private int currentUserType;// 当前用户类型

	/**
	 * 是否更新个人信息
	 */
	private boolean updateFlag = false;

	public boolean isUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(boolean updateFlag) {
		this.updateFlag = updateFlag;
	}

	// 绑定用户列表
	private ArrayList<BindUser> bind_users_list;

	public ArrayList<BindUser> getBind_users_list() {
		// Never returns null. When the field is unset, a fresh empty list is returned, and adding
		// to it does not store anything.
		return bind_users_list == null ? new ArrayList<BindUser>() : bind_users_list;
	}

	public void setBind_users_list(ArrayList<BindUser> bind_users_list) {
		this.bind_users_list = bind_users_list;
	}

	private int mIndex;

	public int getmIndex() {
		return mIndex;
	}

	public void setmIndex(int mIndex) {
		this.mIndex = mIndex;
	}

	/**
	 * The first call starts a window and returns true. Each call made 1 to 59 seconds into the
	 * window counts, and the first three of them return true; later ones return false. A call 0
	 * seconds or at least 60 seconds after the window start resets the count and restarts the
	 * window.
	 */
	public boolean checkCanRelogin() {
		long current = System.currentTimeMillis();
		boolean reLogin = true;
		if (timeMillis == 0) {
			timeMillis = current;
		}
		// Whole seconds, truncated; e.g. 1999 ms gives 1.
		int timeDis = (int) ((current - timeMillis) / 1000);
		if (timeDis > 0 && timeDis < 60) {
			if (reLoginCnt < 3) {
				reLoginCnt++;
			} else {
				reLogin = false;
			}
		} else {
			reLoginCnt = 0;
			timeMillis = current;
		}

		return reLogin;
	}
	
	/**
	 * The preference key is the uid followed by SHOW_STATE, with a default of 0. The cached value
	 * is not refreshed when the uid changes. Stored values above 1 become 1, values below -1
	 * become 0, and a stored -1 makes every call read preferences again.
	 */
	public int getFriendListShowState(Context context) {
		if (mFriendListShowState == -1) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			mFriendListShowState = pref.getInt(ApplicationVariable.INSTANCE.getCurrentUser().getUid() + SHOW_STATE, 0);
		}
		
		if (mFriendListShowState < -1)
		{
			mFriendListShowState = 0;
		}
		else if (mFriendListShowState > 1)
		{
			mFriendListShowState = 1;
		}

		return mFriendListShowState;
	}

	/**
	 * Writes the cache and the preference synchronously with commit. The state is not clamped
	 * here; clamping happens on the next read.
	 */
	public void setFriendListShowState(Context context, int state) {
		mFriendListShowState = state;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putInt(ApplicationVariable.INSTANCE.getCurrentUser().getUid() + SHOW_STATE, state).commit();
	}
	 /**
	  * 是否是要启动分享跳转
	  */
	 private boolean isTrans = false;
	 public void setIstrans(boolean istrans){
		 isTrans= istrans;
	 }
	 public boolean getIstrans(){
		return isTrans;
	 }
	 
	//用于处理多个文件的上传
	private  Map<String, String> fileNameMap;
	
	public Map<String, String> getFileNameMap() {
		if(fileNameMap==null){
			fileNameMap=new HashMap<String, String>();
		}	
		return fileNameMap;
	}
	
		// --------------背包物品 begin
	public void setFlowerBackPackList(List<BackPackItem> backPackList)
	{
		// Merges the list into the map. New itemids are inserted. Existing entries are updated in
		// place for del_time, amount and itemtype only, so their other fields keep their old
		// values. Items missing from the list stay in the map. A null list throws.
		if(mBackPackMap == null){
			mBackPackMap = new HashMap<Long, BackPackItem>();
		}
		for(BackPackItem data : backPackList){
			if(!mBackPackMap.containsKey(data.itemid)){
				mBackPackMap.put(data.itemid, data);
			}else{
				BackPackItem mapData = mBackPackMap.get(data.itemid);
				mapData.del_time = data.del_time;
				mapData.amount = data.amount;
				mapData.itemtype = data.itemtype;
			}
		}
	}
	
	public Map<Long, BackPackItem> getFlowerBackPackMap(){
		if(mBackPackMap == null){
			mBackPackMap = new HashMap<Long, BackPackItem>();
		}
		return mBackPackMap;
	}
	
	public void clearFlowerBackPackMap(){
		if(mBackPackMap != null){
			mBackPackMap.clear();
		}
	}
		// -------------背包物品 end
}
