/*
 * Builds requests for SMS, email and IM sending and for SMS status and reply queries against paths
 * appended to Configuration.getOAPServiceUrl(), then sends them through the inherited oapApi. Send
 * methods POST a JSON body, and query methods GET with the id in the query string. Each raw method
 * returns the response as a JSONObject. The get* wrappers call one of them and turn the result
 * into a string id, a MessageInfo, a SmsReplyBean or a list of beans. Network and JSON failures
 * reach the caller as the declared exceptions.
 */
package com.nd.android.u.cloud.com.base;

import com.common.http.HttpAuthException;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.common.http.ResponseException;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.bean.SmsReplyBean;
import com.nd.android.u.contact.com.base.OapSupportCom;
import com.nd.android.u.contact.dataStructure.MessageInfo;
import com.nd.android.u.contact.dataStructure.SmsQueryDetailBean;
import com.nd.android.u.utils.JSONObjecthelper;
import com.nd.android.u.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapSendSupportCom extends OapSupportCom
{
	private static final String TAG = "OapSendSupportCom";
	
	/**
	 * Relative endpoint paths, concatenated onto Configuration.getOAPServiceUrl() with nothing in
	 * between.
	 */
	private static final String SENDEMAIL     	="msg/sendemail1";
	private static final String SENDSMS     	="msg/sendsms";
	
	private static final String QUERYSMS 		="msg/querysms";
	private static final String QUERYSMSDETAIL  ="msg/querysmsdetail";
	private static final String QUERYSMSREPLYS     	="msg/querysmsreplys";
	private static final String QUERYREPLYSMS     	="msg/queryreplysms";

	/**
	 * Posts an SMS to numeric receiver ids and returns the server's JSON reply. The body always
	 * has receiver_type and smsbody. receiver_ids is added only when the array is non-null, and an
	 * empty array still sends an empty list.
	 */
	public JSONObject sendsms(int receiver_type, long[] receiver_ids, int receiver_admit, String smsbody) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException 
	{
		String url = Configuration.getOAPServiceUrl() + SENDSMS;
		JSONObject json = new JSONObject();
		json.put("receiver_type", receiver_type);

		JSONArray receive = new JSONArray();
		if(receiver_ids!=null)
		{
			for(int i=0;i<receiver_ids.length;i++)
				receive.put(receiver_ids[i]);
			
			json.put("receiver_ids", receive);
		}

		// Both -1 and 0 mean no receiver_admit, so the key is left out; e.g. 3 is sent as
		// receiver_admit:3, but 0 adds nothing.
		if (receiver_admit != -1&&receiver_admit!=0)
		{
			json.put("receiver_admit", receiver_admit);
		}
		
		json.put("smsbody", smsbody);

		Log.v(TAG, json.toString());
		return oapApi.post(url, json).asJSONObject();
	}
	
	/**
	 * Same body and rules as the long[] overload, but ids go into the array as strings, and the
	 * array is only built when ids are given.
	 */
	public JSONObject sendsms(int receiver_type, String[] receiver_ids, int receiver_admit, String smsbody) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException 
	{
		String url = Configuration.getOAPServiceUrl() + SENDSMS;
		JSONObject json = new JSONObject();
		json.put("receiver_type", receiver_type);
		
		if(receiver_ids != null)
		{
			JSONArray receive = new JSONArray();
	
			for(int i=0;i<receiver_ids.length;i++)
				receive.put(receiver_ids[i]);
			
			json.put("receiver_ids", receive);
		}
		
		if (receiver_admit != -1&&receiver_admit!=0)
		{
			json.put("receiver_admit", receiver_admit);
		}
		
		json.put("smsbody", smsbody);

		Log.v(TAG, json.toString());
		return oapApi.post(url, json).asJSONObject();
	}
	
	/**
	 * Sends the SMS and reads smsid from the reply. JSONObject.getString throws JSONException when
	 * the reply has no smsid, and null is returned only when the send result itself is null.
	 */
	public String getSmsid(int receiver_type, long[] receiver_ids, int receiver_admit, String smsbody) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException  
	{
		JSONObject json = this.sendsms(receiver_type,receiver_ids,receiver_admit,smsbody);
		if(null!=json)
			return json.getString("smsid");
		else
			return null;
	}

	public String getSmsid(int receiver_type, String[] receiver_ids, int receiver_admit, String smsbody) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException  
	{
		JSONObject json = this.sendsms(receiver_type,receiver_ids,receiver_admit,smsbody);
		if(null!=json)
			return json.getString("smsid");
		else
			return null;
	}	
	
	/**
	 * GETs the status of one sent SMS, with smsid appended as given to the query string.
	 */
	public JSONObject querysms(String smsid) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException  
	{
		String url = Configuration.getOAPServiceUrl() + QUERYSMS+"?smsid="+smsid;
		return oapApi.get(url).asJSONObject();
	}
    
    /**
     * Fills the supplied MessageInfo from the querysms reply, or a new one when null is passed, so
     * a caller can refresh an existing object in place.
     */
    public MessageInfo getQuerysms(MessageInfo messageinfo,String smsid) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException 
    {
    	if(messageinfo==null)
    		messageinfo=new MessageInfo();
    	
    	messageinfo.initValueByJson(querysms(smsid));
    	
		return messageinfo;
	}    
    
	/**
	 * A value of -1 for start or size leaves that parameter out; e.g. smsid "a1", start 0 and size
	 * -1 give ...msg/querysmsdetail?smsid=a1&start=0.
	 */
	public JSONObject querysmsdetail(String smsid,int start, int size) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException  
	{
		String url = Configuration.getOAPServiceUrl() + QUERYSMSDETAIL+"?smsid="+smsid;
		if (start != -1)
			url += "&start=" + start;
		if (size != -1)
			url += "&size=" + size;
		
		return oapApi.get(url).asJSONObject();
	}
	
	/**
	 * Parses the reply's details array into beans. The list is created on the first element, so
	 * null comes back when the reply is null, has no details array, or the array is empty; callers
	 * must check for null rather than for an empty list.
	 */
	public List<SmsQueryDetailBean> getQuerysmsdetail(String smsid,int start, int size) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException
	{
    	List<SmsQueryDetailBean> list = null;
    	JSONObject json = querysmsdetail(smsid,start,size);
    	if (json != null)
    	{
    		JSONArray jsonarray = JSONObjecthelper.getJSONArray(json,"details");
    		if (jsonarray != null)
    		{
    			for(int i=0;i<jsonarray.length();i++)
    			{
    				JSONObject jsontemp = jsonarray.getJSONObject(i);
    				if (list == null)
    					list = new ArrayList<SmsQueryDetailBean>();

    				SmsQueryDetailBean smsquerydetailbean = new SmsQueryDetailBean();
    				smsquerydetailbean.initValueByJson(jsontemp);
    				
    				list.add(smsquerydetailbean);
    			}
    			
    			return list;
    		}
    	}
    	
		return list;
	}
	
	
	/**
	 * GETs the replies received for one sent SMS.
	 */
	public JSONObject querysmsreplys(String smsid) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException  
	{
		String url = Configuration.getOAPServiceUrl() + QUERYSMSREPLYS+"?smsid="+smsid;
		return oapApi.get(url).asJSONObject();
	}
	
	/**
	 * Follows the same lazy-list rule as getQuerysmsdetail but reads the replys array, so a
	 * missing or empty array returns null.
	 */
	public List<SmsReplyBean> getQuerysmsreplys(String smsid) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException 
	{
    	List<SmsReplyBean> list = null;
    	JSONObject json = querysmsreplys(smsid);
    	if (json != null)
    	{
    		JSONArray jsonarray = JSONObjecthelper.getJSONArray(json,"replys");
    		if (jsonarray != null)
    		{
    			for(int i=0;i<jsonarray.length();i++)
    			{
    				JSONObject jsontemp = jsonarray.getJSONObject(i);
    				if (list == null)
    					list = new ArrayList<SmsReplyBean>();

    				SmsReplyBean smsquerydetailbean = new SmsReplyBean();
    				smsquerydetailbean.initValueByJson(jsontemp);
    				
    				list.add(smsquerydetailbean);
    			}
    			
    			return list;
    		}
    	}
    	
		return list;
	}	
	
	/**
	 * GETs one reply by its reply id rather than by smsid.
	 */
	public JSONObject queryreplysms(String replyid) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException  
	{
		String url = Configuration.getOAPServiceUrl() + QUERYREPLYSMS+"?replyid="+replyid;
		return oapApi.get(url).asJSONObject();
	}
    /**
     * Fills the supplied or a new SmsReplyBean through initReplyDetailByJson, which is a different
     * initializer from initValueByJson used for the list items in getQuerysmsreplys.
     */
    public SmsReplyBean getQueryreplysms(SmsReplyBean replybean,String replyid) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException 
    {
    	if (replybean == null)
    		replybean = new SmsReplyBean();
    	
    	replybean.initReplyDetailByJson(queryreplysms(replyid));
    	
		return replybean;
	}    
    
	/**
	 * Posts an email. receiver_ids is always added, and receiver_admit is left out only for -1, so
	 * unlike sendsms a value of 0 is sent.
	 */
	public JSONObject sendemail(int receiver_type, long[] receiver_ids, int receiver_admit, String mailtitle, String mailbody) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException 
	{
		String url = Configuration.getOAPServiceUrl() + SENDEMAIL;
		JSONObject json = new JSONObject();
		json.put("receiver_type", receiver_type);

		JSONArray receive = new JSONArray();

		for(int i=0;i<receiver_ids.length;i++)
			receive.put(receiver_ids[i]);
		
		json.put("receiver_ids", receive);

		if (receiver_admit != -1)
		{
			json.put("receiver_admit", receiver_admit);
		}
		
		json.put("mailtitle", mailtitle);
		json.put("mailbody", mailbody);

		return oapApi.post(url, json).asJSONObject();
	}	
	
	
	/**
	 * Posts a body with type and msgbody in place of the mail fields. Its receiver rules match
	 * sendemail.
	 */
	public JSONObject sendim(int receiver_type, long[] receiver_ids, int receiver_admit, int type, String msgbody) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException 
	{
		String url = Configuration.getOAPServiceUrl() + SENDEMAIL;
		JSONObject json = new JSONObject();
		json.put("receiver_type", receiver_type);

		JSONArray receive = new JSONArray();

		for(int i=0;i<receiver_ids.length;i++)
			receive.put(receiver_ids[i]);
		
		json.put("receiver_ids", receive);

		if (receiver_admit != -1)
		{
			json.put("receiver_admit", receiver_admit);
		}
		
		json.put("type", type);
		json.put("msgbody", msgbody);

		return oapApi.post(url, json).asJSONObject();
	}
	
}
