/*
 * Declares the operations that chat and app messages expose: type, content and timing data, and
 * attached-file handling through upload, download, paths, URLs and progress. It also covers the
 * send, resend, acknowledge, receive and delete steps, and producing list views, portraits and tap
 * actions. AppMessageFactory returns its results typed as this interface.
 */
package com.nd.android.u.message.messageInterface;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 所有消息的接口。 包括msg 和 appMsg.
 * 
 */
public interface IMessageInterface {
    public int getMessageType();

    public long getFileSize();

    public int getMessageContentType();

    public String getDisplayContent();

    public void resend();

    public boolean saveToDb();

    public String getGenerateId();

    public void setCurrent(int current);

    public int getCurrent();

    public String getThumbnailPath();

    public String getPath();

    public String getProgress();

    public boolean isRead();

    /**
     * Takes an int flag although isRead reports a boolean; AppMessageFactory starts new app
     * messages with the isRead field at 0.
     */
    public void setIsRead(int isRead);

    public String getUrl();

    public String getThumbnailUrl();

    public void doUpload();

    public void doDownload();

    public void copy(IMessageInterface other);

    public void sendMessage();

    public boolean isFromSelf();

    public void ackMessage();

    public void receiveMessage(boolean notify);

    public boolean deleteMessage();

    public void notifySendResult(boolean success, long msgid);

    public long getCreateDate();

    public int getDuration();

    public String getTimeString();

    public long setTimeString(long msgdate);

    public void popOperationDialog(Context context);

    public ArrayList<Object> getDisplayDatas();

    public View getDisplayView(View convertView, Context context);

    public void openFile(Context context);

    public int getExtraFlag();

    public void displayPortrait(ImageView headImage, boolean isDefaultImage);

    public void clickPortrait(boolean isDefaultImage, Context context);
}
