/*
 * Wraps the discussion-group endpoints of the OAP service: each call appends a fixed path to
 * Configuration.getOAPServiceUrl() and either sends a GET through the shared HttpComExt or POSTs a
 * JSON body, then parses the reply with JSONObjecthelper. The getSupport* methods return raw JSON,
 * and getDiscussionList, getDiscussionInfo and getDiscussionMemberList wrap them to build OapGroup
 * or OapGroupRelation objects. The create, add, quit and notice methods build bodies from "gid" or
 * "gname" plus a "uid" array. No method catches HttpException, so HTTP failures always reach the
 * caller.
 */
package com.nd.android.u.contact.com;

import com.common.http.HttpComExt;
import com.common.http.HttpException;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.utils.JSONObjecthelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapDiscussionCom {
	
	/**
	 * A single client per instance, used for every request this class makes.
	 */
	private HttpComExt oapApi = new HttpComExt(); 

	private static final String DISCUSSIONLIST = "discussion/list";
	private static final String DISCUSSIONINFO = "discussion/info";
	private static final String DISCUSSIONMEMBERLIST = "discussion/memberlist";
	private static final String DISCUSSIONCREATE = "discussion/create";
	private static final String DISCUSSIONADD = "discussion/add";
	private static final String DISCUSSIONQUIT = "discussion/quit";
	private static final String DISCUSSIONNOTICEMODI = "discussion/noticemodi";
		
	
	public final JSONObject getSupportDiscussionList() throws HttpException{
		
		StringBuffer strBuf = new StringBuffer();
		
		strBuf.append(Configuration.getOAPServiceUrl());
		strBuf.append(DISCUSSIONLIST);
		
		return  oapApi.get(strBuf.toString()).asJSONObject();
	}
	
	/**
	 * Never returns null: a missing reply or a missing "groups" array gives an empty list.
	 */
	public final ArrayList<OapGroup> getDiscussionList() throws HttpException{
		ArrayList<OapGroup> groupList = new ArrayList<OapGroup>();
		JSONObject json = this.getSupportDiscussionList();
		if(json != null){
			JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "groups");
			if(jsonarray != null){
				int jasonarrayLength = jsonarray.length();
				for(int i 	= 0; i < jasonarrayLength; ++i){
					JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray, i);
					OapGroup group = new OapGroup();
					group.initDiscussionGroup(jsontemp);
					groupList.add(group);
				}
			}
		}
		return groupList;
	}
	
	
	public final JSONObject getSupportDiscussionInfo(long gid) throws HttpException{
		StringBuffer strBuf = new StringBuffer();
		
		strBuf.append(Configuration.getOAPServiceUrl());
		strBuf.append(DISCUSSIONINFO);
		// The group id goes into the query string, so gid 42 requests
		// ".../discussion/info?gid=42".
		strBuf.append("?gid=" + gid);
		
		return oapApi.get(strBuf.toString()).asJSONObject();
	}
	
	public final OapGroup getDiscussionInfo(long gid) throws HttpException{
		
		JSONObject json = this.getSupportDiscussionInfo(gid);
		OapGroup group = null;
		if(json != null){
			group = new OapGroup();
			group.initDiscussionGroup(json);
		}
		
		return group;
	}
	
	public final JSONObject getSupportDiscussionMemberList(long gid) throws HttpException{
		StringBuffer strBuf = new StringBuffer();
		
		strBuf.append(Configuration.getOAPServiceUrl());
		strBuf.append(DISCUSSIONMEMBERLIST);
		strBuf.append("?gid=" + gid);
		
		return oapApi.get(strBuf.toString()).asJSONObject();
	}
	
	
	/**
	 * Each relation gets the requested gid, which ties every member to that group; missing data
	 * gives an empty list rather than null.
	 */
	public final ArrayList<OapGroupRelation> getDiscussionMemberList(long gid) throws HttpException{
		JSONObject json = this.getSupportDiscussionMemberList(gid);
		ArrayList<OapGroupRelation> memberList = new ArrayList<OapGroupRelation>();
		if(json != null){
			JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "members");
			if(jsonarray != null){
				int jasonarrayLength = jsonarray.length();
				for(int i 	= 0; i < jasonarrayLength; ++i){
					JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray, i);
					OapGroupRelation ogr = new OapGroupRelation();
					ogr.initDiscussionByJSON(jsontemp, gid);
					memberList.add(ogr);
				}
			}
		}
		return memberList;
	}
	
	
	/**
	 * Returns -1 without sending anything when uids is null or empty; otherwise it returns the
	 * "gid" from the reply, or -1 when the reply is null.
	 */
	public final long createDiscussion(String gname, ArrayList<Long> uids) throws HttpException{
		long gid = -1;
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(Configuration.getOAPServiceUrl());
		strBuf.append(DISCUSSIONCREATE);		
		
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		if(uids == null || uids.size()==0){
			return gid;
		}		
		try {
			int i=0;
			for(long uid : uids) {
				// put(index, value) fills positions 0, 1, 2 in order, so the list [5, 9] becomes
				// "uid":[5,9].
				array.put(i++,uid);
			}			
			json.put("gname", gname);
			json.put("uid", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}				
		
		JSONObject jsonObj =  oapApi.post(strBuf.toString(),json).asJSONObject();
		if(jsonObj!=null){
			gid = JSONObjecthelper.getLong(jsonObj, "gid");
		}
		return gid;
	}
	
	/**
	 * The uids check runs before any request, so a null or empty list returns false and nothing is
	 * posted.
	 */
	public final boolean addDisscussion(long gid, List<Long> uids) throws HttpException{
		
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(Configuration.getOAPServiceUrl());
		strBuf.append(DISCUSSIONADD);	
		
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		try {		
			if(uids == null || uids.size()==0){
				return false;
			}
			int i=0;
			for(long uid : uids) {
				array.put(i++,uid);
			}			
			json.put("gid", gid);
			json.put("uid", array);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The reply is parsed but discarded, so true only means that the post finished without an
		// HttpException.
		oapApi.post(strBuf.toString(),json).asJSONObject();
		return true;
	}
	
	//uids 要退出讨论组的成员，为空时不发送请求，返回false
	public final boolean quitDisscusion(long gid, long[] uids) throws HttpException{
		
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(Configuration.getOAPServiceUrl());
		strBuf.append(DISCUSSIONQUIT);	
		
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		boolean result = false;
		// A null array and an empty array both return false without a request.
		if(uids != null){
			try {		
				if(uids.length==0){
					return result;
				}
				int i=0;
				for(long uid : uids) {
					array.put(i++,uid);
				}			
				json.put("gid", gid);
				json.put("uid", array);
			
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			oapApi.post(strBuf.toString(),json).asJSONObject();
			result = true;
		}
		return result;
	}
	
	public final boolean modiDiscussionNotice(long gid, String notice) throws HttpException{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(Configuration.getOAPServiceUrl());
		strBuf.append(DISCUSSIONNOTICEMODI);		
		
		JSONObject json = new JSONObject();
		try {
			json.put("gid", gid);
			// JSONObject.put with a null value removes the key, so a null notice is sent without a
			// "notice" field.
			json.put("notice", notice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns true whenever the post does not throw; the reply is not inspected.
		oapApi.post(strBuf.toString(),json).asJSONObject();
		return true;
	}
	
}
