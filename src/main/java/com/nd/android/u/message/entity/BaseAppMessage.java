/*
 * Models an application-originated message (category 3) that is stored through an app-message DAO,
 * shown in chat lists, and surfaced as a recent-contact entry and a system notification.
 * receiveMessage runs in a fixed order: createGenerateId, a duplicate check against the database,
 * analyseMessage, then saveToDb; only a successful save can lead to a notification. saveToDb
 * assigns a local msgId when none is set, then updates an existing row or inserts a new one, and
 * an insert refreshes the app's recent-contact entry. convertToContentValues and parseFromCursor
 * use the same column names in both directions, so a column added to one must be added to the
 * other. Deletion removes the row, then rewrites or drops the recent-contact entry based on the
 * newest remaining message.
 */
package com.nd.android.u.message.entity;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.common.ApplicationVariable;
import com.common.smiley.Smileyhelper;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.AppContactItem;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.business.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chat.business.message.MessageAckHandler;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.dao.AppMessageDao_New;
import com.nd.android.u.chat.manager.NotificationMsg;
import com.nd.android.u.chat.ui.message_app.AppMessageFramentActivity;
import com.nd.android.u.chat.ui.message_app.AppMessageListActivity;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chat.ui.widge.ChatListItemView;
import com.nd.android.u.controller.observer.MessageDispatcherNew;
import com.nd.android.u.message.messageInterface.IMessageInterface;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.PackUtils;
import com.nd.android.u.utils.TimeUtils;

import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

// 应用消息基类
public class BaseAppMessage extends AbstractImsMessage
{


    /**
     * Persisted in the "grouptype" column and restored by parseFromCursor.
     */
    public int groupType;

    /**
     * Persisted in the "gid" column as text.
     */
    public String groupKey;

    // 应用ID
    public int appId;

    // 应用CODE
    public String appCode;

    // 业务ID
    public String bussinessId;

    /**
     * Kept as a string and persisted in the "apptype" column.
     */
    public String appType;

    // 应用消息类型
    public int appMsgType;

    /**
     * Fetched once per instance and shared by the existence checks, saves and deletes below.
     */
    protected AppMessageDao_New messageDao;

    /**
     * Serves two roles: receiveMessage checks it as the top activity to decide whether to notify,
     * and clickPortrait opens it. A subclass that assigns another class changes both behaviours.
     */
    protected Class<?> displayClass;

    public BaseAppMessage()
    {
        // 3 is the value of BaseMessage.APP_MSG_TYPE; it is written to the "category" column.
        messageType = 3;
        messageDao = ChatDaoFactory.getInstance().getAppMessageDaoNew();
        displayClass = AppMessageFramentActivity.class;

    }

    /**
     * 重载父类方法
     *
     * @param context
     */
    @Override
    public void openFile(Context context)
    {

    }

    /**
     * 重载父类方法
     *
     * @return
     */
    @Override
    protected boolean isExistInDb()
    {
        // A positive msgId is the lookup key. Zero or a negative value falls back to generateId,
        // which receiveMessage sets through createGenerateId before calling this.
        if (msgId > 0)
        {
            return messageDao.isExist(msgId);
        }
        return messageDao.isExist(generateId);
    }

    /**
     * 重载父类方法
     *
     * @return
     */
    @Override
    public ContentValues convertToContentValues()
    {
        // Each key here must match the name read in parseFromCursor, including the spelling
        // "mulptid".
        ContentValues contentValues = new ContentValues();
        contentValues.put("generateid", generateId);
        contentValues.put("createdate", createDate);
        contentValues.put("uidfrom", uidFrom);
        contentValues.put("isack", isAck);
        contentValues.put("msgid", msgId);
        contentValues.put("category", messageType);
        contentValues.put("message", oriMessage);

        contentValues.put("uidto", uidTo);
        contentValues.put("appid", appId);
        contentValues.put("code", appCode);
        contentValues.put("businessid", bussinessId);
        contentValues.put("acttype", actType);
        contentValues.put("apptype", appType);
        contentValues.put("appmsgtype", appMsgType);
        contentValues.put("mulptid", multiId);
        contentValues.put("isread", isRead);

        contentValues.put("gid", groupKey);
        contentValues.put("grouptype", groupType);
        return contentValues;
    }

    /**
     * 重载父类方法
     *
     * @param cursor
     */
    @Override
    public void parseFromCursor(Cursor cursor)
    {
        generateId = cursor.getString(cursor.getColumnIndex("generateid"));
        // createDate holds seconds, and the stored long is narrowed to int here.
        createDate = (int) cursor.getLong(cursor.getColumnIndex("createdate"));
        uidFrom = cursor.getLong(cursor.getColumnIndex("uidfrom"));
        isAck = cursor.getInt(cursor.getColumnIndex("isack"));
        msgId = cursor.getLong(cursor.getColumnIndex("msgid"));
        groupKey = cursor.getString(cursor.getColumnIndex("gid"));
        groupType = cursor.getInt(cursor.getColumnIndex("grouptype"));
        messageType = cursor.getInt(cursor.getColumnIndex("category"));
        oriMessage = cursor.getString(cursor.getColumnIndex("message"));

        uidTo = cursor.getLong(cursor.getColumnIndex("uidto"));
        appId = cursor.getInt(cursor.getColumnIndex("appid"));
        appCode = cursor.getString(cursor.getColumnIndex("code"));
        bussinessId = cursor.getString(cursor.getColumnIndex("businessid"));
        appType = cursor.getString(cursor.getColumnIndex("apptype"));
        appMsgType = cursor.getInt(cursor.getColumnIndex("appmsgtype"));
        actType = cursor.getInt(cursor.getColumnIndex("acttype"));
        multiId = cursor.getLong(cursor.getColumnIndex("mulptid"));
        isRead = cursor.getInt(cursor.getColumnIndex("isread"));
        // The long literal 1000l makes the seconds-to-milliseconds product a long, so it cannot
        // overflow int. For example, createDate 1,000 becomes Date(1,000,000 ms).
        timeString = TimeUtils.parseDate(new Date(createDate * 1000l), 1);
        // Called last, so a subclass's parsing sees every restored column, including oriMessage.
        // In this class it does nothing.
        analyseMessage();
    }

    /**
     * 重载父类方法
     *
     * @return
     */
    @Override
    public String packgeMessage()
    {
        // Returns null, because this class does not build an outgoing packet.
        return null;
    }

    /**
     * 重载父类方法
     */
    @Override
    public void analyseMessage()
    {

    }

    /**
     * 重载父类方法
     */
    // 应用消息无发送功能
    @Override
    public void sendMessage()
    {

    }

    /**
     * 重载父类方法
     *
     * @param sendNotify
     */
    @Override
    public void receiveMessage(boolean sendNotify)
    {
        // The id must exist before the duplicate check, because msgId may still be zero here.
        createGenerateId();
        // A message already in the database skips analysis, saving and notification entirely.
        if (!isExistInDb())
        {
            // Runs before saveToDb so that displayContent is filled for the recent-contact update
            // and the notification text.
            analyseMessage();
            if (saveToDb())
            {
                // A notification is posted only when the caller asks for one and the user is not
                // already viewing this app. For example, with displayClass on top and chattingUid
                // equal to appId, nothing is shown; with the same activity open for another app,
                // the notification is posted.
                if (sendNotify && (!PackUtils.isTopActivity(displayClass) || ChatGlobalVariable.getInstance().chattingUid != appId))
                {
                    Context context = ApplicationVariable.INSTANCE.applicationContext;
                    String flashText = context.getString(R.string.notify_apk);
                    String tipText = Smileyhelper.getInstance()
                            .showSmileyByTip(displayContent, 0);

                    // Read after the save and recent-contact update, and used as the count
                    // argument of the notification title string.
                    int count = RecentContactRecords.INSTANCE.getAllUnreadMsgCount();

                    String titleText = ApplicationVariable.INSTANCE.applicationContext.getString(
                            R.string.notify_remain, count);
                    // Tapping the notification opens the app message list, identified by the APPID
                    // and APPCODE extras.
                    Intent intent = new Intent();
                    intent.setClass(context, AppMessageListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("APPID", appId);
                    bundle.putString("APPCODE", appCode);
                    intent.putExtras(bundle);
                    Notification notification = NotificationMsg.getInstance().obtainNotify(isNeedVibrate, flashText,
                            titleText, tipText, intent);
                    NotificationMsg.getInstance().showNotify(notification, "", false);
                }
            }
            else
            {
                // A failed save is only logged, and no notification follows.
                Log.e("public", "save to db fail");
            }
        }
    }

    /**
     * 重载父类方法
     *
     * @return
     */
    @Override
    public boolean saveToDb()
    {
        boolean result;
        if (msgId == 0)
        {
            // Gives the row a nonzero id before the existence check and the write.
            msgId = createLocalMsgid();
        }
        // Whether the row exists is decided by the DAO from the whole object.
        if (messageDao.isExist(this))
        {
            result = messageDao.update(this);
            if (!result)
            {
                Log.e("DB_ERROR", "update appmessage fail:" + this.msgId + "," + this.oriMessage);
            }
        }
        else
        {
            // The insert counts as successful when the returned value is above -1.
            result = messageDao.insert(this) > -1;
            if (result)
            {
                // Only a new row updates the recent contacts, so re-saving an existing message
                // does not move the app's entry.
                updateRecentContactItem();
            }
        }
        return result;
    }

    /**
     * Builds an AppContactItem keyed by the app id as a string plus appCode, and passes it to
     * RecentContactRecords with 50 as the last argument.
     */
    protected void updateRecentContactItem()
    {
        // App messages are treated as incoming in every case.
        boolean isFromOtherToMe = true;

        AppContactItem contactItem = new AppContactItem();
        contactItem.setLastContactTime(createDate * 1000L);
        // The field itself is overwritten, so any later reader of displayContent, including the
        // notification in receiveMessage, gets the error text instead of null.
        if (displayContent == null)
        {
            displayContent = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.chat_error_msg);
        }
        contactItem.setLastMsgContent(displayContent);
        contactItem.setLastMsgState(extraflag);
        contactItem.setLastMsgId(generateId);
        contactItem.setLastMsgContentType(messageContentType);

        contactItem.setLastMsgServerId(msgId);

        contactItem.setId(appId + "");
        contactItem.setCode(appCode);
        contactItem.setMultipleId(multiId);

        RecentContactRecords.INSTANCE.updateList(contactItem, isFromOtherToMe, 50);

    }

    /**
     * 重载父类方法
     *
     * @param v
     * @param context
     * @return
     */
    @Override
    public View getDisplayView(View v, Context context)
    {
        // Reuses the recycled row view. A non-null v must already be a ChatListItemView, because
        // it is cast without a check.
        View view = v;
        if (view == null)
        {
            view = new ChatListItemView(context);
        }
        ((ChatListItemView) view).setData(this);
        return view;
    }

    /**
     * 重载父类方法
     */
    @Override
    public void ackMessage()
    {
        // The acknowledgement is addressed by app id and code, not by message id.
        MessageAckHandler.getInstance().ackAppMsg(appId, appCode);
    }

    /**
     * 重载父类方法
     *
     * @return
     */
    @Override
    public boolean deleteMessage()
    {
        // The recent-contact entry is adjusted only after a successful delete.
        boolean result = messageDao.delete(this);
        if (result)
        {
            // An empty instance that getLastMessage fills with the newest remaining row.
            BaseAppMessage lastmsg = new BaseAppMessage();
            RecentContactItem contactItem = RecentContactItem.getSpecificItem(RecentContactItem.MessageType.APP);
            if (messageDao.getLastMessage(lastmsg))
            {
                // A smaller remaining msgId means the deleted message was the newest one. For
                // example, deleting 42 while 40 remains rewrites the entry from message 40; if 50
                // remains, the entry is left as it is.
                if (lastmsg.msgId < this.msgId)
                {
                    contactItem.setLastMsgContent(lastmsg.displayContent);
                    contactItem.setLastContactTime(lastmsg.createDate * 1000L);
                    contactItem.setLastMsgContentType(lastmsg.messageContentType);
                    contactItem.setLastMsgId(lastmsg.generateId);
                    contactItem.setLastMsgState(lastmsg.extraflag);
                    if (contactItem.isObjectValid())
                    {
                        RecentContactRecords.INSTANCE.replaceItem(contactItem);
                    }
                }
                else if (lastmsg.msgId == this.msgId)
                {
                    // An equal id means the deleted msgId still appears in the table; this is only
                    // logged.
                    Log.e("DB_ERROR", "delete message dupicate:" + this.msgId + "," + this.oriMessage);
                }
            }
            else
            {
                // With no message left, the app's recent-contact entry is removed.
                RecentContactRecords.INSTANCE.deleteItem(contactItem);
            }
            // 10 is BaseMessage.DELETED, so observers receive a deleted-state change for this
            // message.
            MessageDispatcherNew.getInstance().notifyMessageStateChanged(this, 10);
        }
        else
        {
            Log.e("DB_ERROR", "delete message fail:" + this.msgId + "," + this.oriMessage);
        }
        return result;
    }

    /**
     * 重载父类方法
     *
     * @param img
     * @param isMyPortrait true:显示自己的头像,false:不显示自己的头像
     */
    @Override
    public void displayPortrait(ImageView img, boolean isMyPortrait)
    {
        // The portrait is chosen by app id and code; isMyPortrait is ignored.
        SimpleChatHeadImageLoader.displayByApp(img, appId, appCode);
    }

    /**
     * 重载父类方法
     *
     * @param isMyPortrait true:点击自己的头像,false:点击不自己的头像
     * @param context
     */
    @Override
    public void clickPortrait(boolean isMyPortrait, Context context)
    {
        // Opens displayClass with the same APPID and APPCODE extras that the notification intent
        // uses.
        Intent intent = new Intent();
        intent.setClass(context, displayClass);
        intent.putExtra("APPID", appId);
        intent.putExtra("APPCODE", appCode);
        context.startActivity(intent);
    }

    /**
     * 重载父类方法
     *
     * @param context
     */
    @Override
    public void popOperationDialog(Context context)
    {

    }

    /**
     * 重载父类方法
     */
    @Override
    public void setIsRead(int isRead)
    {

    }

    /**
     * 重载父类方法
     */
    @Override
    public void doUpload()
    {

    }

    /**
     * 重载父类方法
     */
    @Override
    public void doDownload()
    {

    }

    /**
     * 重载父类方法
     */
    @Override
    public void copy(IMessageInterface other)
    {

    }

    /**
     * @param xml
     * @return
     */
    public boolean analyseXmlDetail(XmlPullParser xml)
    {
        // The base version reads nothing from the parser and reports success.
        return true;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == null)
        {
            return false;
        }
        if (!(other instanceof BaseAppMessage))
        {
            return false;
        }
        BaseAppMessage obj = (BaseAppMessage) other;
        // msgId decides equality only when both ids match and are nonzero. Otherwise generateId is
        // compared, so two messages that both have msgId 0 are equal only if their generateIds
        // match.
        if (msgId == obj.msgId && msgId != 0)
        {
            return true;
        }
        return generateId.equals(obj.generateId);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

}
