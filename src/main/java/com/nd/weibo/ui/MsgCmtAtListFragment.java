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

public class MsgCmtAtListFragment extends PullToRefreshListFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener {

    private MsgCommentListAdapter mAdapter;
    private TextView headerView;
    private ProgressBar mFootProgressBar;
    private TextView tvFooterView;
    private PullToRefreshListView mPullToRefreshListView;
    private View footView;
    private boolean mIsNoMoreData = false;
    private boolean hasGetData = false;
    private int mUnreadCount;

    @Override
    protected PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.list_view_header, null);
        headerView = (TextView) root.findViewById(R.id.no_file);
        headerView.setText(getActivity().getResources().getString(R.string.loading));
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        headerView.setVisibility(View.VISIBLE);
        mAdapter = new MsgCommentListAdapter(getActivity());
        footView = (LinearLayout) inflater.inflate(R.layout.list_view_footer, null);
        mFootProgressBar = (ProgressBar) footView.findViewById(R.id.progressBar_footer);
        tvFooterView = (TextView) footView.findViewById(R.id.text_footer);
        mPullToRefreshListView = new PullToRefreshListView(getActivity());
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.getRefreshableView().setDivider(null);
        mPullToRefreshListView.getRefreshableView().setSelector(android.R.color.transparent);
        mPullToRefreshListView.getRefreshableView().setBackgroundResource(R.drawable.main_tile_background);
        mPullToRefreshListView.getRefreshableView().addHeaderView(root);
        mPullToRefreshListView.getRefreshableView().addFooterView(footView);
        setListAdapter(mAdapter);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        return mPullToRefreshListView;
    }

    public void loadData() {
        if (!hasGetData) {
            hasGetData = true;
            if (mUnreadCount > 0) {
                new GetAtListTask(true).execute();
                mUnreadCount = 0;
            } else {
                new GetAtListTask(false).execute();
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh(true);
    }

    public void refresh(boolean isManual) {
        revertFootViewState();
        if (!isManual) {
            if (mPullToRefreshListView != null) {
                mPullToRefreshListView.setRefreshing(false);
            }
        }
        new GetAtListTask(true).execute();
    }

    @Override
    public void onLastItemVisible() {

        if (!mIsNoMoreData) {
            if (mAdapter != null) {
                ReplyInfo data = mAdapter.getLastItem();
                if (data != null) {
                    footView.setVisibility(View.VISIBLE);
                    long id = data.request_id;
                    new GetMoreAtListTask(id).execute();
                }
            }
        }
    }

    private class GetAtListTask extends AsyncTask<Void, Void, ReplyInfoList> {
        private boolean isRefresh;

        public GetAtListTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected ReplyInfoList doInBackground(Void... params) {
            NdWeiboManager manager = NdWeiboManager.getInstance(getActivity());
            ReplyInfoList replyList = manager.getNewMcAtReplyInfoList(isRefresh);
            ConvertTweetListUtils.convertReplyTopicList(replyList, true);
            return replyList;
        }

        protected void onPostExecute(ReplyInfoList result) {
            if (null != mPullToRefreshListView) {
                mPullToRefreshListView.onRefreshComplete();
            }
            if (null == result || 0 == result.size()) {
                if (mAdapter != null) {
                    mAdapter.clearData();
                    mAdapter.notifyDataSetChanged();
                }
                mIsNoMoreData = true;
                headerView.setVisibility(View.VISIBLE);
                headerView.setText(R.string.no_data_now);
            } else {
                headerView.setVisibility(View.GONE);
                if (result.size() > 0) {
                    mAdapter.setData(result);
                    mAdapter.notifyDataSetChanged();
                    footView.setVisibility(View.GONE);
                }
            }
        }
    }

    private class GetMoreAtListTask extends AsyncTask<Void, Void, ReplyInfoList> {
        private long maxId;

        public GetMoreAtListTask(long id) {
            maxId = id;
            mIsNoMoreData = true;
        }

        @Override
        protected ReplyInfoList doInBackground(Void... params) {
            NdWeiboManager manager = NdWeiboManager.getInstance(getActivity());
            ReplyInfoList replyList = manager.getOldMcAtReplyInfoList(maxId);
            ConvertTweetListUtils.convertReplyTopicList(replyList, true);
            return replyList;
        }

        protected void onPostExecute(ReplyInfoList result) {
            if (null != result) {
                if (result.size() < 20) {
                    mIsNoMoreData = true;
                } else {
                    mIsNoMoreData = false;
                }
                footView.setVisibility(View.GONE);
                if (result.size() > 0) {
                    mAdapter.addData(result);
                    mAdapter.notifyDataSetChanged();
                }
            }
            super.onPostExecute(result);
        }
    }

    private void revertFootViewState() {
        mIsNoMoreData = false;
        mFootProgressBar.setVisibility(View.VISIBLE);
        tvFooterView.setText(R.string.foot_loading);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ReplyInfo replyInfo = (ReplyInfo) l.getAdapter().getItem(position);
        onCommentClickMsg(replyInfo);
    }

    private void onCommentClickMsg(final ReplyInfo replyInfo) {
        if (replyInfo != null) {
            TopicInfo tInfo = null;
            if (replyInfo != null && replyInfo.toTopic != null && replyInfo.toTopic.exists == 1) {
                tInfo = replyInfo.toTopic.topic;
            }

            if (tInfo != null && tInfo.tid > 0) {
                final String str = replyInfo.content;
                CharSequence[] items = new CharSequence[] { getActivity().getResources().getString(R.string.replydeil),
                        getActivity().getResources().getString(R.string.goto_weibo_detail) };
                if (items != null && !TextUtils.isEmpty(str)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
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

    private void startWriteComment(ReplyInfo replyInfo) {
        Intent intent = new Intent(getActivity(), TweetCommentActivity.class);
        StringBuilder sbContent = new StringBuilder();
        sbContent.append(getResources().getString(R.string.reply_comment_head_no_at))
                .append(WbAtView.getMTagString(replyInfo.user.nickname, replyInfo.user.uid));
        intent.putExtra("comment", sbContent.toString());
        sbContent.reverse();
        intent.putExtra("isFromOutside", true);
        intent.putExtra("tweet_id", replyInfo.to_tid);
        intent.putExtra("is_only_sina", replyInfo.toTopic.topic.isOnlySina);
        startActivity(intent);
    }

    private void startCommentListActivity(ReplyInfo replyInfo) {
        if (replyInfo != null && (replyInfo.toTopic != null) && (replyInfo.toTopic.exists != 0)) {
            WeiboActivityUtils.toCommentListActivity(getActivity(), replyInfo.toTopic.topic);
        }
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ReplyInfo replyInfo = (ReplyInfo) parent.getAdapter().getItem(position);
        onCommentClickMsg(replyInfo);
    }

    public void setUnreadCount(int mUnreadCount) {
        this.mUnreadCount = mUnreadCount;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && !hasGetData) {
            loadData();
        }
    }
}
