/*
 * Routes integer message ids from a shared cross-module interface to contact, user, group, app and
 * friend operations, passing every input and output through the fields of one BaseCommonStruct.
 * onCommonInterModelProc picks one of five private handlers by the id's numeric band, and each
 * handler switches on the exact id, reads lPara, iPara, sPara, obj1 or obj2, and writes its
 * results back into the same struct, often overwriting an input field such as obj2 or sPara.
 * Return codes follow a shared pattern: 0 for success, -1 for a missing or malformed struct, -2
 * for a failed lookup or server call, and -1001 for an id no handler knows. Callers read output
 * fields only after the call returns, because the struct is changed in place.
 */
package com.nd.android.u.contact.contactInterfaceImpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.ICommonInterObserver;
import com.common.commonInterface.IGroupReceiveSettingListener;
import com.common.http.HttpException;
import com.nd.android.concurrent.NdExecutors;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.OapUserSimple;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.helper.PersonInfoBroadHelper;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.activity.BlackListActivity;
import com.nd.android.u.contact.activity.DiscussionManagerActivity;
import com.nd.android.u.contact.activity.GroupManagerActivity;
import com.nd.android.u.contact.activity.HiddenLoveManageActivity;
import com.nd.android.u.contact.activity.SearchUnitMemberActivity;
import com.nd.android.u.contact.activity.SelectUserActivity;
import com.nd.android.u.contact.activity.TagDetailActivity;
import com.nd.android.u.contact.activity.TopRankActivity;
import com.nd.android.u.contact.activity.base.GroupOpActivity;
import com.nd.android.u.contact.business.ContactGlobalVariable;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.business.GroupCacheManager;
import com.nd.android.u.contact.business.GroupVariable;
import com.nd.android.u.contact.business.OapDepartManager;
import com.nd.android.u.contact.business.OapGroupManager;
import com.nd.android.u.contact.business.OapGroupPro;
import com.nd.android.u.contact.business.OapUserManager;
import com.nd.android.u.contact.business.SynOapApp;
import com.nd.android.u.contact.business.SynOapGroupPro;
import com.nd.android.u.contact.business.backgroundRable.ObtainUnitRable;
import com.nd.android.u.contact.cache.ProfileGroupCallback;
import com.nd.android.u.contact.cache.ProfileUserCacheCallback;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.com.COapRequestProcessImpl;
import com.nd.android.u.contact.dao.FriendRelationDao;
import com.nd.android.u.contact.dao.HeadImageDao;
import com.nd.android.u.contact.dao.OapBlackListDao;
import com.nd.android.u.contact.dao.OapClassDao;
import com.nd.android.u.contact.dao.OapDepartDao;
import com.nd.android.u.contact.dao.OapGroupDao;
import com.nd.android.u.contact.dao.OapGroupRelationDao;
import com.nd.android.u.contact.dao.OapJMClassDao;
import com.nd.android.u.contact.dao.OapJMClassRelationDao;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.dao.TagDao;
import com.nd.android.u.contact.dao.UserInfoDao;
import com.nd.android.u.contact.dataStructure.OapClass;
import com.nd.android.u.contact.dataStructure.OapJMClassRelation;
import com.nd.android.u.contact.dataStructure.SelectedMemberQueue;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.contact.dialog.AddFriendFollowRequestDialog;
import com.nd.android.u.contact.dialog.AddFriendRequestDialog;
import com.nd.android.u.contact.dialog.DlgGroupRevSet;
import com.nd.android.u.contact.helper.ContactPubFunction;
import com.nd.android.u.contact.util.GroupPermissionManager;
import com.nd.android.u.utils.TextHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ICommonInterObserver so other modules can reach contact features by message id alone;
 * the class keeps no instance fields, so each call works only on the passed struct and on shared
 * singletons such as ApplicationVariable, UserCacheManager and GroupVariable.
 */
public class ContactCommonInterImpl  implements ICommonInterObserver {

    /**
     * Group type code matched against msg.iPara when reading a group creator id and against
     * OapGroup.getGroupType() when building a category name.
     */
    public static final int GROUPTYPE = 1;			//普通群
    /**
     * Second group type code, used in the same two switches; there it selects a lookup by
     * department id or a class-based category name.
     */
    public static final int DEPARTGROUPTYPE = 2;	//部门群
    @Override
    public int onCommonInterModelProc(int msgId, BaseCommonStruct msg) {
        // The initial -2 survives only when the long-running handler throws JSONException, because
        // every other branch assigns ret from a handler result.
        int ret = -2;
        if (msgId >= 10001 &&
                msgId < 10001 + 98)// 00xx  10000页面相关
        {
            ret = InterProcessPersonInfo(msgId, msg);
        } else if (msgId >= 10101 &&
                msgId < 10101 + 98) // 01xx  10100 业务模块相关
        {
            ret = InterProcessOtherInfo(msgId, msg);
        } else if (msgId >= 10201 &&
                msgId < 10201 + 98) // 02xx  10200 群数据操作
        {
            ret = InterProcessGroupProcess(msgId, msg);
        } else if (msgId >= 10301 &&
                msgId < 10301 + 98) // 03xx  10300 群数据获取
        {
            ret = InterProcessGroupGetData(msgId, msg);
        } else if (msgId >= 11001 &&
                msgId < 11001 + 98) {
            // The 110xx handler declares JSONException; if it escapes, the trace is printed and
            // the caller receives the initial -2 instead of a crash.
            try {
                ret = InterProcessNeedTimeProcess(msgId, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } 
        else
        {
        	// Ids outside all bands give -1001, the same code each handler returns from its
        	// default branch, so callers can treat an unknown id the same way wherever it was
        	// rejected.
        	return -1001;
        }

        return ret;
    }
    
    
    /**
     * Handles 100xx ids about single users: cache and database lookups, name, signature and
     * comment strings, avatar and signature edits, local searches, and opening friend dialogs or
     * the member-search screen. ret starts at 0, so a case that passes its checks reports success
     * even when a lookup finds nothing.
     */
    private int InterProcessPersonInfo(int msgId, BaseCommonStruct msg)
    {
    	int ret = 0;
    	// Scratch variable reused by several cases; it carries no value from one call to the next.
    	OapUser oapUser;
        switch(msgId)
        {
            case CIConst.CONTACT_GET_OAPUSER_FROM_LOCAL_10001:
            {
                if (msg == null) {
                    ret = -1;
                }
                else{
                        // The cached user for the uid in lPara is returned in obj2; lPara itself
                        // is not range-checked here.
                        msg.obj2 = UserCacheManager.getInstance().getUser(msg.lPara);
                }
            }
               break;
            case CIConst.CONTACT_GET_SYSAVATAR_ID_10002:
            {
            	if (msg == null) {
                    ret = -1;
                }
                else{
                	// The system avatar id for uid lPara replaces whatever the caller put in
                	// iPara.
                	msg.iPara = UserCacheManager.getSysAvatarId(msg.lPara);
                }
            }
            	break;
            case CIConst.CONTACT_MODIFY_SIGNATURE_10003:
            {
            // Needs a positive uid and a non-null signature; an empty string passes, since only
            // null is rejected.
            if ( msg == null || msg.lPara <= 0 || msg.sPara == null ){
                ret = -1;
            }else{
            	// With no logged-in user the case returns -2 before any storage is touched; the
            	// break leaves the switch.
            	if ( ApplicationVariable.INSTANCE.getCurrentUser() == null )
            	{
            		ret = -2;
            		break;
            	}
            	
                // The signature goes to the BindUser and UserInfoDao when lPara is the current
                // user, and to an OapUser and OapUserDao for anyone else, because the two kinds of
                // user are stored apart.
                if ( ApplicationVariable.INSTANCE.getCurrentUser().getUid() == msg.lPara )
                {
                    //自己
                    if ( ApplicationVariable.INSTANCE.getCurrentUser() != null )
                    {
                        ApplicationVariable.INSTANCE.getCurrentUser().setSignature(msg.sPara);

                        ContactDaoFactory.getImpl(UserInfoDao.class).updateUserInfo(ApplicationVariable.INSTANCE.getCurrentUser());
                    }
                }else{
                    //其他人
                	oapUser = UserCacheManager.getInstance().getUser(msg.lPara);
                	// A cache miss falls back to the database; if both miss nothing is saved, yet
                	// the broadcast below is still sent.
                	if ( oapUser == null )
                	{
                		oapUser = ContactDaoFactory.getImpl(OapUserDao.class).findOapUser(msg.lPara);
                	}
                	if ( oapUser != null ){
                		oapUser.setSignature(msg.sPara);
                		ContactDaoFactory.getImpl(OapUserDao.class).updateUser(oapUser);
                	}
                }
                // Sent on both the self and other-user paths so signature views refresh whichever
                // record changed.
                SendBroadcastMsg.getInstance().sendNotifySignChance();
            }
            }    
            	break;
            case CIConst.CONTACT_MODIFY_AVATAR_10004:    
            {
                if (msg == null || msg.lPara <= 0)
                {
                    ret = -1;
                }
                else
                {
                    // The current user's uid is read once here and reused both for the comparison
                    // and for refreshing the head image row.
                    long currUid = ApplicationVariable.INSTANCE.getCurrentUser().getUid();
                    if ( msg.lPara == currUid )
                    {
                        //自己
                        if ( ApplicationVariable.INSTANCE.getCurrentUser() != null )
                        {
                            // The new avatar id comes from iPara; after saving the user info, the
                            // head image record for the same uid is updated too.
                            ApplicationVariable.INSTANCE.getCurrentUser().setSysavatar(msg.iPara);

                            ContactDaoFactory.getImpl(UserInfoDao.class).updateUserInfo(ApplicationVariable.INSTANCE.getCurrentUser());

                            ContactDaoFactory.getImpl(HeadImageDao.class).updateHeadImage(currUid);
                        }
                    }else{
                        //其他人
                    	oapUser = UserCacheManager.getInstance().getUser(msg.lPara);
                        // For other users only an object returned by the cache is changed and
                        // written through updateFriend; the database is not searched here.
                        if( oapUser != null){
                            oapUser.setSysavatar(msg.iPara);
                            // Other users go through updateFriend here, while the signature case
                            // uses updateUser.
                            ContactDaoFactory.getImpl(OapUserDao.class).updateFriend(oapUser);

                        }
                    }
                    // The avatar broadcast names the uid from lPara and is sent on both the self
                    // and other-user paths.
                    PersonInfoBroadHelper.INSTANCE.sendUpdateAvaBroadCast(msg.lPara);
                }
            }
            break;
            case CIConst.CONTACT_SET_FRIEND_STATUS_10005:
            {  
            	// Accepts only a Bundle in obj1; any other object, or none, returns -1.
            	if ( msg == null || msg.obj1 == null || !(msg.obj1 instanceof Bundle  ) ){
            		ret = -1;
            	}
            	else
            	{
            		Bundle b = (Bundle) msg.obj1;
            		b.getInt("cmd");
            	}        	
            }
                break;
            case CIConst.CONTACT_GET_USERNAME_10006:
            {        	
            	if (msg == null || msg.lPara <= 0  ){
                    ret = -1;
                }
                else{
                    oapUser = UserCacheManager.getInstance().getUser(msg.lPara);
                    // The name defaults to the uid as decimal text, so uid 12345 yields "12345"
                    // unless a user object is returned, in which case its user name replaces it.
                    String name = new StringBuilder().append(msg.lPara).toString();
                    if ( oapUser != null ){
                    	name = oapUser.getUserName();
                    }
                    msg.sPara = name;
                }
            }
            	break;
            case CIConst.CONTACT_GET_USERSIGNATURE_10007:
            {  
            	if (msg == null || msg.lPara <= 0  ){
                    ret = -1;
                }
                else{
                    oapUser = UserCacheManager.getInstance().getUser(msg.lPara);
                    // Same fallback as the name lookup: the uid text stands in when no user object
                    // comes back from the cache.
                    String signature = new StringBuilder().append(msg.lPara).toString();
                    if ( oapUser != null ){
                    	signature = oapUser.getSignature();
                    }
                    msg.sPara = signature;
                }
            }
            	break;
            case CIConst.CONTACT_GET_USERCOMMENT_10008: 
            {
            	if (msg == null || msg.lPara <= 0  ){
                    ret = -1;
                }
                else{
                	long uid = msg.lPara;
                	// The comment string is the per-user remark; the uid text is the fallback, as
                	// for the name and signature.
                	String name = new StringBuilder().append(uid).toString();
                	oapUser = UserCacheManager.getInstance().getUser(uid);
                	if ( oapUser != null){
                		name = oapUser.getComment();
                	}
                	msg.sPara = name;
                }
            }
            	break;
            case CIConst.CONTACT_CHECK_GROUP_EXIST_10009: 
            {
            	if (msg == null || msg.lPara <= 0  ){
                    ret = -1;
                }
                else{
                	long gid = msg.lPara;
                	OapGroup group;
                	// bPara starts true, so an iPara other than 1 or 2 reports the group as
                	// existing without any lookup.
                	msg.bPara = true;
                	// Both group kinds use findGroupByGid, and each also requires the returned
                	// group's gid to equal the requested one before reporting true.
                	if ( msg.iPara == 1 ){//普通群
                        group = GroupVariable.getInstance().findGroupByGid(gid);
                    	if ( group != null && group.getGid() == gid ){
                    		msg.bPara = true;
                    	}
                    	else{
                    		msg.bPara = false;
                    	}
                    }else if ( msg.iPara == 2 ){//部门群
                    	group =  GroupVariable.getInstance().findGroupByGid(gid);
                		if ( group != null && group.getGid() == gid )
                    	{
                    		msg.bPara = true;
                    	}
                    	else{
                    		msg.bPara = false;
                    	}
                    }
                }
            }
            	break;
            case CIConst.CONTACT_UPDATE_USERINFO_IN_DATABASE_10010:
            {   
            	if( msg == null || msg.obj1 == null || !(msg.obj1 instanceof BindUser ) )
            	{
            		ret = -1;
            	}
            	else
            	{
            		// The BindUser in obj1 is written as-is; no field of it is checked here.
            		ContactDaoFactory.getImpl(UserInfoDao.class).updateUserInfo((BindUser)msg.obj1);
                }
            }
            	break;
            case CIConst.CONTACT_SEARCH_CONTACT_BY_KEY_10011:
            {
            	if ( msg == null || msg.obj1 == null )
            	{
            		ret = -1;
            	}
            	else
            	{
            		// obj1 carries exactly two ints, passed as the first two search arguments with
            		// sPara as the key; any other length returns -1.
            		int[] iParamArray = (int[]) msg.obj1;
            		if ( iParamArray.length != 2 )
            		{
            			ret = -1;
            		}
            		else
            		{
            			// The search result replaces obj2.
            			msg.obj2 = ContactDaoFactory.getImpl(OapUserDao.class).searchContracByKey(iParamArray[0], iParamArray[1], msg.sPara);
            		}
            	}
            	
            }
            break;
            case CIConst.CONTACT_SEARCH_USERLIST_BY_KEY_10012:
            {
            	// obj1 must be an int array and obj2 must be non-null; obj2 carries a list of ids
            	// into the search and the result list back out.
            	if( msg == null || msg.lPara <= 0 || msg.obj1 == null || !(msg.obj1 instanceof int[] ) || msg.obj2 == null )
            	{
            		ret = -1;
            	}
            	else
            	{
            		ArrayList<Long> filter;
            		try
            		{
            			// The cast throws if obj2 is not an ArrayList; the catch turns that into
            			// -1 and the break leaves the switch.
            			filter = (ArrayList<Long>)msg.obj2;
            		}
            		catch(Exception e)
            		{
            			ret = -1;
            			break;
            		}
            		int[] iParamArray = (int[]) msg.obj1;
            		if ( iParamArray.length != 2 )
            		{
            			ret = -1;
            		}
            		else if ( filter.size() < 0 )
            		{
            			ret = -1;
            		}
            		else
            		{
            			OapUserDao dao = ContactDaoFactory.getImpl(OapUserDao.class);
            			// obj2 is overwritten with the filtered result, so the caller's filter
            			// list is no longer reachable from msg after the call.
            			msg.obj2 = dao.searchFilterContracByKey(iParamArray[0], iParamArray[1], msg.sPara, filter);
            		}
            	} 
            }
            	break;
            case CIConst.CONTACT_TO_ADD_FRIEND_DIALOG_10014:
            {
            	// Needs a Context in obj1 and the target OapUser in obj2; the dialog is built and
            	// shown at once with that context, so the call belongs on the main thread as
            	// Android dialogs require.
            	if( msg == null || msg.obj1 == null || !(msg.obj1 instanceof Context ) || msg.obj2 == null || !(msg.obj2 instanceof OapUser) )
            	{
            		ret = -1;
            	}
            	else
            	{
            		Context startContext = (Context) msg.obj1;
                	OapUser friend = (OapUser) msg.obj2;
            		new AddFriendRequestDialog(startContext,friend).create().show();
            	}
            	break;
            }
            case CIConst.CONTACT_TO_ADD_FRIEND_FOLLOW_DIALOG_10015:
            {
            	// Same checks as the add-friend dialog case, opening the follow-request variant
            	// instead.
            	if( msg == null || msg.obj1 == null || !(msg.obj1 instanceof Context ) || msg.obj2 == null || !(msg.obj2 instanceof OapUser) )
            	{
            		ret = -1;
            	}
            	else
            	{
            		Context startContext = (Context) msg.obj1;
                	OapUser friend = (OapUser) msg.obj2;
            		new AddFriendFollowRequestDialog(startContext,friend).create().show();
            	}    
                break; 
            }
            case CIConst.CONTACT_IS_IN_MY_FRIENDGROUP_10016:
            {  
            	if( msg == null )
            	{
            		ret = -1;
            	}
            	else
            	{
            		// bPara is true only when the friend groups are loaded and findFgidByFid
            		// returns something other than -1; with no friend groups loaded it is false.
            		if ( (ContactGlobalVariable.getInstance().getFriendGroups() != null) && 
            				(ContactGlobalVariable.getInstance().getFriendGroups().findFgidByFid(msg.lPara) != -1) )
            		{
            			msg.bPara = true;
            		}
            		else
            		{
            			msg.bPara = false;
            		}	
            	}
                break;
            }
            
            case CIConst.CONTACT_GET_USER_FROMSERVER_10017:
            {
                if( msg == null || msg.lPara <= 0L )
                {
                    ret = -1;
                }
                else
                {
                	// A user already in the cache needs no request; otherwise the profile is
                	// loaded asynchronously and this case returns 0 at once with nothing in msg,
                	// leaving the callback's broadcast to tell the UI when data arrives.
                	if ( !UserCacheManager.getInstance().containUser( msg.lPara) )
                	{
                		UserCacheManager.getInstance().getUserFormServer(msg.lPara,new ProfileUserCacheCallback() {

							@Override
							public void refresh(OapUser user) {
								//通知ui更新
								SendBroadcastMsg.getInstance().sendNotifyMsg();
							}
                		} );
                	}
                }
                
                break;
            }
            case CIConst.CONTACT_GET_PARENTS_DEPART_NAME_10018:
            {
            	if( msg == null || msg.lPara <= 0L )
            	{
                    ret = -1;
                }
            	else
            	{
            		// type 1 is the default; it becomes 2 only when a user record with type 2 is
            		// found locally or fetched.
            		int type = 1;
            		OapUser mOapUser;
            		// The local database is read first; only on a miss is the student profile
            		// fetched from the server.
            		mOapUser = ContactDaoFactory.getImpl(OapUserDao.class).findOapUser(msg.lPara);
                    
            	    if(mOapUser == null)
            	    {
            	        try
						{
            	            mOapUser = ContactOapComFactory.getInstance().getOapJMClassCom().getStudentInfo((int) msg.lPara);
            	            // A fetched profile is stored so the next call finds it locally; on
            	            // HttpException mOapUser stays null and the default type 1 applies.
            	            ContactDaoFactory.getImpl(OapUserDao.class).insertUser(mOapUser);
						}
						catch (HttpException e)
						{
							e.printStackTrace();
						}
            	    }
            	    
            	    if(mOapUser != null && (mOapUser.getType() == 2))
            	    {
            	        type = 2;
            	    }
            	    
            	    // The school name is the current user's unit name, or empty text when nobody
            	    // is logged in.
            	    String schoolName = "";
            	    if(ApplicationVariable.INSTANCE.getCurrentUser()!=null)
            	    {
            	        schoolName = ApplicationVariable.INSTANCE.getCurrentUser().getUnitname();
            	    }
            	    else
            	    {
            	        schoolName = "";
            	    }
            	    
            		// obj2 receives three strings: the first is a class or department name, the
            		// next two vary by branch; for type 1 they are the department, its parent
            		// department and the school.
            		if (type == 1)
            		{
            			int deptid = OapDepartManager.getInstance().getDeptid(msg.lPara);
            			String[] classLike = new String[3];
            	        classLike[0] = OapDepartManager.getInstance().getDepartNameByDeptId(deptid);//班级名
            	        classLike[1] = OapDepartManager.getInstance().getParentDepartNameByDeptid(deptid);//院系
            	        classLike[2] = schoolName;
            	        msg.obj2 = classLike;
            		}
            		else if(Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_5IUP)
            		{
        	            String parentname = "";
                        String unitName = "";
            	        String[] classLike = new String[3];
            	        classLike[0] = ContactDaoFactory.getImpl(OapClassDao.class).getClassName(msg.lPara);
            	        parentname = schoolName;
            	        classLike[1] = parentname;
            	        unitName = "";
            	        classLike[2] = unitName;
            	        msg.obj2 = classLike;
            		}
            	    else if(Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY &&(type == 2))
            	    {
                        String parentname = "";
                        String unitName = "";
                        String[] classLike = new String[3];
                        classLike[0] = ContactDaoFactory.getImpl(OapJMClassDao.class).getClassName(msg.lPara);
                        parentname = "";
                        classLike[1] = parentname;
                        unitName = schoolName;
                        classLike[2] = unitName;
                        // An empty local class name triggers a server lookup by uid; if that
                        // throws, the empty name is kept.
                        if(TextUtils.isEmpty(classLike[0]))
                        {
                            try
                            {
                                classLike[0] = ContactOapComFactory.getInstance().getOapJMClassCom().getClassByFid((int)msg.lPara).getClassname();
                            }
                            catch (HttpException e)
                            {
                                e.printStackTrace();
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        msg.obj2 = classLike;
            	    }
            	}
                break;
            }
            case CIConst.CONTACT_UPDATE_OAP_USERINFO_10019:
            {
            	if ( (msg == null) || (msg.obj1 == null) || !(msg.obj1 instanceof OapUser))
        		{
            		ret = -1;
            	}
            	else
            	{
            		OapUser userInfo = (OapUser) msg.obj1;
            		// The user is written to the database first and then put into the cache under
            		// its own fid, so later getUser calls see the update without another load.
            		ContactDaoFactory.getImpl(OapUserDao.class).updateUser(userInfo);
            		UserCacheManager.getInstance().putCache(userInfo.getFid(), userInfo);
            	}
            	break;
            }
            case CIConst.CONTACT_GET_UID_BY_NAME_10020:
            {
            	if ((msg == null) || TextUtils.isEmpty(msg.sPara))
            	{
            		ret = -1;
            	}
            	else
            	{
            		// The uid found for the name in sPara replaces lPara.
            		msg.lPara = ContactDaoFactory.getImpl(OapUserDao.class).getUidByName(msg.sPara);
            	}
            	break;
            }
            
            case CIConst.CONTACT_GET_USERS_NAME_SIGN_10021:
            {
            	if ( (msg == null) || (msg.obj1 == null) || !(msg.obj1 instanceof ArrayList<?>) )
            	{
            		ret = -1;
            	}
            	else
            	{
            		// The list must be non-empty; each OapUserSimple is filled in place with name,
            		// signature and avatar, and obj2 is set to that same list object.
            		ArrayList<OapUserSimple> dataList = (ArrayList<OapUserSimple>) msg.obj1;
   
            		if (dataList.size() == 0)
            		{
            			ret = -1;
            		}
            		else
            		{
            			for( OapUserSimple simpleUser : dataList )
                        {
                            // A fid that is not cached gets a placeholder user named by the fid,
                            // never null, while its profile loads.
                            OapUser user = UserCacheManager.getInstance().getUser(simpleUser.fid);
                            simpleUser.username = user.getUserName();
                            simpleUser.signature = user.getSignature();
                            simpleUser.sysavatar = user.getSysavatar();
                        }
            			msg.obj2 = dataList;
            		}	
            	}
            	break;
            }
            case CIConst.CONTACT_TO_SEARCH_UNITMEMBER_10022:
            {
            	if ( (msg == null) || (msg.obj1 == null) || !(msg.obj1 instanceof Activity) )
            	{
            		ret = -1;
            	}
            	else
            	{
            		Activity act = (Activity) msg.obj1;
                    // The intent is built with the application context but started from the
                    // activity in obj1.
                    Intent intent = new Intent(act.getApplicationContext(),
                            SearchUnitMemberActivity.class);
                    // A positive lPara switches the search screen into a flower-sending mode,
                    // passing lPara as itemid and iPara as sendCount; zero or negative opens a
                    // plain search.
                    if (msg.lPara > 0L)
                    {
                        intent.putExtra("backpack_sendflower", true);
                        intent.putExtra("itemid", msg.lPara);
                        intent.putExtra("sendCount", msg.iPara);
                    }
                    act.startActivity(intent);
            	}
            	break;
            }
            case CIConst.CONTACT_GET_USER_FRIEND_LIST_10023:
            {
            	if ( msg == null )
            	{
            		ret = -1;
            	}
            	else
            	{
            		// The friend list comes straight from FriendRelationDao and is placed in obj2.
            		ArrayList<OapUserSimple> contactList = ContactDaoFactory.getImpl(FriendRelationDao.class).getFriendList();
                	msg.obj2 = contactList;
            	}
            	break;
            }
       
            case CIConst.CONTACT_UPDATE_USERINFO_UAPUID_10025:
            {
            	if ((msg == null) || (msg.iPara <=0) )
            	{
            		ret = -1;
            	}
            	else
            	{
                    // A positive iPara is stored as the current user's uap uid and written through
                    // forceUpdateUserInfo.
                    BindUser currentUser = ApplicationVariable.INSTANCE.getCurrentUser();
                    currentUser.setUap_uid(msg.iPara);
                    ContactDaoFactory.getImpl(UserInfoDao.class).forceUpdateUserInfo(currentUser);
            	}
            	break;
            }
            default:
            {
                // Unknown 100xx ids return -1001, like ids outside every band.
                ret = -1001;
            }
        }
    	return ret;
    }
    
     /**
      * Handles 101xx ids: bind-user reset, blacklist queries and screens, tag detail, hidden-love
      * and ranking screens, and OAP app lookups, launches and display names. Cases that start
      * screens need a Context, Activity or support Fragment in obj1.
      */
     private int InterProcessOtherInfo(int msgId, BaseCommonStruct msg)
    {
    	int ret = 0;
    	switch(msgId)
        {
    		case CIConst.CONTACT_CLEAR_BINDUSER_LIST_10101:
    		{
    			// Runs without reading msg, so a null struct is accepted here.
    			ContactGlobalVariable.getInstance().setBind_users_list(null);
    			break;
    		}
        	case CIConst.CONTACT_TO_TAGDETAILACTIVITY_10102:
        	{
        		// obj1 may be an Activity or a support Fragment; a Fragment gives its host
        		// activity for building the intent but starts the screen itself, so the result
        		// comes back to the fragment's onActivityResult. iPara is the request code.
        		if ( (msg == null) || (msg.obj1 == null) || !( (msg.obj1 instanceof Activity) || (msg.obj1 instanceof Fragment) ) )
            	{
            		ret = -1;
            	}
            	else
            	{    
            		Activity targActivity = null;
            		Fragment targFragment = null;
            		if ( msg.obj1 instanceof Activity )
                    {
                        targActivity = (Activity) msg.obj1;

                    }
                    else if ( msg.obj1 instanceof Fragment )
                    {
                    	targFragment = (Fragment) msg.obj1;
                    	targActivity = targFragment.getActivity();
                    }
            		
            		Intent intent = new Intent(targActivity, TagDetailActivity.class);
                    // The id to show is passed under OAP_ID from lPara.
                    intent.putExtra("OAP_ID", msg.lPara);
                    if ( targFragment != null )
                    {
                        targFragment.startActivityForResult(intent, msg.iPara);
                    }
                    else
                    {
                    	if ( targActivity != null )
                        {
                    		targActivity.startActivityForResult(intent, msg.iPara);
                        }	
                    }
            	}
            	break;
        	}
        	case CIConst.CONTACT_TO_BLACKLISTACTIVITY_10103:
        	{
        		if ( (msg == null) || (msg.obj1 == null) || !( (msg.obj1 instanceof Activity) || (msg.obj1 instanceof Fragment) ) )
            	{
            		ret = -1;
            	}
            	else
            	{
            		Activity targActivity = null;
            		Fragment targFragment = null;
            		if ( msg.obj1 instanceof Activity )
                    {
                        targActivity = (Activity) msg.obj1;
                    }
                    else if ( msg.obj1 instanceof Fragment )
                    {
                    	targFragment = (Fragment) msg.obj1;
                    	targActivity = targFragment.getActivity();
                    }
                  
            		// Same Activity-or-Fragment launch pattern as the tag screen, with no extras;
            		// iPara is again the request code.
            		Intent intent = new Intent(targActivity, BlackListActivity.class);

                    if (targFragment != null)
                    {
                    	targFragment.startActivityForResult(intent, msg.iPara);
                    }	
                    else
                    {
                    	if ( targActivity != null )
                    	{
                    		targActivity.startActivityForResult(intent, msg.iPara);
                    	}	
                    }
            	}
            	break;
        	}
        	case CIConst.CONTACT_IS_IN_BLACKLIST_10104:
        	{
        		if ( msg == null )
        		{
        			ret = -1;
        		}
        		else
        		{
        			// bPara reports whether lPara is on the blacklist owned by the current OAP
        			// uid.
        			msg.bPara = ContactDaoFactory.getImpl(OapBlackListDao.class).checkUidIsBlackList(msg.lPara, ApplicationVariable.INSTANCE.getOapUid());
        		}
        		break;
        	}
        	case CIConst.CONTACT_TO_HIDDENLOVEMANAGE_10105:
        	{
                if ( msg == null || msg.obj1==null || !(msg.obj1 instanceof Context) )
                {
                    ret = -1;
                }
        	    else
        	    {
                    Context startContext = (Context) msg.obj1;
                    Intent toHiddenIntent = new Intent(startContext, HiddenLoveManageActivity.class);              
                    // sPara goes through as loveInfo and hasData is always false, so the screen
                    // loads its own data.
                    toHiddenIntent.putExtra("loveInfo",msg.sPara);
                    toHiddenIntent.putExtra("hasData", false);
                    if(startContext != null)
                    {
                        startContext.startActivity(toHiddenIntent);
                    }
                }
        		break;
        	}
        	case CIConst.CONTACT_TO_TOPRANKACTIVITY_10106:
        	{
                if ( msg == null || msg.obj1==null || !(msg.obj1 instanceof Context) )
                {
                    ret = -1;
                }
                else
                {
                    Context startContext = (Context) msg.obj1;
                    Intent intent = new Intent();
                    intent.setClass(startContext,
                            TopRankActivity.class);
                    // lPara is narrowed to an int for topType; iPara 1 sends gender 2 and any
                    // other value sends gender 1.
                    intent.putExtra("topType", (int) msg.lPara);
                    if (msg.iPara == 1) {
                        intent.putExtra("gender", 2);// 显示为女
                    } else {
                        intent.putExtra("gender", 1);// 显示为男
                    }
                    if(startContext != null)
                        startContext.startActivity(intent);                   
                }
              
        		break;
        	}
        	case CIConst.CONTACT_GET_HUNDRED_USERNAMES_10107:
        	{
        		if ( msg == null )
        		{
        			ret = -1;
        		}
        		else
        		{
        			// iPara is passed as the gender filter; the resulting name list goes in obj2.
        			ArrayList<String> listReplenish = ContactDaoFactory.getImpl(OapUserDao.class).getHundredUserNameByGender(msg.iPara);
        			msg.obj2 = listReplenish;
        		}
        		break;
        	}
        	 case CIConst.CONTACT_GET_LOCAL_BLACKLIST_10108:
             {
                 if (msg == null) {
                     ret = -1;
                 }
                 else{
                        // The blacklist owned by the current user's uid replaces obj2.
                        msg.obj2 = ContactDaoFactory.getImpl(OapBlackListDao.class).getBlackList(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
                }
             }
            break;
        	 case CIConst.CONTACT_GET_IS_EXIST_APP_10109:
             {
                 if ( msg == null || TextUtils.isEmpty(msg.sPara) ) {
                     ret = -1;
                 }
                 else{
                	 // bPara reports whether the app given by id iPara and code sPara exists; an
                	 // empty code returns -1.
                	 msg.bPara = SynOapApp.isExist(msg.iPara,msg.sPara); 
                }
             }
            break;
        	 case CIConst.CONTACT_GET_IS_INATALL_APP_10110:
             {
                 if ( msg == null || msg.obj1==null || !(msg.obj1 instanceof OapApp)) {
                     ret = -1;
                 }
                 else{
                	 OapApp app = (OapApp) msg.obj1;
                	 // bPara reports whether the OapApp in obj1 counts as installed.
                	 msg.bPara = SynOapApp.isInstallApp(app); 
                }
             }
            break;
        	 case CIConst.CONTACT_JUMP_TO_OTHER_APP_10111:
             {
                 // obj2 may be null or a String and anything else is rejected; iPara, sPara, obj2,
                 // the Context and bPara are handed to jumpActivity in that order.
                 if ( msg == null || msg.obj1==null || !(msg.obj1 instanceof Context) ||
                		 (!(msg.obj2==null||(msg.obj2 instanceof String))) ) {
                     ret = -1;
                 }
                 else{
                	 SynOapApp.jumpActivity(msg.iPara,msg.sPara,(String)msg.obj2,(Context)msg.obj1,msg.bPara);
                }
             }
            break;
        	 case CIConst.CONTACT_SHOW_LOAD_DIALOG_10112:
             {
                 // instanceof is false for null, so this check also rejects a missing obj2.
                 if ( msg == null || msg.obj1==null || !(msg.obj1 instanceof Context) ||
                		  !(msg.obj2 instanceof OapApp) ) {
                     ret = -1;
                 }
                 else{
                	 SynOapApp.showLoadDialog((OapApp)(msg.obj2), (Context)msg.obj1);
                }
             }
            break;
        	 case CIConst.CONTACT_GET_APP_LIST_BY_ID_10113:
             {
                 if ( msg == null  ) {
                     ret = -1;
                 }
                 else{
                	 msg.obj2 = SynOapApp.getApplistById(msg.iPara);
                }
             }
            break;
        	 case CIConst.CONTACT_GET_MENU_ICON_URL_10114:
             {
                 if ( msg == null || TextUtils.isEmpty(msg.sPara) ) {
                     ret = -1;
                 }
                 else{
                	 // The icon URL for app iPara and code sPara is requested with the fixed "f64"
                	 // argument and returned in obj2.
                	 msg.obj2 = SynOapApp.getMenuIconUrl(msg.iPara,msg.sPara,"f64"); 
                }
             }
            break;
        	 case CIConst.CONTACT_GET_OAP_APP_NAME_10115:
                 {
            	 
                     if ( msg == null || TextUtils.isEmpty(msg.sPara) ) {
                         ret = -1;
                     }
                     else
                     {
                    	 // Name resolution order: the three built-in app ids (MYAPPID, TASKAPPID,
                    	 // SECRETLOVEAPPID) map their codes to string resources whether or not an
                    	 // OapApp was found; next comes the app's own non-empty name; then the PMS
                    	 // and partner special cases; and finally the generic app_msg. For example
                    	 // iPara TASKAPPID with sPara FLOWERCODE yields flower_notify.
                    	 OapApp oapapp = SynOapApp.getOapApp(msg.iPara, msg.sPara);
                    	 
                    	 if (msg.iPara == Configuration.MYAPPID )
                    	 {
                    		 if( msg.sPara.equals(Configuration.GIFTGIVERCODE))
                        	 	{
                    			 msg.obj2 = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.giftgiver_notify);
                        	 	}
                        		else if( msg.sPara.equals(Configuration.BIRTHDAYREMINDCODE))
                        	 	{
                        			 msg.obj2 = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.birthday_remind);
                        	 	}
                        		else
                        	 	{
                        			 // Any other code under MYAPPID gets club_request_notify
                        			 // rather than the generic app message.
                        			 msg.obj2 = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.club_request_notify);
                        	 	}
                    		 
                    	 }
                    	 else if (msg.iPara == Configuration.TASKAPPID )
                    	 {
                    		 if( msg.sPara.equals(Configuration.FLOWERCODE) )
                      		 {
                    			 msg.obj2 = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.flower_notify);
                      		 }
                    		 else if( msg.sPara.equals(Configuration.PAIHANGCODE) )
                      		 {
                    			 msg.obj2 = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.paihang_notify);
                      		 }
                    		 else if( msg.sPara.equals(Configuration.PRESEND_CODE) )
                             {
                    			 msg.obj2 = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.present_notify);
                             }
                    		 else if( msg.sPara.equals(Configuration.LOTTERYCODE) )
                             {
                    			 msg.obj2 = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.lottery_title);
                             }
                    		 else if( msg.sPara.equals(Configuration.SYSADD_LOTTER_GIFT_CODE))
                             {
                    			 msg.obj2 = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.lot_gift_title);
                             }
                    		 else
                    		 {
                    			 // Unlisted codes under TASKAPPID fall back to the generic app
                    			 // message.
                    			 msg.obj2 = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.app_msg);
                    		 }
                    	 }
                    	 else if (msg.iPara == Configuration.SECRETLOVEAPPID )
                    	 {
                    		 if( msg.sPara.equals(Configuration.SECRETLOVECODE))
                        	 	{
                    			 msg.obj2 = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.hidlove_notify);
                        	 	}
                    		 else
                    		 {
                    			 msg.obj2 = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.app_msg);
                    		 }
                    	 }
                    	
                    	 else if(oapapp != null && !TextHelper.isEmpty(oapapp.getName()))
                    	 {
                    		 msg.obj2 = oapapp.getName();
                    	 }
                    	 else
                    	 {
                    		 // These special cases apply only when no OapApp with a non-empty name
                    		 // was found for the id and code.
                    		 if ( msg.iPara == Configuration.PMSAPPID && msg.sPara.equals(Configuration.PMSAPPCODE) )
                    		 {
                    			 msg.obj2 = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.pms_msg);
                    		 }
                    		 else if ( msg.iPara == Configuration.CHINAPARTNERID && msg.sPara.equals(Configuration.CHINAPARTNERCODE) )
                    		 {
                    			 msg.obj2 = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.app_chinapartner_title);
                    		 }
                    		 else
                    		 {
                    			 msg.obj2 =  ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.app_msg);
                    		 }

                    	 }
                    }
                 }
                break;
            default:
            {
                // Unknown 101xx ids return -1001.
                ret = -1001;
            }
            }
    		
    	
    	return ret;
    	
    }
     /**
      * Handles 102xx ids: group and discussion changes pushed from IMS are passed to OapGroupPro,
      * group operation results are posted on the default EventBus as GroupOpActivity.Params, and
      * group management screens and dialogs are opened.
      */
     private int InterProcessGroupProcess(int msgId, BaseCommonStruct msg)
     {
    	 int ret = 0;
     	 switch(msgId)
         {
         	case CIConst.CONTACT_TRANS_GROUP_RESULT_10201:
         	{
         		if ( msg == null ){
         			ret = -1;
         		}
         		else
         		{
         			// Relays the result code in iPara as Params.iRet on the default EventBus;
         			// subscribers for GroupOpActivity.Params receive it. Several other result
         			// cases below post the same way.
         			GroupOpActivity.Params para = new GroupOpActivity.Params();
         			para.iRet = msg.iPara;
         			EventBus.getDefault().post(para);
         		}
         		break;
         	}
         	case CIConst.CONTACT_MODIFY_GROUPINFO_10202:
         	{
         		if ( (msg == null) || (msg.obj1==null) || !(msg.obj1 instanceof String[]) )
         		{
         			ret = -1;
         		}
         		else
         		{
         			String[] paramStr = (String[]) msg.obj1;
         			// obj1 must be exactly two non-empty strings, passed in order to
         			// groupInfoChange.
         			if (  (paramStr.length != 2) || TextUtils.isEmpty(paramStr[0]) || 
         					TextUtils.isEmpty(paramStr[1]) )
         			{
         				ret = -1;
         			}
         			else
         			{
         				OapGroupPro.getInstance().groupInfoChange(paramStr[0], paramStr[1]);
         			}
         		}
         		
         		break;
         	}
         	case CIConst.CONTACT_UPDATE_GROUPAUTH_10203:
         	{
         		// Needs a non-empty sPara plus positive iPara and lPara; the return code of
         		// groupAuthUpdateFromIMS goes into obj2.
         		if ( (msg == null) || TextUtils.isEmpty(msg.sPara) || 
         				(msg.iPara <= 0) || (msg.lPara <= 0 ))
         		{
         			ret = -1;
         		}
         		else
         		{
         			String returnCode = OapGroupPro.getInstance().groupAuthUpdateFromIMS(msg.sPara, msg.lPara, msg.iPara);
        			msg.obj2 = returnCode;
         		}
         		break;
         	}
         	case CIConst.CONTACT_UPDATE_GROUPMEMBER_10204:
         	{
         		if ( (msg == null) || TextUtils.isEmpty(msg.sPara) || (msg.obj1 == null) ||
         				(msg.obj2 == null))
         		{
         			ret = -1;
         		}
         		else
         		{
         			// obj1 is an int pair {operation type, group type} and obj2 a long pair
         			// {operator uid, member uid}; either array with another length returns -1.
         			int[] iParamArray = (int[]) msg.obj1;
         			if ( iParamArray.length != 2 )
         			{
         				ret = -1;
         			}
         			else
         			{
         				long[] lParamArray = (long[]) msg.obj2;
             			if ( lParamArray.length != 2 )
             			{
             				ret = -1;
             			}
             			else
             			{
             				String gidStr = msg.sPara;
             				long optUid = lParamArray[0]; //操作人
             				long uid = lParamArray[1]; //用户id
             				int optType = iParamArray[0]; //操作类型
             				int groupType = iParamArray[1]; //群类型
             				// obj2 is cleared before branching, so only the member-removal path
             				// leaves a result in it and join paths return null there.
             				msg.obj2 = null;
             				// For a discussion group the operation type and both uids are ignored
             				// and the event is handled as a discussion join with 0.
             				if ( groupType == ChatGroup.getDiscussionGroupType() )
             				{//讨论组处理
             					OapGroupPro.getInstance().joinDiscussionFromIMS(gidStr, groupType, 0);
                 			}
             				else
             				{
             					// Operation type 0 adds the member; any other value removes it, so
             					// type 1 removes uid and returns the result code in obj2.
             					if ( optType == 0 ){
             						//加群成员
             						OapGroupPro.getInstance().groupAddMemberFromIMS(gidStr,groupType,optUid,uid);
                     			}
             					else
             					{
             						//踢出群聊
             						String resultcode = OapGroupPro.getInstance().groupDeleteMemberFromIMS(gidStr,groupType,optUid,uid);
                					msg.obj2 = resultcode;
             					}
             				}
             			}	
         			}
         		}
         		break;
         	}
         	case CIConst.CONTACT_QUIT_GROUP_NOTSELF_10205:
         	{
         		if ( (msg == null) || (msg.obj1==null) || !(msg.obj1 instanceof long[]) )
         		{
         			ret = -1;
         		}
         		else
         		{
         			// obj1 holds two positive ids; iPara equal to the normal group type calls
         			// groupUserQuitFromIMS, and any other type is handled as a discussion quit.
         			long[] lParamArray = (long[]) msg.obj1;
         			if (  (lParamArray.length != 2) || lParamArray[0] <= 0 || lParamArray[1] <=0 )
         			{
         				ret = -1;
         			}
         			else
         			{
         				if ( msg.iPara == ChatGroup.getNormalGroupType() )
         				{
         					OapGroupPro.getInstance().groupUserQuitFromIMS(lParamArray[0], lParamArray[1]);
                 		}
         				else
         				{
         					OapGroupPro.getInstance().discussionUserQuitFromIMS(lParamArray[0], lParamArray[1]);
         				}
         			}
         		}
         		break;
         	}
         	case CIConst.CONTACT_QUIT_GROUP_BYSELF_10206:
         	{
         		if ( (msg == null) || (msg.obj1==null) || !(msg.obj1 instanceof int[]) ||
         				TextUtils.isEmpty(msg.sPara))
         		{
         			ret = -1;
         		}
         		else
         		{
         			// obj1 is {group type, result code}, both non-negative; only a normal group
         			// calls quitGroup, yet the result code is posted as Params for every type.
         			int[] iParamArray = (int[]) msg.obj1;
         			if (  iParamArray.length != 2  || iParamArray[0] < 0  || iParamArray[1] < 0)
         			{
         				ret = -1;
         			}
         			else
         			{
         				if ( iParamArray[0] == ChatGroup.getNormalGroupType() )
         				{
         					OapGroupPro.getInstance().quitGroup(msg.sPara, iParamArray[0], iParamArray[1]);
         				}
         				
         				GroupOpActivity.Params para = new GroupOpActivity.Params();
                		para.iRet = iParamArray[1];
        				EventBus.getDefault().post(para);
         			}
         		}
         		break;
         	}
         	case CIConst.CONTACT_JOIN_GROUP_10207:
         	{
         		if ( (msg == null) || (msg.obj1==null) || !(msg.obj1 instanceof int[]) ||
         				TextUtils.isEmpty(msg.sPara))
         		{
         			ret = -1;
         		}
         		else
         		{
         			// obj1 is {group type, second value}; normal groups and discussions take
         			// different join calls, and any other type does nothing but still returns 0.
         			int[] iParamArray = (int[]) msg.obj1;
         			if (  iParamArray.length != 2 )
         			{
         				ret = -1;
         			}
         			else
         			{
         				if ( iParamArray[0] == ChatGroup.getNormalGroupType() )
         				{
         					OapGroupPro.getInstance().joinGroupFromIMS(msg.sPara, iParamArray[0], iParamArray[1]);
                 		}
         				else if ( iParamArray[0] == ChatGroup.getDiscussionGroupType() )
         				{ //讨论组处理
         					OapGroupPro.getInstance().joinDiscussionFromIMS(msg.sPara, iParamArray[0], iParamArray[1]);
                 		}
         			}
         		}
         		break;
         	}
         	case CIConst.CONTACT_AGREE_ADD_GROUP_10208:
         	{
         		if ( (msg == null) || (msg.obj1 == null) ){
         			ret = -1;
         		}
         		else
         		{
         			// obj1 holds {gid, fid}; iPara selects approval 1 or ignore 0, and any other
         			// value writes nothing and returns 0.
         			long[] lParamArray = (long[]) msg.obj1;
         			if (  (lParamArray.length != 2) )
         			{
         				ret = -1;
         			}
         			else
         			{
         				int approvedType = msg.iPara; /// 0忽略 1:同意
         				long gid = lParamArray[0];
         				long fid = lParamArray[1];
         				long uid = ApplicationVariable.INSTANCE.getCurrentUser().getUid();

		         		 if (approvedType == 1) {  //同意群邀请
		         			 OapGroup og= null;
		         			 boolean isContain= false;
		         			 // The in-memory normal group list is loaded first because the
		         			 // contains check and the add below use it directly.
		         			 if(GroupVariable.getInstance().getNormalGroupList() == null)
		         			 {
		         				 GroupVariable.getInstance().toInitOapGroupsList();
		         			 }

		         			 
		         			 if(!isContain){
		         				 // The group row is read from the database by gid.
		         				 og= ContactDaoFactory.getImpl(OapGroupDao.class).findGroupByGUid(gid);
		         			 }
		         			 
		         			 // When the group is found and not yet in memory it is marked with
		         			 // flag 0, tied to the current uid, saved, linked to fid by a new
		         			 // relation row, broadcast with code 131076, and appended to the
		         			 // in-memory list.
		         			 if(!GroupVariable.getInstance().getNormalGroupList().contains(og)){
		         				 if (og != null){
		         					 og.setFalg(0);
		         					 og.setUid(uid) ;
		     						ContactDaoFactory.getImpl(OapGroupDao.class).insertGroup(og);
		     						
		     						OapGroupRelation ogr = new OapGroupRelation();
		     						ogr.setUid(uid);
		     						ogr.setFid(fid);
		     						ogr.setGid(og.getGid());						
		     						ContactDaoFactory.getImpl(OapGroupRelationDao.class).insertGroupRelation(ogr);
		     						SendBroadcastMsg.getInstance().sendNotifyProcessComplete(
		     								131076);
		     						// bPara is set true only on this path; when the group is
		     						// missing or already listed, bPara keeps the caller's value.
		     						msg.bPara = true;

		     						GroupVariable.getInstance().getNormalGroupList().add(og);
		         				 }
		         			 }
		         			 // The server-side agree call runs whether or not a local group was
		         			 // added.
		         			 OapGroupPro.getInstance().agreeAddGroupFromIMS(gid,fid,approvedType);
		         		 
		         		 } else if (approvedType == 0) {  //忽略群邀请
		         			  // On the ignore path bPara is true whatever follows; a temporary
		         			  // group found by gid gets a relation row linking fid before the
		         			  // server call.
		         			  OapGroup og;
		         			 //同意群成员
		         			 msg.bPara = true;

		         				      og= ContactDaoFactory.getImpl(OapGroupDao.class).findTempGroup(	gid);
		         			 
		         			 if (og != null){
		         				og.setUid(uid);
		    					OapGroupRelation ogr = new OapGroupRelation();
		    					ogr.setUid(uid);
		    					ogr.setFid(fid);
		    					ogr.setGid(og.getGid());						
		    					ContactDaoFactory.getImpl(OapGroupRelationDao.class).insertGroupRelation(ogr);
		         			 }
		         			 OapGroupPro.getInstance().agreeAddGroupMemberFromIMS(gid, fid, approvedType);
		         		 } 
                     }	
         		}
         		break;
         	}
         	case CIConst.CONTACT_DELETE_GROUPMEMBER_10209:
         	{
         		if ( msg == null  ){
         			ret = -1;
         		}
         		else
         		{  
         			int resultType = msg.iPara;
           			GroupOpActivity.Params para = new GroupOpActivity.Params();
                    para.iRet = resultType;
                    EventBus.getDefault().post(para);
         		}
         		break;
         	}
         	case CIConst.CONTACT_ADD_GROUPMEMBER_10210:
         	{
         		if ( msg == null  ){
         			ret = -1;
         		}
         		else
         		{   
         			int resultType  = msg.iPara;
	        		GroupOpActivity.Params para = new GroupOpActivity.Params();
                	para.iRet = resultType;
        			EventBus.getDefault().post(para);
         		}
         		break;
         	}
         	case CIConst.CONTACT_DISMISS_GROUP_10211:
         	{
         		if ( msg == null || (msg.lPara <= 0) ){
             		ret = -1;
             	}	
         		else
         		{
         			// The group lPara is marked dismissed with iPara passed along; lPara must be
         			// positive.
         			OapGroupPro.getInstance().groupDismessed(msg.lPara, msg.iPara);
         		}	
         		break;
         	}
         	case CIConst.CONTACT_DEPARTMENT_MEMBER_UPDATE_10212:
         	{
         		// When the obtain-unit setting is anything but 3, a unit-contact refresh for the
         		// current OAP uid is queued on the background pool and this case returns at once;
         		// msg is not read.
         		int iContactType = SysParam.getInstance().getObtainUnitContact();
        		if ( iContactType != 3 )
        		{
        			NdExecutors.getBackgroundThreadPool().execute(
                            new ObtainUnitRable(false,ApplicationVariable.INSTANCE.getOapUid())); 
        		}
         		break;
         	}
         	
         	case CIConst.CONTACT_MOD_GROUPINFO_10213:
         	{
         		if (msg == null){
         			ret = -1;
         		}	
         		else
         		{
        			 GroupOpActivity.Params para = new GroupOpActivity.Params();
                	 para.iRet = msg.iPara;
        			 EventBus.getDefault().post(para);
         		}	
         		break;
         	}
		  	case CIConst.CONTACT_TO_DISCUSSION_MANAGER_ACTIVITY_10215:
         	{
		  		if ( (msg == null) || (msg.obj1==null) || !(msg.obj1 instanceof Context) ||
		  				(msg.obj2 == null) || !(msg.obj2 instanceof Bundle) )
         		{
         			ret = -1;
         		}
         		else
         		{
         			Context disscussContext = (Context)msg.obj1;
         			Bundle disscussBundle = (Bundle) msg.obj2;

         			// The caller's Bundle is copied into the intent as extras;
         			// DiscussionManagerActivity reads its inputs from there.
         			Intent intent = new Intent(disscussContext, DiscussionManagerActivity.class);
                    intent.putExtras(disscussBundle);
                    disscussContext.startActivity(intent);
         		}
         		break;
         	}
		  	case CIConst.CONTACT_TO_GROUP_MANAGER_ACTIVITY_10216:
         	{
		  		if ( (msg == null) || (msg.obj1==null) || !(msg.obj1 instanceof Context) ||
		  				(msg.obj2 == null) || !(msg.obj2 instanceof Bundle) )
         		{
         			ret = -1;
         		}
         		else
         		{
         			Context groupManageContext = (Context)msg.obj1;
         			Bundle groupManageBundle = (Bundle) msg.obj2;

         			// Same pattern as the discussion manager, opening GroupManagerActivity with
         			// the caller's Bundle.
         			Intent intent = new Intent(groupManageContext,
                			GroupManagerActivity.class);
                	intent.putExtras(groupManageBundle);
                	groupManageContext.startActivity(intent);
         		}
         		break;
         	}
		  	case CIConst.CONTACT_TO_SELECT_USER_ACTIVITY_10217:
         	{
        		 if ( (msg == null) || (msg.obj1==null) || !(msg.obj1 instanceof Context) )
          		{
          			ret = -1;
          		}
          		else
          		{ 
          			// A nonzero lPara is passed as fid; zero resets the shared SelectedMemberQueue
          			// so the picker starts with no members chosen. iPara picks the opening tab and
          			// bPara is passed as is_talk.
          			Context mContext = (Context)msg.obj1;
          		
          			Intent intent = new Intent(mContext, SelectUserActivity.class);
          			Bundle bundleSelectUser = new Bundle();
             		if ( msg.lPara!= 0)
             		{
             			bundleSelectUser.putLong("fid", msg.lPara);
             		}
             		else
             		{  
             			SelectedMemberQueue.getInstance().init();
             		}	
               		bundleSelectUser.putInt("selected_tab", msg.iPara); 
               		bundleSelectUser.putBoolean("is_talk", msg.bPara);
               		intent.putExtras(bundleSelectUser);
               		
               		// 没有activity的上下文Context启动activity,需要设置该flag
               		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               		
               		if ( mContext != null )
               		{
               			mContext.startActivity(intent);
               		}
          		}
          		 break;
         	}
		  	case CIConst.CONTACT_SHOW_SETTING_DIALOG_10218:
         	{
		  		if ( (msg == null) || (msg.obj1==null) || !(msg.obj1 instanceof Context) || msg.obj2==null || !(msg.obj2 instanceof IGroupReceiveSettingListener))
          		{
          			ret = -1;
          		}
          		else
          		{
                    IGroupReceiveSettingListener listener = (IGroupReceiveSettingListener) msg.obj2;
                    // The dialog is built from the Context, iPara and a fixed style; the listener
                    // in obj2 is called after the dialog is dismissed.
                    DlgGroupRevSet dlg = new DlgGroupRevSet(
                            (Context) msg.obj1, msg.iPara, R.style.Style_Self_Info_Dlg);
                    dlg.setOnAfterDismissListener(listener);
                    dlg.show();
          		}	
		  		break;
         	}
         	case CIConst.CONTACT_DISMISS_GROUP_RESULT_10219:
         	{
         		if ( msg== null ){ 
         			ret = -1;
         		}
         		else
         		{
         			// Relays the dismiss result in iPara as Params on the default EventBus, as the
         			// other result cases do.
         			GroupOpActivity.Params para = new GroupOpActivity.Params();
                 	para.iRet = msg.iPara;
         			EventBus.getDefault().post(para);
         		}
         		break;
         	}  
         	default:
         	{
         		// Unknown 102xx ids return -1001.
         		ret = -1001;
         	}
         }   
     	return ret; 
     }
    
     /**
      * Handles 103xx ids that read group and department data from GroupVariable,
      * GroupPermissionManager and the DAOs, plus a few that save or clear receive-message
      * settings. Results go into sPara, iPara, bPara or obj2 according to the id.
      */
     private int InterProcessGroupGetData(int msgId, BaseCommonStruct msg)
     {
    	 int ret = 0;
    
     	  switch(msgId)
          {
          	case CIConst.CONTACT_GET_DEPT_NAME_10301:
          	{
          		// Only zero is rejected, so a negative id still reaches the department lookup.
          		if ( (msg == null) || (msg.lPara == 0) ){
               		ret = -1;
               	}	
          		else
          		{
          			int deptid = OapDepartManager.getInstance().getDeptid(msg.lPara);
          			  // The department name for the user's dept id is passed through
          			  // TextHelper.getFliteStr before going into sPara.
          			  msg.sPara = TextHelper.getFliteStr(OapDepartManager.getInstance().getDepartNameByDeptId(deptid));
          		}
          		break;
          	}
          	case CIConst.CONTACT_GET_UNIT_USERS_10302:
          	{
          		if ( msg == null ){
               		ret = -1;
               	}
          		else
          		{
          			// The unit id and gender come from the PhotoScreenCondition singleton, not
          			// from msg; the matching user ids go into obj2.
          			ArrayList<Long> listHRTestScope = ContactDaoFactory.getImpl(OapUserDao.class)
          			.searchUserByUnitid(PhotoScreenCondition.getInstance().getUnitid(),
          					PhotoScreenCondition.getInstance().getGender());
          			  msg.obj2 = listHRTestScope;
          		}		
          		break;
          	}
          	case CIConst.CONTACT_GET_GROUPNAME_BY_GUID_10303:
          	{
          		if ( (msg == null) || (msg.obj1 == null) || !(msg.obj1 instanceof long[]) ){
               		ret = -1;
               	}
          		else{
          			long[] lParamArray = (long[]) msg.obj1;
          			// obj1 holds two positive ids, passed in order to getGroupNameByGUid.
          			if ( (lParamArray.length != 2 ) || lParamArray[0] <= 0 || lParamArray[1]<= 0 )
          			{
          				ret = -1;
          			}
          			else
          			{
          				msg.sPara = OapGroupManager.getGroupNameByGUid(lParamArray[0], lParamArray[1]);
          			}
          		}
          		
          		break;
          	}
          	case CIConst.CONTACT_GET_COMMON_GROUP_RCVMSG_TYPE_10304:
          	{
          		if ( msg == null )
          		{
          			ret = -1;
          		}
          		else
          		{
          			// The shared receive-message setting for common groups goes into iPara.
          			msg.iPara = GroupPermissionManager.getCommonGroupSetType();
          		}
          		break;
          	}
          	case CIConst.CONTACT_GET_SPECIFY_GROUP_RCVMSG_TYPE_10305:
          	{
          		if ( msg == null || TextUtils.isEmpty(msg.sPara) )
          		{
          			ret = -1;
          		}
          		else
          		{
          			// The setting for the one group named by sPara goes into iPara.
          			msg.iPara = GroupPermissionManager.getFixGroupSetType(msg.sPara);
          		}
          		break;
          	}
          	case CIConst.CONTACT_IS_EXIT_GROUPLIST_10306:
          	{
          		msg.bPara = GroupVariable.getInstance().isExitGroupList();
          		break;
          	}
          	case CIConst.CONTACT_GET_GROUPCREATOR_ID_10307:
          	{
          		if ( msg == null || msg.lPara <=0 )
          		{
          			ret=-1;
          		}
          		else
          		{
          			// creatorId stays 0 for a missing group and also for an iPara that is neither
          			// group type; the unknown type still returns 0.
          			long creatorId = 0;
          			switch ( msg.iPara )                        	
          			{
          				case GROUPTYPE:
          					// If no group is found, -2 is returned and creatorId stays 0, here and
          					// for a department group.
          					OapGroup creatorGroup = GroupVariable.getInstance().findGroupByGid( msg.lPara);
          					if ( creatorGroup == null )
          					{
          						ret = -2;
          						break;
          					}
          					creatorId = creatorGroup.getCreatorid();
          					break;
          				case DEPARTGROUPTYPE:
          					OapGroup departGroup = GroupVariable.getInstance().findGroupByDeptid(msg.lPara);
          					if ( departGroup == null )
          					{
          						ret = -2;
          						break;
          					}
          					creatorId = departGroup.getCreatorid();
          					break;
          			}
          			// The creator id is boxed into a Long in obj2.
          			msg.obj2 = creatorId;
          		}
          		break;
          	}
          	case CIConst.CONTACT_GET_ALL_GROUPLIST_10308:
          	{
          		if ( msg == null )
          		{
          			ret = -1;
          		}
          		else
          		{
          			msg.obj2 = GroupVariable.getInstance().getAllGroupList();
          		}
          		break;
          	}
          	case CIConst.CONTACT_GET_GROUPNAME_BY_GID_10309:
          	{
          		if ( msg == null || msg.lPara <= 0 )
          		{
          			ret = -1;
          		}
          		else
          		{
          			long gid = msg.lPara;
          			// The name defaults to the gid text, so gid 500 yields "500" when not found;
          			// memory is searched first, then temporary groups in the database.
          			String groupName = new StringBuilder().append(gid).toString();
          			OapGroup oapGroup = GroupVariable.getInstance().findGroupByGid(gid);
          			if(null == oapGroup){
          				  oapGroup = ContactDaoFactory.getImpl(OapGroupDao.class).findTempGroup(gid);
          			}
          			
          			if ( null != oapGroup && oapGroup.getGid() == gid) 
          			{
          				groupName = oapGroup.getGroupName();
          			}	
          			else
          			{
          				// On a miss the group is loaded asynchronously and the callback broadcasts
          				// code 131076, so the caller gets the gid text now and can query again
          				// after that broadcast.
          				GroupCacheManager.getInstance().loadGroup(gid, new ProfileGroupCallback() {
							
							@Override
							public void refresh(OapGroup group) {
								//通知ui更新
								
								SendBroadcastMsg.getInstance().sendNotifyProcessComplete(131076);
							}
						});
          			}
          			msg.sPara = groupName;
          		}
          		break;
          	}
          	case CIConst.CONTACT_GET_GROUPNAME_BY_DEPTID_10310:
          	{
          		if ( msg == null || msg.lPara <= 0 )
          		{
          			ret = -1;
          		}
          		else 
          		{
          			long gid = msg.lPara;
          			String groupName = new StringBuilder().append(gid).toString();
          			// The lookup is by department id, and the group name is used only when the
          			// found group's gid also equals lPara; otherwise sPara holds the number as
          			// text.
          			OapGroup oapGroup = GroupVariable.getInstance().findGroupByDeptid(gid);
          			if ( null != oapGroup && oapGroup.getGid() == gid) 
          			{
          				groupName = oapGroup.getGroupName();
          			}	
          			msg.sPara = groupName;
          		}
          		break;
          	}
          	case CIConst.CONTACT_GET_GROUPNAME_BY_CLASSID_10311:
          	{
          		// An empty string is the result when no class group matches.
          		String classname = "";
          		if ( msg == null || msg.lPara <= 0 )
          		{
          			ret = -1;
          		}
          		else
          		{
          			OapGroup oapGroup = GroupVariable.getInstance().findGroupByClassGid(msg.lPara);
          			
          			if(null != oapGroup)
          			{
          				classname = oapGroup.getGroupName();
          			}
          			msg.sPara = classname;
          		}
          		break;
          	}
          	case CIConst.CONTACT_GET_GROUPNOTICE_10312:
          	{
          		if ( msg == null || msg.lPara <= 0 )
          		{
          			ret = -1;
          		}
          		else
          		{
          			// The notice is written only on a match; otherwise sPara keeps whatever the
          			// caller passed in.
          			OapGroup oapGroup = GroupVariable.getInstance().findGroupByGid( msg.lPara);
          			if ( null != oapGroup && oapGroup.getGid() == msg.lPara ) 
          			{
          				msg.sPara = oapGroup.getNotice(); 
          			}
          		}
          		break;
          	}
          	case CIConst.CONTACT_IS_GROUPMANAGER_10313:
          	{
          		if ( msg == null )
          		{
          			ret = -1;
          		}
          		else
          		{
          			boolean mIsManager = false;
	          	    // Manager relations for gid lPara come from memory; bPara is true when one of
	          	    // them has the current OAP uid, and false when the list is null or has no
	          	    // match.
	          	    List<OapGroupRelation> manageList = GroupVariable.getInstance().findGroupManageByGid(msg.lPara);
	          	    if (manageList != null)
	                {
	                    for (int i = 0; i < manageList.size(); i++) 
	                    {
	                        if (ApplicationVariable.INSTANCE.getOapUid() == manageList.get(i).getUid()) 
	                        {
	                            mIsManager = true;
	                            break;
	                        }
	                    }
	                }
	          	    msg.bPara = mIsManager;
          		}
          		break;
          	}
          	case CIConst.CONTACT_GET_GROUPMANAGER_LIST_10314:
          	{
          		if ( msg == null || msg.lPara <= 0 )
          		{
          			ret = -1;
          		}
          		else
          		{
          			List<OapGroupRelation> relations = null; 
          			try{
          				// Members are fetched from the server; an HttpException leaves relations
          				// null, which ends as -2.
          				relations = SynOapGroupPro.getInstance().getGroupMember(msg.lPara);
              	    }catch(HttpException e)
          		    {
          			    e.printStackTrace();
          			    ret = -2;
          		    }

          		    if(relations == null || relations.size() == 0)
          		    {
          			    ret = -2;
          			}
          		    else
          		    {
          			    ArrayList<Long> managers = new ArrayList<Long>();

          			    for(OapGroupRelation relation : relations)
          			    {
          				    // Grade 2 and above counts as a manager; with grades 1, 2 and 3 only
          				    // the last two fids are collected. An empty manager list is still
          				    // returned with code 0.
          				    if(relation.getGrade() >= 2)
          				    {
          					    managers.add(relation.getFid());
          				    }
          			    } 
          			   msg.obj2  = managers;
          		    }	
          		}
          		break;
          	}
        case CIConst.CONTACT_UPDATE_GROUP_RCVMSG_TYPE_10315:
        {
            if ( msg==null ){
                ret = -1;
            }
            else{
                int permission = msg.iPara;
                // lPara is narrowed to an int group id; the permission is saved as the common
                // setting before the server switch is requested.
                int groupId = (int)msg.lPara;
                GroupPermissionManager.saveCommonGroupSetType(permission);
                OapGroupPro.getInstance().switchReceiveGroupMsg(permission, groupId);
            }
            break;
        }
        case CIConst.CONTACT_GET_LOCALGROUPNAME_BY_GID_10316:
        {
            if ( msg == null || msg.lPara <= 0 ){
                ret = -1;
            }
            else{
                long gid = msg.lPara;
                // Same lookup as the group-name case that starts an async load, except that a miss
                // only returns the gid text and starts no load.
                String groupName = new StringBuilder().append(gid).toString();
                OapGroup oapGroup = GroupVariable.getInstance().findGroupByGid(
                        gid);
                if(null == oapGroup){
                    oapGroup = ContactDaoFactory.getImpl(OapGroupDao.class).findTempGroup(gid);
                }
                
                if ( null != oapGroup && oapGroup.getGid() == gid) {
                    groupName = oapGroup.getGroupName();
                }

                msg.sPara = groupName;
            }

            break;
        }
        case CIConst.CONTACT_GET_OAP_GROUP_NAME_10317:
        {
            if ( msg == null || msg.obj1==null|| !(msg.obj1 instanceof OapGroup ) ){
                ret = -1;
            }
            else{
                String categroryName = "";
                OapGroup oapGroup = (OapGroup) msg.obj1;
                
                // Group types other than the two constants leave the category name empty.
                switch ( oapGroup.getGroupType() )
          		{
          			case GROUPTYPE:
          			{
          			    // A group of type 1 takes its category name from its department. A missing
          			    // department row leaves the name empty.
          			    OapDepart depart = ContactDaoFactory.getImpl(OapDepartDao.class).searchDepartByDeptid(oapGroup.getDeptId());
          			    if ( depart != null )
          			    {
          			        categroryName =  depart.getDeptname();
          			    }
          			}
          			break;
          			case DEPARTGROUPTYPE:
          			{
          			    OapClass oapClass = ContactDaoFactory.getImpl(OapClassDao.class)
                                .searchOapClasss(oapGroup.getClassid());
          			    if (oapClass != null) 
                        {
          			        categroryName = oapClass.getClassname();
          			        int strId = 0;
                            // Category 5 appends the group_teacher_student string to the class
                            // name and 6 appends group_teacher_parent; other categories keep the
                            // class name alone.
                            switch (oapGroup.getCategory()) 
                            {
                            case 5:
                                strId = R.string.group_teacher_student;
                                break;
                            case 6:
                                strId = R.string.group_teacher_parent;
                                break;
                                default:
                                    break;
                            }
                            if(strId != 0)
                            {
                                categroryName = categroryName + ApplicationVariable.INSTANCE.applicationContext.getString(strId);
                            }
          			    }
          			    else
          			    {  
          			        categroryName = "";
          			    }  
          			}
          			break;
  				    default:
  				        break;
          		}
                msg.sPara = categroryName;
            }

            break;
        }
        case CIConst.CONTACT_GET_GROUP_SETTYPE_NAME_10318:
        {
            if ( msg == null|| msg.iPara < 0 ){
                ret = -1;
            }
            else{
               int type = msg.iPara;
               // iPara must be non-negative; the display name for that setting type goes into
               // sPara.
               String groupSetName = GroupPermissionManager.getGroupSetFormType(type);
               msg.sPara = groupSetName; 
            }

            break;
        }
        case CIConst.CONTACT_GET_DEPART_USERS2_10319:
        {
            if ( msg == null ){
                ret = -1;
            }
            else{
                // lPara 0 means the current user; a department id of 0 means none was found and
                // returns -2. Members are searched within the current user's unit.
                long uid = (msg.lPara == 0) ? ApplicationVariable.INSTANCE.getCurrentUser().getUid() : msg.lPara;
                int deptid = OapDepartManager.getInstance().getDeptid(uid);
                if ( deptid == 0 ){
                    ret = -2;
                }
                else{
                    ArrayList<OapUserSimple> listDepartUsers = ContactDaoFactory
                            .getImpl(OapUserDao.class)
                            .searchUsersByDeptid(ApplicationVariable.INSTANCE.getCurrentUser().getUnitid(), deptid);
                    msg.obj2 = listDepartUsers;
                }      
            }

            break;
        }
        case CIConst.CONTACT_SAVE_FIX_GROUP_RCVMSG_TYPE_10320:
        {
            if ( msg == null || TextUtils.isEmpty(msg.sPara) ) {
                ret = -1;
            }
            else{
                int permission = msg.iPara;
                String groupId = msg.sPara;
                // Stores the permission in iPara for the single group id in sPara.
                GroupPermissionManager.saveFixGroupSetType(groupId,permission);
            }
            break;
        }
        case CIConst.CONTACT_CLEAR_FIX_GROUP_RCVMSG_TYPE_10321:
        {
            if ( msg == null || TextUtils.isEmpty(msg.sPara) ) {
                ret = -1;
            }
            else{
                String groupId = msg.sPara;
                // Removes the stored setting for the group in sPara.
                GroupPermissionManager.removeFixGroupSetType(groupId);
            }
            break;
        }
        case CIConst.CONTACT_GET_PSP_GROUP_RCVMSG_TYPE_10322:
        {
            if ( msg == null|| TextUtils.isEmpty(msg.sPara) ) {
                ret = -1;
            }
            else{
                String psp_gid = msg.sPara;
                // Reads the setting stored for the group id in sPara and returns it in iPara.
                msg.iPara = GroupPermissionManager.getFixPspGroupSetType(psp_gid);
            }
            break;
        }
        case CIConst.CONTACT_GET_CATEGORY_BYGID_10323:
        {
            if ( msg == null || msg.lPara <= 0 )
            {
                ret = -1;
            }
            else 
            {
                OapGroup oapGroup = GroupVariable.getInstance().findGroupByClassGid(msg.lPara);
                if(null != oapGroup)
                {
                    // The category of the class group, or 0 when none matches.
                    msg.iPara = oapGroup.getCategory();
               }
                else
                {
                    msg.iPara = 0;
                }
            }
            break;
        }
        case CIConst.CONTACT_GET_CLASS_STUDENTS_10324:
        {
            if ( msg == null )
            {ret = -1;}
            else
            {
                // lPara 0 means the current user; the first class relation found supplies the
                // class id, and students are searched within the current user's unit.
                long uid = (msg.lPara == 0) ? ApplicationVariable.INSTANCE.getCurrentUser()
                        .getUid() : msg.lPara;
                int classid = 0;
                List<OapJMClassRelation> oapJMClassRelations = ContactDaoFactory
                        .getImpl(OapJMClassRelationDao.class)
                        .searchClassRelation(uid);
                if(oapJMClassRelations.size() > 0)
                {
                    classid = oapJMClassRelations.get(0).getClassid();
                }
                else
                {
                    ret = -2;
                    // No class relation returns -2; the break leaves the switch before the class
                    // id check.
                    break;
                }
                if (classid == 0)
                {
                    ret = -2;
                }
                else 
                {
                  ArrayList<OapUserSimple> listClassStudents = ContactDaoFactory
                          .getImpl(OapUserDao.class).searchUsersByClassid(
                                  ApplicationVariable.INSTANCE.getCurrentUser().getUnitid(), classid);
                  msg.obj2 = listClassStudents;
                }
           }
            break;
        }
        default:
         {
     	 	// Unknown 103xx ids return -1001.
     	 	ret = -1001;
         }
          }
     	  return ret;
     }
    
     /**
      * Handles 110xx ids that call server APIs synchronously (friend removal and following,
      * blacklist, tags, hidden love, profile edits, network search, batch friend requests) and
      * then update local state. ret starts at -2, so a case that hits an error without assigning
      * ret reports failure.
      */
     private int InterProcessNeedTimeProcess(int msgId, BaseCommonStruct msg) throws JSONException{
         int ret = -2;

         switch(msgId)
         {
         case CIConst.CONTACT_DELETE_FRIEND_11001:
         {
             if ( msg==null || msg.lPara <= 0 ){
                 ret = -1;
             }
             else
             {
                 try
                 {
                     long fid = msg.lPara;
                     // A known user from another unit is removed with friendDel; a user in the
                     // same unit, or one not returned, goes through dellFollw. Only after the
                     // server call succeeds is the friend removed from the local friend groups.
                     OapUser user = UserCacheManager.getInstance().getUser(fid);
                     if(user != null && ApplicationVariable.INSTANCE.getCurrentUser()!=null)
                     {
                       if(user.getUnitid() != ApplicationVariable.INSTANCE.getCurrentUser().getUnitid())
                     {
                           ContactOapComFactory.getInstance().getOapFriendGroupcom().friendDel(fid);
                       }
                     else
                       {
                       ContactOapComFactory.getInstance().getOapFriendGroupcom().dellFollw(fid);      
                     } 	 
                     }
                     else
                     {           
                     ContactOapComFactory.getInstance().getOapFriendGroupcom().dellFollw(fid);
                     }
                     ContactGlobalVariable.getInstance().getFriendGroups().deleteFriend(msg.lPara);
                      msg.bPara = true;
                      ret = 0;
                 }
                 catch ( HttpException  e1 )
                 {
                     e1.printStackTrace();

                     // On HttpException sPara carries a fixed failure message, bPara is false and
                     // ret stays -2.
                     msg.sPara = "解除好友失败";
                     msg.bPara = false;
                 }

             }
         }
             break;
         case CIConst.CONTACT_ADD_FOLLOW_11002:
         {

             if ( msg==null || msg.lPara <= 0 ){
                 ret = -1;
             }
             else{

                 try {
                     // Follows lPara with an empty note and -1, then adds the fid to local friend
                     // group 0.
                     ContactOapComFactory.getInstance().getOapFriendGroupcom()
                      .addFollw(msg.lPara,"",-1);
                     ContactGlobalVariable.getInstance().getFriendGroups()
                             .addFriend(0 , msg.lPara, null);
                     msg.bPara = true;
                     ret = 0;
                 } catch (HttpException e1) {
                     e1.printStackTrace();
                     msg.bPara = false;
                     // HTTP 403 maps to the cannot-follow-self message, 406 to the friend-limit
                     // message, and any other status to the generic add-friend failure; ret stays
                     // -2.
                     switch(e1.getStatusCode())
                     {
                     case HttpStatus.SC_FORBIDDEN:
                         msg.sPara = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.canot_follow_self);
                         break;
                     case HttpStatus.SC_NOT_ACCEPTABLE:
                         msg.sPara = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.favorite_friend_max);
                         break;
                     default:
                         msg.sPara = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.add_friend_fail);
                         
                     }     
                 }

             }
         }
             break;
         case CIConst.CONTACT_GET_OAPUSER_FROM_SERVER_11003:
             if( msg==null || msg.lPara<=0 )
             {
                 ret = -1;
             }
             else{
                 //没缓存的时候 server 中取
                 msg.obj2 = UserCacheManager.getInstance().synGetUser(msg.lPara); 
                 ret = 0;
             }
             break;
         case CIConst.CONTACT_GET_USER_TAGINFO_FROM_SERVER_11004:
         {
             if ( msg == null || msg.lPara <= 0 )
             {
                 ret = -1;
             }
             else 
             {
                 List<TagInfo> tagInfos = null;
                 // Server tags are requested only while current user info exists; on success they
                 // replace that user's local tags by deleting and then inserting.
                 if ( ApplicationVariable.INSTANCE.getCurrentUserInfo() != null )
                 {
                     try {
                         tagInfos = ContactOapComFactory.getInstance().getOapTagCom().getUserTagsList(msg.lPara );
                     } catch (HttpException e) {
                         e.printStackTrace();
                     }
                 }
                 if( tagInfos != null ){
                     ContactDaoFactory.getImpl(TagDao.class).deleteTag(msg.lPara);

                     ContactDaoFactory.getImpl(TagDao.class).insertTagList(tagInfos);
                 }else{
                     // Without server tags, up to 4 local tags for the user are returned instead,
                     // and ret is 0 either way.
                     tagInfos = (ArrayList)
                             ContactDaoFactory.getImpl(TagDao.class).findTagByLimit(msg.lPara, 4);
                 }
                 msg.obj2 = tagInfos;
                 ret = 0;
             }
             break;
         }
        
         case CIConst.CONTACT_ADD_TO_BLACKLIST_11006:
         {
             if ( msg==null || msg.lPara <= 0 )
             {
                 ret = -1;
             }
             else
             {
                 // Only a successful blacklisting also removes the friend in the weibo and
                 // organization modules.
                 msg.bPara = OapUserManager.getInstance().addToBlackList(msg.lPara);
                 if (msg.bPara)
                 {
                     ContactCallOtherModel.WeiboEntry.deleteFriend(msg.lPara);
                     ContactCallOtherModel.OrganizationEntry.deleteFriend(msg.lPara);
                     ret = 0;
                 }
                 else
                 {
                     ret = -2;
                 }
             }
             break;
         }
         case CIConst.CONTACT_DELETE_FROM_BLACKLIST_11007:
         {
             if ( msg==null || msg.lPara <= 0 ){
                 ret = -1;
             }
             else
             {
                 // bPara carries the removal result and ret follows it, 0 on true and -2 on false.
                 msg.bPara = OapUserManager.getInstance().delFromBlackList(msg.lPara);
                 if (!msg.bPara)
                 {
                     ret = -2;
                 }
                 else
                 {
                     ret = 0;
                 }
             }
             break;
         }
         case CIConst.CONTACT_AGREE_ADD_FRIEND_11008:
         {
             if ( msg==null || msg.lPara <= 0 )
             {
                 ret = -1;
             }
             else{
                 try {
                     // Accepts the request from lPara with 0; any exception returns -2 and leaves
                     // bPara as the caller set it.
                     ContactOapComFactory.getInstance().getOapFriendGroupcom()
                      .friendAgree(msg.lPara, 0);
                     msg.bPara = true;
                     ret = 0;
                 } catch (Exception e1) {
                     e1.printStackTrace();
                     ret = -2;
                 }

             }
             break;
         }
         case CIConst.CONTACT_INIT_ALL_GROUP_11009:
         {
        	 // Reloads all groups without reading msg, so a null struct is accepted.
        	 GroupVariable.getInstance().initAllGroups();
        	 ret = 0;
        	 break;
         }
         case CIConst.CONTACT_GET_MYHIDDEN_LOVE_INFO_11010:
         {
             if( msg == null)
             {
                 ret = -1;
             }
             else
             {
                 JSONObject retJson;
                 try
                 {
                     // On HttpException nothing is written and ret stays -2.
                     retJson = ContactOapComFactory.getInstance().getOapSecretLoveCom().getMyHiddenLoveInfo(null);
                     msg.obj2 = retJson;
                     ret = 0;
                 }
                 catch (HttpException e)
                 {
                }
             }
             break;
         }
         case CIConst.CONTACT_ADD_HIDDEN_LOVE_11011:
         {
             if ( msg==null || msg.lPara <= 0 ){
                 ret = -1;
             }
             else
             {
                 StringBuilder message = new StringBuilder();
                 // The call fills message; its text goes into sPara only when bPara comes back
                 // false.
                 msg.bPara = ContactOapComFactory.getInstance().getOapSecretLoveCom().addMyHiddenLove(msg.lPara, message);
                 if (msg.bPara)
                 {
                     ret = 0;
                 }
                 else
                 {
                     ret = -2;
                     msg.sPara = message.toString();
                 }
             }
             break;
         }
        case CIConst.CONTACT_GET_OAPUSER_DIRECT_FROM_SERVER_11012:
        {
            if( msg==null || msg.lPara<=0 )
            {
                ret = -1;
            }
            else{
                //没缓存的时候 server 中取
                OapUser user =  UserCacheManager.getInstance().safeGet(msg.lPara);
                msg.obj2 = user;
                if ( user.getFid() != 0 )
                {
                	ret = 0 ;
                }
                else
                {
                	ret = -2 ;
                }
            }


            break;
        }
        case CIConst.CONTACT_UPDATE_OAPUSER_INFO_11013:
        {
            if ( msg==null || (msg.obj1 == null) || !(msg.obj1 instanceof JSONObject) ){
                ret = -1;
            }
            else
            {
                JSONObject jsonObj = (JSONObject)(msg.obj1);
                try
                {
                    // ret is 0 even when modifyUser returns false; callers check bPara for the
                    // outcome.
                    msg.bPara = COapRequestProcessImpl.getInstance().modifyUser(jsonObj);
                    ret = 0;
                }
                catch ( HttpException e1 )
                {
                    e1.printStackTrace();
                    ret = -2;
                }
            }

            break;
        }
        case CIConst.CONTACT_NET_SEARCH_FRIEND_11014:
        {
            if ( msg == null || TextUtils.isEmpty(msg.sPara) )
            {
                ret = -1;
            }
            else 
            {
                List<OapUserSimple> resulList;
                try
                {
                    // The server search result for keyword sPara goes into obj2; an HttpException
                    // returns -2.
                    resulList = ContactOapComFactory.getInstance().getOapUserCom().searchUserByKey(msg.sPara);
                    msg.obj2 = resulList;
                    ret = 0;
                }
                catch (HttpException e)
                {
                    e.printStackTrace();
                    ret = -2;
                }
            }
            break;
        }
        case CIConst.CONTACT_SAVE_NET_SEARCH_FRIEND_11015:
        {
            if ( msg == null || (msg.obj1 == null) || !(msg.obj1 instanceof ArrayList<?>) ){
                ret = -1;
            }
            else
            {
                ArrayList<OapUserSimple> dataList = (ArrayList<OapUserSimple>) msg.obj1;
                // ret mirrors the boolean from saveNetSearchFirends.
                boolean bRet = ContactPubFunction.saveNetSearchFirends(dataList);
                if ( bRet )
                {
                    ret = 0;
                }
                else{
                    ret = -2;
                }
            }
            break;
        }
        case CIConst.CONTACT_BATCH_ADD_FRIENDS_11016:
        {
            if ( msg == null || (msg.obj1 == null) || !(msg.obj1 instanceof ArrayList<?>) ){
                ret = -1;
            }
            else
            {
                ArrayList<Long> fidList = (ArrayList<Long>)msg.obj1;
                // An empty list returns -1; otherwise one friendApply request carries every fid
                // with sPara as the message.
                if ( fidList.size() == 0 )
                {
                    ret = -1;
                }
                else 
                {
                    try 
                    {
                        String message = msg.sPara;
                        ContactOapComFactory.getInstance().getOapFriendGroupcom().friendApply(fidList, message);  		
                        // Each fid is added to local friend group 0 only after the whole request
                        // succeeds.
                        for(long fid : fidList)
                        {
                            ContactGlobalVariable.getInstance().getFriendGroups()
                            .addFriend(0, fid, null);
                        } 
                        msg.bPara = true;
                        ret = 0;
                    } catch (HttpException e) 
                    {
                        msg.bPara = false;
                        // Status codes map to the same three messages as the single follow case.
                        switch(e.getStatusCode())
                        {
                        case HttpStatus.SC_FORBIDDEN:
                            msg.sPara = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.canot_follow_self);
                            break;
                        case HttpStatus.SC_NOT_ACCEPTABLE:
                            msg.sPara = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.favorite_friend_max);
                            break;
                        default:
                            msg.sPara = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.add_friend_fail);
                            
                        }     
                    }
                }

            }
            break;
        }
            default:{
                // Unknown 110xx ids return -1001 straight away, skipping the -2 default.
                return -1001;
            }            
         }

        return ret;
    }
}
