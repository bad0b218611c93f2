/*
 * Reads class, student and snapshot data from the v2 API. Each GET URL is built from
 * Configuration.V2_API_SERVICE_URL plus "api/" and an endpoint path. The sync methods take a
 * starting version and an optional size and return the reply as a JSONArray, while the info, list
 * and snapshot methods return a JSONObject.
 */
package com.nd.android.u.contact.com.base;

import com.common.http.HttpException;
import com.nd.android.u.Configuration;

import org.json.JSONArray;
import org.json.JSONObject;

public class OapJMClassSupportCom extends OapSupportCom{
	String TAG = "OapJMClassSupportCom";
	
	private static final String SNAPSHOTVERURL = "class/snapshotver";
	private static final String CLASSINFOSURL = "class/infos";
	private static final String STUDENTLISTURL = "class/studentlist";
	private static final String SYNCCLASSORGURL = "class/sync";
	private static final String SYNCCLASSURL = "class/syncclass";
	private static final String SYNCSTUDENTURL = "class/syncstudent";
	private static final String STUDENTURL = "class/studentinfo";
	
	public final JSONObject getSupportSnapshotver(int skeleton) throws HttpException{
		StringBuffer strbuf=new StringBuffer(Configuration.V2_API_SERVICE_URL+"api/"+SNAPSHOTVERURL);
		
		strbuf.append("?skeleton="+skeleton);
		
       	return oapApi.get(strbuf.toString()).asJSONObject();
	}

	public final JSONObject getSupportClassInfos(String classids) throws HttpException{
		StringBuffer strbuf=new StringBuffer(Configuration.V2_API_SERVICE_URL+"api/"+CLASSINFOSURL);
		
		// classids is appended as given, without URL encoding, so any list separator must already
		// be in the caller's string.
		strbuf.append("?classid="+classids);
		
       	return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	/**
	 * The URL ends in '?', and each later parameter gets '&' only if an earlier one was written.
	 * uids is sent as uid when non-null, classid when not -1, page when neither -1 nor 0, and size
	 * when not -1. For example, (-1, 2, 10, null) gives studentlist?page=2&size=10, and (-1, 0,
	 * 10, null) gives studentlist?size=10.
	 */
	public final JSONObject getSupportStudentlist(int classid,int page,int size,String uids) throws HttpException{
		StringBuffer strbuf=new StringBuffer(Configuration.V2_API_SERVICE_URL+"api/"+STUDENTLISTURL+"?");
	    
	    if(uids!=null){
	       strbuf.append("uid="+uids);	     
	    }
	    
	    if (classid != -1 && uids != null){
			strbuf.append("&classid="+classid);
		}else if(classid != -1 && uids == null){
			strbuf.append("classid="+classid);
		}	    
		
		if(page != -1 && page != 0 && (uids != null || classid != -1)){
			strbuf.append("&page="+page);			
		}else if(page != -1 && page != 0 && uids == null && classid == -1){
			strbuf.append("page="+page);			
		}

		if (size!=-1&&uids==null&&classid==-1&&(page == -1||page == 0)) {
			strbuf.append("size="+size);
		}else if (size != -1&&(uids!=null||classid!=-1||(page != -1&&page != 0))) {
			strbuf.append("&size="+size);
		}
	    
	    
       	return oapApi.get(strbuf.toString()).asJSONObject();
	}

	/**
	 * startorgver is always sent, and size is added only when not -1. The reply is read as an
	 * array rather than an object.
	 */
	public final JSONArray getSupportClassOrgUpdate(int startorgver, int size) throws HttpException{
		StringBuffer strbuf=new StringBuffer(Configuration.V2_API_SERVICE_URL+"api/"+SYNCCLASSORGURL);
		strbuf.append("?startorgver="+startorgver);
		
		if(size!=-1){
			strbuf.append("&size="+size);
		}
		
    	return oapApi.get(strbuf.toString()).asJSONArray();
    	
	}
	
	public final JSONArray getSupportClassesUpdate(int startclassver, int size) throws HttpException{
		StringBuffer strbuf=new StringBuffer(Configuration.V2_API_SERVICE_URL+"api/"+SYNCCLASSURL);
		strbuf.append("?startclassver="+startclassver);
		
		if(size!=-1){
			strbuf.append("&size="+size);
		}
		
    	return oapApi.get(strbuf.toString()).asJSONArray();
	}
	
	/**
	 * startver is always sent; classid and size are each left out when -1.
	 */
	public final JSONArray getSupportStudentsUpdate(int startver,int classid, int size) throws HttpException{
		StringBuffer strbuf=new StringBuffer(Configuration.V2_API_SERVICE_URL+"api/"+SYNCSTUDENTURL);
		strbuf.append("?startver="+startver);
		
		if(classid!=-1){
			strbuf.append("&classid="+classid);
		}
		
		if(size!=-1){
			strbuf.append("&size="+size);
		}
		
    	return oapApi.get(strbuf.toString()).asJSONArray();
	}
	
	public final JSONObject getSupportStudentInfo(int uid) throws HttpException{
		StringBuffer strbuf=new StringBuffer(Configuration.V2_API_SERVICE_URL+"api/"+STUDENTURL);
		strbuf.append("?uid="+uid);		
		
		return oapApi.get(strbuf.toString()).asJSONObject();
	}
}
