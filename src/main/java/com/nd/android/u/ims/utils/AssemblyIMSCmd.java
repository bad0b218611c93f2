/*
 * Assembles outgoing command packets as byte arrays, with one method per command code and some
 * overloads per code. Most methods first encode their strings to measure the variable-length
 * fields. They then create a fresh AssemblyCmdUtil and call its msgDataHead with the command, a
 * sequence number and the computed body length, append the body fields in wire order, and return
 * the buffer. Commands without a body instead use the local msgDataHead, which returns only the
 * 28-byte header. Sequence numbers come from SynWseq.getWseq() unless the caller passes one or the
 * method passes 0. The sender uid in each 28-byte header is read from IMSGlobalVariable at build
 * time.
 */
package com.nd.android.u.ims.utils;

import com.nd.android.u.ims.IMSGlobalVariable;
import com.nd.android.u.ims.SynWseq;

import java.util.UUID;

/**
 *  命令组装工具类
 */
public class AssemblyIMSCmd {

	private final static String TAG = "AssemblyIMSCmdImpl";

	/**
	 * Shared instance, created lazily by getInstance.
	 */
	private static AssemblyIMSCmd _instance = null;

	/**
	 * 获取单例
	 * @return
	 */
	public static AssemblyIMSCmd getInstance() {
		// The instance is created on the first call, and every later call returns that same
		// object.
		if (_instance == null) {
			_instance = new AssemblyIMSCmd();
			return _instance;
		}
		return _instance;
	}



	/**
	 * 组装lbs上报数据包头
	 * 
	 * @return
	 */
	public byte[] lbscb() {
		// Returns only the 20-byte LBS header with command 7 and a zero body length.
		return LBSMsgDataHead((short) 7);
	}


	/**
	 * 清除广告消息
	 * 
	 * @return
	 */
	public byte[] U_CMD_117(String sid,long uid) {
		// The uid must be stored before building the header, because msgDataHead reads it from
		// IMSGlobalVariable. Reversing these steps would stamp the previously stored uid into the
		// packet.
		IMSGlobalVariable.getInstance().setUid(uid);
		byte[] sidbyte = DataNarrow.str2Tobyte(sid);
		int sidlen = sidbyte.length;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// The body is just the encoded sid bytes, so the body length equals sidbyte.length.
		cmdutil.msgDataHead(117,
				SynWseq.getWseq(), sidlen);
		cmdutil.setString(sidbyte);
		return cmdutil.getBuf();
	}

	/**
	 * IM登陆
	 * 
	 * @param status
	 *            登陆状态
	 * @param desc
	 *            登陆描述(非手机类型客户端如实向服务器报告自己的环境)
	 * @param mutipoint
	 *            多点登录支持与否,0不支持多点登陆，1支持多点登陆
	 * @param mutidesc
	 *            登陆环境描述
	 * @param keepaliveskip
	 *            心跳间隔(0：不自动发心跳；非0：心跳时间间隔，单位秒)
	 * @return
	 */
	public byte[] U_CMD_36864(int status, String desc, int mutipoint,
			String mutidesc, int keepaliveskip) {
		byte[] descbyte = DataNarrow.str2Tobyte(desc);
		int desclen = descbyte.length;
		byte[] mutidescbyte = DataNarrow.str2Tobyte(mutidesc);
		int mutidesclen = mutidescbyte.length;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();

		// The body length desclen + 5 counts status (2 bytes), mutipoint (1) and keepaliveskip (2)
		// plus both encoded strings. For example, a 6-byte desc and a 4-byte mutidesc give 15, so
		// the packet is 43 bytes.
		cmdutil.msgDataHead(36864, SynWseq.getWseq(),
				desclen + 5 + mutidesclen);
		cmdutil.setShort(status);
		cmdutil.setString(descbyte);
		cmdutil.setBtye(mutipoint);
		cmdutil.setString(mutidescbyte);
		cmdutil.setShort(keepaliveskip);
		return cmdutil.getBuf();
	}

	public byte[] U_CMD_36864(int status, String desc, int mutipoint,
			String mutidesc, int keepaliveskip, int unit_id, int is_mobile) {
		byte[] descbyte = DataNarrow.str2Tobyte(desc);
		int desclen = descbyte.length;
		byte[] mutidescbyte = DataNarrow.str2Tobyte(mutidesc);
		int mutidesclen = mutidescbyte.length;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();

		// Adds unit_id (4 bytes) and is_mobile (1 byte) after the first overload's fields, hence
		// 10 fixed bytes instead of 5.
		cmdutil.msgDataHead(36864, SynWseq.getWseq(),
				desclen + 10 + mutidesclen);
		cmdutil.setShort(status);
		cmdutil.setString(descbyte);
		cmdutil.setBtye(mutipoint);
		cmdutil.setString(mutidescbyte);
		cmdutil.setShort(keepaliveskip);
		cmdutil.setInt(unit_id);
		cmdutil.setBtye(is_mobile);
		return cmdutil.getBuf();
	}

	/**
	 * 获取所有通知
	 * 
	 * @return
	 */
	public byte[] U_CMD_119() {
		// A header-only packet with dwLength 0, so the returned array is exactly 28 bytes.
		return msgDataHead(119, SynWseq.getWseq(), 0);
	}
	
	/**
	 * 获取所有通知（根据最后通知id）
	 * 
	 * @return
	 */
	public byte[] U_CMD_119(long start_msg_id) {
		
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// The body is a single 8-byte long holding start_msg_id.
		cmdutil.msgDataHead(119, SynWseq.getWseq(), 8);
		cmdutil.setLong(start_msg_id);
		return cmdutil.getBuf();
	}

	/**
	 * 通知在线状态接口
	 * 
	 * @param lastid
	 * @return
	 */
	public byte[] U_CMD_30030(long lastid) {
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// The 8-byte body carries lastid.
		cmdutil.msgDataHead(30030,
				SynWseq.getWseq(), 8);
		cmdutil.setLong(lastid);
		return cmdutil.getBuf();
	}

	/**
	 * 获取离线结果 MQ
	 * 
	 * @param lastid
	 * @return
	 */
	public byte[] U_CMD_30001(long lastid) {
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// Same 8-byte layout as command 30030, but with command 30001.
		cmdutil.msgDataHead(30001,
				SynWseq.getWseq(), 8);
		cmdutil.setLong(lastid);
		return cmdutil.getBuf();
	}

	/**
	 * IM登出
	 * 
	 * @return
	 */
	public byte[] U_CMD_17() {
		// The logout request carries no body, only the 28-byte header with a fresh sequence
		// number.
		return msgDataHead(17, SynWseq.getWseq(), 0);
	}

	/**
	 * 不用登录直接登出
	 * 
	 * @return
	 */
	public byte[] U_CMD_1717() {
		// Passes sequence 0 instead of calling SynWseq.getWseq(), and sends command 67252 with no
		// body.
		return msgDataHead(67252, 0, 0);
	}

	/**
	 * 获取文件Token
	 * 
	 * @return
	 */
	public byte[] U_CMD_9() {
		return msgDataHead(9, SynWseq.getWseq(), 0);
	}

	/**
	 * 登录返回数据包
	 * 
	 * @param status
	 * @param statusdesc
	 * @return
	 */
	public byte[] U_CMD_16(int status, String statusdesc) {
		byte[] statusdescbyte = DataNarrow.str2Tobyte(statusdesc);
		int statusdesclen = statusdescbyte.length;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// The body is a 2-byte status followed by the statusdesc bytes.
		cmdutil.msgDataHead(16, SynWseq.getWseq(),
				statusdesclen + 2);
		cmdutil.setShort(status);
		cmdutil.setString(statusdescbyte);
		return cmdutil.getBuf();
	}

	/**
	 * 聊天消息
	 * 
	 * @param msgtype
	 *            消息类型，1为好友,2为建立的群,3为固定群，4为系统消息(5展会广播消息)6为论坛,8为多点登陆,9为同步消息 10远程协助
	 *            11会议室公告
	 * @param uidto
	 * @param msg
	 * @return
	 */
	public byte[] U_CMD_32(int msgtype, long uidto, String msg) {
		byte[] msgbyte = DataNarrow.str2Tobyte(msg);
		int msglen = msgbyte.length;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// The 9 fixed bytes are msgtype (1) and uidto (8), followed by the message bytes. For
		// example, a 20-byte message gives a 29-byte body.
		cmdutil.msgDataHead(32, SynWseq.getWseq(),
				msglen + 9);
		cmdutil.setBtye(msgtype);
		cmdutil.setLong(uidto);
		cmdutil.setString(msgbyte);
		return cmdutil.getBuf();
	}

	/**
	 * 聊天消息
	 * 
	 * @param msgtype
	 *            消息类型，2为群
	 * @param uidto
	 * @param mywseq
	 *            消息序列号
	 * @param msg
	 * @return
	 */
	public byte[] U_CMD_32(int msgtype, long uidto, int mywseq, String msg) {
		byte[] msgbyte = DataNarrow.str2Tobyte(msg);
		int msglen = msgbyte.length;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// The layout matches the previous overload, but the header sequence is the caller's mywseq
		// rather than a new one from SynWseq.
		cmdutil.msgDataHead(32, mywseq, msglen + 9);
		cmdutil.setBtye(msgtype);
		cmdutil.setLong(uidto);
		cmdutil.setString(msgbyte);
		return cmdutil.getBuf();
	}

	/**
	 * 建立群基础
	 * 
	 * @param frd_uid
	 * @param frd_multptid
	 * @param ack_id
	 * @return
	 */
	public byte[] U_CMD_36877(long frd_uid, long frd_multptid, long ack_id) {
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// The body is three 8-byte ids, 24 bytes in total.
		cmdutil.msgDataHead(36877, SynWseq.getWseq(),
				24);
		cmdutil.setLong(frd_uid);
		cmdutil.setLong(frd_multptid);
		cmdutil.setLong(ack_id);
		return cmdutil.getBuf();
	}

	/**
	 * 取群基础信息
	 * 
	 * @param frd_uid
	 * @return
	 */
	public byte[] U_CMD_36878(long frd_uid) {
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// The body is a 2-byte count fixed at 1 followed by one 8-byte uid, 10 bytes in total.
		cmdutil.msgDataHead(36878, SynWseq.getWseq(),
				10);
		cmdutil.setShort(1);
		cmdutil.setLong(frd_uid);
		return cmdutil.getBuf();
	}

	/**
	 * 解散群基础
	 * 
	 * @param frd_uid
	 * @param frd_multptid
	 * @param ack_id
	 * @return
	 */
	public byte[] U_CMD_36869(long frd_uid, long frd_multptid, long ack_id) {
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// Same three-long, 24-byte layout as command 36877, with command 36869.
		cmdutil.msgDataHead(36869,
				SynWseq.getWseq(), 24);
		cmdutil.setLong(frd_uid);
		cmdutil.setLong(frd_multptid);
		cmdutil.setLong(ack_id);
		return cmdutil.getBuf();
	}

	/**
	 * 上传文件请求
	 * 
	 * @param frd_uid
	 * @param filename
	 * @param filesize
	 * @param fkey
	 * @param fileowner
	 * @param file_info
	 * @param file_type
	 * @param mywseq
	 * @return
	 */
	public byte[] U_CMD_20480(long frd_uid, String filename, long filesize,
			String fkey, String fileowner, String file_info, int file_type, int mywseq) {
		int length = 0;
		String filehash = "";
		// Each call generates a new random UUID string as the transfer session id.
		String ftsessionid = UUID.randomUUID().toString();
		byte[] byftsessionid = DataNarrow.str2Tobyte(ftsessionid);
		byte[] byfilename = DataNarrow.str2Tobyte(filename);
		byte[] byfilehash = DataNarrow.str2Tobyte(filehash);
		byte[] byfkey = DataNarrow.str2Tobyte(fkey);
		byte[] byfileowner = DataNarrow.str2Tobyte(fileowner);
		byte[] byfile_info = DataNarrow.str2Tobyte(file_info);
		length += byftsessionid.length;
		length += byfilename.length;
		length += byfilehash.length;
		length += byfileowner.length;
		length += byfkey.length;
		length += byfile_info.length;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// The 37 fixed bytes are frd_uid (8), group id (8), the 1007 short (2), the storage-time
		// byte (1), file_type (1), the GPS byte (1), filesize (8) and a trailing zero long (8).
		// The six encoded strings account for the rest.
		cmdutil.msgDataHead(20480, mywseq, length + 37);

		cmdutil.setLong(frd_uid);
		cmdutil.setLong(0);// 群id 0
		cmdutil.setShort(1007);
		cmdutil.setBtye(5);// 文件储存时间
		cmdutil.setString(byftsessionid);
		cmdutil.setBtye(file_type);
		cmdutil.setBtye(0);// 带GPS的图片
		cmdutil.setString(byfilename);
		cmdutil.setLong(filesize);
		cmdutil.setString(byfilehash);
		cmdutil.setString(byfileowner);
		cmdutil.setString(byfkey);
		cmdutil.setString(byfile_info);
		cmdutil.setLong(0);

		return cmdutil.getBuf();
	}

	/**
	 * 下载文件请求
	 * 
	 * @param frd_uid
	 *            文件拥有者
	 * @param ftsessionid
	 *            会话
	 * @param filename
	 *            文件名
	 * @param filesize
	 *            文件大小
	 * @param fkey
	 *            token
	 * @param fileowner
	 *            文件拥有者
	 * @param file_info
	 * @param file_type
	 *            文件类型
	 * @return
	 */
	public byte[] U_CMD_20480(long frd_uid, String ftsessionid,
			String filename, long filesize, String fkey, String fileowner,
			String file_info, int file_type) {
		int length = 0;
		String filehash = "";
		byte[] byftsessionid = DataNarrow.str2Tobyte(ftsessionid);
		byte[] byfilename = DataNarrow.str2Tobyte(filename);
		byte[] byfilehash = DataNarrow.str2Tobyte(filehash);
		byte[] byfkey = DataNarrow.str2Tobyte(fkey);
		byte[] byfileowner = DataNarrow.str2Tobyte(fileowner);
		length += byftsessionid.length;
		length += byfilename.length;
		length += byfilehash.length;
		length += byfileowner.length;
		length += byfkey.length;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// The 30 fixed bytes are frd_uid (8), group id (8), the 1008 short (2), the byte 7 (1),
		// file_type (1), the GPS byte (1), filesize (8) and the closing flag byte (1). The five
		// encoded strings make up the remainder.
		cmdutil.msgDataHead(20480, SynWseq.getWseq(), length + 30);

		cmdutil.setLong(frd_uid);// sendto的uid
		
		cmdutil.setLong(0);// 群id 0
		cmdutil.setShort(1008);
		cmdutil.setBtye(7);
		cmdutil.setString(byftsessionid);
		cmdutil.setBtye(file_type);
		cmdutil.setBtye(0);// 带GPS的图片
		cmdutil.setString(byfilename);
		
		cmdutil.setLong(filesize);
		cmdutil.setString(byfilehash);
		cmdutil.setString(byfileowner);

		cmdutil.setString(byfkey);
		
		cmdutil.setBtye(1);// 是否给html执行所需的信息
		

		return cmdutil.getBuf();
	}


	/**
	 * 在线用户好友状态查询(批量)
	 * 
	 * @param friends_count
	 * @param friends_list
	 * @return
	 */
	public byte[] U_CMD_36867(int friends_count, long[] friends_list) {
		int length = friends_count;
		// friends_count sets both the body size and the loop bound, so friends_list must hold at
		// least that many entries or the loop throws. For example, 3 friends give 3 * 8 + 2 = 26
		// body bytes.
		int bodylen = length * 8 + 2;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		cmdutil.msgDataHead(36867, SynWseq.getWseq(),
				bodylen);
		cmdutil.setShort(friends_count);
		for (int i = 0; i < length; i++) {
			cmdutil.setLong(friends_list[i]);
		}
		return cmdutil.getBuf();
	}

	public byte[] U_CMD_66() {
		// A header-only packet for command 66 with a fresh sequence number.
		return msgDataHead(66, SynWseq.getWseq(), 0);
	}

	public byte[] U_CMD_67(long frd_uid) {
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// The body is the single 8-byte frd_uid.
		cmdutil.msgDataHead(67,
				SynWseq.getWseq(), 8);
		cmdutil.setLong(frd_uid);
		return cmdutil.getBuf();
	}

    public byte[] U_CMD_40()
    {
    	// A header-only packet for command 40.
    	return msgDataHead(40, SynWseq.getWseq(), 0);
    }

    public byte[] U_CMD_38(int search_count, long start_pos, int start_ims)
    {
    	AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
    	// 16 body bytes: search_count (4), start_pos (8) and start_ims (4), in that order.
    	cmdutil.msgDataHead(38, SynWseq.getWseq(), 16);
    	cmdutil.setInt(search_count);
    	cmdutil.setLong(start_pos);
    	cmdutil.setInt(start_ims);
        return cmdutil.getBuf();
    }

    public byte[] U_CMD_39(int count, long[] uidarray)
    {
    	// The body size and the loop come from uidarray.length, while the 2-byte count field
    	// written first is taken from the count argument.
    	int length = uidarray.length;
		int bodylen = length * 8 + 2;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		cmdutil.msgDataHead(39, SynWseq.getWseq(),
				bodylen);
		cmdutil.setShort(count);
		for (int i = 0; i < length; i++) {
			cmdutil.setLong(uidarray[i]);
		}
		return cmdutil.getBuf();
    }

   
	/**
	 * 获取好友信息
	 * 
	 * @param uid
	 * @return
	 */
	public byte[] U_CMD_39(long uid) {
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// The body is a count of 1 and one uid, the same 10-byte shape as command 36878.
		cmdutil.msgDataHead(39, SynWseq.getWseq(),
				10);
		cmdutil.setShort(1);
		cmdutil.setLong(uid);
		return cmdutil.getBuf();
	}

	/**
	 * 修改个人信息接口
	 * 
	 * @param signtxt
	 *            签名内容
	 * @return
	 */
	public byte[] U_CMD_30010(String signtxt) {
		byte[] descbyte = DataNarrow.str2Tobyte(signtxt);
		int descbytelen = descbyte.length;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();

		// The body is only the signature bytes, so an empty encoding yields a header-only packet.
		cmdutil.msgDataHead(30010, SynWseq.getWseq(),
				descbytelen);
		cmdutil.setString(descbyte);
		return cmdutil.getBuf();
	}

	/**
	 * 设置头像
	 * 
	 * @param is_avata
	 *            是否设置头像 0:从头像库中选择 1:从服务器上设置头像 2:取消设置头像
	 * @param sysavatar
	 *            从头像库中选择的头像编号
	 * @return
	 */
	public byte[] U_CMD_30011(int is_avata, int sysavatar) {
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// The body is two 4-byte ints: is_avata, then sysavatar.
		cmdutil.msgDataHead(30011, SynWseq.getWseq(), 8);
		cmdutil.setInt(is_avata);
		cmdutil.setInt(sysavatar);
		return cmdutil.getBuf();
	}

    public byte[] U_CMD_71(int time, int count)
    {
    	AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// The body is time and count as two 4-byte ints.
		cmdutil.msgDataHead(71, SynWseq.getWseq(),
				8);
		cmdutil.setInt(time);
		cmdutil.setInt(count);
		return cmdutil.getBuf();
    }

    public byte[] U_CMD_72(long contact)
    {
    	AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// The body is the 8-byte contact id.
		cmdutil.msgDataHead(72, SynWseq.getWseq(),
				8);
		cmdutil.setLong(contact);
		return cmdutil.getBuf();
    }

    //504=66039;/*!< 消息处理结论通知*/
    public byte[] U_CMD_504()
    {
    	// This notification, and the ones that follow up to U_CMD_555, are header-only packets
    	// sent with sequence 0.
    	return msgDataHead(66039, 0, 0);
    }
    //505=66040;/*!< 消息处理确认通知*/
    public byte[] U_CMD_505()
    {
    	return msgDataHead(66040, 0, 0);
    }
    //506=66041;/*!< 消息获取通知*/
    public byte[] U_CMD_506()
    {
    	return msgDataHead(66041, 0, 0);
    }
    //507=66042;/*!< 消息处理结论通知*/
    public byte[] U_CMD_507()
    {
    	return msgDataHead(66042, 0, 0);
    }

    public byte[] U_CMD_555()
    {
    	return msgDataHead(66090, 0, 0);
    }

    public byte[] U_CMD_502(int unitid, long uid, int status, int logintype)
    {
    	AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// 14 body bytes: status (1), logintype (1), unitid (4) and uid (8). The sequence is 0, not
		// a value from SynWseq.
		cmdutil.msgDataHead(66037, 0,
				14);
		cmdutil.setBtye(status);
		cmdutil.setBtye(logintype);
		cmdutil.setInt(unitid);
		cmdutil.setLong(uid);
		return cmdutil.getBuf();
    }
    
    /**
     * The fields sit at offsets flag 0, status 4, uid 6, sid 14, command 18, sequence 20 and
     * length 24. The array has no room for a body, so any nonzero dwLength only declares a size
     * that the caller must send separately.
     */
    public byte[] msgDataHead(int wCmd, int dwSeq, int dwLength) {

        byte[] buf = new byte[28];
        int dwFlag=54328;
        short wStatusCode=0;
        long dwUin=IMSGlobalVariable.getInstance().getUid();
        int dwSid=0;
        
        int index = 0;
        DataNarrow.intToBytes(dwFlag, buf, index);
        index += 4;
        DataNarrow.shortToBytes(wStatusCode, buf, index);
        index += 2;
        DataNarrow.longToBytes(dwUin, buf, index);
        index += 8;
        DataNarrow.intToBytes(dwSid, buf, index);
        index += 4;
        DataNarrow.shortToBytes(wCmd, buf, index);
        index += 2;
        DataNarrow.intToBytes(dwSeq, buf, index);
        index += 4;
        DataNarrow.intToBytes(dwLength, buf, index);

        return buf;
    }

	/**
	 * lbs上报协议包头,目前不参与聊天业务
	 * 
	 * @param wCmd
	 * @return
	 */
	private byte[] LBSMsgDataHead(short wCmd) {
		// The LBS header is 20 bytes: flag (4), version (2), reserved (4), command (2), sequence
		// (4) and length (4). It is written with ReverseDataNarrow rather than DataNarrow, carries
		// no uid, and uses constant values for the sequence and length.
		byte[] buf = new byte[20];
		
		int nFlag = 489504077;
		short wVer = 2;
		int dwReserved = 0;
		int nsequece = 16777216;
		int dwLength = 0;
		int index = 0;
		ReverseDataNarrow.intToBytes(nFlag, buf, index);
		index += 4;
		ReverseDataNarrow.shortToBytes(wVer, buf, index);
		index += 2;
		ReverseDataNarrow.intToBytes(dwReserved, buf, index);
		index += 4;
		ReverseDataNarrow.shortToBytes(wCmd, buf, index);
		index += 2;
		ReverseDataNarrow.intToBytes(nsequece, buf, index);
		index += 4;
		ReverseDataNarrow.intToBytes(dwLength, buf, index);

		return buf;
	}
	
}
