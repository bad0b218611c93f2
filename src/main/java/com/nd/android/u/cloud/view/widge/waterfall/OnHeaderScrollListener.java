/*
 * Callbacks for starting a scroll and for showing or hiding a header.
 */
package com.nd.android.u.cloud.view.widge.waterfall;

/**
 * @category 滑动监听事件
 */
public interface OnHeaderScrollListener {

    public void startScroll();
    
    //显示该视图
    public void showHeader();
    
    //隐藏该视图
    public void hideHeader();
}
