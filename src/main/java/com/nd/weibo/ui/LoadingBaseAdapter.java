package com.nd.weibo.ui;

import android.widget.BaseAdapter;

public abstract class LoadingBaseAdapter extends BaseAdapter {

    /**
     * 内容是否为空
     */
    public abstract boolean isAdapterContentEmpty();

}
