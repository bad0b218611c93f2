package com.ixvatra.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.weibo.IntentActionConst;
import com.nd.weibo.R;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;
import com.nd.weibo.buss.type.WbUnreadMsgInfo;
import com.nd.weibo.ui.TweetComposeActivity;
import com.nd.weibo.ui.TweetListAdapterBase;
import com.nd.weibo.ui.TweetMessageActivity;
import com.nd.weibo.util.ConvertTweetListUtils;
import com.nd.weibo.util.Utils;
import com.nd.weibo.util.WeiboActivityUtils;

/**
 * 朋友圈：自己与关注的人的微博，可进入发微博与消息中心（@我的、评论、赞）。下拉刷新取最新的，滑到底取更早的；extra refresh 为 true 时强制从服务器刷新。
 * 每次刷新后取未读消息数，以 wb_unread_msg 广播（主界面据 flag 显示朋友圈的新消息标记），打开消息中心时带上。
 */
public class XYTweetListActivity extends FragmentActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /** 强制刷新列表的按钮 */
    protected View mTestBtn;

    private PullToRefreshListView mListView;
    private TweetListAdapterBase mAdapter;
    private View mFootView;
    private boolean mHasMore = true;
    /** 未读消息数，消息中心读过后由它的 wb_unread_msg 带回 */
    private WbUnreadMsgInfo mUnread = new WbUnreadMsgInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xy_tweet_list);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.weibo_friend_circle);
        findViewById(R.id.back).setVisibility(View.GONE);
        findViewById(R.id.compose).setOnClickListener(this);
        findViewById(R.id.message_center).setOnClickListener(this);
        mTestBtn = findViewById(R.id.test_btn);
        mTestBtn.setOnClickListener(this);

        mListView = (PullToRefreshListView) findViewById(R.id.tweet_list_view);
        mFootView = LayoutInflater.from(this).inflate(R.layout.list_view_footer, null);
        mListView.getRefreshableView().addFooterView(mFootView, null, false);
        mFootView.setVisibility(View.GONE);
        mAdapter = new TweetListAdapterBase(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh(true);
            }
        });
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Object lastItem = mAdapter.getLastItem();
                if (mHasMore && lastItem instanceof TopicInfo) {
                    mFootView.setVisibility(View.VISIBLE);
                    loadOlder((TopicInfo) lastItem);
                }
            }
        });
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(mReceiver, new IntentFilter("like-event"));
        manager.registerReceiver(mReceiver, new IntentFilter("refresh_data"));
        manager.registerReceiver(mReceiver, new IntentFilter("refresh-local-tweet"));
        manager.registerReceiver(mReceiver, new IntentFilter(IntentActionConst.BROADCAST_WB_UNREAD_MSG));
        refresh(getIntent().getBooleanExtra("refresh", false));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("refresh", false)) {
            refresh(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    private void refresh(boolean force) {
        Manager.getInstance(this).refreshFriendsTimeline(force, new NdWeiboListener() {
            @Override
            public void onComplete(int BusinessID, final Object Content, String message) {
                final TopicInfoList list = (TopicInfoList) Content;
                ConvertTweetListUtils.convertTopicList(list, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListView.onRefreshComplete();
                        mAdapter.setData(list);
                        mHasMore = true;
                        mAdapter.notifyDataSetChanged();
                        loadUnread(XYTweetListActivity.this);
                    }
                });
            }

            @Override
            public void onError(int BusinessID, final NdWeiboException e) {
                showError(e);
            }
        });
    }

    public static void loadUnread(final Context context) {
        new AsyncTask<Void, Void, WbUnreadMsgInfo>() {
            @Override
            protected WbUnreadMsgInfo doInBackground(Void... params) {
                return NdWeiboManager.getInstance(context).getUnreadMsgInfo();
            }

            @Override
            protected void onPostExecute(WbUnreadMsgInfo info) {
                if (info != null) {
                    Intent message = new Intent(IntentActionConst.BROADCAST_WB_UNREAD_MSG);
                    message.putExtra("unread", info);
                    message.putExtra("flag", info.unread_t + info.t_at + info.cmt_at + info.cmt + info.t_praise > 0);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(message);
                }
            }
        }.execute();
    }

    private void loadOlder(TopicInfo last) {
        Manager.getInstance(this).getOlderFriendsTimeline(last.post_time, last.tid, new NdWeiboListener() {
            @Override
            public void onComplete(int BusinessID, Object Content, String message) {
                final TopicInfoList list = (TopicInfoList) Content;
                ConvertTweetListUtils.convertTopicList(list, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFootView.setVisibility(View.GONE);
                        mAdapter.addTweetList(list);
                        mHasMore = !list.isEmpty();
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(int BusinessID, NdWeiboException e) {
                showError(e);
            }
        });
    }

    private void showError(final NdWeiboException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();
                mFootView.setVisibility(View.GONE);
                if (e != null && e.getMessage() != null) {
                    Toast.makeText(XYTweetListActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = ((Adapter) parent.getAdapter()).getItem(position);
        if (item instanceof TopicInfo) {
            WeiboActivityUtils.toCommentListActivity(this, (TopicInfo) item);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.compose) {
            startActivity(new Intent(this, TweetComposeActivity.class));
        } else if (id == R.id.message_center) {
            startActivity(new Intent(this, TweetMessageActivity.class).putExtra("unread", mUnread));
        } else if (id == R.id.test_btn) {
            mListView.setRefreshing(true);
            refresh(true);
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("like-event".equals(action)) {
                if (intent.getBooleanExtra("afterDelete2Refresh", false)) {
                    refresh(true);
                } else {
                    mAdapter.setLike(intent.getLongExtra("id", 0), intent.getBooleanExtra("like", false));
                    mAdapter.notifyDataSetChanged();
                }
            } else if ("refresh_data".equals(action)) {
                Utils.recvRefreshDataBroadCast(intent, mAdapter);
            } else if ("refresh-local-tweet".equals(action)) {
                refresh(true);
            } else if (IntentActionConst.BROADCAST_WB_UNREAD_MSG.equals(action)) {
                mUnread = (WbUnreadMsgInfo) intent.getSerializableExtra("unread");
            }
        }
    };
}
