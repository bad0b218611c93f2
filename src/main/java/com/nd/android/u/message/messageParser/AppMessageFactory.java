/*
 * Turns one raw incoming app message string into a message object, or null when it cannot be
 * classified. getAppMessage first checks for the friend-recommendation marker. Only for content
 * type 100 does it then parse the text as JSON and pick the message class from its appid. The
 * enum's single constant serves as the shared instance.
 */
package com.nd.android.u.message.messageParser;

import android.text.TextUtils;

import com.nd.android.u.chat.business.message.AnalyMessageHelper;
import com.nd.android.u.message.entity.AppMessage_Friend;
import com.nd.android.u.message.entity.AppMessage_JMU;
import com.nd.android.u.message.entity.AppMessage_Trans;
import com.nd.android.u.message.entity.BaseAppMessage;
import com.nd.android.u.message.messageInterface.IMessageInterface;

import org.json.JSONObject;

/**
 * app消息 解析，返回一个实现了IMessageInterface 接口的消息。
 * 
 */
public enum AppMessageFactory {
    INSTANCE;
	
	public static final String APPCODE_RECOMMAND = "1112";
	public static final int APPID_RECOMMAND = 11;
    public static final int APPID_TRANS = 9072;
    public static final int APPID_JM = 35;

    public IMessageInterface getAppMessage(String data, long uidFrom, int time, int type, long ackid, long mulptid) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        // 好友推荐消息
        if (data.contains("<app business=\"FRIEND_RECOMMAND\">")) {
            AppMessage_Friend friend = new AppMessage_Friend();
            friend.oriMessage = data;
            friend.uidFrom = uidFrom;
            friend.createDate = time;
            friend.messageContentType = type;
            friend.msgId = ackid;
            friend.multiId = mulptid;
            friend.appId = APPID_RECOMMAND;
            friend.appCode = APPCODE_RECOMMAND;
            return friend;
        }
        // Any type other than 100 without the marker falls through to null; for type 100, a null
        // JSON result also yields null.
        if (type == 100) {
            JSONObject json = AnalyMessageHelper.analyMessageByJSON(data);
            if (json != null) {
                // optInt gives 0 when appid is absent, so such messages reach the final else and
                // return null; e.g. appid 9072 builds AppMessage_Trans and 35 builds
                // AppMessage_JMU.
                int appId = json.optInt("appid");
                BaseAppMessage message;
                if (appId == APPID_TRANS) {
                    message = new AppMessage_Trans();
                } else if (appId == APPID_JM) {
                    message = new AppMessage_JMU();
                } else {
                    return null;
                }
                message.isRead = 0;
                message.oriMessage = data;
                message.appCode = json.optString("permcode");
                message.msgId = ackid;
                message.multiId = mulptid;
                message.appId = appId;
                message.createDate = time;
                message.uidFrom = uidFrom;
                return message;
            }
        }
        return null;
    }
}
