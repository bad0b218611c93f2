/*
 * A TextView that always reports itself as focused, so any TextView behaviour that depends on
 * focus acts as if it had focus; its colour setter also prints a line to standard output.
 */
package com.nd.android.u.tast.experience.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FocusedtrueTextView extends TextView{
    public FocusedtrueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /** @see android.view.View#isFocused */
    @Override
    public boolean isFocused() {
        return true;  // Always return true
    }

    public void setFocusedTextColor(int textcolor){
        System.out.println("设置颜色");
        setTextColor(textcolor);
    }
}
