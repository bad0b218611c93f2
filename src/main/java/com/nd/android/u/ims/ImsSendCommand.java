/*
 * Forwards client IM actions to CallPlatformIImpl through one eagerly created singleton. Server
 * time, heartbeat and multipoint-list requests go out only while IMSStateManager reports online;
 * the other calls pass straight through. sendUserMessage maps a message kind to a text or file
 * send and starts a reconnect when offline. wy_search_condition_ims splits long id arrays into
 * batches of ARRAYLENGTH.
 */
package com.nd.android.u.ims;

import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.utils.Log;

import java.util.List;

public class ImsSendCommand {
    private static final String TAG = "ImsSendCommand";
    /**
     * The largest number of ids sent in one search request.
     */
    private static final int ARRAYLENGTH = 100;//好友数目的阀值
    private static ImsSendCommand instance = new ImsSendCommand();

    public static ImsSendCommand getInstance() {
        return instance;
    }

    private ImsSendCommand() {
    }

    /**
     * Each request bumps the counter in IMSGlobalVariable before sending, and loginSucess resets
     * it to zero, so it counts requests since the last login. While offline nothing is sent and
     * the counter is unchanged.
     */
    public void wy_getCworkTime() {
        if (IMSStateManager.getInstance().isOnline()) {
            IMSGlobalVariable.getInstance().setGetCwrokTimeErrorCount(IMSGlobalVariable.getInstance().getGetCwrokTimeErrorCount() + 1);
            CallPlatformIImpl.getInstance().getCworkTime();
        }
    }

    public void wy_heart_beat() {
        if (IMSStateManager.getInstance().isOnline()) {
            CallPlatformIImpl.getInstance().s_wait();
        }
    }

    public void wy_multpoint_msg_ack(long fuid, long mpid, long msg_id) {
        CallPlatformIImpl.getInstance().wy_multpoint_msg_ack(fuid, mpid, msg_id);
    }

    public void wy_offlinemsg_ack_one(long msg_id) {// msg_id
        CallPlatformIImpl.getInstance().wy_offlinemsg_ack_one(msg_id);
    }

    public void wy_offlinemsg_ack(long msg_id) {//msg_id
        CallPlatformIImpl.getInstance().wy_offlinemsg_ack(msg_id);
    }

    public void imageChange2C(int is_avata, int sysavatar) {
        CallPlatformIImpl.getInstance().imageChange2C(is_avata, sysavatar);
    }

    public void wy_multpoint_msg_ack_allbefore(long fuid, long mpid, long to_msg_id) {
        CallPlatformIImpl.getInstance().wy_multpoint_msg_ack_allbefore(fuid, mpid, to_msg_id);
    }

    /**
     * Copies the Integer ids into a long array, but passes count through as given rather than
     * using users.size(). A null list throws NullPointerException, and so does a null element when
     * it is unboxed.
     */
    public void wy_srv_multi_online(int count, List<Integer> users) {
        long[] uids = new long[users.size()];
        int i = 0;
        for (int user_id : users) {
            uids[i++] = (long) user_id;
        }
        CallPlatformIImpl.getInstance().wy_multpoint_get_frds_online_list(count, uids);
    }

    public void wy_srv_multi_online(int user_count, long[] user_ids) {
        CallPlatformIImpl.getInstance().wy_multpoint_get_frds_online_list(user_count, user_ids);
    }

    public void getContact(int time, int count) {
        CallPlatformIImpl.getInstance().wy_get_contact(time, count);
    }

    public void wy_change_status(int status_id, String status_des) {

        CallPlatformIImpl.getInstance().wy_change_status(status_id, status_des);
    }

    /**
     * Batches by ARRAYLENGTH. For 250 ids, c=0 and c=1 send 100 each and c=2 sends 250-200=50,
     * three calls in all. At 100 or fewer the original array is sent unchanged. iuidArray must
     * hold at least array_count entries.
     */
    public void wy_search_condition_ims(int array_count, long[] iuidArray) {
        if (array_count > ARRAYLENGTH) {
            long[] limitArray;
            for (int c = 0; c * ARRAYLENGTH < array_count; c++) {
                int limitlength = array_count > ((c + 1) * ARRAYLENGTH) ? ARRAYLENGTH : array_count - (c * ARRAYLENGTH);
                //截取数目
                limitArray = new long[limitlength];
                for (int i = 0; i < limitlength; i++) {
                    limitArray[i] = iuidArray[(c * ARRAYLENGTH) + i];
                }
                CallPlatformIImpl.getInstance().wy_search_condition_ims(limitlength, limitArray);
            }
        } else {
            CallPlatformIImpl.getInstance().wy_search_condition_ims(array_count, iuidArray);
        }
    }

    public void wy_search_condition_fid(long fid) {
        CallPlatformIImpl.getInstance().wy_search_condition_fid(fid);
    }

    public void wy_multpoint_get_list(long to_user_id) {
        if (IMSStateManager.getInstance().isOnline())
            CallPlatformIImpl.getInstance().wy_multpoint_get_list(to_user_id);
    }

    /**
     * When offline, sets the pending-list flag and starts a reconnect unless a login is already
     * running. The send below still goes ahead; loginFailDealMsglist clears the flag again.
     */
    public void sendUserMessage(int kind, ImsMessage userMessage) {
        // 离线状态（网断）
        if (!IMSStateManager.getInstance().isOnline()) {
            IMSGlobalVariable.getInstance().setDealMsglist(true);
            if (!IMSGlobalVariable.getInstance().isLoginingFlag()) {
                sendDoReconnectLogin();
            }
        }
        int msgType = 0;
        long fromUid = userMessage.getFriendId();
        String filename = userMessage.getFileName();
        long filelen = userMessage.getFileSize();
        String fkey = userMessage.getFkey();
        String from_identity =  Long.toString(ApplicationVariable.INSTANCE.getOapUid());
        int wseq = userMessage.getWseq();
        String msgid = userMessage.getGenerateId();

        String data="";
        String file_info="0";
        int duration =0;
        // A picture becomes file type 2 with file_info "0", and voice becomes type 3 with its
        // duration as file_info (a duration of 12 gives "12"). Any other kind returns without
        // sending.
        switch (kind) {
            case 20481://图片
                msgType = 2;//IMS类型
                file_info="0";//普通图片为0，背景图片为1
                break;
            case 20480://语音
                msgType = 3;//IMS类型
                duration = userMessage.getDuration();
                file_info=duration+"";
                break;
            case 0://消息
                msgType = 0;//IMS类型
                // An attached image list selects the image packing. Either way the text is sent at
                // once through s_wy_msg and msgType stays 0, so the file branch below is skipped.
                if(userMessage.getImagemsgList()!=null){
                    data = userMessage.packImageToString();
                } else {
                    data = userMessage.packToString();
                }
                Log.v("sendmessage trace", "uid=" + ApplicationVariable.INSTANCE.getOapUid() + ",sending normal message:generateid=" + msgid + ",type=" + kind + ",data=" + data + ",wseq=" + wseq + ",touid=" + userMessage.getToUid());
                CallPlatformIImpl.getInstance().s_wy_msg(kind, userMessage.getToUid(), data, wseq, msgid);
                break;
            default:
                return;
        }
        // Only the picture and voice cases reach this point with a non-zero msgType.
        if (msgType != 0) {

            Log.v("sendmessage trace", "uid=" + ApplicationVariable.INSTANCE.getOapUid() + ",sending file message:generateid=" + msgid + ",type=" + kind + ",filename=" + filename + ",wseq=" + wseq + ",touid=" + userMessage.getToUid());
            CallPlatformIImpl.getInstance().sendFileMsg(msgType, fromUid, filename, filelen, fkey, from_identity, file_info, wseq, msgid);

        }
    }

    public void sendFileReceiveSuccess(long frd_uid, String ftsessionid, String filename, long filesize, String fkey, String fileowner, String file_info, int file_type) {
        CallPlatformIImpl.getInstance().sendFileReceiveSuccess(frd_uid, ftsessionid, filename, filesize, fkey, fileowner, file_info, file_type);
    }

    public void netWorkAvailable() {
        CallPlatformIImpl.getInstance().netWorkAvailable();
    }

    public void sendDoLogoutCode() {
        CallPlatformIImpl.getInstance().wy_logout_cb();
    }

    public void sendForceLogoutCode() {
        CallPlatformIImpl.getInstance().netWorkUnAvailable();

    }

    public void sendDoLoginCodeByTicket() {
        CallPlatformIImpl.getInstance().ticketLogin(0, 0, 1);

    }

    /**
     * With no sid in memory, innerlogin() is called; otherwise imsLogin() is used.
     */
    public void sendDoReconnectLogin() {
			if (TextUtils.isEmpty(ApplicationVariable.INSTANCE.getLocalSid())) {//如果内存中的sid为空
                        CallPlatformIImpl.getInstance().innerlogin();
			}else {
				CallPlatformIImpl.getInstance().imsLogin();
			}

    }
}
