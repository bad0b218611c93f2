/*
 * Builds the binary request packets for group operations: joining, approving, member changes, info
 * and member fetches, message pulls, sending text, @ and file messages, acknowledgements and read
 * receipts. Each builder converts its strings to bytes, works out the body length from those byte
 * arrays plus fixed-size fields, writes a header through AssemblyCmdUtil.msgDataHead with the
 * command number, a sequence number and that length, and then appends the fields in wire order.
 * The sequence number comes from SynWseq.getWseq() unless an overload takes one from the caller.
 * Builders keep no state between calls; only the singleton instance is stored.
 */
package com.nd.android.u.ims.utils;

import android.util.Log;

import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.ims.SynWseq;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 此类实现的对外组合IMS请求数据包的接口供ties调用
 * 
 */

public class AssemblyIMSGroupCmd {
	/**
	 * Only stored state in the class; every builder works from its arguments plus SynWseq, so one
	 * shared instance is enough.
	 */
	private static AssemblyIMSGroupCmd _instance = null;

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static AssemblyIMSGroupCmd getInstance() {
		if (_instance == null) {
			_instance = new AssemblyIMSGroupCmd();
		}
		return _instance;
	}


	/**
	 * group_id是string类型
	 * 
	 * @return block
	 *         group_cmd;group_id_size;group_id;group_type;targetuid;approval_
	 *         type;approval_result;reason_size;reason_msg
	 */
	public byte[] U_CMD_65062(String gid, int type, long targetuid,
			int approvalType, int approvalResult, String approvalMsg) {

		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;
		byte[] approvalMsgByte = DataNarrow.str2Tobyte(approvalMsg);

		// The fixed 13 bytes are the type short (2), target uid long (8), approval type short (2)
		// and result byte (1); the two string byte arrays add their own lengths.
		int bodyLength = gidlen + 13 + approvalMsgByte.length;// body的总长度
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();

		// The body length given to the header must equal the bytes appended below, so adding or
		// removing a field means changing the 13.
		cmdutil.msgDataHead(65062, SynWseq.getWseq(), bodyLength);

		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setLong(targetuid);
		cmdutil.setShort(approvalType);
		// Approval result goes out as one byte, unlike the short-sized type fields.
		cmdutil.setBtye(approvalResult);
		cmdutil.setString(approvalMsgByte);

		return cmdutil.getBuf();
	}

	/**
	 * 添加群成员数据包 group_id是string类型
	 * 
	 * @return block group_cmd;group_id_size;group_id
	 */

	public byte[] U_CMD_65064(String gid, int type, int roles_count, int role,
			int frdcount, long uid) {
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;

		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// 16 is four shorts (type, roles_count, role, frdcount, 2 bytes each) plus the 8-byte uid.
		cmdutil.msgDataHead(65064, SynWseq.getWseq(), 16 + gidlen);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setShort(roles_count);
		cmdutil.setShort(role);
		cmdutil.setShort(frdcount);
		cmdutil.setLong(uid);
		return cmdutil.getBuf();
	}

	/**
	 * 删除群成员数据包 group_id是string类型
	 * 
	 * @return block group_cmd;group_id_size;group_id
	 */
	public byte[] U_CMD_65063(String gid, int type, int count, long uid, int wSeq) {
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;

		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// Uses the caller's wSeq rather than SynWseq, so the caller can match the reply to this
		// packet; 12 is type and count shorts plus the uid long.
		cmdutil.msgDataHead(65063, wSeq, 12 + gidlen);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setShort(count);
		cmdutil.setLong(uid);
		return cmdutil.getBuf();
	}

	/**
	 * 通过群ID去服务器获取群的资料(设定服务器取消缓存)
	 * 
	 * @return block
	 */
	public byte[] U_CMD_65281(String gid, int type) {

		// Goes through the four-argument commonDatabyte, which passes 200 as a status code in the
		// header; the body is the same group id plus type as the other simple queries.
		return commonDatabyte(65281, 200, gid, type);

	}

	/**
	 * 获取群的上次拉去的缓存的群ID,获取提醒状态,
	 * 
	 * @param gid
	 * @param type
	 * @return
	 */
	public byte[] U_CMD_65025(String gid, int type) {
		// Single-group form; the list overload below packs many groups into one buffer.
		return commonDatabyte(65025, gid, type);
	}

	
	/**
	 * 通过群ID和类型获取群的上次拉去的缓存,获取提醒状态,
	 * 
	 * @param grouplist
	 * @param len
	 * @return
	 */
	public byte[] U_CMD_65025(ArrayList<ChatGroup> grouplist,int len) {
		// Builds several packets back to back in one buffer, one per group in list order; an empty
		// list yields the buffer with nothing appended.
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// The caller's len is handed to setBuf before anything is appended, so it must cover every
		// header and body the loop writes.
		cmdutil.setBuf(len);
		for(ChatGroup chatGroup:grouplist){
			byte[] gidbyte = DataNarrow.str2Tobyte(chatGroup.getGroupKey());
			int gidlen = gidbyte.length;
			
			// Each group gets its own one-packet header and a new sequence number; its body is the
			// group key bytes plus the 2-byte group type.
			cmdutil.msgOneDataHead(65025, SynWseq.getWseq(), gidlen+2);
			cmdutil.setString(gidbyte);
			cmdutil.setShort(chatGroup.getGroupType());
		}
		return cmdutil.getBuf();
	}
	
	

	/**
	 * 通过群ID去服务器获取群的成员信息
	 * 
	 * @param gid
	 * @param type
	 * @return
	 */
	public byte[] U_CMD_65026(String gid, int type) {

		return commonDatabyte(65026, gid, type);

	}

	/**
	 * 拉取群消息数据包 offline_msgs_count范围：1~20;
	 * 
	 * @return block
	 */
	public byte[] U_CMD_65027(String gid, int type, int offline_msgs_count) {
		// A count of -1 selects the short form with no count field, i.e. just group id and type.
		if (offline_msgs_count == -1) {
			return commonDatabyte(65027, gid, type);
		}

		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;

		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// 4 covers the type and count shorts; for example a 10-byte group id gives a body length
		// of 14.
		cmdutil.msgDataHead(65027, SynWseq.getWseq(), 4 + gidlen);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setShort(offline_msgs_count);

		return cmdutil.getBuf();

	}

	/**
	 * 拉取群消息数据包,添加从什么消息 ID开始拉取.
	 * 
	 * @param gid
	 * @param type
	 * @return
	 */
	public byte[] U_CMD_65027(String gid, int type, int offline_msgs_count,
			long start_msgid) {
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;

		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// 12 is type and count shorts (4) plus the 8-byte starting message id.
		cmdutil.msgDataHead(65027, SynWseq.getWseq(), 12 + gidlen);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setShort(offline_msgs_count);
		cmdutil.setLong(start_msgid);
		return cmdutil.getBuf();
	}

	/**
	 * 获取群的所有成员提供的详细信息(群人员列表页面)
	 * 
	 * @return
	 */
	public byte[] U_CMD_65029(String gid, int type) {

		return commonDatabyte(65029, gid, type);

	}

	/**
	 * 发送更新用户基本信息设备
	 * 
	 * @param gid
	 * @param type
	 * @param modify_str
	 * @return
	 */
	public byte[] U_CMD_65056(String gid, int type, String modify_str, int wseq) {
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;
		byte[] modify_strbyte = DataNarrow.str2Tobyte(modify_str);
		int modify_strlen = modify_strbyte.length;

		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// Same layout as the overload below; only the sequence number differs, taken here from the
		// caller.
		cmdutil.msgDataHead(65056, wseq, 2 + gidlen + modify_strlen);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setString(modify_strbyte);

		return cmdutil.getBuf();
	}

	public byte[] U_CMD_65056(String gid, int type, String modify_str) {
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;
		byte[] modify_strbyte = DataNarrow.str2Tobyte(modify_str);
		int modify_strlen = modify_strbyte.length;

		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		cmdutil.msgDataHead(65056, SynWseq.getWseq(), 2 + gidlen + modify_strlen);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setString(modify_strbyte);

		return cmdutil.getBuf();
	}

	/**
	 * group_id是string类型 命令值：65057
	 * 
	 * @return block group_cmd;group_id
	 */
	public byte[] U_CMD_65057(String gid, int type) {
		Log.v("zhy", "gid:" + gid);
		return commonDatabyte(65057, gid, type);

	}

	/**
	 * 永久删除群，只有群主才能删除群，群删除后，所有成员自动退群
	 * 
	 * @return
	 */
	public byte[] U_CMD_65058(String gid, int type) {
		return commonDatabyte(65058, gid, type);

	}

	/**
	 * group_id是string类型
	 * 
	 * @return block
	 *         group_cmd;group_id_size;group_id;group_type;invite_count;frd_
	 *         uid; inv_msg_size;inv_msg
	 */
	public byte[] U_CMD_65061(String gid, int type, int count, long[] frd_uid,
			String inv_msg, int wseq) {
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;

		byte[] inv_msgbyte = DataNarrow.str2Tobyte(inv_msg);
		int inv_msglen = inv_msgbyte.length;

		// 4 covers the type and count shorts and each uid adds 8; for example count 3 with a
		// 10-byte gid and a 20-byte message gives 10 + 4 + 24 + 20 = 58.
		int bodylen = gidlen + 4 + count * 8 + inv_msglen;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		cmdutil.msgDataHead(65061, wseq, bodylen);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setShort(count);
		// count, not frd_uid.length, drives the loop, so the array needs at least count entries
		// and must agree with the length already written in the header.
		for (int i = 0; i < count; i++) {
			cmdutil.setLong(frd_uid[i]);
		}
		cmdutil.setString(inv_msgbyte);
		return cmdutil.getBuf();
	}

	/**
	 * 客户端对验证消息回应
	 * 
	 * @return
	 */
	public byte[] U_CMD_65060(String gid, int type, String auth_msg) {
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;
		byte[] auth_msgbyte = DataNarrow.str2Tobyte(auth_msg);
		int auth_msglen = auth_msgbyte.length;

		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// 2 is the type short; the rest is the group id and reply text byte arrays.
		cmdutil.msgDataHead(65060, SynWseq.getWseq(), 2 + gidlen + auth_msglen);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setString(auth_msgbyte);

		return cmdutil.getBuf();
	}

	/**
	 * wMsg_type 不是文件的 命令值：65088
	 * 
	 * @param gid
	 * @param type
	 * @param msg_type
	 * @param msg_data
	 * @return
	 */
	public byte[] U_CMD_65088(String gid, int type, int msg_type,
			String msg_data) {
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;
		byte[] msg_databyte = DataNarrow.str2Tobyte(msg_data);
		int msg_datalen = msg_databyte.length;

		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// 4 covers the type and msg_type shorts ahead of the message bytes.
		cmdutil.msgDataHead(65088, SynWseq.getWseq(), gidlen + 4 + msg_datalen);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setShort(msg_type);
		cmdutil.setString(msg_databyte);

		return cmdutil.getBuf();
	}

	/**
	 * wMsg_type 不是文件的 命令值：65088
	 * 
	 * @param gid
	 * @param type
	 * @param msg_type
	 * @param mywseq
	 * @param msg_data
	 * @return
	 */
	public byte[] U_CMD_65088(String gid, int type, int msg_type, int mywseq,
			String msg_data) {
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;
		byte[] msg_databyte = DataNarrow.str2Tobyte(msg_data);
		int msg_datalen = msg_databyte.length;

		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// Identical to the previous overload except that the caller supplies the sequence number.
		cmdutil.msgDataHead(65088, mywseq, gidlen + 4 + msg_datalen);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setShort(msg_type);
		cmdutil.setString(msg_databyte);

		return cmdutil.getBuf();
	}

	/*
	 * 发送超多的文本
	 */
	public byte[][] U_MCMD_65088(String gid, int type, int msg_type,
			int mywseq, String msg_data) {
		/*
		 * 模拟块发送
		 */
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;
		// The message is converted with strTobyte, not str2Tobyte, because the loop below writes
		// its own 2-byte length in front of each slice.
		byte[] msg_databyte = DataNarrow.strTobyte(msg_data);
		int msg_datalen = msg_databyte.length;
		int size = 1;
		// Splits the bytes into slices of at most 1950; for example 4000 bytes gives 4000 / 1950 =
		// 2 plus one for the 100-byte remainder, so 3 packets, while 3900 gives exactly 2.
		if (msg_datalen > 1950) {
			size = msg_datalen / 1950 + (msg_datalen % 1950 == 0 ? 0 : 1);// 分为几块
		}

		byte[][] asscmd = new byte[size][];
		byte[] bysection ;
		int sectionlen ;
		// 每块带2字节长度前缀
		for (int i = 0; i < size; i++) {
			AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
			
			// Only the last slice can be shorter: with 4000 bytes the slices are 1950, 1950 and
			// 100. When the length divides evenly, every slice is a full 1950.
			if (size - 1 == i && msg_datalen % 1950 != 0) {
				sectionlen = msg_datalen % 1950;
			} else {
				sectionlen = 1950;
			}
			 bysection= new byte[sectionlen + 2] ;
			// The slice length is written as a short at offset 0 and the data follows from offset
			// 2.
			DataNarrow.shortToBytes(sectionlen, bysection, 0);
			// Slice i starts at byte i * 1950 of the encoded message.
			System.arraycopy(msg_databyte, i * 1950, bysection, 2,sectionlen);
			// Every slice is a full 65088 packet with the same mywseq; its body adds 2 for the
			// slice's length prefix to the 4 bytes of type and msg_type shorts.
			cmdutil.msgDataHead(65088, mywseq,
					gidlen + 4 + 2 + sectionlen);
			cmdutil.setString(gidbyte);
			cmdutil.setShort(type);
			cmdutil.setShort(msg_type);
			cmdutil.setString(bysection);
			// Packets are returned in slice order, so the caller must send them in index order for
			// the text to rebuild correctly.
			asscmd[i] = cmdutil.getBuf();
		}

		return asscmd;

	}

	/*
	 * 回应群消息
	 */
	public byte[] U_CMD_65089(String gid, int type, long msg_id) {
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;

		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// 10 is the type short (2) plus the message id long (8) being acknowledged.
		cmdutil.msgDataHead(65089, SynWseq.getWseq(), gidlen + 10);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setLong(msg_id);

		return cmdutil.getBuf();
	}
	
	/*
	 * 拉取离线的文件，拉取离线的文件+图片+音频+视频+其他，如果msg_id在缓存中存在（即广发已经收到过了消息）那么服务器不会重新发给用户
	 */
	public byte[] U_CMD_65091(String gid, int type, long msg_id) {
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;

		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// Same layout as the 65089 acknowledgement (group id, type, message id), only the command
		// number differs.
		cmdutil.msgDataHead(65091, SynWseq.getWseq(), gidlen + 10);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setLong(msg_id);

		return cmdutil.getBuf();
	}

	/*
	 * @消息第一次发送到服务器
	 */
	public byte[] U_CMD_65092(String gid, int type, int target_count,
			long[] target_uid, String msg_data) {
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;

		byte[] msg_databyte = DataNarrow.str2Tobyte(msg_data);
		int msg_datalen = msg_databyte.length;

		// Written as 2 + 2 for the type and target_count shorts; each target uid adds 8.
		// target_uid needs at least target_count entries.
		int bodylen = gidlen + 2 + 2 + target_count * 8 + msg_datalen;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		cmdutil.msgDataHead(65092, SynWseq.getWseq(), bodylen);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setShort(target_count);
		for (int i = 0; i < target_count; i++) {
			cmdutil.setLong(target_uid[i]);
		}
		cmdutil.setString(msg_databyte);
		return cmdutil.getBuf();
	}
	
	/*
	 * 回应@消息
	 */
	public byte[] U_CMD_65093(String gid, int type, long msg_id) {
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;

		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// Acknowledges by message id with the same 10-byte fixed part as the other replies.
		cmdutil.msgDataHead(65093, SynWseq.getWseq(), gidlen + 10);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setLong(msg_id);

		return cmdutil.getBuf();
	}
	
	public byte[] U_CMD_65094(String gid, int type, int target_count,
			long[] target_uid, String msg_data) {
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;

		
		byte[] msg_databyte = DataNarrow.str2Tobyte(msg_data);
		int msg_datalen = msg_databyte.length;

		
		// Same layout as 65092: group id, type, target count, target uids, message bytes.
		int bodylen = gidlen + 4 + target_count * 8 + msg_datalen;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		cmdutil.msgDataHead(65094, SynWseq.getWseq(), bodylen);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setShort(target_count);
		for (int i = 0; i < target_count; i++) {
			cmdutil.setLong(target_uid[i]);
		}
		cmdutil.setString(msg_databyte);
		return cmdutil.getBuf();
	}
	
	/*
	 * 回应@消息
	 */
	public byte[] U_CMD_65095(String gid, int type, long msg_id) {
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;

		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// Same id-only reply layout as 65093 under a different command number.
		cmdutil.msgDataHead(65095, SynWseq.getWseq(), gidlen + 10);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setLong(msg_id);

		return cmdutil.getBuf();
	}
	
	/**
	 * 把此消息第一次发送到服务器
	 * 
	 * @param gid
	 * @param type
	 * @param notify_type
	 * @param notify_level
	 * @param notify_data
	 * @return
	 */

	public byte[] U_CMD_65096(String gid, int type, int notify_type,
			int notify_level, String notify_data) {
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;

		byte[] notify_databyte = DataNarrow.str2Tobyte(notify_data);
		int notify_datalen = notify_databyte.length;

		
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// 6 is three shorts: type, notify_type and notify_level.
		cmdutil.msgDataHead(65096, SynWseq.getWseq(), gidlen + 6 + notify_datalen);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setShort(notify_type);
		cmdutil.setShort(notify_level);
		cmdutil.setString(notify_databyte);
		return cmdutil.getBuf();
	}
	
	/**
	 * 群主或者管理设置新notice
	 * @param gid
	 * @param type
	 * @param target_count
	 * @param target_uid
	 * @param msg_data
	 * @return
	 */
	public byte[] U_CMD_65097(String gid, int type, int target_count,
			long[] target_uid, String msg_data) {
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;

		
		byte[] msg_databyte = DataNarrow.str2Tobyte(msg_data);
		int msg_datalen = msg_databyte.length;

		
		// Same list-of-targets layout as 65092 and 65094, under command 65097.
		int bodylen = gidlen + 4 + target_count * 8 + msg_datalen;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		cmdutil.msgDataHead(65097, SynWseq.getWseq(), bodylen);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setShort(target_count);
		for (int i = 0; i < target_count; i++) {
			cmdutil.setLong(target_uid[i]);
		}
		cmdutil.setString(msg_databyte);
		return cmdutil.getBuf();
	}
	
	/**
	 * 群消息已读响应包
	 */
	public byte[] U_CMD_65105(String gid, int type, long frd_uid, long frd_multptid, long ack_id) {
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;
		
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// 26 is the type short (2) plus three longs (frd_uid, frd_multptid, ack_id, 8 each).
		cmdutil.msgDataHead(65105, SynWseq.getWseq(), gidlen + 26);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setLong(frd_uid);
		cmdutil.setLong(frd_multptid);
		cmdutil.setLong(ack_id);
		return cmdutil.getBuf();
	}

	/**
	 * 组件命令值，群ID，群类型
	 * 
	 * @param cmd
	 * @param gid
	 * @param type
	 * @return
	 */
	public byte[] commonDatabyte(int cmd, String gid, int type) {
		// Shared body for the plain queries: group id bytes followed by the 2-byte type, so the
		// body length is always gidlen + 2.
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;

		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		cmdutil.msgDataHead(cmd, SynWseq.getWseq(), gidlen + 2);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);

		return cmdutil.getBuf();
	}

	/**
	 * Same body as the three-argument form; the extra wStatusCode is passed to the four-argument
	 * header overload.
	 */
	public byte[] commonDatabyte(int cmd, int wStatusCode, String gid, int type) {
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int gidlen = gidbyte.length;

		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		cmdutil.msgDataHead(cmd, wStatusCode, SynWseq.getWseq(), gidlen + 2);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);

		return cmdutil.getBuf();
	}
	
	/**
	 * 群组——文件
	 * @param gid
	 * @param type
	 * @param msg_type
	 * @param sendid
	 * @param multidId
	 * @param senderdesc
	 * @param filename
	 * @param filesize
	 * @param fkey
	 * @param uploadtime
	 * @return
	 */
	public byte[] U_CMD_65088(String gid, int type, int msg_type,long sendid,long multidId,String senderdesc,String filename, long filesize,
			String fkey,int uploadtime ) {
		
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		// Sums the variable-length parts: group id, sender description, file name and file key
		// byte arrays.
		int length = 0;
		length += gidbyte.length;
		byte[] bysenderdesc = DataNarrow.str2Tobyte(senderdesc);
		byte[] byfilename = DataNarrow.str2Tobyte(filename);
		byte[] byfkey = DataNarrow.str2Tobyte(fkey);
		length += bysenderdesc.length;
		length += byfilename.length;
		length += byfkey.length;

		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// 32 fixed bytes: type and msg_type shorts (4), sendid, multidId and filesize longs (24)
		// and the uploadtime int (4).
		cmdutil.msgDataHead(65088, SynWseq.getWseq(), length + 32);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setShort(msg_type);
        cmdutil.setLong(sendid);       
        cmdutil.setLong(multidId);
        //sender_desc
		cmdutil.setString(bysenderdesc);
		cmdutil.setString(byfilename);//文件名字
		cmdutil.setLong(filesize);//文件大小
		cmdutil.setString(byfkey);
		cmdutil.setInt(uploadtime);  
		return cmdutil.getBuf();
		
		
	}

	/**
	 * 组建群的音频消息
	 * 
	 * @param gid
	 * @param type
	 * @param msg_type
	 * @param filename
	 * @param filesize
	 * @param fkey
	 * @param fileowner
	 * @param file_info
	 * @param file_type
	 * @param wseq
	 * @return
	 */
	public byte[] U_CMD_65088(String gid, int type, int msg_type,
			String filename, long filesize, String fkey, String fileowner,
			String file_info, int file_type, int wseq) {

		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		int length = 0;
		length += gidbyte.length;
		String filehash = "";
		// A new random UUID string goes into the session id field, so each call produces a
		// different session id even for the same file.
		String ftsessionid = UUID.randomUUID().toString();
		byte[] byftsessionid = DataNarrow.str2Tobyte(ftsessionid);
		byte[] byfilename = DataNarrow.str2Tobyte(filename);
		byte[] byfilehash = DataNarrow.str2Tobyte(filehash);
		byte[] byfileowner = DataNarrow.str2Tobyte(fileowner);
		byte[] byfkey = DataNarrow.str2Tobyte(fkey);
		byte[] byfile_info = DataNarrow.str2Tobyte(file_info);
		length += byftsessionid.length;
		length += byfilename.length;
		length += byfilehash.length;
		length += byfileowner.length;
		length += byfkey.length;
		length += byfile_info.length;

		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// 14 fixed bytes: type and msg_type shorts (4), the two single bytes (2) and the filesize
		// long (8); every string field's byte array length is summed above.
		cmdutil.msgDataHead(65088, wseq, length + 14);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setShort(msg_type);
		cmdutil.setString(byftsessionid);
		// file_type goes out as one byte, so only its low byte is meaningful on the wire.
		cmdutil.setBtye(file_type); // files_kind(图片，音频)
		// The mixed-message flag is always written as 0 by this builder.
		cmdutil.setBtye(0);// 是否是混合消息
		cmdutil.setString(byfilename);
		cmdutil.setLong(filesize);
		cmdutil.setString(byfilehash);
		cmdutil.setString(byfileowner);
		cmdutil.setString(byfkey);
		cmdutil.setString(byfile_info);

		return cmdutil.getBuf();
	}

	
	
}
