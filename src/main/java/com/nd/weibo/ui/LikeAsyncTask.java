package com.nd.weibo.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.TopicInfo;

public class LikeAsyncTask extends AsyncTask<Void, Void, Boolean> {

    public static final int ACTION_LIKE = 0;
    public static final int ACTION_UNLIKE = 1;
    private TopicInfo mTopicInfo;
    private Handler mHandler;
    private int action;
    private Context mContext;
    private long id;

    public LikeAsyncTask(TopicInfo topicInfo, int action, Context context, Handler handler) {
        this.mHandler = handler;
        this.mTopicInfo = topicInfo;
        id = mTopicInfo.tid;
        this.action = action;
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        NdWeiboManager manager = NdWeiboManager.getInstance(mContext);
        Boolean ret = false;
        try {
            if (action == ACTION_LIKE) {
                ret = manager.likeWeibo(id);
            } else {
                ret = manager.notlikeWeibo(id);
            }
        } catch (WeiBoException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean ret) {

        if (action == ACTION_UNLIKE) {
            if (!mTopicInfo.praised)
                return;
            action = ACTION_LIKE;
        } else if (action == ACTION_LIKE) {
            if (mTopicInfo.praised)
                return;
            action = ACTION_UNLIKE;
        }
        LikeAsyncTask likeTask = new LikeAsyncTask(mTopicInfo, action, mContext, mHandler);
        Message msg = Message.obtain();
        msg.obj = likeTask;
        likeTask.execute();
        mHandler.sendMessage(msg);
    }
}
