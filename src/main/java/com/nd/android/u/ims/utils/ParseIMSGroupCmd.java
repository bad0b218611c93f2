/*
 * Decodes group-related IMS command packets and passes the decoded fields on, mostly to
 * GroupDataDecoup, with send results going to MessageACKManager and app push payloads to
 * UserDataDecoup. parseMessage switches on the command number, and each D_CMD_ handler points the
 * shared ParseCmdUtil cursor at the packet body with setSrc, then reads a group key string and a
 * short type before any further fields. Batch commands loop over records. Each record's payload
 * start is marked with setChildindex, groupMsgSwitch dispatches it by message type to a parser
 * that reads with getChild* calls, and moveIndex then skips the main cursor past the payload. All
 * methods share one cursor without synchronization, so fields must be read in wire order and only
 * one packet may be parsed at a time.
 */
package com.nd.android.u.ims.utils;

import android.os.Bundle;

import com.nd.android.u.chat.manager.MessageACKManager;
import com.nd.android.u.ims.GroupDataDecoup;
import com.nd.android.u.ims.UserDataDecoup;
import com.nd.android.u.ims.bean.MsgData;
import com.nd.android.u.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 解析IMS收到的消息
 */
public class ParseIMSGroupCmd {
	
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static ParseIMSGroupCmd sInstance = null;
	/**
	 * Read cursor shared by every handler; each D_CMD_ handler re-points it at its own body with
	 * setSrc before reading anything.
	 */
	private ParseCmdUtil cmdutil = ParseCmdUtil.getInstance();
	private GroupDataDecoup mGroupDataDecoup = GroupDataDecoup.getInstance();
	
	public static ParseIMSGroupCmd getInstance()
	{
		if(sInstance==null)
			sInstance = new ParseIMSGroupCmd();
		return sInstance;
	}
	
	//-1 更新群成员  
	public final static int GROUP_MSG_TYPE_CHAT      = 0;   //聊天消息 
	/**
	 * GROUP_USER_ADD and GROUP_USER_REMOVE are the optType values that parseMsgAddRemdata passes
	 * for message types 10005 and 10006.
	 */
	public final static int GROUP_USER_ADD           = 0;
	public final static int GROUP_USER_REMOVE        =1;
	/**
	 * D_CMD_65088 treats only this status code as a successful send.
	 */
	public final static int SUCCESSSTATUSCODE		 = 200;	
	public final static int GROUP_UPDATEMEMBERBYME   = -1;
	
	public void parseMessage(int cmd, MsgData msgdata)
	{
		// Command numbers not listed hit default and are ignored. 65025/65139 and 65027/65141
		// share a handler. 65061, 65056 and 65063 forward only the sequence number and status
		// code, without reading the body.
		switch(cmd)
		{
		case 65060:
			D_CMD_65060(msgdata);//加入组结果
			break;
		case 65061:
		{
			mGroupDataDecoup.addGroupMemmber(msgdata.getDwSeq(), msgdata.getwStatusCode());
			
			break;
		}
		// 65057 goes to D_CMD_65067, which reports the result through groupDismiss.
		case 65057:
			D_CMD_65067(msgdata);//解散组回复
			break;
		case 65056:
		{
			mGroupDataDecoup.modGroupNotice(msgdata.getDwSeq(), msgdata.getwStatusCode());
			break;
		}
		case 65026:
			D_CMD_65026(msgdata);//退出组返回
			break;
		case 65025:
		case 65139:
			D_CMD_65025(msgdata);//登录组返回
			break;
		case 65027:
		case 65141:
			D_CMD_65027(msgdata);//获取组消息
			break;
		case 65344:
			D_CMD_65344(msgdata);//获取联系人聊天消息
			break;
		case 65346:
			D_CMD_65346(msgdata);//获取管理消息
			break;
		case 65348:
			D_CMD_65348(msgdata);//联系人聊天和文件消息
			break;
		case 65350:
			D_CMD_65350(msgdata);//系统管理消息的详细信息
			break;
		case 65352:
			D_CMD_65352(msgdata);//系统管理数据详细数据
			break;
		case 65360:
			D_CMD_65360(msgdata);//获取离线同时多端消息
			break;
		case 65058:
			D_CMD_65058(msgdata);//退出组返回
			break;
		case 65064:
			D_CMD_65064(msgdata);//转换群主结果返回
			break;
		case 65063:
		{
			mGroupDataDecoup.deleteGroupMemmber(msgdata.getDwSeq(), msgdata.getwStatusCode());
			break;
		}
		case 65088:
			D_CMD_65088(msgdata);//发送结果返回
			break;
		case 65281:
			D_CMD_65281(msgdata);//组成员保活检测
			break;
		case 65285:
			D_CMD_65285(msgdata);//组成员在线状态查询响应
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Body starts with the group key string and a short type. These are passed with the header
	 * status code. D_CMD_65027, 65058 and 65064 follow the same pattern with different callbacks.
	 */
	private void D_CMD_65025(MsgData msgdata) {		
		byte[] buffer = msgdata.getBody();
		cmdutil.setSrc(buffer);
		String gid = cmdutil.getString();
		int type = cmdutil.getShort();
		int code = msgdata.getwStatusCode();
		
		mGroupDataDecoup.groupLoginHandler(gid, type, code);
	}

	private void D_CMD_65026(MsgData msgdata) {
		Bundle data = new Bundle();
		// parseMsgGroupKey always returns true, so groupLogout is always called, with a Bundle
		// holding groupKey and groupType.
		if(parseMsgGroupKey(msgdata, data)){		
			int code = msgdata.getwStatusCode();
			mGroupDataDecoup.groupLogout(data, code);
		}
	}
	
	private void D_CMD_65027(MsgData msgdata) {		
		byte[] buffer = msgdata.getBody();
		cmdutil.setSrc(buffer);
		String gid = cmdutil.getString();
		int type = cmdutil.getShort();
		int code = msgdata.getwStatusCode();
		mGroupDataDecoup.groupReceiveMsgHandler(gid, type, code);
	}	

	private void D_CMD_65058(MsgData msgdata) {
		byte[] buffer = msgdata.getBody();
		cmdutil.setSrc(buffer);
		String gid = cmdutil.getString();
		int type = cmdutil.getShort();
		int code = msgdata.getwStatusCode();
		mGroupDataDecoup.quitGroup(gid, type, code);
	}
	
	private void D_CMD_65064(MsgData msgdata) {
		byte[] buffer = msgdata.getBody();
		cmdutil.setSrc(buffer);
		String gid = cmdutil.getString();
		int type = cmdutil.getShort();
		int code = msgdata.getwStatusCode();
		mGroupDataDecoup.groupTransf(gid, type, code);
	}
	
	private void D_CMD_65067(MsgData msgdata) {
		byte[] buffer = msgdata.getBody();
		cmdutil.setSrc(buffer);
		String gid = cmdutil.getString();//组织ID
		int type = cmdutil.getShort();//组类型
		int code = msgdata.getwStatusCode(); //0为手机版解散群
		mGroupDataDecoup.groupDismiss(gid, type, code);
	}

	private void D_CMD_65060(MsgData msgdata) {
		Bundle data = new Bundle();
		if(parseMsgGroupKey(msgdata, data)){			 						
			int code = msgdata.getwStatusCode();
			mGroupDataDecoup.joinGroup(data, code);
		}
	}	

	/**
	 * Reads the key and type from the head of the body into the bundle. With a null bundle it only
	 * advances the cursor. Its result is always true.
	 */
	private boolean parseMsgGroupKey(MsgData msgData,Bundle data){				
		byte[] body = msgData.getBody();
		cmdutil.setSrc(body);
		String key = cmdutil.getString();
		int type = cmdutil.getShort();
		
		if(data!=null){
			data.putString("groupKey", key);
			data.putInt("groupType", type);
		}
		
		return true;
	}
	
	/**
	 * Send result. On 200 the body is a key string, a 2-byte field, and then the server message
	 * id, which is acknowledged against the header sequence. Any other code acknowledges failure
	 * with id 0 and does not read the body.
	 */
	private void D_CMD_65088(MsgData msgdata) {
		MessageACKManager mam = MessageACKManager.getInstance();
		
		int code=msgdata.getwStatusCode();
		if(code==SUCCESSSTATUSCODE)
		{
			byte[] body = msgdata.getBody();
			cmdutil.setSrc(body);
			cmdutil.getString();//key
			// The 2-byte field is skipped undecoded so that the next read lands on the message id.
			cmdutil.moveIndex(2); //skip var
			long msgid=cmdutil.getLong();
			//成功
			mam.AckMessage(msgdata.getDwSeq(), true, msgid,1);
		}
		else 
		{
			Log.v("IM", "rec fail stautscode 65088:"+code);
			//失败
			mam.AckMessage(msgdata.getDwSeq(), false, 0L,1);
		}
	}

	/**
	 * 组成员保活检测 65281(0xFF01) 
	 * @param msgdata
	 */
	private void D_CMD_65281(MsgData msgdata) {		
		byte[] buffer = msgdata.getBody();
		cmdutil.setSrc(buffer);
		
		// Key and type are the whole payload used here. They are handed straight to
		// send_group_alive_check.
		String key = cmdutil.getString();
		int type = cmdutil.getShort();
		mGroupDataDecoup.send_group_alive_check(key, type);
	}
	
	/**
	 * 组成员在线状态查询响应 65285(0xFF05) 
	 * @param msgdata
	 */
	private void D_CMD_65285(MsgData msgdata) {
		Bundle bundle = new Bundle();

		byte[] body = msgdata.getBody();
		cmdutil.setSrc(body);

		cmdutil.getString();//key
		cmdutil.getShort();
		
		// A zero or negative count returns without any callback.
		int size = cmdutil.getShort();
		if (size <= 0) {
			return;
		}
		
		List<Map> list_65285 = new ArrayList<Map>();
		// Each record holds a long friend id, a short status, a description string, and a short
		// point count followed by that many pairs of a long id and a string. Only the id and
		// status go into the map. For example, size 2 yields a list of two maps.
		for (int i = 0; i < size; i++) {
			Map map = new HashMap();
			map.put("frd_id", cmdutil.getLong());// 联系人id
			map.put("frd_status", cmdutil.getShort());// 在线状态

			cmdutil.getString();// desc
			// Every point entry must still be read so that the next record starts at the right
			// offset.
			int point_size = cmdutil.getShort();
			String point_data[][] = new String[point_size][2];								
			for (int j = 0; j < point_size; j ++) {
				long point_id = cmdutil.getLong();
				point_data[j][0] = new StringBuilder().append(point_id).toString();
				String point_desc = cmdutil.getString();
				point_data[j][1] = point_desc;								
			}
			
			list_65285.add(map);
		}
		// The cast holds because ArrayList implements Serializable.
		bundle.putSerializable("list_65285", (Serializable)list_65285);
		
		mGroupDataDecoup.groupMemberRefreshStatus(bundle);					
	}
	
	private void D_CMD_65344(MsgData msgdata) {
		
		byte[] body=msgdata.getBody();
		cmdutil.setSrc(body);
		String gkey=cmdutil.getString();
		int gtype=cmdutil.getShort();
		// The count is followed by records, each with a long id, short type, int time and short
		// length, then length bytes of payload.
		int cnt=cmdutil.getShort();
		boolean issendnotify = false;
		for(int i=0;i<cnt;i++){
			long msgid=cmdutil.getLong();
			int msg_type=cmdutil.getShort();
			
			//最后一条消息时才发送通知
			if(i == cnt - 1)
				issendnotify = true;
			
			int msg_time=cmdutil.getInt();
			int msg_datalen=cmdutil.getShort();
			// Marks where this record's payload starts; the getChild* reads in the type parsers
			// consume from here.
			cmdutil.setChildindex();
			groupMsgSwitch(msg_type,gkey,0,msg_datalen,gtype,msgid,msg_time,issendnotify,65344);
			// Advances past the full payload however much the type parser read, so records stay
			// aligned even for unhandled types.
			cmdutil.moveIndex(msg_datalen);
		}
	}

	/**
	 * 群组获取单个用户的多端消息
	 * @param msgdata
	 */
	private void D_CMD_65348(MsgData msgdata) {
		
		byte[] body=msgdata.getBody();
		cmdutil.setSrc(body);
		String gkey=cmdutil.getString();
		int gtype=cmdutil.getShort();
		int cnt=cmdutil.getShort();
		boolean issendnotify = false;
		for(int i=0;i<cnt;i++){
			
			// Only the last record gets true. With cnt 3 the flags are false, false, true, so one
			// notification covers the batch.
			if(i == cnt - 1)
				issendnotify = true;
			
			long msgid=cmdutil.getLong();
			int msg_type = cmdutil.getShort(); 		//消息类型
			int msg_time=cmdutil.getInt();			//时间
			int msg_datalen=cmdutil.getShort();		//数据长度
			cmdutil.setChildindex();                //下次groupMsgSwitch时重新记录索引 
			// The command number is passed as sid, which only parseFileChatdata uses.
			groupMsgSwitch(msg_type,gkey,0,msg_datalen,gtype,msgid,msg_time,issendnotify,65348);				
			cmdutil.moveIndex(msg_datalen);
		}
	}

	private void D_CMD_65346(MsgData msgdata) {
		
		byte[] body=msgdata.getBody();
		cmdutil.setSrc(body);
		String gkey=cmdutil.getString();
		int gtype=cmdutil.getShort();
		int cnt=cmdutil.getShort();
		for(int i=0;i<cnt;i++){
			long msgid=cmdutil.getLong();
			int msg_type=cmdutil.getShort();
			int msg_time=cmdutil.getInt();
			int notify_datalen=cmdutil.getShort();
			cmdutil.setChildindex();
			// Management records never request a notification and pass sid 0.
			groupMsgSwitch(msg_type,gkey,0,notify_datalen,gtype,msgid,msg_time,false,0);
			cmdutil.moveIndex(notify_datalen);
		}
	}

	/**
	 * 群获取获取多端同步消息
	 * @param msgdata
	 */
	private void D_CMD_65360(MsgData msgdata) {
		
		byte[] body=msgdata.getBody();
		cmdutil.setSrc(body);
		String gkey=cmdutil.getString();
		int gtype=cmdutil.getShort();
		// This command carries one record. After the key and type come a long multipart id, 8
		// skipped bytes, and then the usual header. No moveIndex follows because nothing comes
		// after the payload.
		long multipart_id=cmdutil.getLong();//multipoint_id
		cmdutil.moveIndex(8);
		long msgid=cmdutil.getLong();
		int msgtype=cmdutil.getShort();
		int msgtime=cmdutil.getInt();
		int datalength=cmdutil.getShort();
		cmdutil.setChildindex();

		groupMsgSwitch(msgtype,gkey,multipart_id,datalength,gtype,msgid,msgtime,false,0);
	}
	
	private void D_CMD_65350(MsgData msgdata) {
		
		byte[] body=msgdata.getBody();
		cmdutil.setSrc(body);
		String gkey=cmdutil.getString();
		int gtype=cmdutil.getShort();
		
		int cnt=cmdutil.getShort();		
		for(int i=0;i<cnt;i++){
			long msgid=cmdutil.getLong();
			int msgtype=cmdutil.getShort();
			int msgtime=cmdutil.getInt();
			int datalength=cmdutil.getShort();
			cmdutil.setChildindex();
			groupMsgSwitch(msgtype,gkey,0,datalength,gtype,msgid,msgtime,false,0);
			cmdutil.moveIndex(datalength);
			
			//标记为已读
			if(!"".equals(gkey)&&msgid!=0)
			{
				// Each record with a non-empty key and a non-zero id is acknowledged after its
				// payload has been handled.
				mGroupDataDecoup.groupAckPrivsysmsg(gkey,gtype,msgid);
			}
        }
	}
	
	private void D_CMD_65352(MsgData msgdata) {
		
        byte[] body=msgdata.getBody();
        
        cmdutil.setSrc(body);
        
        String gkey=cmdutil.getString();
        int gtype=cmdutil.getShort();
        
        int cnt=cmdutil.getShort();
        for(int i=0;i<cnt;i++){
        	// These records carry no message id: the header starts at the short type, so msgid is
        	// passed as 0.
        	int msgtype=cmdutil.getShort();
        	int msgtime=cmdutil.getInt();
        	int datalength=cmdutil.getShort();
        	cmdutil.setChildindex();
        	groupMsgSwitch(msgtype,gkey,0,datalength,gtype,0,msgtime,false,0);
        	cmdutil.moveIndex(datalength);            
        }
	}

	/**
	 * Dispatches one payload by msgtype and needs setChildindex to have been called first. msgid
	 * fills the parsers' multipart_id parameter. The multipart_id argument reaches only
	 * parMsgApprovedMember, where it becomes senderUid. datalength is used only for 10003.
	 */
	public void groupMsgSwitch(int msgtype,String gkey,long multipart_id,int datalength,int gtype,long msgid,int msgtime,boolean issendnotify,int sid) {
		switch(msgtype)
		{	
			case 0x0000:
				//聊天消息
				parseMsgChatdata(gkey,gtype,msgid,msgtype,msgtime,issendnotify);
				break;
			case 0x0001:
				//文件聊天消息
				parseFileChatdata(gkey,gtype,msgid,msgtype,msgtime,issendnotify,sid);
				break;
			case 0x0002:
				//群公告信息
				parseHeadlinedata(gkey,gtype,msgid,msgtype,msgtime,issendnotify);
				break;
			case 0x0004:
				//群文件共享信息
				parseMsgSharedata(gkey,gtype,msgid,msgtype,msgtime,issendnotify);
				break;
			case 0x0064:
				//应用推送信息
				parseAppChatdata(gkey,gtype,msgid,msgtype,msgtime,issendnotify);
				break;
			case 0x0065://部门成员变更
				depMemberChangeNotifi(gkey,gtype,msgid);
				break;
			case 10001:
				//解散群
				mGroupDataDecoup.groupDismissed(gkey,gtype,msgtype,msgtime);
				break;
			case 10003:
				//修改群组基本信息
				String notify_data=cmdutil.getChildString(datalength);
				mGroupDataDecoup.groupChangeInfo(gkey, gtype, notify_data);
				break;
			case 10004:
				//成员退出
				parseMsgQuitdata(gkey,gtype);
				break;
			case 10005:
				//成员加入
				parseMsgAddRemdata(gkey,GROUP_USER_ADD,gtype);
				break;
			case 10006:
				//移除成员
				parseMsgAddRemdata(gkey,GROUP_USER_REMOVE,gtype);
				break;
			case 10007:
				//待审批成员
				parMsgToApprovalMember(gkey,gtype,msgid,msgtype,msgtime);
				break;
			case 10008:
				//审批成员
				parMsgApprovedMember(gkey,gtype,msgid,msgtype,msgtime,multipart_id);
				break;
			case 10009:
				//修改群管理员
				parseMsgAuthorityRoleUpdata(gkey);
				break;
		default:
			// Unknown types are only logged. The caller's moveIndex still skips their payload.
			Log.d("IM","no deal message:"+msgtype);
			break;
		}		
	}
	
	private void depMemberChangeNotifi(String groupKey, int groupType,long msgid) {
		// Skips 16 payload bytes and one string, then forwards the next string as child_json.
		cmdutil.moveChildIndex(16);
		cmdutil.getChildString();
		String child_json=cmdutil.getChildString();
		mGroupDataDecoup.depMemberChangeNotifi(groupKey, groupType,msgid, child_json);
	}

	private void parseMsgSharedata(String groupKey, int groupType,
			long multipart_id, int msg_type, int msgTime,boolean issendnotify) {
		
		// Share payload: a sender long, a skipped long and string, then the file name, a long
		// size, the file key and an int upload time.
		long sender_ptid=cmdutil.getChildLong();
		cmdutil.getChildLong();
		cmdutil.getChildString();
		String upload_filename=cmdutil.getChildString();
		long filesize=cmdutil.getChildLong();
		String filekey=cmdutil.getChildString();
		int uploadtime=cmdutil.getChildInt();
				
		mGroupDataDecoup.groupShareFileProcess(groupKey, groupType, multipart_id, msg_type, msgTime, sender_ptid, upload_filename, filesize, filekey, uploadtime,issendnotify);
	}

	private void parMsgToApprovalMember(String groupKey, int groupType,
			long multipart_id, int msgtype, int msgTime) {
		// Reads a short approval type, a string and a short uid count, then makes one callback per
		// uid with a fixed 1 argument.
		int approval_type=cmdutil.getChildShort();
		String notify_data=cmdutil.getChildString();
		int uidCount=cmdutil.getChildShort();
		for(int j=0;j<uidCount;j++){
			long uid=cmdutil.getChildLong();
			mGroupDataDecoup.groupToApprovalMember(groupKey,groupType,uid,approval_type,1,msgtype,notify_data,multipart_id,msgTime);
		}	
	}

	private void parMsgApprovedMember(String groupKey, int groupType,
			long multipart_id, int notify_type,int msgTime,long senderUid) {
		int approval_type=cmdutil.getChildShort();
		// The approval result is a single byte, unlike the short type before it.
		int approval_result=cmdutil.getChildByte();
		String approvalReason=cmdutil.getChildString();
		int uidCount=cmdutil.getChildShort();
		for(int j=0;j<uidCount;j++){
			long uid=cmdutil.getChildLong();
			mGroupDataDecoup.groupApprovalMember(groupKey, groupType, uid,approval_type,approval_result,notify_type,approvalReason,multipart_id,msgTime,senderUid);			
		}
	}

	private void parseHeadlinedata(String groupKey, int groupType,
			long multipart_id, int msg_type, int msgTime,boolean issendnotify) {
		// Same layout as chat payloads: two longs, a skipped string, then the content string.
		long sender_ptid=cmdutil.getChildLong();
		long muti_id=cmdutil.getChildLong();
		cmdutil.getChildString();
		String msg_content=cmdutil.getChildString();
		//调用用户层处理的方法
		mGroupDataDecoup.headlineMsgprocess(groupKey,groupType,multipart_id,msg_type,msgTime,sender_ptid,muti_id,msg_content,issendnotify);
		
	}

	private void parseMsgChatdata(String groupKey,int groupType,long multipart_id,int msg_type,int msgTime,boolean issendnotify) {
				
		long sender_ptid=cmdutil.getChildLong();
		long muti_id=cmdutil.getChildLong();
		cmdutil.getChildString();
		String msg_content=cmdutil.getChildString();
		mGroupDataDecoup.business_65344_process(groupKey,groupType,multipart_id,msg_type,msgTime,sender_ptid,muti_id,msg_content,issendnotify);				
	}

	private void parseFileChatdata(String groupKey,int groupType,long multipart_id,int msg_type,int msgTime,boolean issendnotify, int sid) {
		long sender_ptid=cmdutil.getChildLong();
		long muti_id=cmdutil.getChildLong();
		cmdutil.getChildString();
		String msg_content=cmdutil.getChildString();//数据，一般是 S C公用信息
		int s_c_version=cmdutil.getChildByte();//版本 一般是3
		// Only version 3 is forwarded. Other versions end after the content is read, with no
		// callback.
		if(s_c_version==3){
			cmdutil.getChildByte();
			cmdutil.getChildString();
			cmdutil.getChildLong();
			cmdutil.getChildString();
			String fileowner=cmdutil.getChildString();
			String filekey=cmdutil.getChildString();
			String partdata=cmdutil.getChildString();
			mGroupDataDecoup.business_65348_process(groupKey,groupType,multipart_id,msg_type,msgTime,sender_ptid,muti_id,fileowner,filekey,issendnotify,sid,partdata);				
		}				
	}

	private void parseAppChatdata(String groupKey,int groupType,long multipart_id,int msg_type,int msgTime,boolean issendnotify) {
				
		// Same layout as department notifications: 16 skipped bytes, a skipped string, then the
		// JSON string.
		cmdutil.moveChildIndex(16);
		cmdutil.getChildString();
		String child_json=cmdutil.getChildString();
		UserDataDecoup.getInstance().business_appjsondata(groupKey,groupType,multipart_id,msg_type,msgTime,child_json,issendnotify);			
	}
	
	private void parseMsgQuitdata(String groupKey,int groupType) {
		// A short count followed by that many uids, with one groupMsgQuit per uid.
		int count=cmdutil.getChildShort();
		for(int i=0;i<count;i++){
			long uid=cmdutil.getChildLong();
			mGroupDataDecoup.groupMsgQuit(groupKey,uid,groupType);				
		}
	}
	
	private void parseMsgAddRemdata(String groupKey,int optType,int groupType) {
		long op_uid=cmdutil.getChildLong();
		int cnt=cmdutil.getChildShort();
		// With zero uids, one update is still sent, carrying only the operator and uid -1.
		if(cnt == 0)
		{
			mGroupDataDecoup.groupUpdateMember(groupKey,op_uid,-1,optType,groupType);
			return;
		}
		
		for(int i=0;i<cnt;i++){
			long uid=cmdutil.getChildLong();
			mGroupDataDecoup.groupUpdateMember(groupKey,op_uid,uid,optType,groupType);				
		}
	}
	
	private void parseMsgAuthorityRoleUpdata(String groupKey) {
		// The leading long is read and not used. Then come cnt groups, each a short role, a short
		// count and that many uids.
		long notifymultipartid=cmdutil.getChildLong();
		int cnt=cmdutil.getChildShort();
		for(int i=0;i<cnt;i++){
			int role=cmdutil.getChildShort();
			int frdcount=cmdutil.getChildShort();
			for(int j=0;j<frdcount;j++){
				long uid=cmdutil.getChildLong();	
				mGroupDataDecoup.groupAuthUpdate(groupKey, uid, role);
			}					
		}
	}
}
