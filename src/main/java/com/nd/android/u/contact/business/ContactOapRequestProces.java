/*
 * Facade that forwards contact requests for users, units, friend groups, classes and group members
 * to the communication objects from ContactOapComFactory. Each call obtains a fresh object from
 * the factory. Every method except getUnitInfos returns the callee's result unchanged. Any
 * HttpException or JSONException reaches the caller uncaught.
 */
package com.nd.android.u.contact.business;

import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.contact.dataStructure.OapClass;
import com.nd.android.u.contact.dataStructure.OapGrade;
import com.nd.android.u.contact.dataStructure.OapUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ContactOapRequestProces{
    private static ContactOapRequestProces instance = new ContactOapRequestProces();
	
	private ContactOapRequestProces()
	{
	}
	
	public static ContactOapRequestProces getInstance()
	{
		return instance;
	}
    
    /**
     * 获取部门中采集的绑定用户集合及用户信息
     * 
     * @param unitid
     * @return
     * @throws HttpException
     * @throws JSONException
     */
    public ArrayList<BindUser> getBindUserList(int unitid) throws HttpException, JSONException{
    	return ContactOapComFactory.getInstance().getOapUserCom().getBindUserList(unitid);
    }
    
    /**
     * 根据用户信息中采集的绑定用户集合获取部门名称
     * 
     * @param unitid
     * @return
     * @throws JSONException 
     * @throws HttpException 
     */
    public String getUnitNameByBindUserList(int unitid) throws HttpException, JSONException{
    	return ContactOapComFactory.getInstance().getOapUserCom().getUnitNameByBindUserList(unitid);
    }
    
    /**
     * 获取单位信息
     * 
     * @param unitids
     * @return
     * @throws HttpException
     * @throws JSONException 
     */
    public OapUnit getUnitInfos(String unitids) throws HttpException, JSONException{
    	// Trims the ids before sending, so a null argument throws. Only the first unit in the
    	// returned list is used. null is returned when the list is null or empty, so callers must
    	// check for it.
    	List<OapUnit> oapUnitList =ContactOapComFactory.getInstance().getOapUnitCom().getUnitInfos(unitids.trim());
    	if(oapUnitList!=null&&oapUnitList.size()>0){
    		return oapUnitList.get(0);
    	}else{
    		return null;
    	}
    }
    
    /**
     * 根据服务器uid获取绑定部门、班级、角色信息，以及用户概要信息
     * @param uid 
     * @return
     * @throws HttpException 
     */
    public BindUser getBindUserInfo(long uid) throws HttpException {
    	// Only HttpException is declared here, so parsing errors inside getBindUserInfo cannot
    	// surface as a checked JSONException.
    	return ContactOapComFactory.getInstance().getOapUserCom().getBindUserInfo(uid);
    }
    
    /**
     * 根据服务器uid获取用户完整信息
     * @param uid 
     * @return
     * @throws HttpException 
     */
	public BindUser getUserInfoExt(long uid, BindUser bindUser) throws HttpException, JSONException {
		// The bindUser argument is handed through untouched; what gets filled in and what is
		// returned is decided by OapUserCom.getUserInfoExt.
		return ContactOapComFactory.getInstance().getOapUserCom().getUserInfoExt(uid,bindUser);
	}
	
	/**
	 * 提交用户信息修改
	 * @param data
	 * @return
	 * @throws HttpException 
	 */
	public boolean modifyUser(JSONObject data) throws HttpException {
		return ContactOapComFactory.getInstance().getOapUserCom().modifyUser(data);
	}
	
	/**
	 * 删除好友分组
	 * 
	 * @param tagid
	 * @return
	 * @throws JSONException
	 * @throws HttpException 
	 */
	public boolean delFriendGroup(int tagid) throws JSONException, HttpException {
		return ContactOapComFactory.getInstance().getOapFriendGroupcom().delFriendGroup(tagid);
	}
	
	/**
	 * 修改好友分组
	 * 
	 * @param tagid
	 * @param tagname
	 * @return
	 * @throws JSONException
	 * @throws HttpException 
	 */
	public boolean modifyFriendGroup(int tagid, String tagname) throws JSONException, HttpException {
		return ContactOapComFactory.getInstance().getOapFriendGroupcom().modifyFriendGroup(tagid, tagname);
	}
	
	/**
     * 添加好友分组
     * 
     * @param tagtitle
     * @return
     * @throws JSONException
     * @throws HttpException 
     */
    public boolean addFriendGroup(String tagtitle) throws JSONException, HttpException {
    	// Returns only success or failure; addFriendGroupreturncode below returns the numeric
    	// result instead.
    	return ContactOapComFactory.getInstance().getOapFriendGroupcom().addFriendGroup(tagtitle);
    }

	public int addFriendGroupreturncode(String tagTitle) throws JSONException, HttpException {
		return ContactOapComFactory.getInstance().getOapFriendGroupcom().addFriendGroupreturncode(tagTitle);
	}
    
	public BindUser getUserInfoupdate(BindUser bindUser) throws HttpException {
		return ContactOapComFactory.getInstance().getOapUserCom().getUserInfoupdate(bindUser);
	}
	
	/**
	 * keyword, unitid and the paging values start and size pass through unchanged; the keys of the
	 * returned map come from OapUnitCom.search.
	 */
	public HashMap<String,Object> search(String keyword, int unitid,int start,int size)
			throws HttpException {
		return ContactOapComFactory.getInstance().getOapUnitCom().search(keyword, unitid, start, size);
	}

	public List<OapUnit> searchDetail(int unitid) throws HttpException {
		return ContactOapComFactory.getInstance().getOapUnitCom().searchDetail(unitid);
	}
	
	public List<OapGrade> getClassGrades(int year) throws HttpException {
		return ContactOapComFactory.getInstance().getOapClassCom().getClassGrades(year);
	}
	
	public List<OapClass> getOapClasses(int unitid, int gradeid, int year) throws HttpException {
		return ContactOapComFactory.getInstance().getOapClassCom().getOapClasses(unitid, gradeid, year);
	}
    
	/**
	 * The uid array is passed through as given; no deduplication or empty check is done here.
	 */
	public boolean memberAddGroup(String gid, long[] uids) throws JSONException,
	HttpException {
		return ContactOapComFactory.getInstance().getOapGroupCom().memberAddGroup(gid,uids);
	}

	public boolean memberremove(long gid, long uid) throws JSONException,
	HttpException {
		return ContactOapComFactory.getInstance().getOapGroupCom().memberremove(gid,uid);
	}
	
}
