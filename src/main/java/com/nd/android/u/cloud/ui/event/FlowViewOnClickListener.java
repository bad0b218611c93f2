/*
 * Callback with a click carrying a user id, a long click and onHRClick.
 */
package com.nd.android.u.cloud.ui.event;

/**
 * 控件的 click 事件监听
 *
 */
public interface FlowViewOnClickListener {
    public void onClick(long useriId);

    public void onLongClick();

    public void onHRClick();
}
