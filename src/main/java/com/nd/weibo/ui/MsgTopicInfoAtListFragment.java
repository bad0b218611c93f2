/*
 * Lists topics in a pull-to-refresh list. The first page loads through GetAtListTask, and pages
 * continue through GetMoreAtListTask when the last row becomes visible. Both tasks fetch from
 * NdWeiboManager on a background thread and convert the list with
 * ConvertTweetListUtils.convertTopicList. They then update the adapter, header and footer on the
 * UI thread, sharing the mIsNoMoreData flag so that only one page request runs at a time. Two
 * local broadcasts keep visible rows current: a data-refresh event handled by Utils, and
 * like-events that update a topic's like state.
 */
package com.nd.weibo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.weibo.R;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;
import com.nd.weibo.util.ConvertTweetListUtils;
import com.nd.weibo.util.Utils;
import com.nd.weibo.util.WeiboActivityUtils;
import com.nd.weibo.widget.PullToRefreshListFragment;

public class MsgTopicInfoAtListFragment extends PullToRefreshListFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener {

    /**
     * The shared tweet adapter, with glance counts switched off for this list.
     */
    private TweetListAdapterBase mAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    private ProgressBar mFootProgressBar;
    private boolean mIsNoMoreData = false;
    private View footView;
    /**
     * Set through setUnreadCount before the view is built. It is consumed by the first load and
     * then reset to 0.
     */
    private int mUnreadCount;
    private TextView headerView;
    private TextView tvFooterView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState) {

        View mHeaderView = inflater.inflate((R.layout.list_view_header), null);
        headerView = (TextView) mHeaderView.findViewById(R.id.no_file);
        headerView.setText(this.getActivity().getResources().getString(R.string.loading));
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        headerView.setVisibility(View.VISIBLE);
        mAdapter = new TweetListAdapterBase(getActivity());
        mAdapter.setIsShowGlancesNum(false);
        footView = (LinearLayout) inflater.inflate((R.layout.list_view_footer), null);
        mFootProgressBar = (ProgressBar) footView.findViewById(R.id.progressBar_footer);
        tvFooterView = (TextView) footView.findViewById(R.id.text_footer);
        mPullToRefreshListView = new PullToRefreshListView(getActivity());
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.getRefreshableView().setDivider(null);
        mPullToRefreshListView.getRefreshableView().setSelector(android.R.color.transparent);
        mPullToRefreshListView.getRefreshableView().setBackgroundResource(R.drawable.main_tile_background);
        mPullToRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
        mPullToRefreshListView.getRefreshableView().addFooterView(footView);
        setListAdapter(mAdapter);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        // Both receivers are registered each time the view is built and unregistered in
        // onDestroyView, so registration follows the view's lifetime, not the fragment's.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReSetTweetDataReceiver,
                new IntentFilter("refresh_data"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReSetTweetPraiseReceiver,
                new IntentFilter("like-event"));
        // For example, after setUnreadCount(5) the first load uses GetAtListTask(true). Zeroing
        // the count makes a later rebuilt view load with false.
        if (mUnreadCount > 0) {
            new GetAtListTask(true).execute();
            mUnreadCount = 0;
        } else {
            new GetAtListTask(false).execute();
        }
        return mPullToRefreshListView;

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh(true);
    }

    /**
     * With false, the refresh indicator is shown first; either way the footer is reset and the
     * first page is reloaded with true.
     */
    public void refresh(boolean isReFresh) {
        revertFootViewState();

        if (!isReFresh) {
            if (mPullToRefreshListView != null) {
                mPullToRefreshListView.setRefreshing(false);
            }
        }
        new GetAtListTask(true).execute();
    }

    @Override
    public void onLastItemVisible() {
        if (!mIsNoMoreData && mAdapter != null) {
            // The cursor for the next page is the last row's request_id, not its id.
            TopicInfo lastMessage = (TopicInfo) mAdapter.getLastItem();
            if (lastMessage != null) {
                footView.setVisibility(View.VISIBLE);
                long maxId = lastMessage.request_id;
                new GetMoreAtListTask(maxId).execute();
            }
        }
    }

    /**
     * Puts the footer text back to loading and re-enables paging before a first-page reload.
     */
    private void revertFootViewState() {
        mIsNoMoreData = false;
        mFootProgressBar.setVisibility(View.VISIBLE);
        tvFooterView.setText(R.string.foot_loading);
    }

    private BroadcastReceiver mReSetTweetDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handling of the data-refresh broadcast is left entirely to
            // Utils.recvRefreshDataBroadCast, which acts on this adapter.
            Utils.recvRefreshDataBroadCast(intent, mAdapter);
        }
    };

    private BroadcastReceiver mReSetTweetPraiseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Like-events flagged afterDelete2Refresh are ignored, and so are those with a missing
            // or zero id. Otherwise the matching topic's like state is set and the list redrawn.
            boolean afterDelete2Refresh = intent.getBooleanExtra("afterDelete2Refresh", false);
            if (!afterDelete2Refresh) {
                long id = intent.getLongExtra("id", 0);
                if (0 != id) {
                    boolean isLike = intent.getBooleanExtra("like", false);
                    mAdapter.setLike(id, isLike);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReSetTweetDataReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReSetTweetPraiseReceiver);
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        TopicInfo topicInfo = (TopicInfo) listView.getAdapter().getItem(position);
        WeiboActivityUtils.toCommentListActivity(getActivity(), topicInfo);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TopicInfo topicInfo = (TopicInfo) parent.getAdapter().getItem(position);
        WeiboActivityUtils.toCommentListActivity(getActivity(), topicInfo);
    }

    /**
     * Only affects the load that starts when the view is built, so it must be called before that
     * happens.
     */
    public void setUnreadCount(int unreadCount) {
        this.mUnreadCount = unreadCount;
    }

    /**
     * Loads the first page and replaces the list. The flag goes unchanged to
     * getNewMcAtTopicInfoList: true on refresh or when unread items exist.
     */
    private class GetAtListTask extends AsyncTask<Void, Void, TopicInfoList> {
        private boolean isRefresh;

        public GetAtListTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected TopicInfoList doInBackground(Void... params) {
            NdWeiboManager nd = NdWeiboManager.getInstance(getActivity());
            TopicInfoList tweetList = nd.getNewMcAtTopicInfoList(isRefresh);
            ConvertTweetListUtils.convertTopicList(tweetList, true);
            return tweetList;
        }

        @Override
        protected void onPostExecute(TopicInfoList tweetList) {
            if (mPullToRefreshListView != null) {
                mPullToRefreshListView.onRefreshComplete();
            }
            // A null or empty result clears the rows and shows the no-data message. Paging is
            // switched off here even when the adapter is null.
            if (tweetList == null || tweetList.size() == 0) {
                if ((mAdapter != null)) {
                    mAdapter.clearData();
                    mAdapter.notifyDataSetChanged();
                }

                mIsNoMoreData = true;
                headerView.setVisibility(View.VISIBLE);
                headerView.setText(R.string.no_data_now);

            } else {
                headerView.setVisibility(View.GONE);
                // The footer is hidden only when rows are actually set.
                if (tweetList.size() > 0) {
                    mAdapter.setData(tweetList);
                    mAdapter.notifyDataSetChanged();
                    footView.setVisibility(View.GONE);
                }
            }

        }

    }

    private class GetMoreAtListTask extends AsyncTask<Void, Void, TopicInfoList> {
        private long maxId;

        /**
         * maxId is the request_id of the last row shown; getOldMcAtTopicInfoList uses it to fetch
         * the next page.
         */
        public GetMoreAtListTask(long maxId) {
            this.maxId = maxId;
            // block further page loads until this one finishes
            mIsNoMoreData = true;
        }

        @Override
        protected TopicInfoList doInBackground(Void... params) {
            NdWeiboManager nd = NdWeiboManager.getInstance(getActivity());
            TopicInfoList tweetList = nd.getOldMcAtTopicInfoList(maxId);
            ConvertTweetListUtils.convertTopicList(tweetList, true);
            return tweetList;
        }

        @Override
        protected void onPostExecute(TopicInfoList tweetList) {
            if (tweetList != null) {
                // Under 20 topics means the end. For example, 7 topics stop paging, while 20 let
                // onLastItemVisible load again; a null result leaves paging blocked.
                if (tweetList.size() < 20) {
                    mIsNoMoreData = true;
                } else {
                    mIsNoMoreData = false;
                }
                footView.setVisibility(View.GONE);
                if (tweetList.size() > 0) {
                    // addTweetList appends after the existing rows instead of replacing them.
                    mAdapter.addTweetList(tweetList);
                    mAdapter.notifyDataSetChanged();
                }
            }
            super.onPostExecute(tweetList);
        }

    }

}
