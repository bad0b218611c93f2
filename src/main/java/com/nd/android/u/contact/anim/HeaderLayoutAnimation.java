/*
 * Provides static helpers that slide a header view group up out of sight or down into place over
 * 400 ms with an accelerating interpolator. hideHeader acts only on a VISIBLE header and sets it
 * GONE once the slide ends. showHeader acts only on a GONE header and makes it VISIBLE before
 * sliding. Either call does nothing on null or when the header is not in the required starting
 * state.
 */
package com.nd.android.u.contact.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

/**
 * 类说明 头部动画播放工具包
 */

public final class HeaderLayoutAnimation {
    
    /**
     * The class holds only static methods, so it cannot be instantiated.
     */
    private HeaderLayoutAnimation(){}
    
    public static void hideHeader(final ViewGroup headerLayout) {
        
        if (headerLayout==null || headerLayout.getVisibility()!=View.VISIBLE) {
            return;
        }
        
        // The height is the offset of the slide. For a 120 px header, the translation runs from y
        // 0 to y -120, so the header ends just above its own top edge.
        int height = headerLayout.getHeight();

        TranslateAnimation mHiddenAction = new TranslateAnimation(
                        0, 
                        0, 
                        0, 
                        -height);
        
        mHiddenAction.setInterpolator(new AccelerateInterpolator());
        mHiddenAction.setDuration(400);

        headerLayout.startAnimation(mHiddenAction);
        mHiddenAction.setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting GONE keeps the header hidden after the translation ends and frees its
                // space in the layout. clearAnimation then drops the finished animation.
                headerLayout.setVisibility(View.GONE);
                headerLayout.clearAnimation();
            }
        });
    }

    public static void showHeader(final ViewGroup headerLayout) {
        
        if (headerLayout==null || headerLayout.getVisibility()!=View.GONE) {
            return;
        }
        
        // The header is made visible before its height is read. getHeight returns the size from
        // the header's last layout, which sets the starting offset above its slot.
        headerLayout.setVisibility(View.VISIBLE);
        
        int height = headerLayout.getHeight();
        
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                        0, 
                        0, 
                        -height, 
                        0);
        
        mHiddenAction.setInterpolator(new AccelerateInterpolator());
        mHiddenAction.setDuration(400);
        mHiddenAction.setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // Once cleared, the header rests at its laid-out position.
                headerLayout.clearAnimation();
            }
        });
        headerLayout.startAnimation(mHiddenAction);
    }
}
