/*
 * Decodes public-number packets and routes their contents onward. parseMessage switches on the
 * command code to one handler per code, and codes outside the switch are ignored. Each handler
 * loads the packet body into one ParseCmdUtil cursor with setSrc and reads fields in sequence, so
 * the read order must match the body layout exactly. Subscription replies and notices go to
 * GroupDataDecoup and send ACKs to MessageACKManager. Received messages become PublicNumberMessage
 * objects dispatched through MessageDispatcherNew.
 */
package com.nd.android.u.message.messageParser;

import com.nd.android.u.chat.manager.MessageACKManager;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.controller.observer.MessageDispatcherNew;
import com.nd.android.u.ims.GroupDataDecoup;
import com.nd.android.u.ims.bean.MsgData;
import com.nd.android.u.ims.utils.ParseCmdUtil;
import com.nd.android.u.ims.utils.ParseIMSCmd;
import com.nd.android.u.message.entity.PublicNumberMessage;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;

/**
 * 公众号消息解析
 * 
 */
public class PublicNumberMessageParser implements IMessageParserInterface {
    /**
     * MessageParserFactory passes this class to ReflectUtil to obtain the codes it maps to this
     * parser.
     */
    public class PublicNumberParseCmd {
        /**
         * 订阅返回
         */
        public static final int CMD_65137 = 0xFE71;

        /**
         * 退订返回
         */
        public static final int CMD_65138 = 0xFE72;

        /**
         * 发送公众号消息ACK
         */
        public static final int CMD_65142 = 0xFE76;

        public static final int CMD_65393 = 0xFF71;  //广播消息

        public static final int CMD_65394 = 0xFF72;  //直接发送消息

        // 订阅公众号 服务号 通知
        public static final int CMD_65395 = 0xFF73;  //订阅

        public static final int CMD_65396 = 0xFF74;  //退订
    }

    /**
     * Shared by all handlers; each one calls setSrc with its own body before reading, which resets
     * what the following reads consume.
     */
    private ParseCmdUtil cmdutil = ParseCmdUtil.getInstance();

    @Override
    public void parseMessage(int cmd, MsgData msgdata) {
        switch (cmd) {
        case PublicNumberParseCmd.CMD_65393:
            // 接收消息
            D_CMD_65393(msgdata);
            break;
        case PublicNumberParseCmd.CMD_65394:
            // 接收消息
            D_CMD_65394(msgdata);
            break;
        case PublicNumberParseCmd.CMD_65395:
            // 订阅psp通知
            D_CMD_65395(msgdata);
            break;
        case PublicNumberParseCmd.CMD_65396:
            // 退订psp通知
            D_CMD_65396(msgdata);
            break;
        case PublicNumberParseCmd.CMD_65138:
            // 公众号退订返回
            D_CMD_65138(msgdata);
            break;
        case PublicNumberParseCmd.CMD_65137:
            // 订阅号码订阅返回
            D_CMD_65137(msgdata);
            break;
        case PublicNumberParseCmd.CMD_65142:
            // 公众号发送单聊消息ACK
            CMD_65142(msgdata);
            break;
        }
    }

    // 退订返回
    public void D_CMD_65138(MsgData msgdata) {
        byte[] bodysrc = msgdata.getBody();
        // The packet's status code, not a command code, is what gets passed as the third callback
        // argument.
        int cmd = msgdata.getwStatusCode();
        cmdutil.setSrc(bodysrc);
        // Body layout is a string key followed by a short type; the subscribe reply and both
        // notices read the same layout.
        String pspKey = cmdutil.getString();
        int type = cmdutil.getShort();
        GroupDataDecoup.getInstance().pspNotifyUnsubscriberCallBack(pspKey, type, cmd);
    }

    // 订阅返回
    public void D_CMD_65137(MsgData msgdata) {
        byte[] bodysrc = msgdata.getBody();
        int cmd = msgdata.getwStatusCode();
        cmdutil.setSrc(bodysrc);
        String pspKey = cmdutil.getString();
        int type = cmdutil.getShort();
        GroupDataDecoup.getInstance().pspNotifySubscriberCallBack(pspKey, type, cmd);
    }

    // 客户端 发送公众号单聊消息ACK
    public void CMD_65142(MsgData msgdata) {
        int statuscode = msgdata.getwStatusCode();
        // On success the body holds the key, two bytes skipped here, then the long message id,
        // which is passed along with the packet's sequence number.
        if (statuscode == ParseIMSCmd.SUCCESSSTATUSCODE) {
            byte[] bodysrc = msgdata.getBody();
            cmdutil.setSrc(bodysrc);
            cmdutil.getString(); // psp key
            cmdutil.moveIndex(2);
            long msgid = cmdutil.getLong();
            MessageACKManager.getInstance().AckPspMessage(msgdata.getDwSeq(), true, msgid);
        }
        else {
            // On any other status the body is not read, and the sequence is acknowledged as failed
            // with message id 0.
            Log.e("sendmessage trace", "rec fail stautscode 65088:" + statuscode);
            MessageACKManager.getInstance().AckPspMessage(msgdata.getDwSeq(), false, 0);
        }
    }

    public void D_CMD_65393(MsgData msgdata) {

        byte[] bodysrc = msgdata.getBody();
        cmdutil.setSrc(bodysrc);
        String pspGroupId = cmdutil.getString();
        int nGroupType = cmdutil.getShort();
        // Layout after the key: a short group type, a short message count, then per message a long
        // id, an int time and a string; e.g. a count of 2 reads two such triples.
        int chatMessageNum = cmdutil.getShort();
        // Always true, so every dispatchMessage call here receives true.
        boolean issendnotify = true; // 是否接收通知。

        // A receive type of 0 returns before any message is read, so nothing from this packet is
        // dispatched.
        int setgrouptype = ChatCallOtherModel.OrganizationEntry.getPspGroupMsgReceiveType(pspGroupId);

        if (setgrouptype == 0) {
            //接收消息模式为"无"
            return;

        }

        for (int k = 0; k < chatMessageNum; k++) {
            long msgId = cmdutil.getLong();
            int msgTime = cmdutil.getInt();
            String oriMsg = cmdutil.getString();

            PublicNumberMessage pmsg = new PublicNumberMessage();
            pmsg.pspKey = pspGroupId;
            // The same key string is also parsed to the numeric pspId through CommUtil.
            pmsg.pspId = CommUtil.parseLong(pspGroupId);
            pmsg.groupType = nGroupType;
            pmsg.createDate = msgTime;
            pmsg.msgId = msgId;
            pmsg.oriMessage = oriMsg;
            // -10 tags messages from this broadcast command; the direct-send handler uses -9, and
            // otherwise the two handlers match.
            pmsg.multiId = -10L;

            MessageDispatcherNew.getInstance().dispatchMessage(pmsg, issendnotify);
        }
    }

    /**
     * Same layout and steps as D_CMD_65393; only the multiId tag differs.
     */
    public void D_CMD_65394(MsgData msgdata) {

        byte[] bodysrc = msgdata.getBody();
        cmdutil.setSrc(bodysrc);
        String pspGroupId = cmdutil.getString();
        int nGroupType = cmdutil.getShort();
        int chatMessageNum = cmdutil.getShort();
        boolean issendnotify = true; // 是否接收通知。

        int setgrouptype = ChatCallOtherModel.OrganizationEntry.getPspGroupMsgReceiveType(pspGroupId);

        if (setgrouptype == 0) {
            //接收消息模式为"无"
            return;

        }

        for (int k = 0; k < chatMessageNum; k++) {
            long msgId = cmdutil.getLong();
            int msgTime = cmdutil.getInt();
            String oriMsg = cmdutil.getString();

            PublicNumberMessage pmsg = new PublicNumberMessage();
            pmsg.pspKey = pspGroupId;
            pmsg.pspId = CommUtil.parseLong(pspGroupId);
            pmsg.groupType = nGroupType;
            pmsg.createDate = msgTime;
            pmsg.msgId = msgId;
            pmsg.oriMessage = oriMsg;
            pmsg.multiId = -9L;

            MessageDispatcherNew.getInstance().dispatchMessage(pmsg, issendnotify);
        }
    }

    // 订阅通知
    public void D_CMD_65395(MsgData msgdata) {
        // Status code, key and type go to GroupDataDecoup's subscribe notice; D_CMD_65396 reads
        // the same fields for the unsubscribe notice.
        byte[] bodysrc = msgdata.getBody();
        int cmd = msgdata.getwStatusCode();
        cmdutil.setSrc(bodysrc);
        String pspKey = cmdutil.getString();
        int type = cmdutil.getShort();
        GroupDataDecoup.getInstance().pspNotifySubscriber(pspKey, type, cmd);
    }

    // 退订通知
    public void D_CMD_65396(MsgData msgdata) {
        byte[] bodysrc = msgdata.getBody();
        int cmd = msgdata.getwStatusCode();
        cmdutil.setSrc(bodysrc);
        String pspKey = cmdutil.getString();
        int type = cmdutil.getShort();
        GroupDataDecoup.getInstance().pspNotifyUnsubscriber(pspKey, type, cmd);
    }
}
