/*
 * Builds a list dialog with one "remove favourite picture" item and a Cancel button. Choosing the
 * item sends an empty message to the given Handler and closes the dialog. Only the three-argument
 * constructor registers the item list and buttons; the one-argument constructor only localises the
 * label.
 */
package com.nd.android.u.chat.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.Contact;

/**
 * 处理移除收藏图
 */
public class CollectHandlerDialog extends AlertDialog.Builder  {

    /**
     * An instance array, so overwriting index 0 with the localised string changes only this
     * builder's label.
     */
    protected final CharSequence[] items = {"移除收藏图片"};
    protected Contact contact;
    protected Handler recenthandler;

    public CollectHandlerDialog(Context context) {
        super(context);
        items[0] = context.getResources().getString(R.string.move_out_favorite_pic);
    }

    public CollectHandlerDialog(Context context,Contact contact, Handler recenthandler) {
        this(context);
        this.contact = contact;
        this.recenthandler = recenthandler;
        items[0] = context.getResources().getString(R.string.move_out_favorite_pic);
        registEvent();
    }

    public void registEvent() {
        setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        if(recenthandler!=null){
                            // The message carries no what or arguments, so the receiving handler
                            // must treat any message as the removal request. When the handler is
                            // null, choosing the item just dismisses the dialog.
                            Message msg = recenthandler.obtainMessage();
                            recenthandler.sendMessage(msg);
                        }
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        // Cancel only dismisses; no message is sent.
        setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
