/*
 * Shows a drop-down PopupWindow under an anchor view. Subclasses supply the content by overriding
 * onCreate to call setContentView. showLikePopDownMenu calls onCreate, checks that content was
 * set, configures the window and shows it.
 */
package com.nd.weibo.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 依附在一个视图（anchor）下方弹出的菜单。子类在 onCreate 中调用 setContentView 给出内容，点击外部时关闭。
 */
public abstract class BetterPopupWindow
{
    protected final View anchor;
    private final PopupWindow window;
    private View root;

    public BetterPopupWindow(View anchor)
    {
        this.anchor = anchor;
        this.window = new PopupWindow(anchor.getContext());
        window.setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // ACTION_OUTSIDE arrives because preShow turns on outside touches; consuming it
                // here closes the window.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                {
                    window.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 子类在此构造内容并调用 setContentView。
     */
    protected void onCreate()
    {
    }

    public void setContentView(View root)
    {
        this.root = root;
        window.setContentView(root);
    }

    private void preShow()
    {
        // onCreate runs on every show, so the content is built again each time.
        onCreate();
        if (root == null)
        {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        // A transparent background keeps the content's own look while still giving the window a
        // background drawable.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
    }

    /**
     * 在 anchor 正下方弹出。
     */
    public void showLikePopDownMenu()
    {
        preShow();
        window.showAsDropDown(anchor);
    }

    public void dismiss()
    {
        window.dismiss();
    }
}
