/*
 * Default IMessageInterface implementation that holds raw message fields (packet data, sender and
 * receiver ids, group, approval and app identifiers) together with the integer codes used for
 * message states, types and group system events. Nearly every interface method is an empty body or
 * returns null, 0 or false, so a subclass overrides only what its message kind needs. The
 * constructor reloads a static array of state labels from application resources, so an instance
 * can be created only once ApplicationVariable holds a context. Group identity is kept in two
 * forms: setGroupKey stores the string key and derives the numeric gid from it.
 */
package com.nd.android.u.message.entity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.message.messageInterface.IMessageInterface;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so the instance fields travel with the object; MESSAGE_STATE is static and is not
 * part of that state.
 */
public class BaseMessage implements Serializable, IMessageInterface
{

    /**
     * Send, transfer and delete state codes. There is no code 5, and DELETED (10) is the value
     * BaseAppMessage.deleteMessage reports to observers.
     */
    public static final int RECEIVED = -1;
    public static final int SEND_SUCCESS = 0;
    public static final int SENDING = 1;
    public static final int SEND_FAIL = 2;
    public static final int UPLOADING = 3;
    public static final int UPLOAD_FAIL = 4;
    public static final int DOWNLOADING = 6;
    public static final int DOWNLOAD_SUCCESS = 7;
    public static final int DOWNLOAD_FAIL = 8;
    public static final int PROGRESSED = 9;
    public static final int DELETED = 10;
    public static final int DELETEDALL = 11;// 删除全部消息。用来消除会话消息记录。
    public static final int GIF_DECODE_SUCCESS = 15;// 用于区分gif动画的第次解析（静态与动态）
    /**
     * NOT_READ and NOT_ACT share 0, and READ and ACTED share 1, so the meaning depends on which
     * field holds the value.
     */
    public static final int NOT_READ = 0;// 文件消息没读
    public static final int READ = 1;// 文件消息已读
    public static final int NOT_ACT = 0;// 阅后即焚没读
    public static final int ACTED = 1;// 阅后即焚已读

    public static final int GROUP_CATAGORY_NORMAL = 0;
    public static final int GROUP_CATAGORY_DEPARTMENT = 4;

    /**
     * Values repeat across these families, for example GROUP_MSG_TYPE, MSG_AUTH_ACCEPTED and
     * JOIN_GROUP_ACCEPTED are all 1, so compare them only against the field they belong to.
     */
    public static final int GROUP_MSG_TYPE = 1;
    public static final int GROUP_MSG_SHARE_TYPE = 4;
    public static final int MSG_AUTH_REQUEST = 65;
    public static final int MSG_AUTH_ACCEPTED = 1;
    public static final int MSG_AUTH_REJECTED = 3;
    public static final int MSG_ADDED = 4;
    public static final int MSG_A2A = 0;
    public static final int MSG_A2A_INPUT = 193;
    public static final int MSG_A2A_AUTO_REPLY = 195;
    public static final int MSG_A2A_SHAKE_WINDOW = 196;
    public static final int MSG_200 = 200;
    public static final int MSG_APP_JSON = 100;
    public static final int MSG_APP_XML = 101;

    public static final int MSG_VIDEO = 564;
    public static final int MSG_AUDIO = 20480;
    public static final int MSG_FILE = 20481;

    public static final int USER_MSG_TYPE = 0; // 用户消息(聊天/加好友)
    public static final int SYSTEM_MSG_TYPE = 2; // 系统消息(加好友/局域网)

    /**
     * BaseAppMessage sets its messageType to this value in its constructor.
     */
    public static final int APP_MSG_TYPE = 3; // 应用消息
    public static final int FLOWER_MSG_TYPE = 4;

    public static final int FILEMSG_TYPE_FILE = 2;
    public static final int FILEMSG_TYPE_AUDIO = 3;

    public static final int GROUP_MSG_TYPE_CHAT = 0; // 正常的消息聊天
    public static final int GROUP_MSG_TYPE_FILE = 1;// 群文件

    /**
     * Bounds of the group system event range; the event codes 10001 to 10009 lie strictly between
     * 10000 and 10010.
     */
    public static final int GROUP_SYSMSG_FIRST = 10000;
    public static final int GROUP_SYSMSG_LAST = 10010;

    public static final int GROUP_SYSMSG_TYPE_GROUP_DISMISSED = 10001; // 群被解散
    public static final int GROUP_SYSMSG_TYPE_GROUP_TRANSFERED = 10002; // 群主变更
    public static final int GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED = 10003; // 群信息变更
    public static final int GROUP_SYSMSG_TYPE_USER_QUIT = 10004; // 群成员退群
    public static final int GROUP_SYSMSG_TYPE_USER_ADDED = 10005; // 增加一个成员
    public static final int GROUP_SYSMSG_TYPE_USER_REMOVED = 10006; // 群成员被移除
    public static final int GROUP_SYSMSG_TYPE_TO_APPROVE = 10007; // 有新的使用者申请加入群
    public static final int GROUP_SYSMSG_TYPE_APPROVED = 10008; // 审批通过的通知
    public static final int GROUP_SYSMSG_TYPE_AUTHORITY_ROLE_UPDATED = 10009; // 成员以及管理员变更的通知

    /**
     * 一键添加确定或者拒绝的提交类型
     */
    // 接受
    public static final int JOIN_GROUP_ACCEPTED = 1;
    // 拒绝
    public static final int JOIN_GROUP_JECTED = 0;

    /**
     * 一键添加方式类型
     */
    // 加入别人的群
    public static final int JOIN_GROUP_JOINTO_OTHER = 0;
    // 别人邀请加入自己的群
    public static final int JOIN_GROUP_INVITE_OTHER = 1;

    /**
     * Static and reassigned by every constructor call, so all instances share the array loaded
     * most recently.
     */
    public static String[] MESSAGE_STATE;
    /**
     * Fixed so that serialized instances stay readable while the class keeps a compatible shape.
     */
    private static final long serialVersionUID = 4567824359320319365L;
    /**
     * 数据包
     */
    public String data;
    /**
     * 来自于数据包
     */
    public String content;
    /**
     * 来自于数据包
     */
    public long fromUid;
    /**
     * 消息的创建时间
     */
    public long time;
    /**
     * 接收的消息
     */
    public long toUid;
    /**
     * Plain int identifier, separate from the long uid fields.
     */
    public int id;
    /**
     * 原始的message字段
     */
    protected String oriContent;
    /**
     * 消息类型
     */
    protected int msgType;
    /**
     * 消息分类
     */
    protected int category;

    /**
     * 群ID
     */
    protected long gid;
    /**
     * Set through setGroupType; getGroupType returns it as stored.
     */
    protected int groupType;
    /**
     * Kept in step with gid only when it is assigned through setGroupKey.
     */
    protected String groupKey;
    /**
     * 是否回执
     */
    protected int isAck;

    /** 消息是否已经被查看 **/
    protected int isRead = 0;
    /**
     * 审请类型
     */
    protected int approvalType;
    /**
     * 审请结果
     */
    protected int approvalResult;

    /**
     * 审请回执
     */
    protected String approvalStr;

    /**
     * 离线消息标识
     */
    public boolean isOffLineMsg = false;
    // 视频消息下载状态
    public int videoMsgSataus = 0;
    /**
     * 应用标识
     */
    protected int appid;
    /**
     * 应用回执用的类型
     */
    protected String code;

    /**
     * 业务唯一标识
     */
    protected String bussid;
    /**
     * 多用户列表描述
     */
    public String multptdesc;

    /**
     * Each construction reads the resource array again, which requires the application context to
     * be set beforehand.
     */
    public BaseMessage()
    {
        final Context mContext = ApplicationVariable.INSTANCE.applicationContext;
        MESSAGE_STATE = mContext.getResources().getStringArray(R.array.message_state);

    }

    public int getIsRead()
    {
        return isRead;
    }

    @Override
    public void setIsRead(int isRead)
    {
        this.isRead = isRead;
    }

    public int getVideoMsgSataus()
    {
        return videoMsgSataus;
    }

    public void setVideoMsgSataus(int s)
    {
        videoMsgSataus = s;
    }

    public String getMultptdesc()
    {
        return multptdesc;

    }

    public void setMultptdesc(String mt)
    {
        multptdesc = mt;

    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getContent()
    {
        return content;
    }

    public void setType(int type)
    {
        msgType = type;
    }

    public int getType()
    {
        return msgType;
    }

    public void setCategory(int cate)
    {
        category = cate;

    }

    /**
     * A group message is one whose category is 1, the same value as GROUP_MSG_TYPE; every other
     * category returns false.
     */
    public boolean isGroupMsg()
    {
        return category == 1;
    }

    public int getCategory()
    {
        return category;
    }

    public long getFromUid()
    {
        return fromUid;
    }

    public void setToUid(long uid)
    {
        toUid = uid;
    }

    public String getApprovalStr()
    {
        return approvalStr;
    }

    public void setApprovalStr(String approvalStr)
    {
        this.approvalStr = approvalStr;
    }

    public int getIsAck()
    {
        return isAck;
    }

    public void setIsAck(int isAck)
    {
        this.isAck = isAck;
    }

    public long getToUid()
    {
        return toUid;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    public void setFromUid(long uid)
    {
        fromUid = uid;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public long getTime()
    {
        return time;
    }

    public String getGroupKey()
    {
        return groupKey;
    }

    public int getGroupType()
    {
        return groupType;
    }

    /**
     * Stores the raw key, then derives gid. For example, "12345" gives gid 12345, while "abc" or
     * null fails Long.parseLong, and the catch sets gid to 0.
     */
    public void setGroupKey(String category)
    {
        groupKey = category;
        try
        {
            gid = Long.parseLong(category);
        }
        catch (final Exception e)
        {
            gid = 0;
        } // 如果转换不成功就是指定的一般长度为0的群
    }

    /**
     * Only the group type changes; groupKey and gid are left untouched.
     */
    public void setGroupType(int catagory)
    {
        groupType = catagory;
    }

    public int getApprovalType()
    {
        return approvalType;
    }

    public int getApprovalResult()
    {
        return approvalResult;
    }

    public void setApprovalType(int approvalType)
    {
        this.approvalType = approvalType;
    }

    public void setApprovalResult(int approvalResult)
    {
        this.approvalResult = approvalResult;
    }

    public boolean isOffLineMsg()
    {
        return isOffLineMsg;
    }

    public void setOffLineMsg(boolean isOffLineMsg)
    {
        this.isOffLineMsg = isOffLineMsg;
    }

    public int getAppid()
    {
        return appid;
    }

    public void setAppid(int appid)
    {
        this.appid = appid;
    }

    /**
     * A null code is replaced with the empty string and stored, so this getter never returns null
     * and later reads see "" too.
     */
    public String getCode()
    {
        if (code == null)
        {
            code = "";
        }

        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getBussid()
    {
        return bussid;
    }

    public void setBussid(String bussid)
    {
        this.bussid = bussid;
    }

    /**
     * 发送消息
     */
    @Override
    public void sendMessage()
    {

    }

    /**
     * 获取消息类型
     */
    @Override
    public int getMessageType()
    {
        // 0 equals USER_MSG_TYPE, so an instance that does not override this reports itself as a
        // user message.
        return 0;
    }

    /**
     * 重发消息
     */
    @Override
    public void resend()
    {

    }

    /**
     * 获取view
     */
    @Override
    public View getDisplayView(View v, Context context)
    {
        // Returns no view; list adapters need a subclass override to draw anything.
        return null;
    }

    /**
     * 应答消息
     */
    @Override
    public void ackMessage()
    {

    }

    /**
     * 删除消息
     */
    @Override
    public boolean deleteMessage()
    {
        // Reports failure because this class deletes nothing.
        return false;
    }

    /**
     * 存库
     */
    @Override
    public boolean saveToDb()
    {
        // Reports failure because this class stores nothing.
        return false;
    }

    /**
     * 打开文件
     */
    @Override
    public void openFile(Context context)
    {

    }

    /**
     * 获取时间字符串
     */
    @Override
    public String getTimeString()
    {
        return null;
    }

    /**
     * 设置时间字符串
     */
    @Override
    public long setTimeString(long item)
    {
        // The argument is ignored and 0 is returned.
        return 0;
    }

    /**
     * 接收消息
     */
    @Override
    public void receiveMessage(boolean showDialog)
    {

    }

    /**
     * 获取额外标识
     */
    @Override
    public int getExtraFlag()
    {
        // 0 is returned as the default extra flag.
        return 0;
    }

    /**
     * 获取url
     */
    @Override
    public String getUrl()
    {
        return null;
    }

    /**
     * 获取缩略图url
     */
    @Override
    public String getThumbnailUrl()
    {
        return null;
    }

    /**
     * 获取路径
     */
    @Override
    public String getPath()
    {
        return null;
    }

    /**
     * 获取缩略图路径
     */
    @Override
    public String getThumbnailPath()
    {
        return null;
    }

    /**
     * 获取显示内容
     */
    @Override
    public String getDisplayContent()
    {
        // Returns null, so callers that show text must handle a missing value unless a subclass
        // fills it.
        return null;
    }

    /**
     * 通知发送结果
     */
    @Override
    public void notifySendResult(boolean isSuccess, long msgId)
    {

    }

    /**
     * 获取进度
     */
    @Override
    public String getProgress()
    {
        // No progress is tracked here; the result is null.
        return null;
    }

    @Override
    public int getCurrent()
    {
        return 0;
    }

    /**
     * The value is discarded, so getCurrent keeps returning 0.
     */
    @Override
    public void setCurrent(int current)
    {

    }

    /**
     * 获取时长
     */
    @Override
    public int getDuration()
    {
        return 0;
    }

    /**
     * 获取消息内容类型
     */
    @Override
    public int getMessageContentType()
    {
        return 0;
    }

    /**
     * 获取创建时间
     */
    @Override
    public long getCreateDate()
    {
        // The creation date reads as 0 here even when the time field has been set, because the two
        // are not linked.
        return 0;
    }

    /**
     * 是否来自自己
     */
    @Override
    public boolean isFromSelf()
    {
        // Every instance of this class reports that it did not come from the current user.
        return false;
    }

    /**
     * 获取uuid
     */
    @Override
    public String getGenerateId()
    {
        // Returns null, because this class keeps no generated id.
        return null;
    }

    /**
     * 获取显示消息内容
     */
    @Override
    public ArrayList<Object> getDisplayDatas()
    {
        return null;
    }

    /**
     * 显示头像
     */
    @Override
    public void displayPortrait(ImageView img, boolean isMyPortrait)
    {

    }

    /**
     * 点击头像
     */
    @Override
    public void clickPortrait(boolean isMyPortrait, Context context)
    {

    }

    /**
     * 弹出操作窗口
     */
    @Override
    public void popOperationDialog(Context context)
    {

    }

    /**
     * 是否已读
     */
    @Override
    public boolean isRead()
    {
        // Returns false regardless of the isRead field, which only getIsRead exposes.
        return false;
    }

    /**
     * 上传
     */
    @Override
    public void doUpload()
    {

    }

    /**
     * 下载
     */
    @Override
    public void doDownload()
    {

    }

    /**
     * 文件尺寸
     */
    @Override
    public long getFileSize()
    {
        // Returns a size of 0 because this class has no file.
        return 0l;
    }

    /**
     * 拷贝
     */
    @Override
    public void copy(IMessageInterface other)
    {

    }

}
