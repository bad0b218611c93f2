/*
 * Because no view needs real focus, several of these views can scroll at once; the text still
 * scrolls only when ellipsize is set to marquee.
 */
package com.nd.weibo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 名字过长时跑马灯滚动的文本：总被视为有焦点，跑马灯才会一直滚动。
 */
public class MarqueeText extends TextView
{
    public MarqueeText(Context context)
    {
        super(context);
    }

    public MarqueeText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused()
    {
        return true;
    }
}
