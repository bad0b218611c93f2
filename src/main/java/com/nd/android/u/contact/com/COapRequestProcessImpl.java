/*
 * Single shared facade that forwards contact requests to the user, unit, friend-group, class and
 * group components handed out by ContactOapComFactory. Every method looks up the factory and the
 * component again on each call. It lets HttpException and JSONException pass straight through to
 * the caller. Only getUnitInfos adds logic of its own: it trims the id string and reduces the
 * returned list to its first entry. The instance is created eagerly, so callers reach it through
 * getInstance and keep no state here.
 */
package com.nd.android.u.contact.com;

import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.dataStructure.OapClass;
import com.nd.android.u.contact.dataStructure.OapGrade;
import com.nd.android.u.contact.dataStructure.OapUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class COapRequestProcessImpl {

	/**
	 * Built when the class loads, so getInstance normally finds it already set and returns it
	 * directly.
	 */
	private static COapRequestProcessImpl instance = new COapRequestProcessImpl();

	/**
	 * Private so that getInstance is the only way to obtain the shared instance.
	 */
	private COapRequestProcessImpl() {

	}

	public static COapRequestProcessImpl getInstance() {

		if (instance == null) {
			instance = new COapRequestProcessImpl();
		}

		return instance;
	}
	
	public ArrayList<BindUser> getBindUserList(int unitid) throws HttpException, JSONException
	{
		return ContactOapComFactory.getInstance().getOapUserCom().getBindUserList(unitid);
	}
	
	
	public String getUnitNameByBindUserList(int unitid) throws HttpException, JSONException
	{
		return ContactOapComFactory.getInstance().getOapUserCom().getUnitNameByBindUserList(unitid);
	}
	
	/**
	 * unitids must not be null because it is trimmed before the request. A null or empty result
	 * gives null. Otherwise only the first unit is returned, even when the string names several
	 * ids.
	 */
	public OapUnit getUnitInfos(String unitids)throws HttpException, JSONException
	{
		List<OapUnit> templist =ContactOapComFactory.getInstance().getOapUnitCom().getUnitInfos(unitids.trim());
		return templist!=null && templist.size()>0?templist.get(0):null;
	}
	
	public BindUser getBindUserInfo(long oapid) throws HttpException{
		return ContactOapComFactory.getInstance().getOapUserCom().getBindUserInfo(oapid);
	}
	
	public BindUser getUserInfoExt(long oapid, BindUser olduser) throws HttpException, JSONException {
		return ContactOapComFactory.getInstance().getOapUserCom().getUserInfoExt( oapid,  olduser);
	}

	public boolean modifyUser(JSONObject jsonObject) throws HttpException {
		return ContactOapComFactory.getInstance().getOapUserCom().modifyUser(jsonObject);
	}
	/**
	 * The friend-group calls go to the separate component returned by getOapFriendGroupcom, not to
	 * the user component.
	 */
	public boolean delFriendGroup(int tagid) throws JSONException, HttpException{
		return ContactOapComFactory.getInstance().getOapFriendGroupcom().delFriendGroup(tagid);
	}
	
	public boolean modifyFriendGroup(int tagid ,String tagname) throws JSONException, HttpException{
		return ContactOapComFactory.getInstance().getOapFriendGroupcom().modifyFriendGroup( tagid , tagname);
	}
	
	public boolean addFriendGroup(String tagtitle) throws JSONException, HttpException{
		return ContactOapComFactory.getInstance().getOapFriendGroupcom().addFriendGroup( tagtitle);
	}
	/**
	 * Counterpart to addFriendGroup that hands back the component's int result instead of a
	 * boolean.
	 */
	public int addFriendGroupreturncode(String tagtitle) throws JSONException, HttpException{
		return ContactOapComFactory.getInstance().getOapFriendGroupcom().addFriendGroupreturncode( tagtitle);
	}
	
	public BindUser getUserInfoupdate(BindUser bindUser) throws HttpException{
		return ContactOapComFactory.getInstance().getOapUserCom().getUserInfoupdate(bindUser);
	}
	
	/**
	 * pos and pagesize pass through unchanged for paging, and the keys of the returned map are set
	 * by the unit component.
	 */
	public HashMap<String, Object> search(String str_search , int unit_id , int pos , int pagesize) throws HttpException{
		return ContactOapComFactory.getInstance().getOapUnitCom().search( str_search ,  unit_id ,  pos ,  pagesize);
	}
	
	public List<OapUnit> searchDetail(int unit_id) throws HttpException{
		return ContactOapComFactory.getInstance().getOapUnitCom().searchDetail( unit_id);
	}
	
	public List<OapGrade> getClassGrades(int unitid) throws HttpException
	{
		return ContactOapComFactory.getInstance().getOapClassCom().getClassGrades(unitid);
	}
	
	public List<OapClass> getOapClasses(int unitid, int gradeid, int uid) throws HttpException {
		return ContactOapComFactory.getInstance().getOapClassCom().getOapClasses(unitid, gradeid, uid);
	}
	
	/**
	 * Both arguments go to the group component as given, with no checks made here.
	 */
	public boolean memberAddGroup(String str_search, long[] uids)throws JSONException, HttpException{
		return ContactOapComFactory.getInstance().getOapGroupCom().memberAddGroup( str_search, uids);		
	}	

	public boolean memberremove(long oapGroupId, long memberoapid)
			throws JSONException, HttpException {
		return ContactOapComFactory.getInstance().getOapGroupCom().memberremove( oapGroupId, memberoapid);		
	}		
}
