/*
 * Wraps the group endpoints of the base class and turns their JSON replies into OapGroup and
 * OapGroupRelation lists. The list methods page through the server by moving a start offset
 * forward by the number of items each page returned, until it reaches the "total" that the latest
 * reply reports. The apply methods catch HttpException and report the outcome as a boolean. The
 * other methods let it propagate to the caller.
 */
package com.nd.android.u.contact.com;

import android.util.Log;

import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.contact.com.base.OapGroupSupportCom;
import com.nd.android.u.contact.dataStructure.ApplySocietyInfo;
import com.nd.android.u.utils.JSONObjecthelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapGroupCom extends OapGroupSupportCom {
	
	private static final String TAG = "OapGroupCom";

	/**
	 * Pages of up to 50 groups are requested. Items without members are logged but still kept.
	 * Returns null when any page has no reply, or when too few groups arrived compared with the
	 * reported total.
	 */
	public final List<OapGroup> getGroupList() throws HttpException {
		List<OapGroup> groupList = new ArrayList<OapGroup>();
		int start = 0;
		// Starting total at 1 makes the loop run at least once, so the first reply can set the
		// real total.
		int total = 1;
		JSONObject json = null, jsontemp = null;
		JSONArray jsonarray = null;
		while(start<total){
			json = getSupportGroupList(-1, start, 50);
			
			// A reply without a body fails the whole list, so the caller keeps the stored groups.
			if(json == null)
				return null;
			
			total = JSONObjecthelper.getInt(json, "total");	
			jsonarray = JSONObjecthelper.getJSONArray(json, "data");
			// An empty page ends paging, even if start is still below total. Without this check
			// the loop would never end when the server reports more items than it sends.
			if(jsonarray==null || jsonarray.length()==0)
				break;
			for(int i = 0; i<jsonarray.length(); i++){
				jsontemp = JSONObjecthelper.getJSONObject(jsonarray, i);
				if(JSONObjecthelper.getInt(jsontemp, "membernum")==0)
				{
					Log.e(TAG, "getGroupList membernum=0,"+jsontemp.toString());
				}
				OapGroup group = new OapGroup(jsontemp);
				groupList.add(group);
			}
			start+=jsonarray.length();
		}
		
		// Allows a shortfall of at most four groups. For example, with total 100, a list of 96 is
		// returned, but a list of 95 gives 95 <= 95 and becomes null.
		if(groupList.size()<=total-5 ){
			groupList = null;
		}
		
		return groupList;
	}
	
	/**
	 * Unlike getGroupList, a missing reply only stops paging. Whatever was collected is returned,
	 * so the result is never null.
	 */
	public final List<OapGroup> getSocietyList() throws HttpException {
		List<OapGroup> groupList = new ArrayList<OapGroup>();
		int start = 0;
		int total = 1;
		JSONObject json = null, jsontemp = null;
		JSONArray jsonarray = null;
		while(start<total){
			json = getSupportSocietyList(start, -1);
			if(json == null)
				break;
			total = JSONObjecthelper.getInt(json, "total");
			jsonarray = JSONObjecthelper.getJSONArray(json, "data");
			if(jsonarray == null || jsonarray.length() == 0)
				break;
			for(int i = 0; i<jsonarray.length(); i++){
				jsontemp = JSONObjecthelper.getJSONObject(jsonarray, i);
				OapGroup group = new OapGroup(jsontemp);
				groupList.add(group);
			}
			start+=jsonarray.length();
		}
		return groupList;
	}

	/**
	 * Returns null when the server sends no body.
	 */
	public final OapGroup getGroupInfo(long gid) throws HttpException{
		JSONObject json = getSupportGroupInfo(gid);
		OapGroup group = null;
		if(json!=null)
		{
			group = new OapGroup(json);
		}
		return group;
		
	}
	
	/**
	 * The result stays null until the first member is parsed, so a group with no members gives
	 * null rather than an empty list. Every relation is tagged with the given uid before its
	 * fields are read from the reply for group gid.
	 */
	public final List<OapGroupRelation> getGroupMemberList(long gid,long uid) throws HttpException{
		List<OapGroupRelation> memberList = null;
		int start = 0;
		int total = 1;
		JSONObject json = null,jsontemp = null;
		JSONArray jsonarray = null;
		while(start<total){
			json = getMembers(gid, start,-1);
			// A missing reply or a missing or empty "data" stops the loop and returns whatever was
			// collected so far.
			if(json == null)
				break;
			
			total = JSONObjecthelper.getInt(json, "total");
			jsonarray = JSONObjecthelper.getJSONArray(json, "data");
			if(jsonarray == null || jsonarray.length() == 0)
				break;
			
			for(int i = 0; i<jsonarray.length(); i++){
				try {
					jsontemp = jsonarray.getJSONObject(i);
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}

				if(memberList == null)
					memberList = new ArrayList<OapGroupRelation>();
				// setUid runs before initValueByJSON, so the relation carries uid when it is
				// filled from the JSON.
				OapGroupRelation member = new OapGroupRelation();
				member.setUid(uid);
				member.initValueByJSON(jsontemp, gid);
				memberList.add(member);
			}
			start+=jsonarray.length();
		}
		return memberList;
	}
	
	/**
	 * 搜索社区/通用组
	 * @param key 匹配关键词
	 * @param start 起始位置
	 * @param size 一次返回结果的数量
	 * @return 返回总记录数
	 */
	public final int searchGroup(List<OapGroup> list, String gid, String key, int start, int size)throws HttpException {
		if (null == list) {
			list = new ArrayList<OapGroup>();
		}
		int totalCount = 0;
		// The -1 argument is passed the same way the list methods pass it to their own requests.
		JSONObject json = super.search(gid, -1, key, start, size);
		if (null != json) {
			JSONArray groups = JSONObjecthelper.getJSONArray(json, "groups");
			totalCount = JSONObjecthelper.getInt(json, "total");
			if (null != groups) {
				int count = groups.length();
				for (int i = 0; i < count; i++) {
					try {
						JSONObject groupJson = groups.getJSONObject(i);
						if (null != groupJson) {
							OapGroup oapGroup = new OapGroup(groupJson);
							list.add(oapGroup);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return totalCount;
	}
	

	/**
	 * Success means the reply holds an "applyid" field. An HttpException is printed and gives
	 * false.
	 */
	public final boolean applyGroupEx(String gname, String comment){
		boolean isSuc = false;
		try {
			JSONObject json = super.applyGroup(gname, comment);
			if(json.has("applyid")){
				isSuc = true;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return isSuc;
	}

	/**
	 * Returns true once the reply has been loaded into info. Only an HttpException, which is
	 * printed, gives false.
	 */
	public final boolean queryApplyGroupInfoEx(long applyId, ApplySocietyInfo info){
		boolean isSuc = false;
		try {
			if(null == info){
				info = new ApplySocietyInfo();
			}
			JSONObject json = super.queryApplyGroupInfo(applyId);
			info.LoadFromJson(json);
			isSuc = true;
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return isSuc;
	}
	
	/**
	 * The reply counts as success when it has no "msg" field; a reply with a message is treated as
	 * a refusal.
	 */
	public final boolean applyDoGroupEx(long applyId, int agree, String comment){
		boolean isSuc = false;
		try {
			JSONObject json = super.applyDoGroup(applyId, agree, comment);
			if(!json.has("msg")){
				isSuc = true;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return isSuc;
	}
}
