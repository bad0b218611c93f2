/*
 * Holds the IM client's shared settings and protocol constants: a few mutable statics (log path,
 * multipoint flag and description, friend-status switch), timing and retry values, numeric command
 * codes, login result codes and group message types. Everything is static and unsynchronized, so
 * setters should run during startup, before other threads read the values. IMSLoginUtilImpl reads
 * USEMULTIPOINT, KEEPALIVESKIP and getMulitdesc() when it builds the re-verify reply packet.
 * loginByUap compares its operate argument with GETNONELOGIN.
 */
package com.nd.android.u.ims;

import android.text.TextUtils;

import com.nd.android.u.Configuration;

public class IMSConfiguration {

	/**
	 * Null until set; getPATH() fills in the default on the first read.
	 */
	public static String PATH = null;
	// ----------------------------------------------------------//
	// Global Configuration
	// ----------------------------------------------------------//
	public final static int DWSID = 0;

	public final static short WSTATUSCODE = 0;
	public final static int DWFLAG = 54328;
	/**
	 * Unlike the flags around it, this one is mutable. Its current value is copied into each
	 * re-verify reply packet as it is built, so a change affects only packets built afterwards.
	 */
	public static int USEMULTIPOINT = 1;
	
	public final static boolean WRITEDEBUG = true;

	/**
	 * Empty by default; getMulitdesc() returns it as the multipoint description for the re-verify
	 * reply.
	 */
	public static String OAP_MULITDESC = "";

	public static boolean ISDEAL_FRIENDSTATUSCHANGE = true;

	public static String getMulitdesc() {
		return OAP_MULITDESC;
	}

	/**
	 * Fills in "91ulog" and keeps it whenever PATH is null, so after setPATH(null) the next read
	 * falls back to the default again. An empty string is not replaced and is returned as is.
	 */
	public static String getPATH() {
		if (PATH == null) {
			PATH = "91ulog";
		}
		return PATH;
	}

	public static void setPATH(String path) {
		PATH = path;
	}
	
	public static void setOAP_MULITDESC(String oap_mulitdesc) {
		OAP_MULITDESC = oap_mulitdesc;
	}

	public static void setISDEAL_FRIENDSTATUSCHANGE(boolean iSDEAL_FRIENDSTATUSCHANGE) {
		ISDEAL_FRIENDSTATUSCHANGE = iSDEAL_FRIENDSTATUSCHANGE;
	}

	// ----------------------------------------------------------//
	// Global Value
	// ----------------------------------------------------------//
	public static final int CHECKHEARTBEAT_COUNT = 2;
	/**
	 * These values use different scales: IMS_ALARMHEARTTIME is 5*60*1000 = 300000 and
	 * IMS_WAITECOMOUTTIME is 30000, while IMS_HEARTTIME is 3*60 = 180 and IMS_MSGOUTTIME is 61.
	 * Check how each consumer scales a value before changing it.
	 */
	public static final int CHECKMSG_SCHEDULETIME = 5;
	public static final int IMS_ALARMHEARTTIME = 5 * 60 * 1000;
	public static final int IMS_HEARTOUTTIME = 20;
	public static final int IMS_MSGOUTTIME = 61;
	public static final int IMS_NOACKWORKTIME = 5;

	public static final int IMS_ALARMDELAYTIME = 67 * 1000;
	public static final int IMS_DELAYTIME = 78 * 1000;
	public static final int IMS_WAITECOMOUTTIME = 30000;
	public static final int IMS_RECONNECTWAITTIME = 1000;

	public static final int LOSELINE_CHECKQUEUE = 5;
	public static final int LOSELINE_TESTTIME = 1 * 60;
	public static final int LOSELINE_HEARTTIME = 1 * 60;

	public static final int IMS_HEARTTIME = 3*60;

	public static final int NETEXCEP_TESTTIME = 2;
	public static final int NOACK_HEARTBEAT_COUNT = 3;
	public static final int OFFLINEMSGSCOUNT = 80;
	/**
	 * Sent as keepalive_skip in the re-verify reply packet built by IMSLoginUtilImpl.
	 */
	public static final int KEEPALIVESKIP = 6;

	/**
	 * Cached keepalive action; it stays null until getACTION_KEEPALIVE() first runs.
	 */
	private static String ACTION_KEEPALIVE;

	/**
	 * Recomputes only while the cache is null or empty. Once a non-empty action is stored, later
	 * changes to Configuration.ACTION_KEEPALIVE are not seen for the life of the process, so that
	 * value must be set before the first call.
	 */
	public static String getACTION_KEEPALIVE() {
		if(ACTION_KEEPALIVE==null || "".equals(ACTION_KEEPALIVE)) {
			// The product's action (asset CHAT_ACTION_KEEPALIVE) when it is configured, so that the
			// alarm is set and cancelled under one action.
			ACTION_KEEPALIVE = TextUtils.isEmpty(Configuration.ACTION_KEEPALIVE)
					? "com.nd.android.u.oap.91nd.action.ACTION_KEEPALIVE" : Configuration.ACTION_KEEPALIVE;
		}
		return ACTION_KEEPALIVE;
	}
	// ----------------------------------------------------------//
	// CMD
	// ----------------------------------------------------------//

	public static final int CMD_REMOVE_GROUP = 11009;

	public static final int CMD_GROUP_MEMBER_REFRESH = 11010;

	public static final int CMD_GETAPPINFO = 11011;
	
	/**
	 * Codes named CMD_<n> up to CMD_501 carry their decimal value in the name, with the hex form
	 * in the trailing comment.
	 */
	public static final int CMD_9 = 9; // 0x0009
	public static final int CMD_16 = 16;// 0x0010
	public static final int CMD_17 = 17;// 0x0011
	public static final int CMD_31 = 31; // 0x001F
	public static final int CMD_32 = 32; // 0x0020
	public static final int CMD_33 = 33; // 0x0021
	public static final int CMD_38 = 38; // 0x0026
	public static final int CMD_39 = 39; // 0x0027
	public static final int CMD_40 = 40; // 0x0028
	public static final int CMD_48 = 48; // 0x0030
	public static final int CMD_49 = 49; // 0x0031
	public static final int CMD_50 = 50; // 0x0032
	public static final int CMD_51 = 51; // 0x0033
	public static final int CMD_53 = 53; // 0x0035
	public static final int CMD_66 = 66; // 0x0042
	public static final int CMD_67 = 67;// 0x0043
	public static final int CMD_71 = 71; // 0x0047
	public static final int CMD_72 = 72; // 0x0048
	public static final int CMD_89 = 89; // 0x0059
	public static final int CMD_498 = 498; // 0x01F2
	public static final int CMD_499 = 499; // 0x01F3
	public static final int CMD_500 = 500; // 0x01F4
	public static final int CMD_501 = 501; // 0x01F5
	/**
	 * From here on the name suffix is not the value (CMD_502 is 66037, CMD_1717 is 67252), so look
	 * these up by value, not by name.
	 */
	public static final int CMD_502 = 66037; // 0x0101F5//系统通知消息
	public static final int CMD_504 = 66039;
	public static final int CMD_505 = 66040;
	public static final int CMD_506 = 66041;
	public static final int CMD_507 = 66042;
	public static final int CMD_555 = 66090;

	public static final int CMD_1717 = 67252;

	public static final int CMD_12000 = 12000;
	public static final int CMD_30001 = 30001;
	public static final int CMD_30010 = 30010;
	public static final int CMD_30011 = 30011;
	public static final int CMD_30030 = 30030;
	public static final int CMD_85674 = 85674;

	/**
	 * Named by their hex value. CMD_x20000 is declared after the others but belongs to the same
	 * 0x2000x range.
	 */
	public static final int CMD_x20002 = 0x20002;
	public static final int CMD_x20003 = 0x20003;
	public static final int CMD_x20004 = 0x20004; //依据部门取组织 部门类型群
	public static final int CMD_x20005 = 0x20005; //依据部门取组织 分组类型群
	public static final int CMD_x20000 = 0x20000;

	public static final int CMD_117 = 0x75; // V_CMD_REVERIFY_CHECKCODE

	public static final int CMD_119 = 0x77;

	public static final int CMD_36864 = 0x9000;
	public static final int CMD_36867 = 0x9003;
	public static final int CMD_36868 = 0x9004;
	public static final int CMD_36869 = 0x9005;
	public static final int CMD_36877 = 0x900D;
	public static final int CMD_36878 = 0x900E;


	public static final int CMD_49156 = 0xC004;

	// Friend
	public static final int CMD_65056 = 0xFE20; // 0xFE20 get friend
	public static final int CMD_65057 = 0xFE21;// 0xFE21 get known friend
	public static final int CMD_65092 = 0xFE44;// 0xFE44 get friend cb
	public static final int CMD_65094 = 0xFE46;// 0xFE46 get known friend cb

	public static final int CMD_65144 = 0xFE78;// 0xFE78 google get friends
	public static final int CMD_65143 = 0xFE77;// 0xFE77 ios get friends
	public static final int CMD_65141 = 0xFE75;// 0xFE75 sybase get friends
	public static final int CMD_65060 = 0xFE24; // add friend
	public static final int CMD_65062 = 0xFE26; // reject friend
	public static final int CMD_65138 = 0xFE72; // 0xFE72 delete friend
	public static final int CMD_65064 = 0xFE28; //get contact info
	public static final int CMD_65096 = 0xFE48;// 0xFE48 be del

	public static final int CMD_65140 = 0xFE74;
	// add/reject.agree friend
	public static final int CMD_65095 = 0xFE47; // add friend(self)
	public static final int CMD_65137 = 0xFE71; // agree friend cb

	public static final int CMD_SHOWLEFT = 0x2FA8;
	public static final int CMD_SHOWRIGHT = 0x2FA9;

	public static final int CMD_65139 = 0xFE73; // 查询陌生人id

	public static final int CMD_65097 = 0xFE49;// 0xFE49 取好友分组
	public static final int CMD_65029 = 0xfe05;

	public static final int CMD_65088 = 0xFE40; // 管理员申请加组cb
	public static final int CMD_65089 = 0xFE41; // 管理员加组邀请

	public static final int CMD_65091 = 0xFE43; // 邀请加群CB

	/**
	 * These equal the kind values that ImsSendCommand.sendUserMessage switches on: 20480 for voice
	 * and 20481 for picture file messages.
	 */
	public static final int CMD_20480 = 0x5000;
	public static final int CMD_20481 = 0x5001;
	public static final int CMD_65105 = 0XFE51; // 获取群信息CB

	public static final int CMD_65344 = 0xFF40;
	public static final int CMD_65346 = 0xFF42; // 同步动作

	public static final int CMD_65348 = 0xFF44; // 修改状态
	public static final int CMD_65350 = 0xFF46; // 修改状态Cb
	public static final int CMD_65352 = 0xFF48; // 更改形象
	public static final int CMD_65360 = 0xFF50; // 修改签名档

	public static final int CMD_65393 = 0xFF71;
	public static final int CMD_65394 = 0xFF72;

	public static final int CMD_65395 = 0xFF73; // 查询好友(EMail) cb
	public static final int CMD_65396 = 0xFF74; // 查询好友(NickName) cb

	public static final int CMD_65025 = 0xFE01;// 号码同步
	public static final int CMD_65281 = 0xFF01;// 群消息取离线
	public static final int CMD_65026 = 0xFE02; // 标记已读
	public static final int CMD_65027 = 0xFE03;// 取应答后发过来的组包信息

	public static final int CMD_65063 = 0xFE27; // remark friend

	public static final int CMD_65285 = 0xFF05;// 离线消息应答

	public static final int CMD_65061 = 0xFE25; // 同意加某人为好友的应答
	public static final int CMD_65093 = 0xFE45; // 被加为好友的通知

	public static final int CMD_65142 = 0xFE76;// 取好友在线状态列表

	public static final int CMD_65058 = 0xFE22;// 通过电话号码寻找可能好友(从通迅录)

	// OM
	public static final int CMD_SUGGEST = 0xBC3;

	// 用户设置信息
	public static final int OAPCMD_5502 = 0x157e; // 查询用户系统参数

	// -------------------------------------------------------//
	// IMS
	// -------------------------------------------------------//

	public final static int TICKETLOGIN = 1;
	/**
	 * Some codes share a value: TICKETLOGIN and LOGINOUT_OK are both 1, and GETNONELOGIN and
	 * NETWORK_NORMAL are both 5. They cannot be told apart by value alone, and a pair cannot both
	 * be case labels in one switch.
	 */
	public final static int LOGINOUT_OK = 1;
	public final static int LOGIN_ERROR = 2;
	public final static int LOGIN_OK = 3;
	public final static int LOGINOUT_ERROR = 4;
	/**
	 * When passed as operate, loginByUap returns true without checking the sid.
	 */
	public final static int GETNONELOGIN = 5;
	public final static int NETWORK_ERROR = 6;
	public final static int STATUS_CHANAGED_ERROR = 12;
	public final static int NETWORK_NORMAL = 5;

	public final static int LOGIN_TICKET_ERROR = 113;
	public final static int LOGIN_TICKET_OUTTIME = 114;

	public static final int STATUS_CHANAGED_OK = 0;

	// -------------------------------------------------------//
	// Group
	// -------------------------------------------------------//
	public final static int GROUPDIVIDE = 0xFE01; // 特殊自定义组id（主要是群组)
	/**
	 * These values are not contiguous (1, 2, 4, 100, 101), so test them by equality rather than as
	 * a range.
	 */
	public final static int GROUP_MSG_TYPE_FILE = 1;
	public final static int GROUP_MSG_TYPE_HEADLINES = 2;
	public final static int GROUP_MSG_TYPE_SHARE_FILE = 4;
	public final static int GROUP_MSG_TYPE_APP_NOTIFY = 100;
	public final static int GROUP_MSG_TYPE_ORG_NOTIFY = 101;

	/**
	 * The group system-message types run contiguously from 10001 to 10009, above every
	 * GROUP_MSG_TYPE value.
	 */
	public final static int GROUP_SYSMSG_TYPE_GROUP_DISMISSED = 10001;
	public final static int GROUP_SYSMSG_TYPE_GROUP_TRANSFERED = 10002;
	public final static int GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED = 10003;
	public final static int GROUP_SYSMSG_TYPE_USER_QUIT = 10004;
	public final static int GROUP_SYSMSG_TYPE_USER_ADDED = 10005;
	public final static int GROUP_SYSMSG_TYPE_USER_REMOVED = 10006;
	public final static int GROUP_SYSMSG_TYPE_TO_APPROVE = 10007;
	public final static int GROUP_SYSMSG_TYPE_APPROVED = 10008;
	public final static int GROUP_SYSMSG_TYPE_AUTHORITY_ROLE_UPDATED = 10009;
}
