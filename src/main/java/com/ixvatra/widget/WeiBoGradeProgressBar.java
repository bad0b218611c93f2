/*
 * Draws itself entirely in onDraw: first a dark gray track over the whole view, then the bar
 * drawable stretched over the progress share of the width, then the text centered on top. Every
 * setter stores its value and calls invalidate.
 */
package com.ixvatra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 等级进度条：灰底上按百分比画出进度图，中间写一段文字（本级已得积分）。
 */
public class WeiBoGradeProgressBar extends View
{
    private int mProgress;
    private String mText = "";
    private Drawable mBar;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTrackPaint = new Paint();
    private final Rect mBounds = new Rect();

    public WeiBoGradeProgressBar(Context context)
    {
        this(context, null);
    }

    public WeiBoGradeProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTrackPaint.setColor(0xFF616161);
        // The default text size, 10 sp, goes through the same conversion as any later call.
        setTextSize(10);
    }

    /** 进度，0 到 100 */
    public void setProgress(int progress)
    {
        // Values outside the range are clamped: 150 shows a full bar and -5 an empty one.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setText(String text)
    {
        // Null is kept as "" so onDraw can always measure the text.
        mText = text == null ? "" : text;
        invalidate();
    }

    /** 进度部分的图片资源 */
    public void setBarBackground(int resId)
    {
        mBar = getResources().getDrawable(resId);
        invalidate();
    }

    public void setTextColor(int color)
    {
        mTextPaint.setColor(color);
        invalidate();
    }

    /** 字号，单位 sp */
    public void setTextSize(int sp)
    {
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics()));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, mTrackPaint);
        // Integer math: a 250 px view at 33 gives 82 px; at 0, or on a very narrow view, filled is
        // 0 and the bar is skipped.
        int filled = w * mProgress / 100;
        if (mBar != null && filled > 0)
        {
            mBar.setBounds(0, 0, filled, h);
            mBar.draw(canvas);
        }
        mTextPaint.getTextBounds(mText, 0, mText.length(), mBounds);
        // getTextBounds gives the glyph height, so adding it to h and halving puts the baseline
        // where the text sits vertically centered; Align.CENTER handles the horizontal centering.
        canvas.drawText(mText, w / 2f, (h + mBounds.height()) / 2f, mTextPaint);
    }
}
