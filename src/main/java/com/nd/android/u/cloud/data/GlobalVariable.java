/*
 * Holds process-wide session state for the logged-in account through one static instance: bound
 * accounts, class and grade lists, verification flags, friend groups, a relogin throttle, a
 * per-user friend list display state and a file name map. Several methods call getUid on
 * ApplicationVariable.INSTANCE.getCurrentUser() without a null check, so they need a logged-in
 * user. initFriendGroups loads friend groups from the database, and initFriendValue can sync them
 * from the server first. getFriendGroups rebuilds them when the user ID changes.
 * clearCommonVariable and clearUnitVariable each reset a different subset of this state.
 */
package com.nd.android.u.cloud.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.common.http.HttpException;
import com.nd.android.u.chat.bean.CommonSettingConfig;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.ClientInfo;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapScore;
import com.nd.android.u.contact.business.OapFriendGroupPro;
import com.nd.android.u.contact.business.SynOapFriendGroupPro;
import com.nd.android.u.contact.dataStructure.FriendGroups;
import com.nd.android.u.contact.dataStructure.OapClass;
import com.nd.android.u.contact.dataStructure.OapGrade;
import com.nd.android.u.contact.util.ContactDatailUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalVariable {

    private static GlobalVariable instance = new GlobalVariable();

    private BindUser currentUser = null; // 当前账号
    public CommonSettingConfig commonconfig; // 聊天通用设置

    private ArrayList<BindUser> bind_users_list; // 账号列表

    private boolean updateFlag = false; // 是否有更新升级
    private List<OapClass> classList; // 班级信息，家长账号登陆时使用
    public boolean resetInitUnit = false;

    public boolean sectionVerifyFlag = false; // 学部审核标志
    public boolean classVerifyFlag = false; // 班级审核标志
    private List<OapGrade> sectionList; // 年级信息，老师登陆时使用

    private int smspermissFlag = 0;// 短信通道1当前的添加账号获取

    public String packagename = null;

    private FriendGroups friendGroups; // 好友分组信息
    public boolean loginStopFlag = false; // 登录停止标志，取消登录时用

    private boolean isBlockNetAvailreconnetFlag = false;// 处理问鼎的重连

    public boolean isOAChecked = false;// 是否已经成功验证OA //问鼎是否验证成功的标志
    public OapScore mOapScore = new OapScore();
    
    public String bind91CurrUserPwd = "";
    
    private static final String SHOW_STATE = "SHOW_STATE";
    
    /**
     * -1 means the value has not yet been read from preferences; getFriendListShowState loads it
     * on first use.
     */
    private int mFriendListShowState = -1;
    
    public ClientInfo mClientInfo = new ClientInfo();

    // 视频参数
    private boolean isTrans;
    private Map<String, String> fileNameMap;
    

    // 91是否已经初始化
    private boolean mBNdCommplatformInit = false;
    private String mWlSid = "";
    
    /**
     * Start of the current one-minute relogin window in epoch milliseconds; 0 means no window has
     * started yet. reLoginCnt counts the relogins allowed within that window.
     */
    private long timeMillis = 0;
    private int reLoginCnt = 0;

    /**
     * 初始化好友
     * 
     * @param autoRefresh
     * @throws HttpException
     */
    public void initFriendValue(boolean autoRefresh) throws HttpException {
        // With autoRefresh false, nothing is loaded and no exception is thrown.
        if (autoRefresh) {
            try {
                // Syncs the groups from the server first; initFriendGroups then reads them back
                // from the local database.
                SynOapFriendGroupPro.getInstance().loadOapFriendGroups(ApplicationVariable.INSTANCE
                        .getCurrentUser().getUid());
                initFriendGroups();
            }
            catch (HttpException e) {
                // If the sync fails, groups already in memory are kept. Only when none exist are
                // they loaded from the database, so friendGroups is filled from local data before
                // the exception is rethrown.
                if (friendGroups == null) {
                    initFriendGroups();
                }
                e.printStackTrace();

                throw e;
            }
        }
    }

    /**
     * The class and grade lists are emptied in place, so any caller still holding those list
     * references also sees them empty.
     */
    public void clearCommonVariable() {
        sectionVerifyFlag = false;
        classVerifyFlag = false;
        smspermissFlag = 0;
        if (classList != null) {
            classList.clear();
        }
        if (sectionList != null) {
            sectionList.clear();
        }
        setWlSid("");
    }

    public void clearAppVariable() {
    }

    /**
     * Dropping friendGroups makes the next getFriendGroups build a new object. The file name map
     * is emptied in place rather than dropped.
     */
    public void clearUnitVariable() {
        if (friendGroups != null) {
            friendGroups = null;
        }

        if (fileNameMap != null) {
            fileNameMap.clear();
        }

    }

    public void initFriendGroups() {
        // An existing FriendGroups object is updated in place, so references to it held elsewhere
        // see the new uid and list.
        List<OapFriendGroup> groups = OapFriendGroupPro.getInstance().getFriendGroupListByDB(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
        if (friendGroups == null) {
            friendGroups = new FriendGroups(ApplicationVariable.INSTANCE.getCurrentUser().getUid(), groups);
        } else {
            friendGroups.setUid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
            friendGroups.setFriendGroupList(groups);
        }
    }

    public int getSmspermissFlag() {
        return smspermissFlag;
    }

    public void setSmspermissFlag(int smspermissFlag) {
        this.smspermissFlag = smspermissFlag;
    }

    public static GlobalVariable getInstance()

    {
        if (instance == null)
            instance = new GlobalVariable();
        return instance;
    }

    private GlobalVariable() {
    }

    public FriendGroups getFriendGroups() {
        // A missing object, or one whose uid differs from the current user's, is replaced with a
        // new FriendGroups built from the current uid alone. After a user switch, callers
        // therefore never get the previous user's groups.
        if (friendGroups == null || (friendGroups.getUid() != ApplicationVariable.INSTANCE.getCurrentUser()
                .getUid())) {
            friendGroups = new FriendGroups(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
        }
        return friendGroups;
    }

    public List<OapFriendGroup> getFriendGroupList() {
        List<OapFriendGroup> groupList = new ArrayList<OapFriendGroup>();
        // Called for its side effect of creating or replacing friendGroups for the current uid;
        // its return value is ignored.
        getFriendGroups();
        if (friendGroups != null) {
            groupList = friendGroups.getFriendGroupList();
        }
     

        return groupList;
    }

    public void setFriendGroups(FriendGroups friendGroups) {
        this.friendGroups = friendGroups;
    }

    public boolean isLoginStopFlag() {
        return loginStopFlag;
    }

    public void setLoginStopFlag(boolean loginStopFlag) {
        this.loginStopFlag = loginStopFlag;
    }

    public boolean isBlockNetAvailreconnetFlag() {
        return isBlockNetAvailreconnetFlag;
    }

    public void setBlockNetAvailreconnetFlag(boolean isNetAvailReconetFlag) {
        this.isBlockNetAvailreconnetFlag = isNetAvailReconetFlag;
    }

    public String getCurrentUserName() {
        // Returns an empty string, not null, when no user is logged in.
        if (ApplicationVariable.INSTANCE.getCurrentUser() != null) {
            return ApplicationVariable.INSTANCE.getCurrentUser().getUsername();
        }
        return "";
    }

    public String getPackagename() {
        // Cached after the first call, which reads the package name from the application object.
        if (packagename == null) {
            packagename = OapApplication.getInstance().getPackageName();
        }
        return packagename;
    }

    public List<OapClass> getClassList() {
        return classList;
    }

    public void setClassList(List<OapClass> classList) {
        this.classList = classList;
    }

    public int getStatusId() {
        return IMSStateManager.getInstance().getConnectState();
    }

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

    public boolean isResetInitUnit() {
        return resetInitUnit;
    }

    public void setResetInitUnit(boolean resetInitUnit) {
        this.resetInitUnit = resetInitUnit;
    }

    public boolean isOnline() {
        return IMSStateManager.getInstance().isOnline();
    }

    public String getDuty() {
        String duty = "";
        // Scans every bound account. When an account has the current uid and type 1, the result
        // becomes the trimmed type name wrapped in square brackets, and a later match overwrites
        // an earlier one. With no match the result is an empty string.
        if (getBind_users_list() != null)
            for (BindUser mBindUser : getBind_users_list()) {
                if ((mBindUser.getUid() == ApplicationVariable.INSTANCE.getCurrentUser().getUid()) && (mBindUser.getType() == 1)) { // 是否是公务账号
                    duty = "[" + ContactDatailUtils.getNameFormType(mBindUser.getType()).trim() + "]";
                }
            }
        return duty;
    }

    public boolean isUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(boolean updateFlag) {
        this.updateFlag = updateFlag;
    }

    public List<OapGrade> getSectionList() {
        return sectionList;
    }

    public void setSectionList(List<OapGrade> sectionList) {
        this.sectionList = sectionList;
    }

    public ArrayList<BindUser> getBind_users_list() {
        // Never returns null. When no list has been set, each call returns a new empty list, so
        // anything added to it is not kept.
        return bind_users_list == null ? new ArrayList<BindUser>() : bind_users_list;
    }

    public void setBind_users_list(ArrayList<BindUser> bind_users_list) {
        this.bind_users_list = bind_users_list;
    }

    public void setBNdCommplatformInit(boolean mBNdCommplatformInit) {
        this.mBNdCommplatformInit = mBNdCommplatformInit;
    }

    public boolean getBNdCommplatformInit() {
        return mBNdCommplatformInit;
    }

    public void setWlSid(String mWlSid) {
        this.mWlSid = mWlSid;
    }

    public String getWlSid() {
        return mWlSid;
    }
    
    /**
     * Limits relogins to about three within a time window that starts on the first call. The
     * fourth call within 0 to 59 seconds returns false. A call 60 or more seconds later resets
     * the count and the window and returns true.
     */
    public boolean checkCanRelogin() {
    	boolean canRelogin = true;
    	long curTimeMillis = System.currentTimeMillis();
    	if (timeMillis==0) {
    		timeMillis = curTimeMillis;
    	}
    	
    	// Whole seconds since the window started. For example, calls at 0, 10 and 20 s return true
    	// with counts 1, 2 and 3, and a call at 30 s returns false. A call at 65 s resets the
    	// count to 0 without incrementing it, so three more calls in the new window still return
    	// true.
    	int timeDis = (int) ((curTimeMillis - timeMillis) / 1000);
    	// A negative difference, which happens if the clock is set backwards, falls to the else
    	// branch and restarts the window.
    	if (timeDis >= 0 && timeDis < 60) {
    		//防止意外情况造成无限重复登陆，一分钟内最多重新登陆三次
    		if (reLoginCnt < 3) {
    			reLoginCnt++;
    		} else {
    			canRelogin = false;
    		}
    	} else {
    		reLoginCnt = 0;
    		timeMillis = curTimeMillis;
    	}
    	return canRelogin;
    }
    
    public int getFriendListShowState(Context context) 
    {
        // Read once per process. The key is the current uid followed by SHOW_STATE, and the
        // default is 0.
        if ( mFriendListShowState == -1 )
        {
            SharedPreferences set = PreferenceManager.getDefaultSharedPreferences(context);
            mFriendListShowState = set.getInt(String.valueOf(ApplicationVariable.INSTANCE.getCurrentUser().getUid()) + SHOW_STATE, 0);
        }

        // Clamps the value into -1..1; for example, 5 becomes 1 and -3 becomes 0. A stored -1
        // passes through unchanged, so the next call reads preferences again.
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
    
    public void setFriendListShowState(Context context, int value)
    {
        // Updates the cached value and writes it with commit under the same uid-based key. The
        // value is stored without clamping.
        mFriendListShowState = value;
        SharedPreferences set = PreferenceManager.getDefaultSharedPreferences(context);
        set.edit().putInt(String.valueOf(ApplicationVariable.INSTANCE.getCurrentUser().getUid()) + SHOW_STATE, value).commit();
    }
    
    public void setIstrans(boolean istrans) {
    	isTrans = istrans;
    }
    
    public boolean getIstrans() {
    	return isTrans;
    }
    
    public Map<String, String> getFileNameMap() {
    	// Created on first call; clearUnitVariable later empties it in place rather than
    	// discarding it.
    	if (fileNameMap == null) {
    		fileNameMap = new HashMap<String, String>();
    	}
    	
    	return fileNameMap;
    }
}
