/*
 * Calls the inherited user requests of OapUserSupportCom and maps their JSON replies to BindUser,
 * OapUser and OapUserSimple objects. getBindUserList, getUnitNameByBindUserList and getUserList
 * all read the "bind_users" array from getSupportUserList and differ only in what they build from
 * it. getBindUserInfo and getUserInfo share getSupportUserInfo, while getUserInfoExt and
 * getUserInfoupdate fill a caller-supplied BindUser or create one. List methods return null, not
 * an empty list, when the reply or its array is missing, and searchUserByKey also looks up each
 * result in the user cache.
 */
package com.nd.android.u.contact.com;

import android.util.Log;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.OapUserSimple;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.com.base.OapUserSupportCom;
import com.nd.android.u.utils.JSONObjecthelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户通信类
 * getBindUserList();	  获取当前用户绑定的网盘子账号信息
 * getUserList(); 获取部门下所有用户信息
 * getUserListInfo(); 获取用户详细信息列表
 *
 */
public class OapUserCom extends OapUserSupportCom {

    private static final String TAG = "OapUserCom";
    
    public OapUserCom() {
		super();
	}

	/**
	 * 获取当前用户绑定的网盘子账号信息
	 * @return
	 */
	public final ArrayList<BindUser> getBindUserList(int unit) throws HttpException, JSONException {
		JSONObject data ;
		BindUser userInfo;
		ArrayList<BindUser> userlist = null;
		JSONArray jsonarray ;

        // JSONException from any entry is not caught here, so one unreadable entry aborts the
        // whole call instead of being skipped.
        data = getSupportUserList(unit);
        if (data != null) {
            jsonarray = JSONObjecthelper.getJSONArray(data, "bind_users");
            if (jsonarray != null) {
				userlist = new ArrayList<BindUser>();
				
            	for (int index = 0 ; index < jsonarray.length() ; index++) {
	        		JSONObject jsontemp = jsonarray.getJSONObject(index) ;
					if (jsontemp != null) {
						userInfo = new BindUser() ;
						userInfo.initUserBybindlistJson(jsontemp);
						userlist.add(userInfo);
					}
				}
            }
        }
        return userlist;
    }
	
	/**
	 * Returns "" when the reply or "bind_users" is missing or empty; otherwise only the first
	 * entry's "unitname" is read.
	 */
	public final String getUnitNameByBindUserList(int unit) throws HttpException, JSONException {
		JSONObject data ;
		String unitName = "";
		JSONArray jsonarray ;

        data = getSupportUserList(unit);
        if (data != null) {
            jsonarray = JSONObjecthelper.getJSONArray(data, "bind_users");
            if (jsonarray != null && jsonarray.length() > 0) {
	        	JSONObject jsontemp = jsonarray.getJSONObject(0) ;
	        	if(jsontemp != null){
	        		unitName = JSONObjecthelper.getString(jsontemp, "unitname") ;
	        	}
            }
        }
        return unitName;
    }
	
	/**
     * 获取部门下所有用户信息
     * @param unitid 部门id
     * @return List<OapUser>
     */
    public final List<OapUser> getUserList(int unitid) throws HttpException, JSONException{
       
        JSONObject data ;
        OapUser user ;
        JSONArray jsonarray ;
        List<OapUser> userList = null ;

        // Same request and "bind_users" array as getBindUserList, but each entry becomes an
        // OapUser through its JSON constructor.
        data = getSupportUserList(unitid);
        if (data != null) {
            jsonarray = JSONObjecthelper.getJSONArray(data, "bind_users");
            if(jsonarray != null){
				userList = new ArrayList<OapUser>() ;

            	for (int index = 0 ; index < jsonarray.length() ; index++) {
	        		JSONObject jsontemp = jsonarray.getJSONObject(index) ;
					if(jsontemp != null){
						user = new OapUser(jsontemp) ;
						userList.add(user) ;		
					}
				}
            }
        }
        return userList;
    }
    
    /**
     * 获取用户详细信息列表
     * @param uids 用户ID
     * @return List<OapUser>
     */
    public final List<OapUser> getUserListInfo(String uids) throws HttpException, JSONException{
       
        JSONObject data ;
        OapUser user ;
        JSONArray jsonarray ;
        List<OapUser> userList = null ;

        data = getSupportUserListInfo(uids);
        if (data != null) {
            jsonarray = JSONObjecthelper.getJSONArray(data, "users");
            if(jsonarray != null){
				userList = new ArrayList<OapUser>() ;

            	for (int index = 0 ; index < jsonarray.length() ; index++) {
	        		JSONObject jsontemp = jsonarray.getJSONObject(index) ;
					if(jsontemp != null){
						user = new OapUser(jsontemp) ;
		                // Every user gets the unit id of ApplicationVariable's current user rather
		                // than one from the reply, so this call depends on a current user having
		                // been set.
		                user.setUnitid(ApplicationVariable.INSTANCE.getCurrentUser().getUnitid());
						userList.add(user) ;		
					}
				}
            }
        }
        return userList;
    }
    
    /**
     * Shares getSupportUserInfo with getUserInfo; only the bean type built from the reply differs.
     */
    public final BindUser getBindUserInfo(long uid) throws HttpException {
        JSONObject data ;
        BindUser userItem = null;

        data = getSupportUserInfo(uid);
        if (data != null) {
            userItem = new BindUser(data);
        }
        return userItem;
    }
    
    /**
     * Only the first array element is used: an existing userItem is updated in place through
     * setJsonObject, otherwise a new BindUser is built; a null or empty array returns userItem as
     * passed, possibly null.
     */
    public final BindUser getUserInfoExt(long uid, BindUser userItem ) throws HttpException, JSONException {
        JSONArray jsonArray ;
        jsonArray = getSupportUserInfoExt(uid);
        if (jsonArray != null && jsonArray.length() > 0) {
            if (userItem != null) {
                userItem.setJsonObject((JSONObject) jsonArray.get(0));
            }else{
                userItem = new BindUser((JSONObject) jsonArray.get(0));
            }
        }
        return userItem;
    }
    
    public final OapUser getUserInfo(long uid) throws HttpException {
        JSONObject data ;
        OapUser userItem = null;

        data = getSupportUserInfo(uid);
        if (data != null) {
            userItem = new OapUser(data);
        }
        return userItem;
    }
    
    /**
     * A null reply returns the argument unchanged; a null userItem is replaced by a new BindUser
     * that receives the reply through setJsonUpdatetime.
     */
    public final  BindUser getUserInfoupdate(BindUser userItem) throws HttpException {
        JSONObject data ;
        data = getUserInfoUpdate();
        if (data != null) {
        	if(userItem != null)
        	{
        		userItem.setJsonUpdatetime(data);
        	}
        	else
        	{
        		Log.v("OapUserCom", "BindUser is null");
        		userItem = new BindUser();
        		userItem.setJsonUpdatetime(data);
        	}
        }
        return userItem;
    }
    
 
    public final List<OapUser> searchUser(String workid, String alternateid) throws JSONException, HttpException {
        // The narrower overloads pass null for every search field they do not take.
        return searchUser(null, workid, alternateid, null, null);
    }
    
    public final List<OapUser> searchUserByUsername(String username) throws HttpException {
        return searchUser(username, null, null, null, null);
    }

    
    public final List<OapUser> searchUser(String username, String workid, String alternateid, String mobile, String email) throws HttpException  {
    	JSONObject data ;
    	JSONObject jsontemp = null;
        OapUser user ;
        JSONArray jsonarray;

        // An entry that fails to parse is printed and skipped rather than aborting the search.
        data = searchSupportUser(username, workid, alternateid, mobile, email);
        List<OapUser> userlist = null;
        if (data != null) {
            jsonarray = JSONObjecthelper.getJSONArray(data, "users");
            if (jsonarray != null) {
                userlist = new ArrayList<OapUser>();
                for (int index = 0; index < jsonarray.length(); index++) {
                	try {
						jsontemp = jsonarray.getJSONObject(index);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    if (jsontemp != null) {
                        user = new OapUser(jsontemp);
                        userlist.add(user);
                    }
                }
            }
        }
        return userlist;
    }  
    
    
    public final List<OapUserSimple> searchUserByKey(String key) throws HttpException {
    	JSONObject data ;
    	JSONObject jsontemp = null;
    	OapUserSimple user ;
        JSONArray jsonarray ;
        List<OapUserSimple> userlist = null;

        data = searchSupportUserByKey(key);
        if (data != null) {
            // Results come from the "data" array, not "users" as in searchUser.
            jsonarray = JSONObjecthelper.getJSONArray(data, "data");
            if(jsonarray != null){
            	userlist = new ArrayList<OapUserSimple>() ;
            	for (int index = 0 ; index < jsonarray.length() ; index++){
            		try {
						jsontemp = jsonarray.getJSONObject(index) ;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(jsontemp != null){
						user = new OapUserSimple() ;
						user.fid = JSONObjecthelper.getLong(jsontemp, "uid");
						user.type = JSONObjecthelper.getInt(jsontemp, "type");
						// Only entries with a uid above 0 are kept, and the username is read only
						// for them; an entry with uid 0 is dropped.
						if(user.fid > 0L) {
							user.username = JSONObjecthelper.getString(jsontemp, "username");
							userlist.add(user);							
						}
					}
            	}
            }
        }
        // safeGet is called for each kept uid only for its effect on UserCacheManager; its return
        // value is ignored.
        if (userlist != null) {
	        for(OapUserSimple u:userlist){
	        	UserCacheManager.getInstance().safeGet(u.fid);
	        }
        }
        return userlist;
    }  
    
}
