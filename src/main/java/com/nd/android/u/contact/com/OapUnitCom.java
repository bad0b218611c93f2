/*
 * Calls the inherited unit requests of OapUnitSupportCom and turns their JSON replies into OapUnit
 * and OapUser lists. getUnitList flattens a nested "units" tree into one list, walking it depth
 * first through initRecursionUnitValue, which sets each unit's level, parent id and uid and links
 * children to parents. search, getUnitInfos and getUnitPath read a flat "units" array through
 * initUnitList, and searchDetail reads one inline. getUsersByUnitid and getUsersByDepartId fill a
 * UserList of request options and hand it to getUsers, which pages through the replies. The list
 * methods return null rather than an empty list when the reply or its array is missing.
 */
package com.nd.android.u.contact.com;

import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.com.base.OapUnitSupportCom;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.utils.JSONObjecthelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部门类
 * getUnitList();	  获取当前用户所有部门
 */
public class OapUnitCom extends OapUnitSupportCom {

	private static final String TAG = "OapUnitCom";

    
    /**
     * 获取当前用户所有部门(自己部门信息 外加关联部门信息)
     * @return
     */
    public final List<OapUnit> getUnitList(int issub, long unitid) throws HttpException{
    	JSONObject data = null;
    	List<OapUnit> unitList = null;
    	try {
			// A JSONException anywhere in the tree is only printed, so the method returns whatever
			// list was built before it, or null if the list was not yet created.
			data = getSupportUnitLists(issub, unitid);
			if(data != null){
				// The uid is read once from the reply root and copied to each top-level unit;
				// nested units inherit it from their parent in initRecursionUnitValue.
				long uid =JSONObjecthelper.getLong(data, "uid") ;
				JSONArray jsonarray = JSONObjecthelper.getJSONArray(data, "units") ;
				if(jsonarray != null){
					unitList = new ArrayList<OapUnit>() ;
					for(int index = 0 ; index < jsonarray.length() ; index++){
						JSONObject jsontemp = jsonarray.getJSONObject(index) ;
						if(jsontemp != null){
							OapUnit unit = new OapUnit(jsontemp);
							unit.setUid(uid);
							// Top-level units get level 1 and parent id 0, and each child gets its
							// parent's level plus one, so a unit two steps below a root has level
							// 3.
							unit.setLevel(1) ;
							unit.setParentId(0);
							unitList.add(unit) ;
							// The parent is added before recursing, so the list is in pre-order:
							// root A with children B (which holds C) and D yields A, B, C, D.
							initRecursionUnitValue(unitList, jsontemp, unit) ;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
    	
        return unitList;
    }
    
	/**
	 * Appends every unit nested under json's "units" array to the shared flat list and to
	 * fatherUnit's sub-units, recursing once per nesting level.
	 */
	private void initRecursionUnitValue(List<OapUnit> unitList,
			JSONObject json, OapUnit fatherUnit) throws JSONException {
		if (json != null) {
			JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "units");
			if (jsonarray != null) {

				for (int index = 0; index < jsonarray.length(); index++) {
					JSONObject jsontemp = jsonarray.getJSONObject(index);
					OapUnit iunit = new OapUnit(jsontemp);
					iunit.setUid(fatherUnit.getUid());
					iunit.setLevel(fatherUnit.getLevel() + 1);
					iunit.setParentId(fatherUnit.getUnitid());
					if (unitList == null) {
						unitList = new ArrayList<OapUnit>();
					}
					fatherUnit.addSubUnit(iunit);
					unitList.add(iunit);
					initRecursionUnitValue(unitList, jsontemp, iunit);
				}
			}
		}
	}
    
    
    /**
     * Returns a map holding "total" (the reply's int) and "list" (the parsed units), or null when
     * the reply or its "units" array is missing; the arguments go to searchSupport unchanged.
     */
    public final HashMap<String, Object> search(String unitname, int pn, int start, int size) throws HttpException {
    	JSONObject data = null;
        HashMap<String, Object> map = null;
        int total;
        List<OapUnit> unitList = null;
        data = searchSupport(unitname, pn, start, size);
        if (data != null) {
            total = JSONObjecthelper.getInt(data, "total");
            unitList = initUnitList(data);
            if (unitList != null) {
                map = new HashMap<String, Object>();
                map.put("total", total);
                map.put("list", unitList);
            }
        }
        return map;
    }
    
    public final List<OapUnit> searchDetail(int unitid) throws HttpException {
    	JSONObject data = null;
        List<OapUnit> unitList = null;
        JSONArray jsonarray ;
        JSONObject jsontemp = null;
        String name = "-1";
        // The fixed name "-1" and start and size of -1 are sent, with unitid in the second
        // argument slot of searchSupport.
        data = searchSupport(name, unitid, -1, -1);
        if (data != null) {
            jsonarray = JSONObjecthelper.getJSONArray(data, "units");
            if (jsonarray != null) {
                unitList = new ArrayList<OapUnit>();
                for (int index = 0; index < jsonarray.length(); index++) {
                	try {
						jsontemp = jsonarray.getJSONObject(index);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    if (jsontemp != null) {
                        // Unlike initUnitList, units here are built with the JSON constructor
                        // rather than SetJsonValue.
                        OapUnit unit = new OapUnit(jsontemp);
                        unitList.add(unit);
                    }
                }
            }
        }
        return unitList;
    }
    
    /**
     * Shared by search, getUnitInfos and getUnitPath; a null reply or a missing "units" array
     * gives null, and an entry that fails to parse is printed and skipped.
     */
    private List<OapUnit> initUnitList(JSONObject data) {
    	JSONArray jsonarray;
    	OapUnit unit;
    	JSONObject jsontemp = null;
        List<OapUnit> unitList = null;
        if (data != null) {
            jsonarray = JSONObjecthelper.getJSONArray(data, "units");
            if (jsonarray != null) {
                unitList = new ArrayList<OapUnit>();
                for (int index = 0; index < jsonarray.length(); index++) {
                	try {
						jsontemp = jsonarray.getJSONObject(index);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    if (jsontemp != null) {
                    	unit = new OapUnit(); 
                    	unit.SetJsonValue(jsontemp);
                        unitList.add(unit);
                    }
                }
            }
        }
        return unitList;
    }
    
	
    
    /**
     * 获取部门详细信息列表
     * @return
     */
    public final List<OapUnit> getUnitInfos(String unitlist) throws HttpException {
    	JSONObject data ;
        data = getSupportUnitInfo(unitlist);
        return initUnitList(data);
    }
    
    /**
     * 得到传入的部门下的所有层级，即该部门的再上层的部门
     * @param unitid
     * @return
     * @throws HttpException
     * @throws JSONException
     */
    public final List<OapUnit> getUnitPath(int unitid) throws HttpException, JSONException {
    	JSONObject data ;
    	data=getSupportUnitPath(unitid);
        return initUnitList(data);
    }
    
    
    /**
     * Request options for getUsers: mtype 0 makes getUsers send munitid, any other value makes it
     * send mdeptid; the is-flags are passed through as given.
     */
    class UserList{
    	int munitid ;//部门ID
    	int mdeptid ;//组织架构ID
    	long muid ;//公司ID
    	int mpos ; //开始位置 
    	int msize ; //每页数量
    	int misgender ; //是否获取性别
    	int mistel ; //是否获取电话
    	int mismob ; //是否获取手机信息
    	int mtype ;  // 0:部门ID 1:组织架构ID
    	int misemail ; //是否获取邮箱
    }
    
    /**
     * 通过部门获取用户
     * @param unitid
     * @param companid
     * @return
     * @throws HttpException
     */
    public final List<OapUser> getUsersByUnitid(int unitid, long companid) throws HttpException{
    	// All optional flags are -1 and mtype is 0, so getUsers sends the unit id with -1 as the
    	// organization id.
    	UserList user = new UserList();
    	user.muid = companid ;
    	user.munitid = unitid ; 
    	user.mdeptid = -1;  
    	user.mpos = -1 ; 
    	user.msize = -1 ; 
    	user.misgender = -1 ;
    	user.mistel = -1 ; 
    	user.mismob = -1 ; 
    	user.mtype = 0 ; 
    	user.misemail = -1 ;
    	return getUsers(user) ;
    }
    
    
    /**
     * 通过组织架构信息获取用户
     * @param deptid
     * @param companid
     * @return
     * @throws HttpException
     */
    public final List<OapUser> getUsersByDepartId(int deptid, long companid) throws HttpException{
    	UserList user = new UserList();
    	user.munitid = -1 ; 
    	user.mdeptid = deptid ; 
    	user.mpos = -1 ; 
    	user.msize = -1 ; 
    	user.misgender = -1 ;
    	user.mistel = -1 ; 
    	user.mismob = -1 ; 
    	// mtype 1 makes getUsers send deptid with -1 as the unit id.
    	user.mtype = 1 ;
    	user.muid = companid ;
    	user.misemail = -1 ; 
    	return getUsers(user) ;
    }
    
    /**
     * Pages by offset: total starts at 1 so the first request always runs, each reply's "total"
     * replaces the bound, and start moves on by the number of entries received; with total 45 and
     * pages of 20, 20 and 5, start goes 0, 20, 40, 45 and the loop ends.
     */
    public final List<OapUser> getUsers(UserList _user) throws HttpException {
    	JSONObject data ;
    	JSONObject jsontemp ;
    	JSONArray jsonarray ;
        List<OapUser> userList = null;
        OapUser user;
        int index;
        int total = 1;
        int start = 0;
        for (start = 0; start < total;) {
            if (_user.mtype == 0) {
                data = getSupportDeptUsers(_user.munitid, -1, start, _user.misgender, _user.mistel, _user.mismob, _user.misemail);
            } else {
                data = getSupportDeptUsers(-1, _user.mdeptid, start, _user.misgender, _user.mistel, _user.mismob, _user.misemail);
            }
            // A missing response or a missing or empty "users" array ends paging and keeps the
            // users already collected.
            if (data == null) {
                break;
            }
            total = JSONObjecthelper.getInt(data, "total");
            jsonarray = JSONObjecthelper.getJSONArray(data, "users");
            if (jsonarray == null || jsonarray.length() == 0) {
                break;
            }
            for (index = 0; index < jsonarray.length(); index++) {
            	try {
					jsontemp = jsonarray.getJSONObject(index);
					// The list is created only when an entry is read, so if no page has entries
					// the method returns null.
					if (userList == null) {
						userList = new ArrayList<OapUser>();
					}
					user = new OapUser(jsontemp);
					// Every user is stamped with the request's unit id and company id, not values
					// from the reply.
					user.setUnitid(_user.munitid);
					user.setUid(_user.muid) ;
					userList.add(user);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            // Start moves on by the array length, counting entries that failed to parse, so a bad
            // entry cannot make the same page repeat.
            start = start + jsonarray.length();
        }
        return userList;
    }
}
