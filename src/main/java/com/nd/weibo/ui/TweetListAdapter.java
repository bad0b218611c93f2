/*
 * Profile-page tweet list adapter that adds nothing to TweetListAdapterBase beyond its
 * constructor.
 */
package com.nd.weibo.ui;

import android.content.Context;

/**
 * 个人主页的微博列表Adapter：列表的行为都在 TweetListAdapterBase 中。
 */
public class TweetListAdapter extends TweetListAdapterBase {

    public TweetListAdapter(Context context) {
        super(context);
    }
}
