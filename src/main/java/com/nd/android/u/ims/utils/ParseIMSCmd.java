/*
 * Decodes incoming server packets by command number and passes the decoded fields to
 * UserDataDecoup, MessageACKManager, IMSGlobalVariable and the message send thread. parseMessage
 * is the single entry point: it switches on dwCmd, and each D_CMD_ handler points the shared
 * ParseCmdUtil at the packet body with setSrc and then reads fields strictly in wire order.
 * Offline batches (command 119) hold nested sub-packets, which are read through the child
 * accessors of the same ParseCmdUtil. The login result (117) and session creation (36864) also
 * wake the send thread held in ReceiveMessageServiceBase, after polling until that thread is
 * WAITING.
 */
package com.nd.android.u.ims.utils;

import android.os.Bundle;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.chat.manager.MessageACKManager;
import com.nd.android.u.ims.IMSConfiguration;
import com.nd.android.u.ims.IMSGlobalVariable;
import com.nd.android.u.ims.IMSLoginUtilImpl;
import com.nd.android.u.ims.UserDataDecoup;
import com.nd.android.u.ims.bean.MsgData;
import com.nd.android.u.ims.service.ReceiveMessageServiceBase;
import com.nd.android.u.ims.service.SendMessagePool;
import com.nd.android.u.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseIMSCmd{
	 
	/**
	 * Status code checked against getwStatusCode by the handlers for 32, 36864, 72 and 117;
	 * command 66 also accepts 0.
	 */
	public static final int SUCCESSSTATUSCODE = 200;
	
	public static final int GROUPADDMEMBERSUCCESS = 201;
	/**
	 * Single reader with one cursor over the current body, shared by every handler. Each handler
	 * resets it with setSrc before its first read, so only one body can be parsed at a time.
	 */
	private ParseCmdUtil cmdutil = null;
	private UserDataDecoup mUserDataDecoup = null;

	/**
	 * Created eagerly at class load; both getInstance and the constructor fetch the ParseCmdUtil
	 * and UserDataDecoup singletons.
	 */
	private static ParseIMSCmd sInstance = new ParseIMSCmd();

	
	public ParseIMSCmd(){
		cmdutil = ParseCmdUtil.getInstance();
		mUserDataDecoup = UserDataDecoup.getInstance();
	}
	
	public static ParseIMSCmd getInstance(){
		return sInstance;
	}
	
	/**
	 * Dispatches on the command number alone; codes not listed here are ignored. Commands 32 and
	 * 20480 share the same handler, and 51 and 53 are decoded only while
	 * IMSConfiguration.ISDEAL_FRIENDSTATUSCHANGE is set.
	 */
	public  void parseMessage(int dwCmd ,MsgData  packet){
		switch ( dwCmd){
		case 31:
			D_CMD_31(packet);
			break;
		case 32:
			D_CMD_32(packet);
			break;
		case 20480:
			D_CMD_32(packet);
			break;
		case 20481:
			D_CMD_20481( packet );			
			break;
		case 30010:		
			D_CMD_30010(packet);			
			break;
		case 30011:
			D_CMD_30011(packet);
			break;
		case 36864:	
			D_CMD_36864(packet);				
			break;
		case 36868:	
			D_CMD_36868( packet );				
			break;

		case 36878:
			D_CMD_36878(packet);
			break;
		case 51:
			if(IMSConfiguration.ISDEAL_FRIENDSTATUSCHANGE){	
				D_CMD_51(packet);			
			}
			break;

		case 53:		
			if(IMSConfiguration.ISDEAL_FRIENDSTATUSCHANGE){
				D_CMD_53(packet);
			}
			break;
		case 72:	
			// No body is read for 72; a non-200 status is dropped without logging.
			if(packet.getwStatusCode() == SUCCESSSTATUSCODE){
				Log.v("IM", "del contact success");
			}
			break;
		case 117:
			D_CMD_117(packet);	
			break;
		case 39:		
			D_CMD_39(packet);
			break;
		case 71:			
			D_CMD_71(packet);
			break;
		case 66:
			D_CMD_66(packet);
			break;
			
		case 119:			
			D_CMD_119(packet);
			break;
		default:
			break;
					
		}

	}

	// Friends' status together with the list of their logged-in points
	private  void D_CMD_53( MsgData packet ){
		// Any read past the end of the body is caught below, so the bundle is then never delivered
		// to setFriendStatus.
		try{
			Bundle dataBundle = new Bundle();
			dataBundle.putInt("cmd", 53);
			byte[]  pgramSrc = packet.getBody();
			cmdutil.setSrc(pgramSrc);
			// Record layout: uid (long), status (short), description (string), point count
			// (short), then per point an id (long) and a login description (string).
			int p_count = cmdutil.getShort();
			
			dataBundle.putInt("count", p_count);
			List<Map<String,Object>> list_53 = new ArrayList<Map<String,Object>>();
			for(int i = 0; i < p_count; i++){
				Map<String,Object> map = new HashMap<String,Object>();
				long frd_uid = cmdutil.getLong();
				map.put("frd_uid", frd_uid);
				int frd_status = cmdutil.getShort();
				map.put("frd_status", frd_status);
				String frd_status_desc = cmdutil.getString();				
				map.put("frd_status_desc", frd_status_desc);
				int frd_multpt_count = cmdutil.getShort();				
				map.put("frd_multpt_count", frd_multpt_count);
				// One row per logged-in point: column 0 holds the point id as decimal text, column
				// 1 its description.
				String multiinfo[][] = new String [frd_multpt_count][2];
				for(int j = 0; j < frd_multpt_count; j++){
					long frd_multpt_id = cmdutil.getLong();	
					multiinfo[j][0] = frd_multpt_id+"";
					String frd_login_desc = cmdutil.getString();		
					multiinfo[j][1] = frd_login_desc;
				}
				map.put("multiinfo", multiinfo);
				list_53.add(map);			
			}

			// The ArrayList of HashMaps is stored with putSerializable; the receiver gets the
			// whole list at once, along with "count" and "cmd".
			dataBundle.putSerializable("list_53", (Serializable) list_53);
			mUserDataDecoup.setFriendStatus(dataBundle);	
	
		}catch (Exception e) {
			e.printStackTrace();
		}		
	}

	// Status change of a single friend
	private	void D_CMD_51(	MsgData packet	){
		// No try/catch here, unlike 53, so a truncated body throws to the caller of parseMessage.
		byte[]  pgramSrc = packet.getBody();
		cmdutil.setSrc(pgramSrc);
		Bundle dataBunlde = new Bundle();
		dataBunlde.putInt("cmd", 51);
		long frd_uid = cmdutil.getLong();
		dataBunlde.putLong("frd_uid", frd_uid);
		int frd_status = cmdutil.getShort();
		dataBunlde.putInt("frd_status", frd_status);
		String frd_status_desc = cmdutil.getString();
		dataBunlde.putString("frd_status_desc", frd_status_desc);
		mUserDataDecoup.setFriendStatus(dataBunlde);
	}

	private  void D_CMD_117( MsgData packet ){
		int statuscode  = packet.getwStatusCode();
		if(statuscode == SUCCESSSTATUSCODE){
			// Both outcomes go through business_117_process, which wakes the send thread; only the
			// failure branch also marks the sid expired.
			business_117_process(true);
		}else{
			Log.e("IM", "Login authentication failed:"+statuscode);
			business_117_process(false);
		}
	}
	
	private  void D_CMD_36864(	MsgData packet	){		
		byte[]  pgramSrc = packet.getBody();	
		// On a non-200 status the body is ignored and the send thread is left waiting.
		if(packet.getwStatusCode() == SUCCESSSTATUSCODE){
			business_36864_process(processCreatSessiongBroadCast(pgramSrc));			
		}
		
	}

	// Skips the list of logged-in points and returns this client's own point id
	private  long processCreatSessiongBroadCast(byte[] pgramSrc) {
		long my_multpt_id=0;
		cmdutil.setSrc(pgramSrc);
		// Each entry is an 8-byte field, a length read by getShort, and that many bytes of
		// description. For example, count 2 with description lengths 5 and 3 skips 8+2+5 and then
		// 8+2+3 bytes after the count, and then reads the long.
		int multipoint_count = cmdutil.getShort();
		for (int i = 0; i < multipoint_count; i++) {
			cmdutil.moveIndex(8);
			int multpt_desclen = cmdutil.getShort();
			cmdutil.moveIndex(multpt_desclen);
		}
		my_multpt_id = cmdutil.getLong();
		return  my_multpt_id;
	}

	private  void D_CMD_36878(	MsgData packet	){
		byte[]  pgramSrc = packet.getBody();
		cmdutil.setSrc(pgramSrc);
		// Each user record holds uid, a 2-byte field that is skipped, a string that is skipped,
		// and a point count, then per point 8 skipped bytes and an activity description.
		int online_count = cmdutil.getShort();			
		for (int i = 0; i < online_count; i++) {
			// Reset for every user, so bits never carry over from one uid to the next.
			int uiOnlineStatus = 0;
			long i64Uid=cmdutil.getLong();
			cmdutil.moveIndex(2);
			cmdutil.getString();
			int multpt_count = cmdutil.getShort();	
			for (int j = 0; j < multpt_count; j++) {
				cmdutil.moveIndex(8);						
				String activity_desc = cmdutil.getString();	
				// A description needs at least four characters to count. For example, points
				// described as "ab2x" and "ab3y" give 1|2 = 3, while "ab9z" or "ab2" leave the
				// value at 0.
				if(activity_desc!=null && activity_desc.length()>3){
					
					// the third character of the description decides which bit of the online flag is set
					char os = activity_desc.charAt(2);
					switch(os){
					case '2':
						uiOnlineStatus |= 1;
						break;
					case '3':
					case '4':
						uiOnlineStatus |= 2;
						break;
					}					
				}
			}	
			
			// showStatus is called once per user, after all of that user's points have been
			// combined.
			mUserDataDecoup.showStatus(i64Uid,uiOnlineStatus);
		}

	}

	private void D_CMD_20481(MsgData packet){
		byte[]  pgramSrc = packet.getBody();	
		cmdutil.setSrc(pgramSrc);
		// The common header is read in full even when msgType matches none of the branches below,
		// because later fields sit after it.
		long ackid = cmdutil.getLong();		
		int time = cmdutil.getInt();
		long sender_uid = cmdutil.getLong();
		long multpt_id = cmdutil.getLong();
		
		cmdutil.getString();
		int msgType = cmdutil.getShort();
		
		// One byte after msgType is skipped before any type-specific field.
		cmdutil.getByte();
		android.util.Log.d("debug", "receive 20481,msgType="+msgType);
		if(msgType==1001){
			String session_id = cmdutil.getString();
			cmdutil.moveIndex(2);
			String file_name = cmdutil.getString();
			mUserDataDecoup.storeFileName(sender_uid, session_id, file_name);
		}else if(msgType==1006){
			android.util.Log.d("debug", "receive 20481,msgType=1006");
			String session_id = cmdutil.getString();
			int ishttpsave = cmdutil.getByte();	
			if(ishttpsave == 1){
				mUserDataDecoup.remindFileMsg(sender_uid, session_id, time);
			}
			
		} 
		// Separate if, not else-if, but msgType can match only one of the three values.
		if(msgType==1007){
			
			//声音消息正文
			String session_id = cmdutil.getString();
			int w_filetype = cmdutil.getByte();
			cmdutil.getByte();
			String w_filename = cmdutil.getString();
			long w_filesize = cmdutil.getLong();
			cmdutil.getString();
			String w_fileowner = cmdutil.getString();
			String w_fkey = cmdutil.getString();
			String fileinfo = cmdutil.getString();

			// Other file types are decoded and then dropped.
			if(w_filetype == 3 || w_filetype == 2){
				mUserDataDecoup.audioMsgReceiveProcess(w_filetype, sender_uid, multpt_id, ackid, w_fileowner, w_fkey, time,w_filename,w_filesize,session_id,fileinfo);
			}
		}
		
		
	}	
	
	private void D_CMD_32(MsgData packet) {
		int statuscode = packet.getwStatusCode();
		if (statuscode == SUCCESSSTATUSCODE) {
			// 消息提交成功
			byte[] pgramSrc = packet.getBody();
			cmdutil.setSrc(pgramSrc);
			// The first 4 bytes of the reply body are skipped; the message id follows them.
			cmdutil.moveIndex(4);
			long msgId = cmdutil.getLong();
			
			// The ack is matched by the packet's dwSeq; on failure the id and last argument are 0.
			MessageACKManager.getInstance().AckMessage(packet.getDwSeq(),true,msgId,0);
			

		} else {
			// 消息提交失败
			Log.v("IM", "rec fail stautscode 32:" + statuscode);
			MessageACKManager.getInstance().AckMessage(packet.getDwSeq(),false,0,0);
		}
	}
	
	private void D_CMD_71(	MsgData packet	){
		byte[]  pgramSrc = packet.getBody();
		cmdutil.setSrc(pgramSrc);
				
		int p_count = cmdutil.getShort();
		// A zero or negative count reads nothing more.
		if(p_count > 0){
			
			
			for (int i = 0; i < p_count; i++) {
				//获取user_id  time
				long user_id = cmdutil.getLong();
				int time = cmdutil.getInt();				
				// Called once per (user_id, time) pair, in body order.
				mUserDataDecoup.getcontact(user_id,time);
			}	
		}
	}
	
	private void D_CMD_39(	MsgData packet	 ){
		Bundle dataBunlde = new Bundle();
		List<String[]> list_39 = new ArrayList<String []>();
		byte[]  pgramSrc = packet.getBody();
		cmdutil.setSrc(pgramSrc);
		int size = cmdutil.getShort();
		
		// The count is stored before the loop, so it equals the number of entries placed in
		// list_39.
		dataBunlde.putInt("online_count", size);
		dataBunlde.putInt("cmd", 39);
		for (int i = 0; i < size; i++) {
			
			// Strings hold uid, status and description as decimal text, in that order.
			String[] statusdata = new String[3];
			
			long uid = cmdutil.getLong();	
			statusdata[0] = uid+"";
			int status = cmdutil.getShort();
			statusdata[1] = status+"";
			String status_desc = cmdutil.getString();	
			statusdata[2] = status_desc;
			list_39.add(statusdata);
			Log.v("IM", "status:" + statusdata[0] +" status:" + status +" status_desc:" + statusdata[2]);
		}
		dataBunlde.putSerializable("list_39", (Serializable) list_39);
		mUserDataDecoup.setFriendStatus(dataBunlde);		
	}
	
	// User's signature text
	private  void D_CMD_30010( MsgData packet ){
		byte[]  pgramSrc = packet.getBody();
		cmdutil.setSrc(pgramSrc);
		long uid = cmdutil.getLong();
		String signtxt = cmdutil.getString();
		mUserDataDecoup.business_30010_process(uid,signtxt);
	
	}
	
	private void D_CMD_30011( MsgData packet ){
		
		byte[]  pgramSrc = packet.getBody();
		cmdutil.setSrc(pgramSrc);
		long uid = cmdutil.getLong();
		// 4 bytes between uid and the avatar value are skipped.
		cmdutil.moveIndex(4);
		int sysavatar = cmdutil.getInt();
		mUserDataDecoup.business_30011_process(uid,sysavatar);
	
	}

	//发送消息服务回应
		private void D_CMD_36868(MsgData packet){
			byte[]  pgramSrc = packet.getBody();
			cmdutil.setSrc(pgramSrc);
			
			// Layout: type byte, 8 skipped bytes, receiver uid, send time, content length (short),
			// content of that length, an extra string, then the message id. The extra string must
			// be read to reach msgid.
			int msg_type = cmdutil.getByte();
			
			cmdutil.moveIndex(8);
			long receiver_uid = cmdutil.getLong();
			int send_time = cmdutil.getInt();

			int msg_contentlen = cmdutil.getShort();
			String msg_content =  cmdutil.getString(msg_contentlen);
			String msg_addition = cmdutil.getString();
			long msgid = cmdutil.getLong();
			mUserDataDecoup.business_36868_process(msg_content,receiver_uid,send_time,msg_type,msgid);
		}
		
		
	
		// Incoming chat message
		private void D_CMD_31( MsgData packet){
			byte[]  pgramSrc = packet.getBody();
			cmdutil.setSrc(pgramSrc);	
			int msg_type = cmdutil.getByte();
			long sender_uid = cmdutil.getLong();
			long sender_multptid = cmdutil.getLong();
			int send_time = cmdutil.getInt();
			long ackid = cmdutil.getLong();
			int msg_contentlen = cmdutil.getShort();
			// A length above 65536 aborts before the content is read; the exception is not caught
			// here and reaches the caller of parseMessage.
			if(msg_contentlen > 65536){
				Log.e("IM","ArrayIndexOutOfBoundsException");
				throw new ArrayIndexOutOfBoundsException();
			}
			String msg_content = cmdutil.getString(msg_contentlen);
		
			Log.e("IM"," msg_type:" + msg_type
				+" sender_uid:" + sender_uid +" sender_multptid:" + sender_multptid
				+" send_time:" + send_time + " ackid:" + ackid +  " msg_content:" + msg_content);
			// Both ackid and sender_multptid go on to business_31_process; no ack is sent from
			// this class for command 31.
			mUserDataDecoup.business_31_process(msg_content,sender_uid,send_time,msg_type,ackid,sender_multptid);
		
		}
				
		// Server time synchronisation
		    private  void D_CMD_66(MsgData packet){
		    	byte[]  pgramSrc = packet.getBody();
		    	int statuscode = packet.getwStatusCode();
		    	// Status 0 is accepted as success as well as 200.
		    	if(statuscode == SUCCESSSTATUSCODE || statuscode == 0){
					cmdutil.setSrc(pgramSrc);
					int server_time = cmdutil.getInt();
					Log.v("IM", "CWorkTime:" + server_time);
					// Only the success path stores the server time and resets the error counter;
					// both paths remove the pending CWorkTime sequence from MessageACKManager.
					IMSGlobalVariable.getInstance().setCwrokTime( server_time );
					IMSGlobalVariable.getInstance().setGetCwrokTimeErrorCount(0);
					// 删除队列	
					MessageACKManager.getInstance().removeCWorkTimeWseq();
				}else{
					Log.e("IM", "get cworkTime statuscode unright");		
					MessageACKManager.getInstance().removeCWorkTimeWseq();
				}
							
		    }
	
			// Offline messages: a count followed by sub-packets of (msg_id, cmd, body length, body)
			private void D_CMD_119(MsgData packet) {
				try {
					byte[] pgramSrc = packet.getBody();
					cmdutil.setSrc(pgramSrc);
					// The count is read before the status code is checked, so a body is always
					// required even for an error status.
					int count = cmdutil.getShort();	
					int statuscode  = packet.getwStatusCode();
					if(count > 0 ){
						for (int i = 0; i < count; i++) {
							// Each sub-packet header is msg_id (long), command (short) and body
							// size (short), followed by the body.
							long msg_id = cmdutil.getLong();
							
							int msg_cmd = cmdutil.getShort();
							int msg_content_size = cmdutil.getShort();
							Log.v("IM", "msg_cmd: " + msg_cmd );
							switch (msg_cmd) {
							case 31:
								// Starts the child cursor at the current position, so the
								// sub-packet body is read through the getChild accessors and the
								// main cursor stays on the body start.
								cmdutil.setChildindex();
								handleOfflineMsg( msg_id, statuscode, msg_cmd);
								break;
							case 20481:
								cmdutil.setChildindex();
								handleOfflineMsg(  msg_id, statuscode, msg_cmd);
								break;
							case 65360:
								cmdutil.setChildindex();
								getMsgContent_65360(msg_id);
								break;
							default:
								break;
							}
							// The main cursor always jumps by the declared body size, so the next
							// sub-packet starts correctly whether the body was parsed, partly
							// parsed or skipped for an unknown command.
							cmdutil.moveIndex(msg_content_size);
						}
					}else{	
						// An empty batch is reported with a null bundle and -1 in the time, id and
						// uid slots, so the receiver can tell it apart from a real message.
						mUserDataDecoup.business_119_process(null, -1, statuscode, null, -1, -1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
			/**
			 * Only 31 and 20481 reach this method; 65360 is handled directly in the loop.
			 */
			private void handleOfflineMsg(long msg_id, int statuscode,
					int msg_cmd) {
				switch (msg_cmd) {
		
					case 31:
						getMsgContent_119(msg_cmd,msg_id, statuscode);
						break;
		
					case 20481:
						getMsgContent_20481(  msg_cmd,msg_id,  statuscode);
						break;
					default:
						break;
				}
			}
		
			private void getMsgContent_119(int msg_cmd, long msg_idlong , int statuscode) {
				Bundle dataBunlde = new Bundle();
			
				   // Same field order as the live message in D_CMD_31: type, sender uid, sender
				   // point id, send time, ack id, content length and content.
				   int msg_type = cmdutil.getChildByte();
				   dataBunlde.putInt("msg_type", msg_type);
				   
				   long sender_uid = cmdutil.getChildLong();
				   dataBunlde.putLong("sender_uid", sender_uid);
				   
				   long sender_multptid = cmdutil.getChildLong();
				   dataBunlde.putLong("sender_multptid", sender_multptid);
				   
				   	int send_time = cmdutil.getChildInt();
			
					dataBunlde.putInt("send_time", send_time);
				   
					long ackid = cmdutil.getChildLong();
					dataBunlde.putLong("ackid", ackid);
					   
				   int msg_contentlen = cmdutil.getChildShort();
				   // This exception is caught by D_CMD_119, which ends the whole batch, not just
				   // this sub-packet.
				   if(msg_contentlen > 65536){
						Log.e("IM", "119命令解析出错");
						throw new ArrayIndexOutOfBoundsException();
				  }
				  String msg_content = cmdutil.getChildString(msg_contentlen);
				  dataBunlde.putString("msg_content", msg_content);
				  dataBunlde.putLong("msg_id", msg_idlong);
				  dataBunlde.putInt("msg_cmd", msg_cmd);			  
				  // The bundle repeats the fields passed as arguments; msg_id and msg_cmd are
				  // added so the receiver can acknowledge the offline entry.
				  mUserDataDecoup.business_119_process(dataBunlde,send_time,statuscode,msg_content,msg_idlong,sender_uid);
			}
		
			private void getMsgContent_20481(int msg_cmd, long msg_id,int statuscode) {
				// The header matches D_CMD_20481: ack id (skipped), time, sender uid, point id
				// (skipped) and a string (skipped).
				cmdutil.getChildLong();
				int send_time = cmdutil.getChildInt();
				long sender_uid =  cmdutil.getChildLong();//发送方uid
				cmdutil.getChildLong();
				cmdutil.getChildString();
				
				int msgType = cmdutil.getChildShort();//子命令
				
				// For types other than 1007 nothing more is read, and the loop's moveIndex skips
				// the rest of the body.
				if(msgType==1007){
					
					//声音消息正文
					cmdutil.getChildByte();
					cmdutil.getChildString();
					int w_filetype = cmdutil.getChildByte();
					cmdutil.getChildByte();
					String w_filename = cmdutil.getChildString();
					long w_filesize = cmdutil.getChildLong();
					cmdutil.getChildString();
					String fileowner = cmdutil.getChildString();
					String fkey = cmdutil.getChildString();
					String fileinfo = cmdutil.getChildString();
				
					Bundle audiodataBunlde = new Bundle();
					audiodataBunlde.putLong("sender_uid", sender_uid);
					audiodataBunlde.putLong("msg_id", msg_id);
					audiodataBunlde.putInt("send_time", send_time);
					audiodataBunlde.putInt("file_type", w_filetype);
					audiodataBunlde.putInt("msg_cmd", msg_cmd);
					audiodataBunlde.putString("fileowner", fileowner);
					audiodataBunlde.putString("fkey", fkey);
					audiodataBunlde.putString("filename", w_filename);
					audiodataBunlde.putLong("filesize", w_filesize);
					audiodataBunlde.putString("fileinfo", fileinfo);
					// Only file types 2 and 3 are forwarded, matching the live handler.
					if(w_filetype == 3 || w_filetype == 2){
						mUserDataDecoup.businessoffline_20481_process(audiodataBunlde,send_time,statuscode,fileowner,fkey,msg_id,sender_uid);
					}
				}
						
			}
		
			// Offline group message
			private void getMsgContent_65360(long msg_idlong) {
				// Header order: group id string, type, sender id, message id, ack id, message
				// type, time and data length. The data that follows is left for groupMsgSwitch to
				// read.
				String gid = cmdutil.getChildString();
				int type = cmdutil.getChildShort();
				long fid = cmdutil.getChildLong();
				long msgId = cmdutil.getChildLong();
				long ackId = cmdutil.getChildLong();
				int msgType = cmdutil.getChildShort();
				int msgTime = cmdutil.getChildInt();
				int datalength =  cmdutil.getChildShort();
							
				ParseIMSGroupCmd.getInstance().groupMsgSwitch(msgType, gid, fid, datalength,
						type, ackId, msgTime, false,0);
				// The offline ack is sent after groupMsgSwitch returns, using the id from the
				// outer sub-packet header.
				mUserDataDecoup.sendOfflinemsgAck(msg_idlong);
			}
	
	/**
	 * Called on the receive path for command 117. On success it blocks the caller while polling
	 * the send thread; on failure it marks the sid expired and wakes the send thread at once with
	 * checkResult false.
	 */
	public  void business_117_process(boolean success){
		
		if(success){
			if( ReceiveMessageServiceBase.messageSendClient != null){
				ReceiveMessageServiceBase.messageSendClient.checkResult = true;
			}
			
			// wait for the send thread to block before waking it up
			int i = 0;
			// Polling every 600 ms: counts 0 to 32 each sleep once, so the give-up branch is
			// reached after about 33 × 600 = 19.8 s without a WAITING state.
			while(ReceiveMessageServiceBase.messageSendThread != null && ReceiveMessageServiceBase.messageSendClient != null){
				if(ReceiveMessageServiceBase.messageSendThread.getState() ==  Thread.State.WAITING){			
					Log.v("IM", "messageSendClient "+"notify");
					ReceiveMessageServiceBase.messageSendClient.notifyMessageSendClientThread();
					Log.v("IM", "MessageReceiveClient  notify MessageSend 117");
					return;
				}else{
					if(i >= 33){	
						Log.e("IM", "117's fail count: "+(i+1));
						// checkResult is switched back to false before the wake-up, so the woken
						// thread sees the attempt as failed.
						ReceiveMessageServiceBase.messageSendClient.checkResult = false;
						Log.e("IM", "messageSendClient "+"timeout notify");
						ReceiveMessageServiceBase.messageSendClient.notifyMessageSendClientThread();
						return;
					} else{
						try {
							Log.v("IM", "117's count: "+(i+1));
							Thread.sleep(600);
						} catch (InterruptedException e) {
							// An interrupt only ends the current sleep; the counter still advances
							// and polling goes on.
							e.printStackTrace();
						}
						i++;
					}
				}
			}
			
			// Reached when the thread or client is null, either from the start or after becoming
			// null during polling.
			Log.e("IM", "messageSendClient and messageSendThread is null");
			if( ReceiveMessageServiceBase.messageSendClient != null){
				ReceiveMessageServiceBase.messageSendClient.checkResult = false;
				ReceiveMessageServiceBase.messageSendClient.notifyMessageSendClientThread();	
			}
			
		}else {
			ApplicationVariable.INSTANCE.setExpiredSid();
			Log.v("IM", "messageSendClient "+"timeout notify");
			if( ReceiveMessageServiceBase.messageSendClient != null){
				ReceiveMessageServiceBase.messageSendClient.checkResult = false;
				ReceiveMessageServiceBase.messageSendClient.notifyMessageSendClientThread();	
			}		
		}
	
	}
	
	/**
	 * Called after a successful session creation with this client's point id. It wakes the send
	 * thread, then resets the offline, heartbeat and message-list flags, marks the connection
	 * state as 1, notifies SendMessagePool and reports the login.
	 */
	public  void business_36864_process(long my_multpt_id){
		
		if( ReceiveMessageServiceBase.messageSendClient != null){
			ReceiveMessageServiceBase.messageSendClient.checkResult = true;
		}
		// wait for the send thread to block before waking it up
		int i = 0;
		while(true){			
			if(ReceiveMessageServiceBase.messageSendThread != null && ReceiveMessageServiceBase.messageSendClient != null){
				
				if(ReceiveMessageServiceBase.messageSendThread.getState() !=  Thread.State.WAITING){
					// The limit here is 30, so the wait lasts about 30 × 600 = 18 s, a little
					// shorter than for 117.
					if(i >= 30 ){
						Log.e("IM", "36864's fail count: "+(i+1));
						ReceiveMessageServiceBase.messageSendClient.checkResult = false;
						Log.e("IM", "messageSendClient "+"timeout notify");
						ReceiveMessageServiceBase.messageSendClient.notifyMessageSendClientThread();
						return;
					} else{
						try {
							Log.v("IM", "36864's count: "+(i+1));
							Thread.sleep(600);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						i++;
					}
				}else{
					Log.v("IM", "messageSendClient "+"notify");
					ReceiveMessageServiceBase.messageSendClient.notifyMessageSendClientThread();
					// Only the successful wake-up clears the send client's queued messages; the
					// timeout path returns before the state resets below.
					ReceiveMessageServiceBase.messageSendClient.removeMessages();
					Log.v("IM", "MessageReceiveClient  notify MessageSend ");
					break;
				}
		
			}else{
				Log.e("IM", "messageSendClient and messageSendThread is null");
				if( ReceiveMessageServiceBase.messageSendClient != null){
					ReceiveMessageServiceBase.messageSendClient.checkResult = false;
					ReceiveMessageServiceBase.messageSendClient.notifyMessageSendClientThread();	
				}	
				
				// The null case breaks instead of returning, so the flags below are still reset
				// and loginSucess still runs.
				break;
			}
		}
			
		ApplicationVariable.INSTANCE.isForceOffline = false;
		ApplicationVariable.INSTANCE.isIdentityExpired = false;
		
		IMSGlobalVariable.getInstance().setLoseheartreplycount(0);
		IMSGlobalVariable.getInstance().setIsheatbeatTimeoutFlag(false);
		IMSGlobalVariable.getInstance().setDealMsglist(false);
		
		// Runs only after the wait loop ends, and never after the timeout return.
		IMSStateManager.getInstance().setConnectState(1);
		SendMessagePool.getInstance().notifytMessagePool();
		IMSLoginUtilImpl.loginSucess(my_multpt_id);
		
		
	}

}
