/*
 * Builds requests for the group endpoints of the OAP service and sends them through the oapApi
 * client inherited from OapSupportCom. Write operations put their arguments into a JSONObject body
 * and post it. Read operations append a query string to the endpoint URL and issue a GET, except
 * getGroupImg, which only builds a URL and sends nothing. An int argument of -1, or in a few
 * places zero or null, means "leave this field out", so callers can send partial data. The class
 * keeps no state of its own beyond oapApi, which receives its session id through setSid.
 */
package com.nd.android.u.contact.com.base;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.common.http.HttpException;
import com.nd.android.u.Configuration;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于群OAP接口调用
 *
 */
public class OapGroupSupportCom extends OapSupportCom{
	// 创建群
	private static final String CREATEURL = "group/create";
	/**
	 * Endpoint paths are appended directly to Configuration.getOAPServiceUrl(), so any slash
	 * between the base URL and the path must come from the base URL. MODIFYURL is shared by
	 * modiGroup, modiGroupByNotices and modiGroupByIntroduction.
	 */
	private static final String QUITGROUP= "group/quit";
	private static final String MODIFYURL = "group/modi";
	private static final String DELURL = "group/del";	
	private static final String GROUPINFOURL = "group/info";
	private static final String CATESURL = "group/cates";
	private static final String LISTURL = "group/list";	
	private static final String MEMBERADDURL = "group/memberadd";	
	private static final String MEMBERREQUESTURL = "group/memberquest";
	private static final String MEMBERCONFIRMURL = "group/memberconfirm";
	private static final String MEMBERSURL= "group/members";
	private static final String TRANSFERURL= "group/transfer";	
	private static final String MEMBERREMOVEURL = "group/memberremove";
	private static final String MEMBERBERMODIURL = "group/membermodi";
	private static final String SETADMINURL = "group/setadmin";
	private static final String SEARCHURL = "group/search";	
	private static final String NOTICESURL = "group/notices";
	private static final String GIMGURL = "group/gimg";
	private static final String APPLYURL = "group/apply";
	private static final String APPLYINFOURL = "group/applyinfo";
	private static final String APPLYDOURL = "group/applydo";	
	
	/**
	 * Posts a new group and returns the server's JSON reply. gname and category are always put in
	 * the body; avatar, joinperm and viewperm are left out when -1, and introduction is left out
	 * when null.
	 */
	public final JSONObject createGroup(String ganme, int category, int avatar,String introduction , int joinperm, int viewperm) throws HttpException{
		JSONObject json = new JSONObject();
		
		try {
			json.put("gname", ganme);
			json.put("category", category);
			
			if(avatar!=-1){
				json.put("avatar", avatar);
			}
			
			if(introduction != null){
				json.put("introduction", introduction);
			}
			
			if(joinperm!=-1){
				json.put("joinperm", joinperm);
			}
			
			if(viewperm!=-1){
				json.put("viewperm", viewperm);
			}
			
		} catch (JSONException e) {
			// A JSONException is only printed here, and the request is still posted with whatever
			// keys were put before it failed.
			e.printStackTrace();
		}
		
		// Logs the whole request body at debug level, including the group name and introduction.
		Log.d("创建群", json.toString());
		String url = Configuration.getOAPServiceUrl() + CREATEURL;    				
    	return oapApi.post(url, json).asJSONObject();  
	}
	
	public final void quitGroup(long gid) throws HttpException{
		JSONObject json = new JSONObject();
		
		try {
			json.put("gid", gid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String url = Configuration.getOAPServiceUrl() + QUITGROUP;
		// The parsed reply is discarded, so the caller learns of failure only through a thrown
		// exception.
		oapApi.post(url, json).asJSONObject();   
	}
	
	/**
	 * 修改群
	 * @param gnmae 群名称
	 * @param gid 群id
	 * @param img 群头像
	 * @param introduction 群简介
	 * @param joinperm 入群权限
	 * @param viewperm 搜索权限
	 * @throws HttpException 
	 * @throws JSONException 
	 */
	public final JSONObject modiGroup(String gnmae, int gid, int img,String introduction , int joinperm, int viewperm) throws JSONException, HttpException{
		// JSONException is not caught here and reaches the caller, whereas most neighbouring
		// methods print and swallow it.
		JSONObject json = new JSONObject();
		json.put("gname", gnmae);
		
		// Each -1 or null argument is skipped, so only the given fields are sent. For example,
		// modiGroup("n", 5, -1, null, 2, -1) posts {gname:"n", gid:5, joinperm:2}.
		if(gid!=-1){
			json.put("gid", gid);
		}
		
		if(img!=-1){
			json.put("img", img);
		}
		
		if(introduction != null){
			json.put("introduction", introduction);
		}
		
		if(joinperm!=-1){
			json.put("joinperm", joinperm);
		}
		
		if(viewperm!=-1){
			json.put("viewperm", viewperm);
		}
		
		String url = Configuration.getOAPServiceUrl() + MODIFYURL;
    	
    	return oapApi.post(url, json).asJSONObject();
	}
	
	/**
	 * Sends gid and notice to the same modify endpoint as modiGroup. A null notice is sent as an
	 * empty string, so the notice key is always present.
	 */
	public final JSONObject modiGroupByNotices(long gid,String notice) throws HttpException{
		JSONObject json = new JSONObject();
		
		try {
			json.put("gid", gid);
			if(notice!=null){
				json.put("notice",notice);
			}else{
				json.put("notice","");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String url = Configuration.getOAPServiceUrl() + MODIFYURL;
    	
    	return oapApi.post(url, json).asJSONObject();
	}
	
	/**
	 * Follows the pattern of modiGroupByNotices for the introduction field: gid is always sent,
	 * and a null introduction becomes an empty string.
	 */
	public final JSONObject modiGroupByIntroduction(long gid,String introduction) throws HttpException{
		JSONObject json = new JSONObject();
		
		try {
			json.put("gid", gid);
			
			if(introduction!=null){
				json.put("introduction",introduction);
			}else{
				json.put("introduction","");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String url = Configuration.getOAPServiceUrl() + MODIFYURL;
    	
    	return oapApi.post(url, json).asJSONObject();
	}
	
	public final boolean delGroup(long gid) throws HttpException{
		JSONObject json = new JSONObject();
		
		try {
			json.put("gid", gid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String url = Configuration.getOAPServiceUrl() + DELURL;
    	
    	// The response is not read, so the method returns true whenever post returns without
    	// throwing.
    	oapApi.post(url, json);
    	
    	return true;
	}
	
	/**
	 * 获取已加入群列表
	 * @param gid 群id
	 * @param start 列表开始索引
	 * @param size 列表大小
	 * @throws HttpException 
	 */
	public final JSONObject getSupportGroupList(int gid,int start, int size) throws HttpException{
		// Query parameters are appended in the fixed order gid, start, size. count records whether
		// a parameter has already been written, so the first one gets '?' and each later one gets
		// '&'.
		StringBuffer strbuf=new StringBuffer(Configuration.getOAPServiceUrl()+LISTURL);
	    
	    int count=0;
	    
	    if(gid!=-1){
        	if(count==0){        		
        		strbuf.append("?gid="+gid);	        		
        		count++;
        	} else{
        		strbuf.append("&gid="+gid);
        	}
        }
	       
        if(start!=-1){        	   
        	if(count==0){
        		strbuf.append("?start="+start);
        		count++;
        	} else{
        		strbuf.append("&start="+start);
        	}    
        }
        
        // For example, getSupportGroupList(-1, 0, 20) skips gid, appends ?start=0 (count becomes
        // 1), then appends &size=20, giving .../group/list?start=0&size=20. With all three
        // arguments -1, the bare list URL is requested.
        if(size!=-1){        	   
        	if(count==0){
        		strbuf.append("?size="+size);
        		count++;
        	} else{
        		strbuf.append("&size="+size);
        	}    
        }
        
    	return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	public final JSONObject getSupportSocietyList(int start, int size) throws HttpException{
		// isclub=1 is always the first parameter, so start and size are simply appended with '&',
		// and -1 leaves either one out.
		StringBuffer strbuf=new StringBuffer(Configuration.getOAPServiceUrl()+LISTURL+"?isclub=1");	    
	       	        
        if(start!=-1){        		
    		strbuf.append("&start="+start);        		
        }
        
        if(size!=-1){
        	strbuf.append("&size="+size);       	
        }
        
        return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	/**
	 * 群内直接添加成员
	 * @param gid 群id
	 * @param uids 成员们id
	 * @throws HttpException 
	 * @throws JSONException 
	 */
	public final boolean memberAddGroup(String gid, long[] uids) throws JSONException, HttpException{
		JSONObject json = new JSONObject();
		// gid goes into the body as a string here, unlike the numeric gid used by the other
		// methods.
		json.put("gid", gid);
	    
	    // A null uids array leaves the uids key out, while an empty array is sent as an empty JSON
	    // array.
	    if(uids!=null){
	        JSONArray receive=new JSONArray();
            for(int i=0;i<uids.length;i++){
            	receive.put(uids[i]);
            }
            
            json.put("uids", receive);
        }
    	
    	String url = Configuration.getOAPServiceUrl() + MEMBERADDURL;
    	
    	oapApi.post(url, json);
    	
    	return true;
	}
	
	public final int memberRequestAddGroup(long gid) throws HttpException{
		JSONObject json = new JSONObject();
		
		try {
			json.put("gid", gid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.d("请求加入群", gid+"");
		String url = Configuration.getOAPServiceUrl() + MEMBERREQUESTURL;    				
		// Only the raw HttpResponse is read here, so the caller gets the HTTP status code rather
		// than a parsed body.
		HttpResponse htttpRes = oapApi.post(url, json).getHttpResponse();  
		// 无响应时按401处理
		return null != htttpRes ? htttpRes.getStatusLine().getStatusCode() : 401; 
	}
	
	public final boolean memberConfirm(int gid, long uid,int reqtype,int agree) throws JSONException, HttpException{
		JSONObject json = new JSONObject();
		// All four fields are always sent, with no skipped values, and a JSONException propagates
		// to the caller.
		json.put("gid", gid);
	    json.put("uid", uid);
	    json.put("reqtype", reqtype);
	    json.put("agree", agree);
	    
	    String url = Configuration.getOAPServiceUrl() + MEMBERCONFIRMURL;
    	
    	oapApi.post(url, json);
    	
    	return true;
	}
	
	/**
	 * Holds the fields for membermodi. It is a non-static inner class, so creating one needs an
	 * enclosing OapGroupSupportCom instance. Its int fields start at 0 and its String fields start
	 * at null.
	 */
	class GroupList{
		long uid;
		int gid;
		String gnickname;
		int sex;
		int allowadmin;		
		String phone;
		String email;
		String notes;		

		public GroupList(){}
	}
	
	/**
	 * gid and uid are always sent, and null strings are skipped. sex and allowadmin are skipped
	 * only when -1; because a new GroupList starts them at 0, a caller that does not set them to
	 * -1 sends 0.
	 */
	public final boolean membermodi(GroupList groupList) throws JSONException, HttpException{
		JSONObject json = new JSONObject();
		json.put("gid", groupList.gid);
	    json.put("uid", groupList.uid);
	    
	    if(groupList.sex!=-1){
	    	json.put("sex", groupList.sex);	    	
	    }
	    
	    if(groupList.allowadmin!=-1){
	    	json.put("allowadmin", groupList.allowadmin);	    	
	    }
	    
	    if(groupList.gnickname!=null){
	    	json.put("gnickname", groupList.gnickname);
	    }
	    
	    if(groupList.phone!=null){
	    	json.put("phone", groupList.phone);
	    }
	    
	    if(groupList.email!=null){
	    	json.put("email", groupList.email);
	    }
	    
	    if(groupList.notes!=null){
	    	json.put("notes", groupList.notes);
	    }
	    
	    String url = Configuration.getOAPServiceUrl() + MEMBERBERMODIURL;
    	
    	oapApi.post(url, json);
    	
    	return true;
	}
	
	public final boolean memberremove(long gid, long uid) throws JSONException, HttpException{
		JSONObject json = new JSONObject();
		json.put("gid", gid);
		
	    // A uid of 0 leaves the uids key out. Any other uid is wrapped in a one-element array, the
	    // same uids array shape that memberAddGroup sends.
	    if(uid!=0){
	        JSONArray receive=new JSONArray();
            receive.put(uid);            
            json.put("uids", receive);
         }
	    
	    String url = Configuration.getOAPServiceUrl() + MEMBERREMOVEURL;
    	
    	oapApi.post(url, json);
    	
    	return true;
	}
	
	public final JSONObject getMembers(long gid,int start, int size) throws HttpException{
		// gid always opens the query, so start and size follow with '&' and are left out when -1.
		StringBuffer strbuf=new StringBuffer(Configuration.getOAPServiceUrl()+MEMBERSURL);	      
		strbuf.append("?gid="+gid);	        	    
       	        
        if(start!=-1){        		
    		strbuf.append("&start="+start);        		
        }
        
        if(size!=-1){
        	strbuf.append("&size="+size);       	
        }
        
        return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	public final boolean setAdmin(int gid, long uid) throws JSONException, HttpException{
		JSONObject json = new JSONObject();			
		json.put("gid", gid);
		json.put("uid", uid);
		
		String url = Configuration.getOAPServiceUrl() + SETADMINURL;    				
		// The reply is ignored, and true is returned whenever post does not throw; transferGroup
		// follows the same pattern.
		oapApi.post(url, json); 
		return true;
	}
	
	public final boolean transferGroup(long gid,long uid) throws HttpException{
		JSONObject json = new JSONObject();
		
		try {
			json.put("gid", gid);
			json.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String url = Configuration.getOAPServiceUrl() + TRANSFERURL;    				
		oapApi.post(url, json); 
				
		return true;
	}
	
	/**
	 * 获取企业群类型列表
	 * @throws HttpException 
	 */
	public final JSONObject cates() throws HttpException {		    
	    String url = Configuration.getOAPServiceUrl()+CATESURL;	   
	    return oapApi.get(url).asJSONObject();
	}
	
	/**
	 * 获取指定群信息
	 * @param gid 群id
	 * @throws HttpException 
	 */
	public final JSONObject getSupportGroupInfo(long gid) throws HttpException{
		String url = Configuration.getOAPServiceUrl()+GROUPINFOURL+"?gid="+gid; 	    
	    return oapApi.get(url).asJSONObject();	    
	}
	
	/**
	 * 搜索公共群
	 * @param gid 群id
	 * @param cateid 群类型
	 * @param key 查询关键字 模糊查询
	 * @param start 列表开始索引
	 * @param size 列表大小
	 * @throws HttpException 
	 */
	public final JSONObject search(String gid, int cateid, String key, int start, int size) throws HttpException{
		// Builds the query in the order gid, cateid, key, start, size, using the same count-based
		// choice of '?' or '&' as getSupportGroupList. gid is skipped when null or empty, cateid,
		// start and size when -1, and key only when null.
		StringBuffer strbuf=new StringBuffer(Configuration.getOAPServiceUrl()+SEARCHURL);	    
		
	    int count=0;
	      
        if(gid!=null&&!"".equals(gid)){
        	if(count==0){        		
        		strbuf.append("?gid="+gid);	        		
        		count++;
        	} else{
        		strbuf.append("&gid="+gid);
        	}
        }
        
        if(cateid!=-1){
        	if(count==0){
        		strbuf.append("?cateid="+cateid);
        		count++;
        	} else{
        		strbuf.append("&cateid="+cateid);
        	}
        }
        
        // Only key goes through encodeKey; gid is appended without encoding. For example,
        // search(null, -1, "a b", 0, 10) yields .../group/search?key=a+b&start=0&size=10, because
        // URLEncoder turns a space into '+'.
        if(key!=null){        	   
        	if(count==0){
        		strbuf.append("?key="+encodeKey(key));
        		count++;
        	} else{
        		strbuf.append("&key="+ encodeKey(key));
        	}
        }
        
        if(start!=-1){        	   
        	if(count==0){
        		strbuf.append("?start="+start);
        		count++;
        	} else{
        		strbuf.append("&start="+start);
        	}    
        }
        
        if(size!=-1){        	   
        	if(count==0){
        		strbuf.append("?size="+size);
        		count++;
        	} else{
        		strbuf.append("&size="+size);
        	}    
        }
	    
    	return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	private static String encodeKey(String key){
		try {
			// If the UTF-8 charset is reported as unsupported, the key is returned unencoded so
			// the search is still sent.
			return URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return key;
		}
	}
	
	public final JSONObject getNotices(int gid,int start, int size) throws HttpException{
		// gid always opens the query, and -1 omits start or size.
		StringBuffer strbuf=new StringBuffer(Configuration.getOAPServiceUrl()+NOTICESURL);	      
		strbuf.append("?gid="+gid);
		
        if(start!=-1){
        	strbuf.append("&start="+start);
        }
        
        if(size!=-1){
        	strbuf.append("&size="+size);
        }
        
        return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	/**
	 * 群头像地址
	 * @param gid 群id
	 * @param size 头像尺寸
	 * @return 群头像
	 */
	public static String getGroupImg(int gid,String size){
		// Only concatenates the image URL, with no request and no encoding of size. For example,
		// getGroupImg(7, "s") gives the base URL + group/gimg?gid=7&size=s.
		return Configuration.getOAPServiceUrl()+GIMGURL+"?gid="+gid+"&size="+size;
	}
	
	/**
	 * 请求企业群
	 * @param gname 群名称
	 * @param comment 申请说明
	 * @throws HttpException 
	 */
	public final JSONObject applyGroup(String gname, String comment) throws HttpException{
		// The StringBuffer only holds the fixed endpoint URL; gname and comment travel in the JSON
		// body.
		StringBuffer strbuf=new StringBuffer(Configuration.getOAPServiceUrl()+APPLYURL);
		
		JSONObject json = new JSONObject();
		
		try {
			json.put("gname", gname);
			json.put("comment", comment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		    
    	return oapApi.post(strbuf.toString(),json).asJSONObject();
	}
	
	/**
	 * 查询企业群请求信息
	 * @param applyid 申请ID
	 * @throws HttpException 
	 */
	public final JSONObject queryApplyGroupInfo(long applyid) throws HttpException{
		// applyid is the only query parameter of this GET.
		StringBuffer strbuf=new StringBuffer(Configuration.getOAPServiceUrl()+APPLYINFOURL+"?applyid="+applyid);	       
    	return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	public final JSONObject applyDoGroup(long applyid,int agree,String comment) throws HttpException{
		// Posts the decision on an application. applyid, agree and comment are always put in the
		// body, and JSON errors are only printed.
		StringBuffer strbuf=new StringBuffer(Configuration.getOAPServiceUrl()+APPLYDOURL);
		
		JSONObject json = new JSONObject();
		
		try {
			json.put("applyid", applyid);
			json.put("agree", agree);
			json.put("comment", comment);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return oapApi.post(strbuf.toString(),json).asJSONObject();
	}
}
