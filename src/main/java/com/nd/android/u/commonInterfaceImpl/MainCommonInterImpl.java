/*
 * Handles numbered cross-module requests for the main app module: onCommonInterModelProc switches
 * on the message id, reads its inputs from the shared BaseCommonStruct, and writes any results
 * back into that same struct. Most cases check that obj1 is a Context, open a screen, and return
 * an OK code, or a parameter-error code when the check fails. Other cases load an app icon into an
 * ImageView, fetch or cache the bound user after login, renew an expired session id, log in with a
 * ticket, or hand back an Intent without starting it. Ids it does not handle return the
 * no-id-defined code.
 */
package com.nd.android.u.commonInterfaceImpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.common.ApplicationVariable;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.ICommonInterObserver;
import com.common.http.HttpException;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.OtherContactActivity;
import com.nd.android.u.cloud.activity.SendFlowerTaskActivity;
import com.nd.android.u.cloud.activity.SuggestSubitopinionActivity;
import com.nd.android.u.cloud.activity.TestingInfoActivity;
import com.nd.android.u.cloud.activity.findfriends.FindFriendsActivity;
import com.nd.android.u.cloud.activity.friendRcmmnd.FriendRecommendActivity;
import com.nd.android.u.cloud.activity.friendRcmmnd.PersonCircleActivity;
import com.nd.android.u.cloud.activity.guide.VerificationActivity;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SwitchUserReloadManager;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.contact.business.SynOapApp;
import com.nd.android.u.contact.com.OapUserCom;
import com.nd.android.u.contact.dao.UserInfoDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.tast.experience.activity.ReceiveExperienceActivity;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.StackManager;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.login.jobnumber.JobNumberLoginManager;
import com.nd.rj.common.login.jobnumber.LoginResultProcess;

public class MainCommonInterImpl implements ICommonInterObserver {

    @Override
    public int onCommonInterModelProc(int msgId, BaseCommonStruct msg) {
        int ret = CIConst.COM_RET_OK;

        switch (msgId)
        {
        // Icon case: obj1 must be the target ImageView. The icon URL is built from iPara, sPara
        // and the "f64" size tag, and the loader also receives lPara.
        case CIConst.MAIN_SHOW_APP_IMAGE_90002://读取插件图标
            if (msg == null || msg.obj1 == null || !(msg.obj1 instanceof ImageView)) {
                ret = CIConst.COM_RET_PARA_ERROR;
                break;
            }
            ImageView imgView = (ImageView) msg.obj1;
            String url = SynOapApp.getMenuIconUrl(msg.iPara, msg.sPara, "f64");
            
            SimpleHeadImageLoader.display(imgView, msg.lPara, msg.iPara, msg.sPara, url);
            ret = CIConst.COM_RET_OK;
            break;
        case CIConst.MAIN_HAS_SHOW_UPDATE_90003://是否需要显示更新
            // The result goes back to the caller in msg.bPara, not in the return code.
            boolean needShow = OapApplication.getmProfileUserShowImageCacheManager().hasShowUpdateTime(msg.lPara);
            
            msg.bPara = needShow;
            ret = CIConst.COM_RET_OK;
            break;
        case CIConst.MAIN_GET_CURR_USER_BUSINESS_INFO_90005://获取当前用户的业务信息
            // ret stays 0 here whatever the call does.
            LoginManager.getBusinessInfo(ApplicationVariable.INSTANCE.getCurrentUser());
            break;
        case CIConst.MAIN_TO_FLOWER_TASK_90006://发送鲜花
        {
            // The flower screen needs a Context in obj1 to start from.
            if (msg == null || msg.obj1 == null || !(msg.obj1 instanceof Context)) {
                ret = CIConst.COM_RET_PARA_ERROR;
                break;
            }
            
            Context cont = (Context) msg.obj1;
            Intent intent = new Intent(cont,SendFlowerTaskActivity.class);
            // itemid is added only when lPara is positive, so 0 or a negative value leaves the
            // extra out.
            if(msg.lPara > 0)
            {
            	intent.putExtra("itemid", msg.lPara);
            }
            intent.putExtra("flowernum", msg.iPara);
            // defaultflowernum is added only when sPara is non-empty. A non-numeric value such as
            // "abc" fails to parse and is sent as 0.
            if(!TextUtils.isEmpty(msg.sPara))
            {
            	int defaultflowerNum = 0;
            	try
            	{
            		defaultflowerNum = Integer.parseInt(msg.sPara);
            	}
            	catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
            	intent.putExtra("defaultflowernum",defaultflowerNum);
            }
            cont.startActivity(intent);
        }
            break;
        case CIConst.MAIN_GET_CURRENT_USER_91001://登录结果返回，获取绑定用户信息
        {
            if (msg == null || msg.obj1 == null || !(msg.obj1 instanceof UserInfo)) {
                ret = CIConst.COM_RET_PARA_ERROR;
                break;
            }

            // Error is the default so that every path below which does not get a user reports
            // failure.
            ret = CIConst.COM_RET_ERROR;

            UserInfo userInfo = (UserInfo) msg.obj1;
            UserInfoDao dao = ContactDaoFactory.getImpl(UserInfoDao.class);
            BindUser user = null;
            // A bound user already stored in the local database is returned directly, without a
            // network call.
            if(dao != null)
            	user = dao.findUserInfo();
            
            if(user == null){
                
                // With no cached user, the bind info is fetched with the login's session id and
                // OAP uid.
                OapUserCom oapUserCom = new OapUserCom();
                oapUserCom.setSid(userInfo.getSessionId());
                try {
                    user = oapUserCom.getBindUserInfo(userInfo.getOapUid());
                    if(user != null)
                    {
                        // The fetched user is given business info and an isgetall of 0 before it
                        // is saved. This means the next call finds it in the database.
                        LoginManager.getBusinessInfo(user);
                        
                        user.setIsgetall(0);
                        
                        dao.insertUserInfo(user);
                        ret = CIConst.COM_RET_OK;
                    }
                }catch (HttpException e) {
                    // A network failure is only logged, so ret stays at the error code and obj2
                    // receives null.
                    Log.d(e.getMessage());
                }
                
            }else{
                ret = CIConst.COM_RET_OK;
            }
            
            // obj2 carries the user, or null on failure, whatever ret says.
            msg.obj2 = user;
        }
            break;
        case CIConst.MAIN_ON_GET_RELOGINSID_91002://sid过期，重新认证
            // Re-authentication runs only when relogin is allowed, the network is up, and the
            // identity is not already marked expired. Otherwise the error code is returned.
            ret = CIConst.COM_RET_ERROR;
            if(GlobalVariable.getInstance().checkCanRelogin())
            {                
                if(CommUtil.JudgeNetWorkStatus(ApplicationVariable.INSTANCE.applicationContext) 
                        && !ApplicationVariable.INSTANCE.isIdentityExpired){

                    // The stored sid is marked expired before loginauthentication runs, and a
                    // return of 0 from it counts as success.
                    ApplicationVariable.INSTANCE.setExpiredSid();
                    if(LoginManager.loginauthentication() == 0)
                    {
                    	ApplicationVariable.INSTANCE.isIdentityExpired = false;
                    	// On success the caller gets the new local sid in obj2.
                    	msg.obj2 = ApplicationVariable.INSTANCE.getLocalSid();
                        ret = CIConst.COM_RET_OK;
                    }
                }
            }
            
            break;
        case CIConst.MAIN_DO_USERLOGIN_91004://通过票据登录
        {
            // obj2 must be a StringBuilder, which is passed to userLoginByTicket together with the
            // UserInfo.
            if (msg == null || msg.obj1 == null || msg.obj2 == null 
                    || !(msg.obj1 instanceof UserInfo) 
                    || !(msg.obj2 instanceof StringBuilder)) {
                ret = CIConst.COM_RET_PARA_ERROR;
                break;
            }

            // The login result goes into iPara, and ret is OK whenever the parameters are valid.
            // Callers must check iPara to see whether the login itself worked.
            msg.iPara = LoginPro.getInstance(OapApplication.getInstance()).userLoginByTicket(
                    1, (UserInfo) msg.obj1,
                    (StringBuilder) msg.obj2);
            
            ret = CIConst.COM_RET_OK;
            break;
        }
        case CIConst.MAIN_ACTIVITY_TO_LOGIN_92001://清除帐号信息-重新登录
            if (msg == null || msg.obj1 == null || !(msg.obj1 instanceof Context)) {
                ret = CIConst.COM_RET_PARA_ERROR;
                break;
            }

            // Declared final so the anonymous LoginResultProcess below can start activities from
            // it.
            final Context context = (Context) msg.obj1;
            // Account info is cleared before the login screen opens, so the user signs in from
            // scratch.
            Utils.clearAccountInfo(context);
            
            JobNumberLoginManager.INSTANCE.callLoginActivity(context, null, new LoginResultProcess(){

                @Override
                public void loginSuccessCalledInMainThread(Activity loginActivity, final Object loginSuccessUser) {
                    super.loginSuccessCalledInMainThread(loginActivity, loginSuccessUser);
                    
                    // A logged-in user with a unit either only has the reload flags set, when a
                    // guide page remains, or goes to the welcome screen. A user without a unit has
                    // the activity stack closed and is sent to VerificationActivity.
                    if(Utils.hasUnit(loginActivity, loginSuccessUser, true))
                    {
                        if(hasGuide()) //还有引导页
                        {
                            SwitchUserReloadManager.INSTANCE.setAllReloadFlag();
                        } else {
                            lunchWelcomeActivity(context);
                        }
                    }else{
                        StackManager.closeActivitys();
                        Intent intent = new Intent(context, VerificationActivity.class);
                        context.startActivity(intent);
                    }
                    
                    // The login activity is finished on both branches.
                    loginActivity.finish();
                }

                @Override
                public void returnWithoutLogin() {
                    // Leaving the login screen without signing in closes the whole activity stack.
                    StackManager.closeActivitys();
                }});

            ret = CIConst.COM_RET_OK;
            
            break;
        case CIConst.MAIN_ACTIVITY_TO_MAIN_92002://打开主界面
            if (msg == null || msg.obj1 == null || !(msg.obj1 instanceof Context)) {
                ret = CIConst.COM_RET_PARA_ERROR;
                break;
            }
            
            Context con = (Context) msg.obj1;
            
            Intent intent1 = new Intent(con, MainFrameActivty.class);
            Bundle bundle1 = new Bundle();
            // The page id in iPara is passed to the main frame as the "id" extra.
            bundle1.putInt("id", msg.iPara);
            intent1.putExtras(bundle1);
            // NEW_TASK allows starting from a non-Activity Context, and CLEAR_TOP removes any
            // activities above an existing main frame.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
            con.startActivity(intent1);
            
            ret = CIConst.COM_RET_OK;
            
            break;
        case CIConst.MAIN_ACTIVITY_TO_RECEIVEPOINT_92003://打开领取体验界面
            if (msg == null || msg.obj1 == null || !(msg.obj1 instanceof Context)) {
                ret = CIConst.COM_RET_PARA_ERROR;
                break;
            }
            
            Context con1 = (Context) msg.obj1;
            
            Intent receiveIntent = new Intent(con1, ReceiveExperienceActivity.class);
            con1.startActivity(receiveIntent);
            
            ret = CIConst.COM_RET_OK;
        break;
        case CIConst.MAIN_ACTIVITY_TO_SUGGEST_SUBITOPINION_92004://打开意见反馈界面
        {
            if (msg == null || msg.obj1 == null || !(msg.obj1 instanceof Context)) {
                ret = CIConst.COM_RET_PARA_ERROR;
                break;
            }
            
            final Context context1 = (Context) msg.obj1;
            Intent intent = new Intent();
            
            intent.setClass(context1, SuggestSubitopinionActivity.class);
            context1.startActivity(intent);
            
            ret = CIConst.COM_RET_OK;
        }
            break;
            
        case CIConst.MAIN_ACTIVITY_TO_PERSONCIRCLE_ACTIVITY_92007://打开个人圈子界面
        {
            if (msg == null || msg.obj1 == null || !(msg.obj1 instanceof Context)) {
                ret = CIConst.COM_RET_PARA_ERROR;
                break;
            }
            final Context context1 = (Context) msg.obj1;
            Intent intent = new Intent();
            
            intent.setClass(context1, PersonCircleActivity.class);
            context1.startActivity(intent);
            
            ret = CIConst.COM_RET_OK;
        }
            break;
            
        case CIConst.MAIN_ACTIVITY_TO_OTHERCONTACTINFO_ACTIVITY_92008://查看联系人信息
        {
            // An lPara of 0 is rejected, because it is sent as the contact's uid.
            if (msg == null || msg.obj1 == null || !(msg.obj1 instanceof Context) || msg.lPara == 0) {
                ret = CIConst.COM_RET_PARA_ERROR;
                break;
            }
            final Context context1 = (Context) msg.obj1;
            Intent intent = new Intent();
            intent.putExtra("lUid", msg.lPara);
            intent.setClass(context1, OtherContactActivity.class);
            context1.startActivity(intent);
            
            ret = CIConst.COM_RET_OK;
        }
            break;
            
        case CIConst.MAIN_ACTIVITY_TO_FRIENDRECOMMEND_ACTIVITY_92009://返回好友推荐界面的Intent
            if (msg == null || msg.obj1 == null || !(msg.obj1 instanceof Context)) {
                ret = CIConst.COM_RET_PARA_ERROR;
                break;
            }
            
            // This case builds the Intent but does not start it. The caller receives it in obj2.
            final Context context2 = (Context) msg.obj1;
            
            Intent intent2 = new Intent();
            intent2.setClass(context2, FriendRecommendActivity.class);
            // 传递插件入口id
            if (0 < msg.iPara) {
                Bundle bundle = new Bundle();
                bundle.putInt("APPID", msg.iPara);
                bundle.putString("APPCODE", msg.sPara);
                intent2.putExtras(bundle);
            }
            
            msg.obj2 = intent2;
            ret = CIConst.COM_RET_OK;
            break;
            
        case CIConst.MAIN_ACTIVITY_TO_SEARCHFRIEND_ACTIVITY_92010://打开找朋友界面
            if (msg == null || msg.obj1 == null || !(msg.obj1 instanceof Context)) {
                ret = CIConst.COM_RET_PARA_ERROR;
                break;
            }
            
            final Context context3 = (Context) msg.obj1;
            
            Intent intent3 = new Intent();
            intent3.setClass(context3, FindFriendsActivity.class);
            context3.startActivity(intent3);
            ret = CIConst.COM_RET_OK;
            break;
            
        case CIConst.MAIN_ACTIVITY_TO_TESTING_92101://打开测试信息界面
            if (msg == null || msg.obj1 == null || !(msg.obj1 instanceof Context)) {
                ret = CIConst.COM_RET_PARA_ERROR;
                break;
            }
            
            final Context context4 = (Context) msg.obj1;
            
            Intent intent4 = new Intent();
            intent4.setClass(context4, TestingInfoActivity.class);
            context4.startActivity(intent4);
            ret = CIConst.COM_RET_OK;
            break;
        default:
            ret = CIConst.COM_RET_NO_ID_DIFINE;
            
            break;

        }

        return ret;
    }

}
