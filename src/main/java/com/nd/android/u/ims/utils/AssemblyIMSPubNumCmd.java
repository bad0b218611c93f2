/*
 * Builds the byte frames for public-account commands 65137 to 65144. The four simple ones reuse
 * the group builder; the rest fill an AssemblyCmdUtil in order, first the header from msgDataHead
 * with the command, a wseq and the body length, then the body fields, whose sizes must add up to
 * that length. Every build takes its wseq from SynWseq.getWseq except the overload that is passed
 * one.
 */
package com.nd.android.u.ims.utils;

import com.nd.android.u.ims.SynWseq;

/**
 * 公众号(PSP)请求数据包的组装，包体与群命令相同：pspid 为带长度的字符串，后跟类型
 */
public class AssemblyIMSPubNumCmd {
	private static AssemblyIMSPubNumCmd _instance = null;

	public static AssemblyIMSPubNumCmd getInstance() {
		if (_instance == null) {
			_instance = new AssemblyIMSPubNumCmd();
		}
		return _instance;
	}

	/** 订阅 */
	public byte[] U_CMD_65137(String gid, int type) {
		return AssemblyIMSGroupCmd.getInstance().commonDatabyte(65137, gid, type);
	}

	/** 取消订阅 */
	public byte[] U_CMD_65138(String gid, int type) {
		return AssemblyIMSGroupCmd.getInstance().commonDatabyte(65138, gid, type);
	}

	/** 登录 */
	public byte[] U_CMD_65139(String gid, int type) {
		return AssemblyIMSGroupCmd.getInstance().commonDatabyte(65139, gid, type);
	}

	/** 注销 */
	public byte[] U_CMD_65140(String gid, int type) {
		return AssemblyIMSGroupCmd.getInstance().commonDatabyte(65140, gid, type);
	}

	/** 开始接收：从 start_msgid 起拉取 count 条 */
	public byte[] U_CMD_65141(String gid, int type, int count, long start_msgid) {
		// str2Tobyte already includes its 2-byte length prefix, so gidbyte.length counts it: gid
		// "ab" gives 4 bytes and a body length of 12 + 4 = 16.
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// 12 is two shorts (4) plus start_msgid as a long (8).
		cmdutil.msgDataHead(65141, SynWseq.getWseq(), 12 + gidbyte.length);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setShort(count);
		cmdutil.setLong(start_msgid);
		return cmdutil.getBuf();
	}

	/** 回复公众号 */
	public byte[] U_CMD_65142(String gid, int type, String msg) {
		// Takes a wseq from SynWseq; the four-argument overload lets the caller supply one
		// instead.
		return U_CMD_65142(gid, type, msg, SynWseq.getWseq());
	}

	public byte[] U_CMD_65142(String gid, int type, String msg, int wseq) {
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		byte[] msgbyte = DataNarrow.str2Tobyte(msg);
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// Body is both length-prefixed strings plus the 2-byte type: gid "ab" (4 bytes) and msg
		// "hi" (4 bytes) give 4 + 2 + 4 = 10.
		cmdutil.msgDataHead(65142, wseq, gidbyte.length + 2 + msgbyte.length);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setString(msgbyte);
		return cmdutil.getBuf();
	}

	/** 应用消息的ACK */
	public byte[] U_CMD_65143(String gid, int type, long msg_id) {
		return ackDatabyte(65143, gid, type, msg_id);
	}

	/** 用户消息的ACK */
	public byte[] U_CMD_65144(String gid, int type, long msg_id) {
		return ackDatabyte(65144, gid, type, msg_id);
	}

	/**
	 * Shared by both ACK commands, which differ only in the command number.
	 */
	private byte[] ackDatabyte(int cmd, String gid, int type, long msg_id) {
		byte[] gidbyte = DataNarrow.str2Tobyte(gid);
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// 10 is the type short plus the msg_id long.
		cmdutil.msgDataHead(cmd, SynWseq.getWseq(), gidbyte.length + 10);
		cmdutil.setString(gidbyte);
		cmdutil.setShort(type);
		cmdutil.setLong(msg_id);
		return cmdutil.getBuf();
	}
}
