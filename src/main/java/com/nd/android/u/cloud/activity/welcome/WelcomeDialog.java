/*
 * Dialog with a title, a message and positive and negative buttons, built from the welcome_dialog
 * layout in the Theme_dialog style. Each button cancels the dialog and then, if a listener was
 * given, calls it with this dialog and -1. The setters change text only for non-empty input and
 * otherwise keep the layout's defaults.
 */
package com.nd.android.u.cloud.activity.welcome;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.u.oap.xy.R;

public class WelcomeDialog extends Dialog {

    /**
     * Either listener may be null, in which case its button only cancels the dialog.
     */
    private OnClickListener mPositiveClickListener;
    private OnClickListener mNegativeClickListener;

    public WelcomeDialog(Context context, OnClickListener positiveListener,
            OnClickListener NegativeListener) {
        super(context, R.style.Theme_dialog);

        mPositiveClickListener = positiveListener;
        mNegativeClickListener = NegativeListener;
        
        setContentView(R.layout.welcome_dialog);
        findViewById(R.id.btn_positive).setOnClickListener(
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The dialog is cancelled before the callback runs, so a callback that
                        // finishes the activity does not leave the dialog showing.
                        cancel();
                        if (mPositiveClickListener != null) {
                            // Both buttons pass -1 as which, so callers tell the buttons apart by
                            // passing separate listeners.
                            mPositiveClickListener.onClick(WelcomeDialog.this, -1);
                        }
                    }
                });

        findViewById(R.id.btn_nagetive).setOnClickListener(
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        cancel();
                        if (mNegativeClickListener != null) {
                            mNegativeClickListener.onClick(WelcomeDialog.this, -1);
                        }
                    }
                });
    }
    
    /**
     * Null or empty content is ignored and the layout's text is kept.
     */
    public void setContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            TextView textView = (TextView) findViewById(R.id.tv_content);
            
            textView.setText(content);
        }
    }
    
    /**
     * This overload takes a String, so calls with a String argument resolve here and set the
     * tv_title view rather than the window title of Dialog.setTitle(CharSequence).
     */
    public void setTitle(String content) {
        if (!TextUtils.isEmpty(content)) {
            TextView textView = (TextView) findViewById(R.id.tv_title);
            
            textView.setText(content);
        }
    }
    
    public void setNegativeBtnText(String content) {
        if (!TextUtils.isEmpty(content)) {
            Button btn = (Button) findViewById(R.id.btn_nagetive);
            
            btn.setText(content);
        }
    }
    
    public void setPositiveBtnText(String content) {
        if (!TextUtils.isEmpty(content)) {
            Button btn = (Button) findViewById(R.id.btn_positive);
            
            btn.setText(content);
        }
    }

}
