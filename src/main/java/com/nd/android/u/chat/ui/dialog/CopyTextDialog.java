/*
 * Copies the given text to the system clipboard. The positive Copy button copies and dismisses,
 * and Cancel just dismisses. getView builds a separate row view that copies when tapped, but the
 * constructor does not set that view into the dialog.
 */
package com.nd.android.u.chat.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nd.android.u.chat.R;

/**
 * 编辑文字Dialog
 *
 */
public class CopyTextDialog extends AlertDialog.Builder {

    private Context context;
    private String msgtxt;
    final String TAG = "SelectMessageTypeDialog";
    /**
     * Fetched lazily on first copy and shared by the row listener and the positive button, so the
     * service is looked up at most once per builder.
     */
    private ClipboardManager cm;
    private LinearLayout copy_layout;

    public CopyTextDialog(Context context ,String msgtxt) {
        super(context);
        this.context = context;
        this.msgtxt = msgtxt;
        setTitle(R.string.edit_word);
        setListener();
    }
    /**
     * Each call inflates a new view and rebinds copy_layout to the copy listener; it also sets the
     * title again.
     */
    public View getView() {
        setTitle(R.string.edit_word);
        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.copytext_list_item, null);
        copy_layout = (LinearLayout) view.findViewById(R.id.copy_layout);
        copy_layout.setOnClickListener(bnOnClicked);
        return view;
    }
    /**
     * A row tap copies the text but does not dismiss the dialog.
     */
    View.OnClickListener bnOnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cm == null)
                cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(msgtxt);
        }
    };
    public void setListener() {
        // The button label comes from resources through the stored context; pressing it copies,
        // then dismisses.
        setPositiveButton(context.getResources().getString(R.string.copy), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cm == null)
                    cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(msgtxt);
                dialog.dismiss();
            }
        });

        setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
