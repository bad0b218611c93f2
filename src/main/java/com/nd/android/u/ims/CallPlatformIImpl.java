package com.nd.android.u.ims;

import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.ims.bean.IMSPFrame;
import com.nd.android.u.ims.service.SendMessagePool;
import com.nd.android.u.ims.utils.AssemblyIMSCmd;
import com.nd.android.u.ims.utils.AssemblyIMSGroupCmd;
import com.nd.android.u.ims.utils.AssemblyIMSPubNumCmd;
import com.nd.android.u.utils.CommUtil;

import java.util.ArrayList;

/**
 * Singleton facade that turns each client action into an IMSPFrame tagged with a numeric command
 * and hands it to the shared SendMessagePool; no method here sends or waits on the network itself.
 */
public class CallPlatformIImpl {

	private static CallPlatformIImpl instance = null;
	private SendMessagePool aPool = SendMessagePool.getInstance();

	private AssemblyIMSCmd assemblycmd = AssemblyIMSCmd.getInstance();
	private AssemblyIMSGroupCmd assemblygroupcmd = AssemblyIMSGroupCmd
			.getInstance();

	private CallPlatformIImpl() {

	}

	/**
	 * Lazy initialization is unsynchronized, so two threads calling this at once for the first
	 * time can each build an instance; the instances hold only pool and assembler singletons, so
	 * either works.
	 */
	public static CallPlatformIImpl getInstance() {
		if (instance == null) {
			instance = new CallPlatformIImpl();
		}
		return instance;
	}
	
	public void wy_get_contact(int time ,int count){
		IMSPFrame sf = new IMSPFrame(71,
				assemblycmd.U_CMD_71(time,count));
		aPool.setMessage(sf);
	}
	
	public void getCworkTime(){
		IMSPFrame sf = new IMSPFrame(66,
				assemblycmd.U_CMD_66());
		// Heartbeat-style request gets its own generated id and high priority so it is not left
		// waiting behind ordinary chat frames.
		sf.setGenerateId(CommUtil.generate());
		sf.setHigPriority();
		aPool.setMessage(sf);
	}

	/**
	 * 终端重连后(uap登陆成功)发送s_wait
	 */
	public void s_wait() {
		IMSPFrame sf = new IMSPFrame(17,
				assemblycmd.U_CMD_17());
		aPool.setMessage(sf);
	}

	/**
	 * 关闭im服务时
	 */
	public void wy_logout_cb() {
		// Logout uses setMessageAndNotify rather than setMessage, so the pool is woken right away
		// instead of picking the frame up on its next pass.
		IMSPFrame sf = new IMSPFrame(9,
				assemblycmd.U_CMD_9());
		sf.setHigPriority();
		aPool.setMessageAndNotify(sf);
	}

	public void wy_get_offlinemsg(long start_msg_id) {
		IMSPFrame sf = new IMSPFrame(119,
				assemblycmd.U_CMD_119(start_msg_id));
		aPool.setMessage(sf);
	}

	/**
	 * 改变在线状态
	 * 
	 * @param status
	 *            状态
	 * @param statusdesc
	 *            状态描述
	 */
	public void wy_change_status(int status, String statusdesc) {
		IMSPFrame sf = new IMSPFrame(16,
				assemblycmd.U_CMD_16(status, statusdesc));
		aPool.setMessage(sf);
	}

	/**
	 * 获取好友在线状态情况
	 * 
	 * @param friends_count
	 * @param friends_list
	 */
	public void wy_multpoint_get_frds_online_list(int friends_count,
			long[] friends_list) {
		IMSPFrame sf = new IMSPFrame(36867,
				assemblycmd.U_CMD_36867(friends_count, friends_list));
		aPool.setMessage(sf);
	}

	/**
	 * 请求好友、群头像签名更新情况
	 * 
	 * @param friends_count
	 * @param friends_list
	 */
	public void wy_search_condition_ims(int friends_count, long[] friends_list) {
		IMSPFrame sf = new IMSPFrame(39,
				assemblycmd.U_CMD_39(friends_count, friends_list));
		aPool.setMessage(sf);
	}

	/**
	 * 请求好友、群头像签名更新情况
	 * 
	 * @param frienduid
	 */
	public void wy_search_condition_fid(long frienduid) {
		IMSPFrame sf = new IMSPFrame(39,
				assemblycmd.U_CMD_39(frienduid));
		aPool.setMessage(sf);
	}

	/**
	 * 请求好友更新列表
	 * 
	 * @param fid
	 */
	public void wy_multpoint_get_list(long fid) {
		IMSPFrame sf = new IMSPFrame(36878,
				assemblycmd.U_CMD_36878(fid));
		aPool.setMessage(sf);
	}

	/**
	 * 发送IM消息
	 * 
	 * @param msgtype
	 *            消息类型
	 * @param uidto
	 *            发送给的人Id
	 * @param msg
	 *            消息内容
	 */
	public void s_wy_msg(int msgtype, long uidto, String msg) {
		IMSPFrame sf = new IMSPFrame(32,
				assemblycmd.U_CMD_32(msgtype, uidto, msg));
		aPool.setMessage(sf);
	}

	/**
	 * 发送IM消息
	 * 
	 * @param msgtype
	 *            消息类型
	 * @param uidto
	 *            发送给的人Id
	 * @param msg
	 *            消息内容
	 * @param wseq
	 *            本地消息的wseq
	 */
	public void s_wy_msg(int msgtype, long uidto, String msg, int wseq,
			String generateId) {
		// The wseq goes both into the payload and onto the frame, and generateId onto the frame,
		// so a reply or failure can be matched back to the local message.
		IMSPFrame sf = new IMSPFrame(32,
				assemblycmd.U_CMD_32(msgtype, uidto, wseq, msg));
		// Keep these setters before setMessage; once the frame is in the pool another thread may
		// read it.
		sf.setWseq(wseq);
		sf.setGenerateId(generateId);
		sf.setMidPriority();
		aPool.setMessage(sf);
	}

	/**
	 * 1个消息的ACK
	 * 
	 * @param uin_from
	 *            包头待用
	 * @param multi_uid
	 *            ack的消息所在的消息链
	 * @param ack_msg_id
	 *            消息序号
	 */
	public void wy_multpoint_msg_ack(long uin_from, long multi_uid,
			long ack_msg_id) {
		IMSPFrame sf = new IMSPFrame(36877,
				assemblycmd.U_CMD_36877(uin_from, multi_uid, ack_msg_id));
		aPool.setMessage(sf);
	}

	/**
	 * 消息ACK后发送
	 * 
	 * @param frd_uid
	 * @param frd_multiuid
	 * @param ack_before
	 */
	public void wy_multpoint_msg_ack_allbefore(long frd_uid,
			long frd_multiuid, long ack_before) {
		IMSPFrame sf = new IMSPFrame(36869,
				assemblycmd
						.U_CMD_36869(frd_uid, frd_multiuid, ack_before));
		aPool.setMessage(sf);
	}

	/**
	 * 改签
	 * 
	 * @param signtxt
	 */
	public void signChange2C(String signtxt) {
		IMSPFrame sf = new IMSPFrame(30010,
				assemblycmd.U_CMD_30010(signtxt));
		aPool.setMessage(sf);
	}

	/**
	 * 改图像
	 * 
	 * @param is_avata
	 * @param sysavatar
	 */
	public void imageChange2C(int is_avata, int sysavatar) {
		IMSPFrame sf = new IMSPFrame(30011,
				assemblycmd
						.U_CMD_30011(is_avata, sysavatar));
		aPool.setMessage(sf);
	}

	/**
	 * Acknowledges one offline message by id, where wy_offlinemsg_ack acknowledges by an offset
	 * id.
	 */
	public void wy_offlinemsg_ack_one(long mmMsgId) {
		IMSPFrame sf = new IMSPFrame(30030,
				assemblycmd.U_CMD_30030(mmMsgId));
		aPool.setMessage(sf);
	}

	/**
	 * 偏移离线消息的ack
	 * 
	 * @param lastid
	 *            消息id
	 */
	public void wy_offlinemsg_ack(long lastid) {
		IMSPFrame sf = new IMSPFrame(30001,
				assemblycmd.U_CMD_30001(lastid));
		aPool.setMessage(sf);
	}

	/**
	 * 发送文件消息
	 * 
	 * @param fileType
	 * @param fid
	 * @param filename
	 * @param fileSize
	 * @param fkey
	 * @param uap_uid
	 * @param file_info
	 * @param wseq
	 */
	public void sendFileMsg(int fileType, long fid, String filename,
			long fileSize, String fkey, String uap_uid, String file_info,
			int wseq, String generateId) {
		IMSPFrame sf = new IMSPFrame(20480,
				assemblycmd.U_CMD_20480(fid, filename, fileSize, fkey,
						uap_uid, file_info, fileType, wseq));
		sf.setWseq(wseq);
		sf.setGenerateId(generateId);
		sf.setMidPriority();
		aPool.setMessage(sf);
	}

	/**
	 * 发送文件接收成功通知
	 * 
	 * @param frd_uid
	 * @param ftsessionid
	 * @param filename
	 * @param filesize
	 * @param fkey
	 * @param fileowner
	 * @param file_info
	 */
	public void sendFileReceiveSuccess(long frd_uid, String ftsessionid,
			String filename, long filesize, String fkey, String fileowner,
			String file_info, int file_type) {
		// Shares command 20480 with sendFileMsg; only the overload of U_CMD_20480 chosen by the
		// argument types tells the two payloads apart.
		IMSPFrame sf = new IMSPFrame(20480, assemblycmd
				.U_CMD_20480(frd_uid, ftsessionid, filename, filesize, fkey,
						fileowner, file_info, file_type));
		aPool.setMessage(sf);
	}

	/**
	 * 群存活检测
	 * */
	public void send_group_alive_check(String gid, int type) {
		IMSPFrame sf = new IMSPFrame(65281,
				assemblygroupcmd.U_CMD_65281(gid, type));
		aPool.setMessage(sf);
	}

	/**
	 * 创建群
	 * 
	 * @param gid
	 * @param type
	 * @param modify_str
	 * @param wseq
	 */
	public void group_cmd_c2n_modify_group_info(String gid, int type,
			String modify_str, int wseq) {
		IMSPFrame sf = new IMSPFrame(65056,
				assemblygroupcmd.U_CMD_65056(gid, type,
						modify_str, wseq));
		aPool.setMessage(sf);
	}

	/**
	 * 创建应用公众号
	 * 
	 * @param gid
	 * @param type
	 * @param modify_str
	 */
	public void group_cmd_c2n_modify_group_info(String gid, int type,
			String modify_str) {
		IMSPFrame sf = new IMSPFrame(65056,
				assemblygroupcmd.U_CMD_65056(gid, type,
						modify_str));
		aPool.setMessage(sf);
	}

	/**
	 * 修改群资料
	 * 
	 * @param gid
	 * @param modifyStr
	 */
	public void group_cmd_c2n_modify_group_info(String gid, String modifyStr) {
		// Same as the three-argument overload with type fixed at 0.
		IMSPFrame sf = new IMSPFrame(65056, assemblygroupcmd
				.U_CMD_65056(gid, 0, modifyStr));
		aPool.setMessage(sf);
	}

	/**
	 * 群登陆
	 * 
	 * @param gid
	 * @param type
	 */
	public void group_cmd_c2n_login(String gid, int type) {
		IMSPFrame sf = new IMSPFrame(65025,
				assemblygroupcmd.U_CMD_65025(gid, type));
		// Each group login frame gets a fresh id from CommUtil.generate(0), unlike the batch login
		// below, which has none.
		sf.setGenerateId(CommUtil.generate(0));
		aPool.setMessage(sf);
	}

	/**
	 * 登陆所有的群
	 * 
	 * @param grouplist
	 * @param gidlen
	 */
	public void group_cmd_c2n_login(ArrayList<ChatGroup> grouplist, int gidlen) {
		// Logs into every group in grouplist in one frame; gidlen is passed through unchanged to
		// the assembler.
		IMSPFrame sf = new IMSPFrame(65025, assemblygroupcmd
				.U_CMD_65025(grouplist, gidlen));
		aPool.setMessage(sf);
	}

	/**
	 * 群请求ser发送离线群消息和在线群消息
	 * 
	 * @param gid
	 * @param type
	 * @param offline_msgs_count
	 * @param start_msgid
	 */
	public void group_cmd_c2n_start_receiving_msgs(String gid, int type,
			int offline_msgs_count, long start_msgid) {
		IMSPFrame sf = new IMSPFrame(65027,
				assemblygroupcmd.U_CMD_65027(gid, type,
						offline_msgs_count, start_msgid));
		aPool.setMessage(sf);
	}

	/**
	 * 加入群
	 * 
	 * @param gid
	 * @param type
	 * @param auth_msg
	 */
	public void group_cmd_c2n_join(String gid, int type, String auth_msg) {
		IMSPFrame sf = new IMSPFrame(65060,
				assemblygroupcmd.U_CMD_65060(gid, type, auth_msg));
		aPool.setMessage(sf);
	}

	/**
	 * 待Ack的群消息序号接口
	 * 
	 * @param gid
	 * @param type
	 * @param ack_msg_id
	 */
	public void group_cmd_c2n_ack_msg(String gid, int type, long ack_msg_id) {
		IMSPFrame sf = new IMSPFrame(65089, assemblygroupcmd
				.U_CMD_65089(gid, type, ack_msg_id));
		aPool.setMessage(sf);
	}

	public void group_cmd_c2n_ack_ousider_msg(String gid, int type,
			long frd_uid, long multi_uid, long ack_msg_id) {
		IMSPFrame sf = new IMSPFrame(65105,
				assemblygroupcmd.U_CMD_65105(gid, type, frd_uid,
						multi_uid, ack_msg_id));
		aPool.setMessage(sf);
	}

	/**
	 * 群发送消息接口
	 * 
	 * @param gid
	 * @param type
	 * @param msg_type
	 * @param msg_data
	 * @param wseq
	 */
	public void group_cmd_c2n_send_sysmsg(String gid, int type, int msg_type,
			String msg_data, int wseq, String generateId) {
		IMSPFrame sf = new IMSPFrame(65088, assemblygroupcmd
				.U_CMD_65088(gid, type, msg_type, wseq,
						msg_data));
		sf.setWseq(wseq);
		sf.setGenerateId(generateId);
		sf.setMidPriority();
		aPool.setMessage(sf);
	}

	/**
	 * 群发送语音消息接口
	 * 
	 * @param gid
	 * @param type
	 * @param msg_type
	 * @param filename
	 * @param filesize
	 * @param wseq
	 * @param generateId
	 */
	public void sendGroupAudioMsg(String gid, int type, int msg_type,
			String filename, long filesize, String fkey, String file_owner,
			String file_info, int wseq, String generateId) {
		// The literal 3 is passed unchanged to the assembler between file_info and wseq; this
		// overload shares command 65088 with plain group messages.
		IMSPFrame sf = new IMSPFrame(
				65088,
				assemblygroupcmd.U_CMD_65088(gid, type, msg_type, filename,
						filesize, fkey, file_owner, file_info, 3, wseq));
		sf.setWseq(wseq);
		sf.setGenerateId(generateId);
		sf.setMidPriority();
		aPool.setMessage(sf);
	}

	/**
	 * ACK群系统消息
	 * 
	 * @param gid
	 * @param type
	 * @param ack_sys_msg_id
	 */
	public void group_cmd_c2n_ack_sysmsg(String gid, int type,
			long ack_sys_msg_id) {
		IMSPFrame sf = new IMSPFrame(65091,
				assemblygroupcmd.U_CMD_65091(gid,
						type, ack_sys_msg_id));
		aPool.setMessage(sf);
	}

	/**
	 * 发送群记录机制接口
	 * 
	 * @param gid
	 * @param type
	 * @param target_count
	 * @param target_uid
	 * @param msg_data
	 */
	public void group_cmd_c2n_send_privmsg(String gid, int type,
			int target_count, long[] target_uid, String msg_data) {
		IMSPFrame sf = new IMSPFrame(65092, assemblygroupcmd
				.U_CMD_65092(gid, type, target_count,
						target_uid, msg_data));
		aPool.setMessage(sf);
	}

	/**
	 * ACK群记录机制
	 * 
	 * @param gid
	 * @param type
	 * @param ack_private_msg_id
	 */
	public void group_cmd_c2n_ack_privmsg(String gid, int type,
			long ack_private_msg_id) {
		IMSPFrame sf = new IMSPFrame(65093,
				assemblygroupcmd.U_CMD_65093(gid, type,
						ack_private_msg_id));
		aPool.setMessage(sf);
	}

	/**
	 * 群发送不记录机制
	 * 
	 * @param gid
	 * @param type
	 * @param target_count
	 * @param target_uid
	 * @param msg_data
	 */
	public void group_cmd_c2n_send_privsysmsg(String gid, int type,
			int target_count, long[] target_uid, String msg_data) {
		IMSPFrame sf = new IMSPFrame(65094, assemblygroupcmd
				.U_CMD_65094(gid, type, target_count, target_uid, msg_data));
		aPool.setMessage(sf);
	}

	/**
	 * ACK群不记录机制
	 * 
	 * @param gid
	 * @param type
	 * @param ack_privsys_msg_id
	 */
	public void group_cmd_c2n_ack_privsysmsg(String gid, int type,
			long ack_privsys_msg_id) {
		IMSPFrame sf = new IMSPFrame(65095, assemblygroupcmd
				.U_CMD_65095(gid, type, ack_privsys_msg_id));
		aPool.setMessage(sf);
	}

	/**
	 * 发送闹钟通知
	 * 
	 * @param gid
	 * @param type
	 * @param notify_type
	 * @param notify_level
	 * @param notify_data
	 */
	public void group_cmd_c2n_send_notify(String gid, int type,
			int notify_type, int notify_level, String notify_data) {
		IMSPFrame sf = new IMSPFrame(65096,
				assemblygroupcmd.U_CMD_65096(
						gid, type, notify_type, notify_level, notify_data));
		aPool.setMessage(sf);
	}

	/**
	 * 组闹钟通知
	 * 
	 * @param gid
	 * @param type
	 * @param target_count
	 * @param target_uid
	 * @param msg_data
	 */
	public void group_cmd_c2n_send_privnotify(String gid, int type,
			int target_count, long[] target_uid, String msg_data) {
		IMSPFrame sf = new IMSPFrame(65097, assemblygroupcmd
				.U_CMD_65097(gid, type, target_count,
						target_uid, msg_data));
		aPool.setMessage(sf);
	}

	/**
	 * 群注销
	 * 
	 * @param gid
	 * @param type
	 */
	public void group_cmd_c2n_logout(String gid, int type) {
		IMSPFrame sf = new IMSPFrame(65026, assemblygroupcmd
				.U_CMD_65026(gid, type));
		aPool.setMessage(sf);
	}

	/**
	 * 添加用户
	 * 
	 * @param gid
	 * @param type
	 * @param uids
	 * @param wseq
	 *            待用
	 */
	public void group_cmd_c2n_add_member(String gid, int type, long[] uids,
			int wseq) {
		// Uses uids.length as the count, so uids must not be null; an empty array sends a count of
		// 0.
		IMSPFrame sf = new IMSPFrame(65061, assemblygroupcmd
				.U_CMD_65061(gid, type, uids.length, uids,
						"", wseq));
		aPool.setMessage(sf);
	}

	/**
	 * 批准接口
	 * 
	 * @param gid
	 * @param type
	 * @param targetuid
	 * @param approval_type
	 * @param approval_result
	 * @param approval_msg
	 */
	public void group_cmd_c2n_approve(String gid, int type, long targetuid,
			int approval_type, int approval_result, String approval_msg) {
		IMSPFrame sf = new IMSPFrame(65062, assemblygroupcmd
				.U_CMD_65062(gid, type, targetuid, approval_type,
						approval_result, approval_msg));
		aPool.setMessage(sf);
	}

	/**
	 * 拉取最新的群成员在线状态
	 * 
	 * @param gid
	 * @param type
	 */
	public void group_cmd_c2n_refresh_group_member_status(String gid, int type) {
		IMSPFrame sf = new IMSPFrame(65029,
				assemblygroupcmd.U_CMD_65029(gid, type));
		aPool.setMessage(sf);
	}

	/**
	 * 解散群
	 * 
	 * @param gid
	 * @param type
	 */
	public void group_cmd_c2n_dismiss(String gid, int type) {
		IMSPFrame sf = new IMSPFrame(65057, assemblygroupcmd
				.U_CMD_65057(gid, type));
		aPool.setMessage(sf);
	}

	/**
	 * 退出群
	 * 
	 * @param gid
	 * @param type
	 */
	public void group_cmd_c2n_quit(String gid, int type) {
		IMSPFrame sf = new IMSPFrame(65058, assemblygroupcmd
				.U_CMD_65058(gid, type));
		aPool.setMessage(sf);
	}

	/**
	 * 修改群成员的角色
	 * 
	 * @param gid
	 * @param type
	 * @param role
	 * @param uid
	 */
	public void group_cmd_c2n_change_member_role(String gid, int type,
			int role, long uid) {
		// The two literal 1 arguments go to the assembler with a single uid, so this changes one
		// member per call.
		IMSPFrame psFrame = new IMSPFrame(65064,
				assemblygroupcmd.U_CMD_65064(
						gid, type, 1, role, 1, uid));
		aPool.setMessage(psFrame);
	}

	/**
	 * 踢掉群
	 * 
	 * @param gid
	 * @param type
	 * @param uid
	 * @param wseq
	 */
	public void group_cmd_c2n_remove_member(String gid, int type, long uid,
			int wseq) {
		// Removes exactly one member per call; the literal 1 is passed with the single uid.
		IMSPFrame psFrame = new IMSPFrame(65063, assemblygroupcmd
				.U_CMD_65063(gid, type, 1, uid, wseq));
		aPool.setMessage(psFrame);
	}

	/**
	 * 订阅接口
	 * 
	 * @param gid
	 * @param type
	 */
	public void group_cmd_c2n_psp_subscribe(String gid, int type) {
		IMSPFrame psFrame = new IMSPFrame(65137,
				AssemblyIMSPubNumCmd.getInstance()
						.U_CMD_65137(gid, type));
		aPool.setMessage(psFrame);
	}

	/**
	 * 取消订阅接口
	 * 
	 * @param gid
	 * @param type
	 */
	public void group_cmd_c2n_psp_unsubscribe(String gid, int type) {
		IMSPFrame psFrame = new IMSPFrame(65138,
				AssemblyIMSPubNumCmd.getInstance()
						.U_CMD_65138(gid, type));
		aPool.setMessage(psFrame);
	}

	/**
	 * 应用公众号登陆
	 * 
	 * @param gid
	 * @param type
	 */
	public void group_cmd_c2n_psp_login(String gid, int type) {
		IMSPFrame psFrame = new IMSPFrame(65139,
				AssemblyIMSPubNumCmd.getInstance()
						.U_CMD_65139(gid, type));
		aPool.setMessage(psFrame);
	}

	/**
	 * 应用公众号登出
	 * 
	 * @param gid
	 * @param type
	 */
	public void group_cmd_c2n_psp_logout(String gid, int type) {
		IMSPFrame psFrame = new IMSPFrame(65140,
				AssemblyIMSPubNumCmd.getInstance()
						.U_CMD_65140(gid, type));
		aPool.setMessage(psFrame);
	}

	/**
	 * 开始接收消息
	 * 
	 * @param gid
	 * @param type
	 * @param count
	 * @param start_msgid
	 */
	public void group_cmd_c2n_psp_start_receiving(String gid, int type,
			int count, long start_msgid) {
		IMSPFrame psFrame = new IMSPFrame(65141,
				AssemblyIMSPubNumCmd.getInstance().U_CMD_65141(
						gid, type, count, start_msgid));
		aPool.setMessage(psFrame);
	}

	/**
	 * 回复消息
	 * 
	 * @param gid
	 * @param type
	 * @param msg
	 * @param wseq
	 */
	public void group_cmd_c2n_psp_replymsg(String gid, int type, String msg,
			int wseq, String generateId) {
		IMSPFrame sFrame = new IMSPFrame(65142,
				AssemblyIMSPubNumCmd.getInstance()
						.U_CMD_65142(gid, type, msg, wseq));
		sFrame.setWseq(wseq);
		sFrame.setGenerateId(generateId);
		sFrame.setMidPriority();
		aPool.setMessage(sFrame);
	}

	/**
	 * 回复消息
	 * 
	 * @param gid
	 * @param type
	 * @param msg
	 */
	public void group_cmd_c2n_psp_replymsg(String gid, int type, String msg) {
		IMSPFrame sFrame = new IMSPFrame(65142,
				AssemblyIMSPubNumCmd.getInstance()
						.U_CMD_65142(gid, type, msg));
		aPool.setMessage(sFrame);
	}

	/**
	 * ACK应用消息
	 * 
	 * @param gid
	 * @param type
	 * @param ack_appmsg_id
	 */
	public void group_cmd_c2n_ack_appmsg(String gid, int type,
			long ack_appmsg_id) {
		IMSPFrame psFrame = new IMSPFrame(65143,
				AssemblyIMSPubNumCmd.getInstance()
						.U_CMD_65143(gid, type,
								ack_appmsg_id));
		aPool.setMessage(psFrame);
	}

	/**
	 * ACK用户发给应用的消息
	 * 
	 * @param gid
	 * @param type
	 * @param ack_usermsg_id
	 */
	public void group_cmd_c2n_ack_usermsg(String gid, int type,
			long ack_usermsg_id) {
		IMSPFrame psFrame = new IMSPFrame(65144,
				AssemblyIMSPubNumCmd.getInstance()
						.U_CMD_65144(gid, type,
								ack_usermsg_id));
		aPool.setMessage(psFrame);
	}

	/**
	 * 发送心跳包
	 * 
	 * @param generateId
	 */
	public void s_check_heartbeat(String generateId) {
		// Frame command 67252 is paired with payload U_CMD_1717; the caller supplies generateId so
		// it can match the heartbeat reply.
		IMSPFrame sf = new IMSPFrame(67252,
				assemblycmd.U_CMD_1717());
		sf.setGenerateId(generateId);
		aPool.setMessage(sf);
	}

	/**
	 * 网络异常或者跳心跳异常时,处理queue
	 */
	public void notifyException() {
		// The local control frames from here down (66037-66090) carry setHigPriority or
		// setUpmPriority and always use setMessageAndNotify, so they are woken and handled ahead
		// of queued traffic.
		IMSPFrame sf = new IMSPFrame(66040,
				assemblycmd.U_CMD_505());
		sf.setHigPriority();
		aPool.setMessageAndNotify(sf);
	}

	public void notifyLogout() {
		IMSPFrame sf = new IMSPFrame(66090,
				assemblycmd.U_CMD_555());
		sf.setHigPriority();
		aPool.setMessageAndNotify(sf);
	}

	/**
	 * 网络状态变化,不可用时
	 */
	public void netWorkUnAvailable() {
		IMSPFrame sf = new IMSPFrame(66041,
				assemblycmd.U_CMD_506());
		sf.setHigPriority();
		aPool.setMessageAndNotify(sf);
	}

	/**
	 * 网络状态变化,可用时
	 */
	public void netWorkAvailable() {
		IMSPFrame sf = new IMSPFrame(66042,
				assemblycmd.U_CMD_507());
		// Becoming available uses setUpmPriority where becoming unavailable uses setHigPriority,
		// so the two kinds of state change are queued at different levels.
		sf.setUpmPriority();
		aPool.setMessageAndNotify(sf);
	}

	/**
	 * 丢线时,重新登录
	 */
	public void loseLineReLogin() {
		IMSPFrame sf = new IMSPFrame(66039,
				assemblycmd.U_CMD_504());
		sf.setUpmPriority();
		aPool.setMessageAndNotify(sf);
	}

	/**
	 * ticket登陆时
	 * 
	 * @param untid
	 * @param uid
	 * @param status
	 */
	public void ticketLogin(int untid, long uid, int status) {
		// Ticket login passes its own untid, uid and status with a final 1 to U_CMD_502.
		IMSPFrame sf = new IMSPFrame(66037,
				assemblycmd
						.U_CMD_502(untid, uid, status, 1));
		sf.setUpmPriority();
		aPool.setMessageAndNotify(sf);
	}

	/**
	 * 内域登陆
	 */
	public void innerlogin() {
		// Same command as ticketLogin but with zero untid and uid and status 1; only the last
		// argument (1 here, 5 in imsLogin) separates this login path from imsLogin.
		IMSPFrame sf = new IMSPFrame(66037,
				assemblycmd
						.U_CMD_502(0, 0L, 1, 1));
		sf.setUpmPriority();
		aPool.setMessageAndNotify(sf);
	}

	/**
	 * ims登陆
	 */
	public void imsLogin() {
		IMSPFrame sf = new IMSPFrame(66037,
				assemblycmd
						.U_CMD_502(0, 0L, 1, 5));
		sf.setUpmPriority();
		aPool.setMessageAndNotify(sf);
	}
}
