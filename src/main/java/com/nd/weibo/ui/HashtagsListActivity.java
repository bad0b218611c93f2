/*
 * Shows the tweets under one hashtag, read from the "tags_name" extra, with a header naming the
 * tag and a compose button that prefills "#tag#". All loading goes through GetHashtagsListTask.
 * Pull-to-refresh, the first load and a delete broadcast fetch the newest list and replace the
 * adapter data. Reaching the last row fetches older tweets after the last shown tid and appends
 * them, gated by mHasMore, with footView visible while that load runs. Two local broadcast
 * receivers, registered in onCreate and unregistered in onDestroy, apply like changes and
 * "refresh_data" intents to the adapter.
 */
package com.nd.weibo.ui;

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
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.utils.CommUtil;
import com.nd.weibo.R;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;
import com.nd.weibo.util.ConvertTweetListUtils;
import com.nd.weibo.util.Utils;
import com.nd.weibo.util.WeiboActivityUtils;

public class HashtagsListActivity extends FragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private View mHeaderView;
    private PullToRefreshListView mListView;
    private TweetListAdapterBase mAdapter;
    private View footView;

    /**
     * Starts true; it becomes false once an older page comes back empty and true again after any
     * fresh load.
     */
    private boolean mHasMore = true;
    private String mKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hashtags_list);
        Intent intent = getIntent();
        mKeyword = intent.getStringExtra("tags_name");
        TextView title = ((TextView) findViewById(R.id.actionbar_title));
        title.setText(mKeyword);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.compose).setOnClickListener(this);
        mListView = (PullToRefreshListView) findViewById(R.id.tweet_list_view);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHeaderView = mInflater.inflate(R.layout.hashtags_list_header, null);
        TextView headerName = (TextView) mHeaderView.findViewById(R.id.name);
        headerName.setText("#" + mKeyword + "#");
        // The header is added with no data and as not selectable, so list positions are shifted by
        // one and the header ignores clicks.
        mListView.getRefreshableView().addHeaderView(mHeaderView, null, false);
        footView = (LinearLayout) mInflater.inflate(R.layout.list_view_footer, null);
        // The footer stays attached and only its visibility changes: shown while older tweets
        // load, hidden when any task finishes.
        mListView.getRefreshableView().addFooterView(footView, null, false);
        mAdapter = new TweetListAdapterBase(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // A new-list task never reads its argument; only loads of older tweets use params[0], as
        // the tid to page from.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                (new GetHashtagsListTask(true, true)).execute(Long.MAX_VALUE);
            }
        });

        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Paging needs the last adapter item to be a TopicInfo, whose tid is the cursor
                // for the next older page; otherwise nothing is loaded.
                if (mAdapter != null && mHasMore) {
                    Object lastItem = mAdapter.getLastItem();
                    TopicInfo lastTweet = null;
                    if (lastItem != null && lastItem instanceof TopicInfo) {
                        lastTweet = (TopicInfo) lastItem;
                    }

                    if (lastTweet != null) {
                        footView.setVisibility(View.VISIBLE);
                        (new GetHashtagsListTask(false, true)).execute(lastTweet.tid);
                    }
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });

        // Shows the refreshing header and starts the first load with the same task as
        // pull-to-refresh.
        mListView.setRefreshing(false);
        (new GetHashtagsListTask(true, true)).execute(Long.MAX_VALUE);

        // Each receiver gets one action: "like-event" reaches mTempReceiver and "refresh_data"
        // reaches mReplyOrRetweetReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mTempReceiver, new IntentFilter("like-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReplyOrRetweetReceiver, new IntentFilter("refresh_data"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Goes through the list's adapter, which maps the position past the header, and casts the
        // item to TopicInfo.
        Object item = ((Adapter) parent.getAdapter()).getItem(position);
        TopicInfo tweetInfo = (TopicInfo) item;
        WeiboActivityUtils.toCommentListActivity(this, tweetInfo);
    }

    private class GetHashtagsListTask extends AsyncTask<Long, Void, TopicInfoList> {
        private boolean isNew;
        private boolean force;
        private NdWeiboManager manager;

        public GetHashtagsListTask(boolean isNew, boolean force) {
            manager = NdWeiboManager.getInstance(HashtagsListActivity.this);
            this.isNew = isNew;
            this.force = force;
        }

        @Override
        protected TopicInfoList doInBackground(Long... params) {
            TopicInfoList topicInfoList = null;
            try {
                // isNew fetches the newest list, passing force to the manager; otherwise it
                // fetches the list older than the given tid. Both results go through
                // convertTopicList before they are returned.
                if (isNew) {
                    topicInfoList = manager.getNewHashtagsList(force, mKeyword);
                } else {
                    topicInfoList = manager.getOldHashtagsList(mKeyword, params[0]);
                }
                ConvertTweetListUtils.convertTopicList(topicInfoList, true);
            } catch (WeiBoException e) {
                e.printStackTrace();
                return null;
            }
            return topicInfoList;
        }

        @Override
        protected void onPostExecute(TopicInfoList result) {
            // The refresh header and footer are cleared before the network check, so both
            // indicators stop even when no data is shown.
            mListView.onRefreshComplete();
            footView.setVisibility(View.GONE);
            // Connectivity is checked after the fetch; without a network only a toast appears and
            // the result is dropped.
            if (!CommUtil.JudgeNetWorkStatus(HashtagsListActivity.this)) {
                Toast.makeText(HashtagsListActivity.this, R.string.net_warn_no_network, Toast.LENGTH_SHORT).show();
            } else {
                // Example: a new load replaces all rows and turns paging back on. An older load of
                // 0 tweets appends nothing and sets mHasMore false, so the last-row listener stops
                // asking.
                if (result != null && isNew) {
                    mAdapter.setData(result);
                    mHasMore = true;
                } else if (result != null && !isNew) {
                    mAdapter.addTweetList(result);
                    if (result.size() == 0) {
                        mHasMore = false;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }

    };

    private BroadcastReceiver mTempReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("like-event".equals(action)) {
                // DeleteTweetDialog sends this flag after a delete, and the list is then reloaded
                // from the newest tweets instead of edited.
                boolean flag = intent.getBooleanExtra("afterDelete2Refresh", false);
                if (flag) {
                    mListView.setRefreshing(false);
                    (new GetHashtagsListTask(true, true)).execute(Long.MAX_VALUE);
                } else {
                    // Otherwise the extras carry one tweet id and its new like state, which are
                    // applied to the adapter in place.
                    long id = intent.getLongExtra("id", 0);
                    boolean like = intent.getBooleanExtra("like", false);
                    mAdapter.setLike(id, like);
                    mAdapter.notifyDataSetChanged();
                }
            } else if ("refresh_data".equals(action)) {
                Utils.recvRefreshDataBroadCast(intent, mAdapter);
            }
        }
    };

    private BroadcastReceiver mReplyOrRetweetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.recvRefreshDataBroadCast(intent, mAdapter);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTempReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReplyOrRetweetReceiver);
    }

    @Override
    public void onClick(View v) {
      int  vId = v.getId();
      if(vId == R.id.back) {
          finish();
      } else if(vId == R.id.compose) {
          // The compose screen opens with "#tag#" as its text, the same form the header shows.
          Intent intent = new Intent(HashtagsListActivity.this, TweetComposeActivity.class);
          intent.putExtra("content", "#" + mKeyword + "#");
          startActivity(intent);
      }
    }
}
