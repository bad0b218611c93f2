/*
 * Builds the body of one chat message bubble from the message's mixed content list. Text pieces
 * become styled TextViews and image pieces become ImageLayoutView children, all inside a single
 * container. setData stores the message, attaches a click listener that either requests a resend
 * or opens the image viewer, and rebinds the shared long-click listener. It then rebuilds the
 * content unless the message type is audio, file or app XML. The stored message is read again at
 * click time, so the listeners act on the most recent setData call.
 */
package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.CommonUtils;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.message.ImageMessage;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.manager.UploadDownloadManager;
import com.nd.android.u.chat.ui.chat_relative_image.ShowImagesActivity;
import com.nd.android.u.message.MessageConst;

import java.util.ArrayList;
import java.util.List;

public class TextLayoutView extends LinearLayout {

    private LinearLayout llContent;
    private ImsMessage mMessage;
    private View.OnLongClickListener mlistener;
    private Context mContext;
    /**
     * A tap on a failed send or upload hands the message to the global resend handler as what 0
     * and stops there, even when no handler is registered; any other tap opens the full-size image
     * viewer.
     */
    private View.OnClickListener resendListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean isfail = false;
            if (mMessage.getExtraflag() == MessageConst.MessageState.SEND_FAIL
                    || mMessage.getExtraflag() == MessageConst.MessageState.UPLOAD_FAIL) {
                Handler resendHandler = ChatGlobalVariable.getInstance().getResendHandler();
                if (null != resendHandler) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = mMessage;
                    resendHandler.sendMessage(msg);
                }
                return;
            }
            // 查看大图
            ArrayList<String> urlList = new ArrayList<String>();
            List<ImageMessage> imgMsglist = mMessage.getImagemsgList();
            if (null == imgMsglist || imgMsglist.isEmpty()) {
                return;
            }
            // Only image entries of type 256, 258 or 259 contribute a URL, each converted to its
            // share-service download address. For example, a message with one such image and one
            // image of another type passes a one-item list.
            for (ImageMessage temp : imgMsglist) {
                switch (temp.getType()) {
                    case 256:
                    case 258:
                    case 259:
                        String shareDownurl = UploadDownloadManager.getPicShareServiceDownUrl(temp.getImgurl());
                        urlList.add(shareDownurl);
                        break;
                }
            }
            // No viewer opens when no image qualified.
            if (isfail || urlList.isEmpty()) {
                return;
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The viewer receives the URL list under urlList and a chat flag set to true.
            bundle.putStringArrayList("urlList", urlList);
            bundle.putBoolean("chat", true);
            intent.putExtras(bundle);
            intent.setClass(mContext, ShowImagesActivity.class);
            mContext.startActivity(intent);
        }

    };

    public TextLayoutView(Context context) {
        super(context);
        initView(context);
    }

    public TextLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.chat_textlayout, this, true);
        llContent = (LinearLayout) findViewById(R.id.llContent);
        // One long-click listener per view. setData rebinds it to the current message, and text
        // links reuse the same instance.
        mlistener = new MessageListview.longClickListener();
    }


    public void setData(ImsMessage message) {
        mMessage = message;
        int type = message.getType();
        // The listeners are attached before the type check, so hidden messages still carry them.
        llContent.setOnClickListener(resendListener);
        ((MessageListview.longClickListener) mlistener).setContext(message, mContext);
        llContent.setOnLongClickListener(mlistener);
        if (type != MessageConst.ServerMessageType.MSG_AUDIO && type != MessageConst.ServerMessageType.MSG_FILE && type != MessageConst.ServerMessageType.MSG_APP_XML) {
            setVisibility(View.VISIBLE);
            displayContent(llContent);
        } else {
            setVisibility(View.GONE);
        }
    }

    //------显示信息内容的函数-------------------------
    private void displayContent(LinearLayout layout) {
        try {
            if (layout != null) {
                // Clearing first keeps a rebind from stacking the previous message's children
                // below the new ones.
                layout.removeAllViews();
            }
            ArrayList<Object> list = mMessage.dataList;

            // Entries are added in list order. A String is wrapped in a SpannableString, an
            // ImageMessage gets its own ImageLayoutView, and entries of any other class are
            // skipped.
            if (list != null && list.size() != 0) {
                int len = list.size();
                for (int i = 0; i < len; i++) {
                    Object object = list.get(i);
                    if (object instanceof String) {
                        SpannableString string = new SpannableString((String) object);
                        addTextView(layout, string);
                    } else if (object instanceof ImageMessage) {
                        ImageLayoutView cmv = new ImageLayoutView(mContext);
                        cmv.setMessage(mMessage, (ImageMessage) object);
                        layout.addView(cmv.getView());
                    } else if (object instanceof SpannableString) {
                        addTextView(layout, (SpannableString) object);
                    }
                }
            } else {
                // A null or empty data list falls back to the message's plain data as a single
                // text view.
                addTextView(layout, new SpannableString(mMessage.getData()));
            }
        } catch (RuntimeException e) {
            // A runtime failure while building is printed and swallowed, leaving whatever children
            // were already added.
            e.printStackTrace();
        }
    }

    private void addTextView(final LinearLayout layout, SpannableString stringStr) {
        LayoutInflater factory = LayoutInflater.from(mContext);
        // Inflated without a parent, so the view takes default LinearLayout parameters when it is
        // added.
        View view = factory.inflate(R.layout.chat_item_text, null);
        TextView textview = (TextView) view;
        textview.setTextColor(Color.BLACK);
        textview.setTextSize(ChatGlobalVariable.getInstance().getChatTextSize());
        textview.setText(stringStr);

        // Link handling is set up only for messages flagged as URLs whose text CommonUtils.isHtml
        // accepts.
        if (mMessage.isUrl) {
            String string = stringStr.toString();
            if (CommonUtils.isHtml(string)) {
                // The movement method gets the message's long-click listener, so long presses on
                // links still reach it.
                LongClickableLinkMovementMethod movementmethod = new LongClickableLinkMovementMethod(mlistener);
                textview.setMovementMethod(movementmethod);
                textview.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Mirrors the press onto the container while a finger is down so the whole
                        // bubble highlights; returning false leaves the event to the movement
                        // method.
                        switch (event.getAction()) {

                            case MotionEvent.ACTION_DOWN:
                                //按下
                                layout.setPressed(true);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                //移动
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                //松开
                                layout.setPressed(false);
                                break;
                        }
                        return false;
                    }
                });
            }
        }
        textview.setFocusable(true);
        layout.addView(textview);
    }

}
