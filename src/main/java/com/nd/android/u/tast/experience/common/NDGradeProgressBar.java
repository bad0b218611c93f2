/*
 * Builds a horizontal progress bar with a text label over its left edge, both as children of one
 * FrameLayout, and offers setters that pass straight through to those two children. Both
 * constructors run initControl, so the children exist before any setter can be called. The bar's
 * range is fixed at 0 to 100, so setProgress takes a percentage.
 */
package com.nd.android.u.tast.experience.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class NDGradeProgressBar extends FrameLayout {
    private ProgressBar bar;
    private TextView txtNum;
    /**
     * Kept so setBarBackground can resolve drawable resource ids after construction.
     */
    private Context context;
    
    public NDGradeProgressBar(Context _context) 
    {
        super(_context);
        context = _context;
        initControl();
    }
    
    public NDGradeProgressBar(Context _context, AttributeSet attrs) 
    {
        super(_context, attrs);
        context = _context;
        initControl();
    }
    
    private void initControl()
    {
        // Progress Bar
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        bar.setLayoutParams(barParams);
        bar.setMax(100);
        // The bar is added before the label, and FrameLayout draws its children in order, so the
        // text sits on top of the bar.
        addView(bar);
        
        // Text
        txtNum = new TextView(context);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.FILL_PARENT);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        // Margins are in pixels, so this 10 pixel left inset is not scaled by screen density.
        textParams.setMargins(10,0, 0,0);
        txtNum.setLayoutParams(textParams);
        addView(txtNum);
    }
    
    public void setProgress(int progress)
    {
        bar.setProgress(progress);
    }
    
    public void setText(String text)
    {
        txtNum.setText(text);
    }
    
    public void setTextColor(int color)
    {
        txtNum.setTextColor(color);
    }
    
    public void setTextSize(int size)
    {
        txtNum.setTextSize(size);
    }
    
    public void setBarBackground(int draw)
    {
        bar.setProgressDrawable(context.getResources().getDrawable(draw));
    }

}
