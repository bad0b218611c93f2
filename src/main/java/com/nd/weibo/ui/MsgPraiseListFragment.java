/*
 * Lists praises in a pull-to-refresh list. The first page loads through GetPraiseListTask, and
 * older pages are appended through GetMorePraiseListTask when the last row becomes visible. Both
 * tasks fetch from NdWeiboManager on a background thread and pass the result through
 * ConvertTweetListUtils.convertPraiseList. They then update the adapter, header and footer on the
 * UI thread. The two tasks share the mIsNoMoreData flag, which lets only one older-page request
 * run at a time and stays set after a short page until refresh clears it; tapping a row opens the
 * comment list of the praised topic.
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
import com.nd.weibo.buss.type.Praise;
import com.nd.weibo.buss.type.PraiseList;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.util.ConvertTweetListUtils;
import com.nd.weibo.util.WeiboActivityUtils;
import com.nd.weibo.widget.PullToRefreshListFragment;

public class MsgPraiseListFragment extends PullToRefreshListFragment implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener {

    /**
     * Argument key for the unread count, written by getInstance and read back when the list view
     * is built.
     */
    private static final String PARAM_KEY = "unreadcount";

    private MsgPraiseListAdapter mAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    private ProgressBar mFootProgressBar;
    private View mFootView;
    /**
     * While true, onLastItemVisible starts no page load; set during a page load, after an empty
     * first page or after a short older page, and cleared by revertFootViewState.
     */
    private boolean mIsNoMoreData = false;

    /**
     * Header text that shows the loading message until the first page arrives, then either hides
     * or shows the no-data message.
     */
    private TextView mHeaderView;
    private TextView tvFooterView;

    /**
     * The unread count goes into the fragment arguments rather than a field, so it is still there
     * when the framework recreates the fragment.
     */
    public static MsgPraiseListFragment getInstance(int unreadcount) {
        MsgPraiseListFragment commentFragment = new MsgPraiseListFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_KEY, unreadcount);
        commentFragment.setArguments(args);
        return commentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so a tweet deletion broadcast removes the praises on
        // that tweet. The receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("wb_wsg_delete_tweet"));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Uses the same receiver instance registered in onCreate, so the two calls must stay
        // paired on this object.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState) {

        mAdapter = new MsgPraiseListAdapter(getActivity());
        // The footer holds a spinner and text; it is made visible when an older page starts
        // loading and hidden when a page result arrives.
        mFootView = (LinearLayout) inflater.inflate((R.layout.list_view_footer), null);
        mFootProgressBar = (ProgressBar) mFootView.findViewById(R.id.progressBar_footer);
        tvFooterView = (TextView) mFootView.findViewById(R.id.text_footer);
        View mHeaderViewParent = inflater.inflate((R.layout.list_view_header), null);
        mHeaderView = (TextView) mHeaderViewParent.findViewById(R.id.no_file);
        mHeaderView.setText(this.getActivity().getResources().getString(R.string.loading));
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        mHeaderView.setVisibility(View.VISIBLE);

        mPullToRefreshListView = new PullToRefreshListView(getActivity());
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.getRefreshableView().setDivider(null);
        mPullToRefreshListView.getRefreshableView().setSelector(android.R.color.transparent);
        mPullToRefreshListView.getRefreshableView().setBackgroundResource(R.drawable.main_tile_background);
        // Header and footer are added before setListAdapter, since older ListView versions reject
        // addHeaderView once an adapter is set.
        mPullToRefreshListView.getRefreshableView().addHeaderView(mHeaderViewParent);
        mPullToRefreshListView.getRefreshableView().addFooterView(mFootView);
        setListAdapter(mAdapter);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);

        // Without arguments the count stays 0. For example, a count of 3 starts
        // GetPraiseListTask(true), while 0 starts GetPraiseListTask(false).
        int unreadcount = 0;
        Bundle args = getArguments();
        if (args != null) {
            unreadcount = args.getInt(PARAM_KEY);
        }
        if (unreadcount > 0) {
            new GetPraiseListTask(true).execute();
        } else {
            new GetPraiseListTask(false).execute();
        }

        return mPullToRefreshListView;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The pull gesture already shows the refresh indicator, so true is passed to skip
        // setRefreshing.
        refresh(true);
    }

    /**
     * Resets the footer and starts a new first-page load; with false it first shows the refresh
     * indicator with setRefreshing(false).
     */
    public void refresh(boolean isReFresh) {
        revertFootViewState();
        if (!isReFresh) {
            if (mPullToRefreshListView != null) {
                mPullToRefreshListView.setRefreshing(false);
            }
        }
        new GetPraiseListTask(true).execute();
    }

    @Override
    public void onLastItemVisible() {
        // The id of the last praise shown is the cursor for the older page; an empty adapter has
        // no last item, so nothing loads.
        if (!mIsNoMoreData && mAdapter != null) {
            Praise lastMessage = mAdapter.getLastItem();
            if (lastMessage != null) {
                mFootView.setVisibility(View.VISIBLE);
                new GetMorePraiseListTask(lastMessage.id).execute();
            }
        }
    }

    /**
     * Puts the footer back in its loading state and re-enables paging; refresh calls it before
     * every first-page reload.
     */
    private void revertFootViewState() {
        mIsNoMoreData = false;
        mFootProgressBar.setVisibility(View.VISIBLE);
        if (tvFooterView == null) {
            tvFooterView = (TextView) mFootView.findViewById(R.id.text_footer);
        }
        tvFooterView.setText(R.string.foot_loading);
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        // Positions count the header row; the header was added without data, so its item is null
        // and the check below returns.
        Praise praise = (Praise) listView.getAdapter().getItem(position);
        if (praise == null) {
            return;
        }
        startCommentListActivity(praise.mTopic);
    }

    /**
     * Opens the topic's comment list with an extra marking that it came from the praise list; a
     * praise with no topic opens nothing.
     */
    private void startCommentListActivity(TopicInfo topicInfo) {
        if (topicInfo != null) {
            Intent extra = new Intent();
            extra.putExtra("from_msg_praiselist", true);
            WeiboActivityUtils.toCommentListActivity(getActivity(), extra, topicInfo);
        }
    }

    /**
     * The same handling as onListItemClick, because the click listener is set directly on the
     * pull-to-refresh view.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Praise praise = (Praise) parent.getAdapter().getItem(position);
        if (praise == null) {
            return;
        }
        startCommentListActivity(praise.mTopic);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1, so only positive tweet ids remove anything.
            long deleteTweetId = intent.getLongExtra("deleteTweetId", -1);
            if (deleteTweetId > 0) {
                mAdapter.deletePraisesByTweetId(deleteTweetId);
            }
        }
    };

    /**
     * Loads the first page and replaces the list. The flag is passed unchanged to
     * getNewMcPraiseList: true on every refresh or when unread praises exist.
     */
    private class GetPraiseListTask extends AsyncTask<Void, Void, PraiseList> {
        private boolean isReFresh;

        public GetPraiseListTask(boolean isReFresh) {
            this.isReFresh = isReFresh;
        }

        @Override
        protected PraiseList doInBackground(Void... params) {
            NdWeiboManager nd = NdWeiboManager.getInstance(getActivity());
            PraiseList praiseList = nd.getNewMcPraiseList(isReFresh);
            ConvertTweetListUtils.convertPraiseList(praiseList);
            return praiseList;
        }

        @Override
        protected void onPostExecute(PraiseList praiseList) {
            // Ends the refresh indicator, whether a pull gesture or refresh(false) started it.
            if (mPullToRefreshListView != null) {
                mPullToRefreshListView.onRefreshComplete();
            }
            // A null or empty result clears the rows and shows the no-data header. Paging is
            // switched off because no last item exists to page from.
            if (praiseList == null || praiseList.size() == 0) {
                if ((mAdapter != null)) {
                    mAdapter.clearData();
                    mIsNoMoreData = true;
                    mAdapter.notifyDataSetChanged();
                }
                mHeaderView.setVisibility(View.VISIBLE);
                mHeaderView.setText(R.string.no_data_now);
            } else {
                // Hides the loading header and footer, and setData swaps in the new page.
                mFootView.setVisibility(View.GONE);
                mHeaderView.setVisibility(View.GONE);
                if (praiseList.size() > 0) {
                    mAdapter.setData(praiseList);
                    mAdapter.notifyDataSetChanged();
                }
            }

        }

    }

    private class GetMorePraiseListTask extends AsyncTask<Void, Void, PraiseList> {
        /**
         * The id of the last praise shown; getOldMcPraiseList fetches the praises after it.
         */
        private long maxId;

        public GetMorePraiseListTask(long maxId) {
            this.maxId = maxId;
            // block further page loads until this one finishes
            mIsNoMoreData = true;
        }

        @Override
        protected PraiseList doInBackground(Void... params) {
            NdWeiboManager nd = NdWeiboManager.getInstance(getActivity());
            PraiseList praiseList = nd.getOldMcPraiseList(maxId);
            ConvertTweetListUtils.convertPraiseList(praiseList);
            return praiseList;
        }

        @Override
        protected void onPostExecute(PraiseList praiseList) {
            // On a null result the flag keeps the true value set in the constructor, so paging
            // stays off until refresh resets it.
            if (praiseList != null) {
                // A page under 20 items counts as the last one. For example, 12 items stop paging,
                // while 20 items let the next onLastItemVisible load again.
                if (praiseList.size() < 20) {
                    mIsNoMoreData = true;
                } else {
                    mIsNoMoreData = false;
                }
                mFootView.setVisibility(View.GONE);
                if (praiseList.size() > 0) {
                    mAdapter.addData(praiseList);
                    mAdapter.notifyDataSetChanged();
                }
            }
            super.onPostExecute(praiseList);
        }

    }

}
