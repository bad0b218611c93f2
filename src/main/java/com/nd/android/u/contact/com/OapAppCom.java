/*
 * Turns JSON replies from the inherited request helpers into app, app-type and birthday-reminder
 * objects. getApplist builds OapApp entries from the unit menu. getAppVerInfo then fills a list of
 * such apps with version data and writes each updated app through OapAppDao. getAppUrl, getOapApp,
 * getAppIsPerm and getAppMsgCount read one field or object from the version, permission or
 * message-count replies, falling back to an empty string, zero or a blank app. The two birthday
 * methods use different service roots, stamp a different uid on each entry, and return an empty
 * list or null respectively when the reply code is not 200.
 */
package com.nd.android.u.contact.com;

import android.text.TextUtils;
import android.util.Log;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.contact.com.base.OapBussSupportCom;
import com.nd.android.u.contact.dao.OapAppDao;
import com.nd.android.u.contact.dataStructure.BirthdayRemindUser;
import com.nd.android.u.contact.dataStructure.OapAppType;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.utils.JSONObjecthelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapAppCom extends OapBussSupportCom {
	/**
	 * Path appended directly to the OAP service URL, so it carries no leading slash.
	 */
	private static final String BIRTHDAY_BIRTHREMINDLIST = "birthday/birthremindlist";
	/**
	 * Appended to the OA service URL instead, and this path begins with a slash.
	 */
	private static final String XYBIRTHDAY_BIRTHREMINDLIST = "/ajax/birthday/birthremindlist";
	/*
	 * 获取应用列表
	 */
	public final Vector<OapApp> getApplist(long uid) throws HttpException{
		Vector<OapApp  > appList = new Vector<OapApp>();
        // Starts as an empty object so the error log below has something to print even when the
        // first entry fails.
        JSONObject jsontemp = new JSONObject();
        JSONArray jsonarray = this.getUnitmenu();
        if(jsonarray!=null){
    		for(int i=0;i < jsonarray.length(); i++) {
    			try {
    				jsontemp = jsonarray.getJSONObject(i);
	            } catch (JSONException e) {
					e.printStackTrace();
                	// jsontemp still holds the previous good entry here (or the empty object on
                	// the first pass), so the log shows that one rather than the one that failed.
                	Log.e("getApplist", "i:"+i+"   jsontemp:"+jsontemp.toString());
					continue;
				}    
    			OapApp app = new OapApp();
    			app.setUid(uid);
    			app.initValueByMenuJson(jsontemp);
    			// An app is kept only with a non-negative display value and at least one launch
    			// target. For example, display -1 is dropped, while display 0 with only a package
    			// name is kept.
    			if(app.display >= 0 && (!TextUtils.isEmpty(app.getOpen_url()) || !TextUtils.isEmpty(app.getPacket_name()))){
    				appList.add(app);
    			}
    		}
        }
        return appList;
	}
	/*
	 * 获取应用版本信息
	 */
	public final void getAppVerInfo(Vector<OapApp> list){
		// An empty list does nothing, and apps without a product code are skipped without a
		// request.
		if(!list.isEmpty()){
        JSONObject jsonver;
			for(OapApp app :list){
        		if(!TextUtils.isEmpty(app.getProduct_code())){
            		try {
						// One request per app. An HttpException for one app is logged and the loop
						// moves on, so a single failure does not stop the rest.
						jsonver = this.getAppVer(app.getAppid(), app.getProduct_code());
	            		if(jsonver!=null){
	            			app.initValueByVerJson(jsonver);
	            			// The DAO write happens only when a version reply came back, so apps
	            			// without one keep their stored data.
	            			OapAppDao dao = ContactDaoFactory.getImpl(OapAppDao.class);
	            			dao.updateOapApp(app);
	            		}
					} catch (HttpException e) {
						e.printStackTrace();
	                	Log.e("getAppVerInfo", "appid:"+app.getAppid()+"   Product_code:"+app.getProduct_code());
						continue;
					}
        		}
        	}
		}
	}
	
	public final List<OapAppType> getMenuTypeList(){
		// Stays null when no menu types come back. A present but empty array gives an empty list,
		// and entries that fail to parse are left out.
		List<OapAppType> list = null;
		JSONArray menuTypes =this.getMenuType();
		if(menuTypes!=null){
			list=new ArrayList<OapAppType>();
			for(int i=0;i<menuTypes.length();++i){
				JSONObject typeJson;
				try {
					typeJson = menuTypes.getJSONObject(i);
					if(typeJson!=null){
						OapAppType oat=new OapAppType(typeJson);
						list.add(oat);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
			return list;
		}
		else
			return list;
	}
	
	public final String getAppUrl(int appid,String product_id){
		// Returns "" when the request throws, the reply is null, or the reply has no readable
		// "url".
		String url = "";
		try {
        	JSONObject jsonver = this.getAppVer(appid, product_id);
    		if(jsonver!=null){
    			try {
					url = jsonver.getString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	public final int getAppIsPerm(int app_id, String unitCode) throws HttpException
	{
		// No reply yields 0; otherwise the reply's "perm" value is returned as JSONObjecthelper
		// reads it.
		JSONObject jsonRet= getSupportAppIsPerm(app_id, unitCode);
		if(null != jsonRet)
		{
			return JSONObjecthelper.getInt(jsonRet, "perm");
		}
		else
		{
			return 0;
		}
	}
	/**
	 * 获取应用消息数
	 */
	public final int getAppMsgCount(String app_id,int unit_id,String unitCode)
	{
		JSONObject jsonRet = getSupportAppMsgCount(app_id, unit_id, unitCode);
		int iRetNum = 0;
		if(jsonRet != null)
		{
			// The count is read from the field named by the unit code, not by the app id.
			iRetNum = JSONObjecthelper.getInt(jsonRet, String.valueOf(unitCode));
		}		
		return iRetNum;
	}
		
	public final OapApp getOapApp(int appid,String product_id)throws HttpException{
		// Always returns an object; it stays blank when there is no version reply.
		OapApp app = new OapApp();
    	JSONObject jsonver = this.getAppVer(appid, product_id);
		if(jsonver!=null){
			app.initValueByVerJson(jsonver);
		}
		return app;
	}

    public final List<BirthdayRemindUser> getBirthRemindList() throws HttpException {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(Configuration.getOAPServiceUrl());
		strBuf.append(BIRTHDAY_BIRTHREMINDLIST);
    	// Reply code 200 is the only success case; anything else yields the empty list built
    	// below.
    	JSONObject json = oapApi.get(strBuf.toString()).asJSONObject();		
		List<BirthdayRemindUser> list = new ArrayList<BirthdayRemindUser>();
		if (JSONObjecthelper.getInt(json,"code")==HttpStatus.SC_OK) {
			JSONArray array = JSONObjecthelper.getJSONArray(json, "remind_users");
			if (array!=null) {
				BirthdayRemindUser user;
				int l = array.length();
				// Entries here carry the OAP uid, whereas the XY variant uses the current user's
				// uid.
				long uid = ApplicationVariable.INSTANCE.getOapUid();
				for (int i=0;i < l;i++) {
					user = new BirthdayRemindUser();
					try {

						user.setUid(uid);
						// setUid runs before parsing, so an entry whose JSON cannot be read is
						// still added with only its uid set.
						user.parseJson(array.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					list.add(user);
				}
				return list;
			}
		}
		return list;
	}
    public final List<BirthdayRemindUser> getXYBirthRemindList() throws HttpException {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(Configuration.getOAServiceUrl());
		strBuf.append(XYBIRTHDAY_BIRTHREMINDLIST);
    	JSONObject json = oapApi.get(strBuf.toString()).asJSONObject();		
		// Stays null unless the reply code is 200. With code 200 but no "remind_users" array, an
		// empty list is returned.
		List<BirthdayRemindUser> list = null;
		if (JSONObjecthelper.getInt(json,"code")==HttpStatus.SC_OK) {
			list = new ArrayList<BirthdayRemindUser>();
			JSONArray array = JSONObjecthelper.getJSONArray(json, "remind_users");
			if (array!=null) {
				BirthdayRemindUser user;
				int l = array.length();
				long uid = ApplicationVariable.INSTANCE.getCurrentUser().getUid();
				for (int i=0;i < l;i++) {
					user = new BirthdayRemindUser();
					try {
						user.setUid(uid);
						user.parseJson(array.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					list.add(user);
				}
				return list;
			}
		}
		return list;
	}
}
