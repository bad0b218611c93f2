/*
 * Holds process-wide login state in one enum instance: the logged-in account object, the BindUser
 * resolved from it, the login type and a few shared Android handles. The account object may be
 * either a UserInfo or a JobNumberUserInfo, so each accessor branches on its runtime type and
 * falls back to "", 0 or UNKNOWN when nothing is stored. setCurrentUserInfo must succeed before
 * getUsername and getUnitid return real values. getLoginFlag reads shared preferences through
 * applicationContext, which must be assigned before it is called.
 */
package com.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.common.Entity.LoginFlag;
import com.nd.android.u.allCommonInterfaceImpl.AllCommonCallOtherModel;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.utils.Log;
import com.nd.rj.common.login.entity.JobNumberUserInfo;
import com.nd.rj.common.login.entity.UserInfo;

/**
 * 当前程序、手机全局变量，不用保存到配置文件
 *
 */
public enum ApplicationVariable {
    /**
     * The only instance; every caller reaches the shared state through it.
     */
    INSTANCE;
    
    /**
     * Resolved from the untyped account object below by setCurrentUserInfo; getUsername and
     * getUnitid read it and return "" or 0 while it is null.
     */
    private BindUser mCurrentUser;
    // 用户所有信息
    private Object mCurrentUserInfo;
    public boolean isForceOffline = false;
    /**
     * Must be assigned before getLoginFlag or CommonUtils.isBackgroundRunning runs, since both
     * dereference it.
     */
    public Context applicationContext;
    public DisplayMetrics displayMetrics;
    public boolean isIdentityExpired = false;
    /**
     * Starts as the network-account login until saveLoginType replaces it, and is kept only in
     * memory.
     */
    private LoginType mCurrentLoginType = LoginType._99_ACCOUNT_LOGIN;

    public BindUser getCurrentUser(){
        return mCurrentUser;
    }
    
    public void setCurrentUser(BindUser user){
        mCurrentUser=user;
    }
    
    /**
     * 获取sessionid
     * @return
     */
    public String getSid() {
        // Returns "" when no account is stored; otherwise it returns the local session id, and
        // when that is null or empty it asks AllCommonCallOtherModel for one, unlike getLocalSid.
        String sid = "";
        if (mCurrentUserInfo != null) {
            // Reset to null so that an account object of neither known type still reaches the
            // empty check below and triggers the remote lookup.
            sid=null;
            if (mCurrentUserInfo instanceof UserInfo) {
                UserInfo userInfo = (UserInfo) mCurrentUserInfo;
                sid = userInfo.getSessionId();
            } else if (mCurrentUserInfo instanceof JobNumberUserInfo) {
                JobNumberUserInfo userInfo = (JobNumberUserInfo) mCurrentUserInfo;
                sid = userInfo.getSid();
            }
            // 本地SessionId为空时，通过AllCommon请求获取SId
            if (TextUtils.isEmpty(sid)) {
                sid = AllCommonCallOtherModel.MainModel.getRelginSid();
            }
        }
        return sid;
    }
    
    /**
     * Blanks the stored session id in place, so the next getSid call finds it empty and fetches
     * another.
     */
    public void setExpiredSid() {
        if (mCurrentUserInfo != null) {
            if (mCurrentUserInfo instanceof UserInfo) {
                ((UserInfo) mCurrentUserInfo).setSessionId("");
            } else if (mCurrentUserInfo instanceof JobNumberUserInfo) {
                ((JobNumberUserInfo) mCurrentUserInfo).setSid("");
            }
        }
    }

    /**
     * Both uid getters read the matching field from whichever account type is stored, and return 0
     * when none is stored or its type is neither.
     */
    public long getUapUid() {
        if (mCurrentUserInfo != null) {
            if (mCurrentUserInfo instanceof UserInfo) {
                return ((UserInfo) mCurrentUserInfo).getUapUid();
            } else if (mCurrentUserInfo instanceof JobNumberUserInfo) {
                return ((JobNumberUserInfo) mCurrentUserInfo).getUap_uid();
            }
        }
        return 0;

    }
    
    public long getOapUid() {
        if (mCurrentUserInfo != null) {
            if (mCurrentUserInfo instanceof UserInfo) {
                return ((UserInfo) mCurrentUserInfo).getOapUid();
            } else if (mCurrentUserInfo instanceof JobNumberUserInfo) {
                return ((JobNumberUserInfo) mCurrentUserInfo).getOap_uid();
            }
        }
        return 0;
        
    }
    
    public String getUsername() {
        return mCurrentUser != null ? mCurrentUser.getUsername() : "";
    }
    
    public int getUnitid() {
        return mCurrentUser != null ? mCurrentUser.getUnitid() : 0;
    }

    // 设置当前用户信息，传入null时清除当前用户
    public boolean setCurrentUserInfo(Object userInfo) {
        // A JobNumberUserInfo is converted to UserInfo only to look up the BindUser; the original
        // object is what gets stored, so later accessors still see the job-number type.
        if (userInfo != null) {
            UserInfo ui = null;
            if (userInfo instanceof UserInfo) {
                ui = (UserInfo) userInfo;
            } else if (userInfo instanceof JobNumberUserInfo) {
                JobNumberUserInfo juser = (JobNumberUserInfo) userInfo;
                ui = juser.converToUserInfo();
            }

            if (ui != null) {
                // Stored before the lookup, so when the lookup yields null and false is returned,
                // the new account object stays in place while mCurrentUser is null.
                mCurrentUserInfo = userInfo;
                mCurrentUser = AllCommonCallOtherModel.MainModel.getCurrentUser(ui);
                if (mCurrentUser == null) {
                    return false;
                }
            } else {
                // Any other type returns false and leaves the previous state as it was.
                return false;
            }
        } else {
            Log.d("login", "clear last user");
            mCurrentUserInfo = null;
            mCurrentUser = null;
        }

        return true;
    }
    
    public UserInfo getCurrentUserInfo() {
        // Returns null when nothing is stored; CommonUtils.restoreCurrentUser treats that null as
        // the signal to reload the last login user.
        UserInfo ui = null;
        if (mCurrentUserInfo instanceof UserInfo) {
            ui = (UserInfo) mCurrentUserInfo;
        } else if (mCurrentUserInfo instanceof JobNumberUserInfo) {
            JobNumberUserInfo juser = (JobNumberUserInfo) mCurrentUserInfo;
            ui = juser.converToUserInfo();
        }
        return ui;
    }

    public UserInfo getLastLoginUser() {
        return AllCommonCallOtherModel.NdCommonModel.getLastUserInfo(1);
    }
    
    public LoginFlag getLoginFlag() {
        SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(applicationContext);
        // Falls back to the value of LoginFlag.DEFAULT when the key was never saved; value2Flag
        // maps the stored int back to a flag.
        int loginFlag = sp.loadIntKey("login_flag", LoginFlag.DEFAULT.getValue());
        return LoginFlag.value2Flag(loginFlag);
    }

    public void setLastLoginUser(UserInfo userInfo) {
        AllCommonCallOtherModel.NdCommonModel.saveUserInfo(userInfo);
    }

    public void saveLoginType(LoginType loginType) {
        mCurrentLoginType = loginType;
    }

    public LoginType getLoginType() {
        return mCurrentLoginType;
    }


    public void updateSid(String sid) {
        // Null or empty ids are ignored, so this cannot expire a session; setExpiredSid does that.
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        if (mCurrentUserInfo != null) {
            if (mCurrentUserInfo instanceof UserInfo) {
                UserInfo userInfo = (UserInfo) mCurrentUserInfo;
                userInfo.setSessionId(sid);
            } else if (mCurrentUserInfo instanceof JobNumberUserInfo) {
                JobNumberUserInfo userInfo = (JobNumberUserInfo) mCurrentUserInfo;
                userInfo.setSid(sid);
            }
        }
    }

    // 用户类型
    public enum IDENTITY {
        /**
         * -1 also serves as the value getIdentity uses when no account is stored.
         */
        UNKNOWN(-1), STAFF(1), STUDENT(2), PARENTS(3);
        private int mValue;

        private IDENTITY(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Linear scan over the constants; a code with no constant, such as 7, maps to UNKNOWN
         * rather than failing.
         */
        public static IDENTITY value2Enum(int value) {
            IDENTITY[] values = IDENTITY.values();
            for (IDENTITY i : values) {
                if (i.mValue == value) {
                    return i;
                }
            }
            return UNKNOWN;
        }
    }

    public IDENTITY getIdentity() {
        // Stays -1 when no account of a known type is stored, which maps to UNKNOWN.
        int identity = -1;
        if (mCurrentUserInfo instanceof UserInfo) {
            UserInfo userInfo = (UserInfo) mCurrentUserInfo;
            identity = userInfo.getIdentity();
        } else if (mCurrentUserInfo instanceof JobNumberUserInfo) {
            JobNumberUserInfo userInfo = (JobNumberUserInfo) mCurrentUserInfo;
            identity = userInfo.getIdentity();
        }
        return IDENTITY.value2Enum(identity);
    }

    public Object getCurrentLoginUser() {
        return mCurrentUserInfo;
    }

    /**
     * 获取本地SessionId ，此处只获取之前有保存SId的，不会再向服务器去请求；
     * @return
     */
    public String getLocalSid() {
        // Never asks for a session id elsewhere; it returns "" with no account, and otherwise
        // whatever the account holds, which may be null or empty.
        String sid = "";
        if (mCurrentUserInfo != null) {
            if (mCurrentUserInfo instanceof UserInfo) {
                UserInfo userInfo = (UserInfo) mCurrentUserInfo;
                sid = userInfo.getSessionId();
            } else if (mCurrentUserInfo instanceof JobNumberUserInfo) {
                JobNumberUserInfo userInfo = (JobNumberUserInfo) mCurrentUserInfo;
                sid = userInfo.getSid();
            }
        }
        return sid;
    }

    // 登录类型
    public enum LoginType {
        _JOB_NUMBER_LOGIN,//校本账户
        _99_ACCOUNT_LOGIN//网络账号
    }

}
