/*
 * Wraps a UniversalColorView, built with the listener and starting colour, as the content view of
 * an AlertDialog builder.
 */
package com.nd.android.u.chat.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.nd.android.u.chat.ui.widge.UniversalColorView;

/**
 * 自定义颜色选择
 */
public class ColorDialog extends AlertDialog.Builder {
    private UniversalColorView universalColorView;

    public ColorDialog(Context context,UniversalColorView.OnColorChangedListener listener ,int currentColor ) {
        super(context);
        universalColorView = new UniversalColorView(context,listener,currentColor);
        setView(universalColorView);
    }
}
