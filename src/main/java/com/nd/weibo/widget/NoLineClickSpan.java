/*
 * ClickableSpan drawn in the paint's link color with no underline; the text is kept for the
 * subclasses' onClick.
 */
package com.nd.weibo.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 没有下划线的可点击文字，子类给出 onClick。
 */
public abstract class NoLineClickSpan extends ClickableSpan
{
    protected final String text;

    public NoLineClickSpan(String text)
    {
        super();
        this.text = text;
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
