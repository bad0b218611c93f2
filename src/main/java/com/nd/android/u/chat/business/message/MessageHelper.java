/*
 * Builds message objects of each category from raw server fields and parses their JSON or XML
 * payloads. User and system messages share setImsMessage. App messages decode type 100 as JSON
 * through CustomAppManager.processJson and hand type 101 XML to processXML. Group and headline
 * messages fill their group fields directly. It also pulls single values out of JSON payloads and
 * builds the voice JSON.
 */
package com.nd.android.u.chat.business.message;

import com.common.ApplicationVariable;
import com.common.Entity.ErpInfo;
import com.nd.android.u.chat.app.customapp.CustomAppManager;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.JSONObjecthelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHelper {
	
	private static final String TAG = "MessageHelper";
	
	/**
	 * Leaves the category unset; dipatchMessage assigns one when the message is dispatched.
	 */
	public static UserMessage getUserMessage(int msg_type, long sender_uid, long receiver_uid,
			int send_time, long mulptid, long ackid, String msg_content) {
		UserMessage sysMessage = new UserMessage();
		setImsMessage(sysMessage, msg_type, sender_uid, receiver_uid, send_time, mulptid, ackid, msg_content);

		return sysMessage;
		
	}
	
	/**
	 * Returns null for a type-100 message that processJson rejects, so callers must check for
	 * null.
	 */
	public static AppMessage getAppMessage(int msg_type, long sender_uid, long receiver_uid,
			int send_time, long mulptid, long ackid, String msg_content) {

		AppMessage sysMsg = new AppMessage();
		sysMsg.setType(msg_type);
		sysMsg.setFromUid(sender_uid);
		sysMsg.setToUid(receiver_uid);
		sysMsg.setCategory(3);
		sysMsg.setTime(send_time);
		sysMsg.setMultptid(mulptid);
		sysMsg.setMsgid(ackid);
		sysMsg.setData(msg_content);
		if (100 == msg_type) {
			if (!setImsMessageByJson(sysMsg)) {
				sysMsg = null;
			}
		}else if (101 == msg_type) {
			CustomAppManager.getInstance().processXML(msg_content,sysMsg);
		}

		return sysMsg;
	}
	
	public static GroupMessage getGroupMessage(int groupType, String gidStr,
			long fromUid, int groupMsgType, int msgTime, String msgData, long msgid) {
		// Content and data both hold the raw msgData.
		GroupMessage groupMsg = new GroupMessage();
		groupMsg.setGroupKey(gidStr);
		groupMsg.setType(groupMsgType);
		groupMsg.setFromUid(fromUid);
		groupMsg.setGroupType(groupType);
		groupMsg.setTime(msgTime);
		groupMsg.setData(msgData);
		groupMsg.setMsgid(msgid);
		String generateid = CommUtil.generate(1);
		groupMsg.setGenerateId(generateid);
		groupMsg.setCategory(1);
		groupMsg.setContent(msgData);
		
		return groupMsg;
	}
	
	public static SystemMessage getSystemMessage(int msg_type, long sender_uid, long receiver_uid,
			int send_time, long mulptid, long ackid, String msg_content) {
		SystemMessage sysMessage = new SystemMessage();
		setImsMessage(sysMessage, msg_type, sender_uid, receiver_uid, send_time, mulptid, ackid, msg_content);
		
		return sysMessage;
		
	}
	
	private static void setImsMessage(ImsMessage sysMessage, int msg_type, long sender_uid, long receiver_uid, int send_time,
			long mulptid, long ackid, String msg_content) {
		sysMessage.setType(msg_type);
		sysMessage.setFromUid(sender_uid);
		sysMessage.setToUid(receiver_uid);
		sysMessage.setTime(send_time);
		sysMessage.setMultptid(mulptid);
		sysMessage.setMsgid(ackid);
		
		// Type 101 sets neither data nor content through these setters. Only ERP-task XML is
		// handled, filling erpInfo; other type-101 payloads leave both unset here.
		if (101 == msg_type) {
			if (msg_content.contains("<app business=\"ERP_TASK\">")) {
				sysMessage.erpInfo = new ErpInfo();
				// An ERP task whose sender is also the receiver is marked not clickable, and its
				// XML is not parsed, so content stays unset. Otherwise content becomes the packed
				// JSON.
				if (sender_uid == receiver_uid) {
					sysMessage.erpInfo.clickable = false;
				}else{
					sysMessage.erpInfo.parseFromXml(msg_content);
					sysMessage.content = sysMessage.erpInfo.packToJson();
				}
				
			}
		}else{
			sysMessage.setData(msg_content);
			sysMessage.setContent(msg_content);
		}
	}
	
	/**
	 * Returns false only when processJson gives flag 2. A payload that fails to parse leaves the
	 * message unchanged and still returns true. Flag 0 replaces data with msgbody; any other flag
	 * keeps the raw JSON in data.
	 */
	private static boolean setImsMessageByJson(ImsMessage sysMessage){
		boolean bResult = true;
		JSONObject json = AnalyMessageHelper.analyMessageByJSON(sysMessage.getData());
		if(json!=null){
			sysMessage.setAppid(JSONObjecthelper.getInt(json, "appid"));
			sysMessage.setCode(JSONObjecthelper.getString(json, "permcode"));
			sysMessage.setBussid(JSONObjecthelper.getString(json, "bussid"));
			sysMessage.appMessageType= json.optInt("msgtype");
			sysMessage.appType = json.optString("type");
			
			String msgbody = JSONObjecthelper.getString(json, "msgbody");
			sysMessage.setContent(msgbody);
			
			int flag = CustomAppManager.getInstance().processJson(sysMessage.getAppid(),sysMessage.getCode(),msgbody,sysMessage);
			if (2 == flag) {
				bResult= false;
			}else if (0 == flag) {
				sysMessage.setData(msgbody);
			}
			
		}
		
		
		return bResult;
	}
	
	/**
	 * 获取erpjson里的内容
	 */
	public static String getContentFromERPJson(String data, long uinfrom, int msg_type){
		// Null unless the type is 100, the sender id is positive and the data parses as JSON; then
		// the "body" field is returned.
		String content = null;
		if (100 == msg_type && uinfrom > 0) {
			JSONObject json = AnalyMessageHelper.analyMessageByJSON(data);
			if(json!=null){
				content = JSONObjecthelper.getString(json, "body");
			
			}
		}
		return content;
	}
	
	public static GroupMessage getHeadlineMessage(String gid,int groupType,long msgid,long sender_uid,int msg_time, String msg_content, long multptid){
		GroupMessage headlinemsg = new GroupMessage();
		headlinemsg.setGroupKey(gid);
		headlinemsg.setGroupType(groupType);
		headlinemsg.setFromUid(sender_uid);
		// Headline messages are addressed to the current user.
		headlinemsg.setToUid(ApplicationVariable.INSTANCE.getOapUid());
		headlinemsg.setCategory(1);
		headlinemsg.setTime(msg_time);
		headlinemsg.setMsgid(msgid);
		headlinemsg.setMultptid(multptid);
		parseHeadlineJson(headlinemsg, msg_content);
		return headlinemsg;
		
	}
	/**
	 * 部门架构变化
	 */
	public static long parseDepMemberChangeJson(String jsondata){
		// Returns the timestamp only for cmd 6; any other command or data that does not parse
		// gives 0.
		long timestamp = 0;
		JSONObject json = AnalyMessageHelper.analyMessageByJSON(jsondata);
		if(json!=null){
			int cmd = JSONObjecthelper.getInt(json, "cmd");
			if(cmd == 6){
				timestamp = JSONObjecthelper.getLong(json, "timestamp");
			}
		}
		return timestamp;
	}
	/**
	 * 解析有头条消息的json包
	 */
	private static void parseHeadlineJson(ImsMessage muserMsg,String jsonstr) {
		// Content is split on a fixed separator string. When content has more than one character,
		// data keeps the part before the first separator; otherwise data is the whole content.
		JSONObject json = AnalyMessageHelper.analyMessageByJSON(jsonstr);
		if(json!=null){
			String content = JSONObjecthelper.getString(json, "content");
			String[] cddata = content.split("DB30DF15-01F5-4464-B701-3026D7A24581");
			muserMsg.setContent(content);
			if (content.length() > 1) {
				muserMsg.setData(cddata[0]);
			} else {
				muserMsg.setData(content);
			}
		}
	}
	
	/**
	 * 封装语音json
	 */
	public static String assembleVoiceJson(String fileowner, String fkey, String sessionid) {
		// A failing put is only printed, and the JSON built so far is still returned.
		JSONObject jobber = new JSONObject();
		try {
			jobber.put("fileOwner", fileowner);
			jobber.put("fkey", fkey);
			jobber.put("sessionId", sessionid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jobber.toString();
	}
	
}
