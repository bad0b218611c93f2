/*
 * Shows replies addressed to the user in a pull-to-refresh list, using MsgCommentListAdapter for
 * rows, a header TextView as the loading or empty-state message and a footer with a progress bar
 * for paging. The first load is started while the list view is built, with the refresh flag taken
 * from the "unreadcount" argument. Pulling down reruns the first-page task with refresh true, and
 * reaching the last row starts a task that fetches entries older than the last reply's rid.
 * mIsNoMoreData gates paging: it is raised while a page request runs or when the data ran out, and
 * cleared again by a refresh or a failed page request. Tapping a reply whose target topic exists
 * opens a dialog to either reply to it or open that topic's comment list.
 */
package com.nd.weibo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.widget.WbAtView;
import com.nd.weibo.R;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.ReplyInfo;
import com.nd.weibo.buss.type.ReplyInfoList;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.util.ConvertTweetListUtils;
import com.nd.weibo.util.WeiboActivityUtils;
import com.nd.weibo.widget.PullToRefreshListFragment;

public class MsgCommentListFragment extends PullToRefreshListFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener {

    /**
     * Bundle key under which getInstance stores the unread count read back when the list is built.
     */
    private static final String PARAM_KEY = "unreadcount";

    /**
     * Factory that passes the unread count through fragment arguments; a count above zero makes
     * the first fetch a refresh.
     */
    public static MsgCommentListFragment getInstance(int count) {
        MsgCommentListFragment list = new MsgCommentListFragment();

        Bundle b = new Bundle();
        b.putInt(PARAM_KEY, count);
        list.setArguments(b);

        return list;
    }

    private MsgCommentListAdapter mAdapter;
    private PullToRefreshListView mPullToRefreshListView;

    private TextView mHeaderView;

    private View mFootView;
    private ProgressBar mFootProgressBar;
    private TextView tvFooterView;
    /**
     * True stops onLastItemVisible from starting a page request, either because one is running or
     * because the last page was shorter than a full page.
     */
    private boolean mIsNoMoreData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    @Override
    protected PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState) {

        mAdapter = new MsgCommentListAdapter(getActivity());

        // footView
        mFootView = (LinearLayout) inflater.inflate(R.layout.list_view_footer, null);
        mFootProgressBar = (ProgressBar) mFootView.findViewById(R.id.progressBar_footer);
        tvFooterView = (TextView) mFootView.findViewById(R.id.text_footer);

        // HeaderView
        View header = inflater.inflate(
                R.layout.list_view_header, null);
        // The header text doubles as the status line: "loading" at first, "no data" after an empty
        // fetch, hidden once replies exist.
        mHeaderView = (TextView) header.findViewById(R.id.no_file);
        mHeaderView.setText(getActivity().getResources()
                .getString(R.string.loading));
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        mHeaderView.setVisibility(View.VISIBLE);

        mPullToRefreshListView = new PullToRefreshListView(getActivity());
        mPullToRefreshListView.setOnItemClickListener(this);

        mPullToRefreshListView.getRefreshableView().setBackgroundResource(
                R.drawable.main_tile_background);
        mPullToRefreshListView.getRefreshableView().setDivider(null);
        mPullToRefreshListView.getRefreshableView().setSelector(
                android.R.color.transparent);
        mPullToRefreshListView.getRefreshableView().addHeaderView(header);
        mPullToRefreshListView.getRefreshableView().addFooterView(mFootView);

        setListAdapter(mAdapter);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);

        int count = 0;
        Bundle b = getArguments();
        if (b != null) {
            count = b.getInt(PARAM_KEY);
        }
        
        // Example: unreadcount 3 starts GetCommentToMeListTask(true); 0 or missing arguments start
        // it with false. The flag is handed to getNewMcReplyList.
        if (count > 0) {
            new GetCommentToMeListTask(true).execute();
        } else {
            new GetCommentToMeListTask(false).execute();
        }

        return mPullToRefreshListView;
    }

    @Override
    public void onLastItemVisible() {
        // Paging requires the flag to be clear and at least one loaded reply, since the last
        // reply's rid is the starting point for the older page.
        if (!mIsNoMoreData && mAdapter != null) {
            ReplyInfo lastReply = mAdapter.getLastItem();
            if (lastReply != null) {
                mFootView.setVisibility(View.VISIBLE);
                new GetMoreCommentToMeListTask(lastReply.rid).execute();
            } 
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull gesture already shows the refresh indicator, so true skips calling setRefreshing
        // again.
        refresh(true);
    }

    /**
     * 刷新 true为已有网络异步请求，false为未有网络请求
     */
    public void refresh(boolean bLoadFinished) {
        // 恢复底部布局的加载状态
        revertFootViewState();
        // Passing false first shows the refresh indicator; either way a new refreshing load starts.
        if (!bLoadFinished) {
            if (mPullToRefreshListView != null) {
                mPullToRefreshListView.setRefreshing(false);
            }
        }
        new GetCommentToMeListTask(true).execute();
    }
    
    /**
     * Re-enables paging and restores the footer's spinner and loading text, so a refresh starts
     * with paging open again.
     */
    private void revertFootViewState() {
        // 恢复底部布局的加载状态
        mIsNoMoreData = false;
        mFootProgressBar.setVisibility(View.VISIBLE);
        tvFooterView.setText(R.string.foot_loading);
    }

    // -------------------------
    // Action
    // -------------------------

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The ListView's adapter counts the header and footer rows too; those positions return
        // null, which onCommentClickMsg ignores.
        ReplyInfo replyInfo = (ReplyInfo) l.getAdapter().getItem(
                position);
        onCommentClickMsg(replyInfo);
    }
    
    /**
     * Offers the dialog only when the reply's target topic exists (exists == 1), has a positive
     * tid and the reply's content is non-empty; otherwise a tap does nothing.
     */
    private void onCommentClickMsg(ReplyInfo replyInfo) {
        
        if (replyInfo != null) {
            
            TopicInfo targettopic = null;
            
            if ( replyInfo != null && replyInfo.toTopic!=null && replyInfo.toTopic.exists == 1) {
                targettopic = replyInfo.toTopic.topic;
            }
                        
            if (targettopic != null && targettopic.tid > 0) {
                // The reply content is only checked for emptiness; it is not shown in the dialog.
                String srcTopicName = replyInfo.content;
                String[] items = new String[] {
                        getActivity().getResources().getString(R.string.replydeil),
                        getActivity().getResources().getString(R.string.goto_weibo_detail)};
                if (items != null && !TextUtils.isEmpty(srcTopicName)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // Dialog item order matches the items array: 0 opens the reply editor,
                            // 1 opens the target topic's comment list.
                            switch (item) {
                                case 0:
                                     startWriteComment(replyInfo);
                                    break;
                                case 1:
                                    startCommentListActivity(replyInfo);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }
    
    /**
     * Repeats the existence check so it can be called with any reply; without a live target topic
     * nothing starts.
     */
    private void startCommentListActivity(ReplyInfo replyInfo) {
        
        TopicInfo targettopic = null;
        
        if ( replyInfo != null && replyInfo.toTopic!=null && replyInfo.toTopic.exists == 1) {              
            targettopic = replyInfo.toTopic.topic;
        }
        
        if (targettopic != null) {
            WeiboActivityUtils.toCommentListActivity(getActivity(), targettopic);
        }
    }
    
    /**
     * Relies on replyInfo.toTopic.topic being non-null, which holds when reached through the
     * dialog, since onCommentClickMsg checked it first.
     */
    private void startWriteComment(ReplyInfo replyInfo) {
        Intent intent = new Intent(getActivity(), TweetCommentActivity.class);
        StringBuilder sbContent = new StringBuilder();
        // Prefills the editor with the reply heading string followed by an @-tag built from the
        // replier's nickname and uid.
        sbContent.append( getResources().getString(R.string.reply_comment_head_no_at)).append(
                        WbAtView.getMTagString(replyInfo.user.nickname, replyInfo.uid));
                
        intent.putExtra("comment", sbContent.toString());
        
        sbContent.reverse();
        intent.putExtra("isFromOutside", true);
        // The target topic's tid and isOnlySina flag tell the editor which tweet the new comment
        // belongs to.
        intent.putExtra("tweet_id", replyInfo.toTopic.topic.tid);
        intent.putExtra("is_only_sina",replyInfo.toTopic.topic.isOnlySina); 
        
        startActivity(intent);
    }

    /**
     * Fetches the first page of replies off the UI thread and replaces the adapter's contents with
     * it on the UI thread.
     */
    private class GetCommentToMeListTask
            extends AsyncTask<Void, Void, ReplyInfoList> {

        private boolean isRefresh;

        public GetCommentToMeListTask(boolean refresh) {
            isRefresh = refresh;
        }

        @Override
        protected ReplyInfoList doInBackground(Void... arg0) {
            NdWeiboManager manager = NdWeiboManager.getInstance(
                    getActivity());
            ReplyInfoList messages = manager.getNewMcReplyList(isRefresh);
            // The conversion runs in the background as well, so onPostExecute only has to hand the
            // list to the adapter.
            ConvertTweetListUtils
                    .convertReplyTopicList(messages, true);
            return messages;
        }

        @Override
        protected void onPostExecute(ReplyInfoList result) {
            if (mPullToRefreshListView != null) {
                // The refresh indicator is stopped whatever the outcome, including an empty or
                // failed fetch.
                mPullToRefreshListView.onRefreshComplete();
            }

            // A null or empty result clears previously shown replies, blocks paging and switches
            // the header to the "no data" text.
            if (result == null || result.size() == 0) {
                if (mAdapter != null) {
                    mAdapter.clearData();
                    mAdapter.notifyDataSetChanged();
                }
                mIsNoMoreData = true;
                mHeaderView.setVisibility(View.VISIBLE);
                mHeaderView.setText(R.string.no_data_now);
                return;
            }

            mHeaderView.setVisibility(View.GONE);

            if (result.size() > 0) {
                // setData replaces rather than appends, so a refresh discards older pages already
                // loaded.
                mAdapter.setData(result);
                mAdapter.notifyDataSetChanged();
                mFootView.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Fetches entries older than a given rid and appends them to the adapter.
     */
    private class GetMoreCommentToMeListTask extends
            AsyncTask<Void, Void, ReplyInfoList> {

        private long maxId;

        public GetMoreCommentToMeListTask(long maxId) {
            this.maxId = maxId;
            // Setting the flag in the constructor, on the UI thread before execute, keeps further
            // onLastItemVisible calls from starting a second request while this one runs.
            mIsNoMoreData = true;
        }

        @Override
        protected ReplyInfoList doInBackground(Void... params) {
            NdWeiboManager manager = NdWeiboManager
                    .getInstance(getActivity());
            ReplyInfoList messages = manager.getOldMcReplyList(
                    this.maxId);
            ConvertTweetListUtils
                    .convertReplyTopicList(messages, true);
            return messages;
        }

        @Override
        protected void onPostExecute(ReplyInfoList result) {
            // A null result clears the flag again so scrolling to the end can retry the same page.
            if (result == null) {
                mIsNoMoreData = false;
                mFootView.setVisibility(View.GONE);
                return;
            }
            // A batch shorter than 20 is taken as the last one: 12 results stop further paging, 20
            // keep it open. An empty non-null batch also counts as the last.
            if (result.size() < 20) {
                mIsNoMoreData = true;
            }else{
                mIsNoMoreData = false;
            }
            
            mFootView.setVisibility(View.GONE);

            if (result.size() > 0) {
                mAdapter.addData(result);
                mAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Registered on the pull-to-refresh view as the item click listener; resolves the tapped
        // reply the same way as onListItemClick.
        ReplyInfo replyInfo = (ReplyInfo)((Adapter)parent.getAdapter()).getItem(position);
        onCommentClickMsg(replyInfo);
    }

}
