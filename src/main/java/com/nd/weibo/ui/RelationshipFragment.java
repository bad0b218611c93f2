/*
 * Shows one user's following or follower list as a paged, pull-to-refresh list.
 * onCreatePullToRefreshListView reads the uid and type arguments, wires the listeners and starts
 * the first load. Pulling down calls load(0), which replaces the data. Reaching the last row calls
 * load with the last item's id, which appends the next page. mIdols is the state shared by the
 * loading task and IdolAdapter. mLoading keeps only one request in flight, and mNoMore stops
 * paging once a short page arrives.
 */
package com.nd.weibo.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.weibo.R;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.Idol;
import com.nd.weibo.util.WeiboActivityUtils;
import com.nd.weibo.widget.PullToRefreshListFragment;

import java.util.ArrayList;

/**
 * 一个用户的关注（type 1）或粉丝（type 2）列表，下拉刷新，滑到底加载更早的。点一项打开其主页。
 */
public class RelationshipFragment extends PullToRefreshListFragment implements
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Values for the type argument; load maps them to the server codes 0 and 1.
     */
    public static final int TYPE_FOLLOWING = 1;
    public static final int TYPE_FOLLOWER = 2;
    /**
     * Rows requested per page; a page shorter than this marks the end of the list.
     */
    private static final int PAGE_SIZE = 20;

    private long mUid;
    private int mType;
    private final ArrayList<Idol> mIdols = new ArrayList<Idol>();
    private IdolAdapter mAdapter;
    private PullToRefreshListView mListView;
    /**
     * Set while a request runs so that a refresh and paging never overlap; a load asked for in the
     * meantime is dropped, not queued.
     */
    private boolean mLoading;
    private boolean mNoMore;

    /**
     * The arguments travel in a Bundle, so a fragment the system recreates gets the same uid and
     * type.
     */
    public static RelationshipFragment newInstance(long uid, int type) {
        RelationshipFragment fragment = new RelationshipFragment();
        Bundle args = new Bundle();
        args.putLong("uid", uid);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState) {
        mUid = getArguments().getLong("uid");
        mType = getArguments().getInt("type");
        mListView = super.onCreatePullToRefreshListView(inflater, savedInstanceState);
        mListView.setOnRefreshListener(this);
        mListView.setOnLastItemVisibleListener(this);
        mAdapter = new IdolAdapter();
        setListAdapter(mAdapter);
        load(0);
        return mListView;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        load(0);
    }

    @Override
    public void onLastItemVisible() {
        // Paging needs a last item to take its id from, and it stops after a short page.
        if (!mNoMore && !mIdols.isEmpty()) {
            load(mIdols.get(mIdols.size() - 1).id);
        }
    }

    /** ListFragment 把列表的点击交给这里 */
    @Override
    public void onListItemClick(ListView l, View view, int position, long id) {
        Object item = l.getAdapter().getItem(position);
        if (item instanceof Idol && ((Idol) item).user != null) {
            WeiboActivityUtils.toTweetProfileActivity(getActivity(), ((Idol) item).user.uid);
        }
    }

    /** idMax 为 0 时重新加载第一页 */
    private void load(final long idMax) {
        if (mLoading) {
            return;
        }
        mLoading = true;
        new AsyncTask<Void, Void, ArrayList<Idol>>() {
            @Override
            protected ArrayList<Idol> doInBackground(Void... params) {
                // getAttentionListFromNet: 0 关注，1 粉丝
                return NdWeiboManager.getInstance(mListView.getContext()).getAttentionListFromNet(
                        mType == TYPE_FOLLOWER ? 1 : 0, mUid, PAGE_SIZE, idMax, 0);
            }

            @Override
            protected void onPostExecute(ArrayList<Idol> result) {
                mLoading = false;
                mListView.onRefreshComplete();
                // On a failed request the spinner still stops and the rows already shown stay.
                if (result == null) {
                    return;
                }
                // A refresh (idMax 0) replaces the list; any later page is appended to it.
                if (idMax == 0) {
                    mIdols.clear();
                }
                mIdols.addAll(result);
                // For example, 20 rows received keeps paging open, while 7 rows sets mNoMore so
                // that onLastItemVisible does nothing more.
                mNoMore = result.size() < PAGE_SIZE;
                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private class IdolAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mIdols.size();
        }

        @Override
        public Object getItem(int position) {
            return mIdols.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses the row layout of the @-search list; only its face and name views are
                // filled.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weibo_at_search_list_item, null);
            }
            Idol idol = mIdols.get(position);
            ImageView face = (ImageView) convertView.findViewById(R.id.user_item_img_face);
            TextView name = (TextView) convertView.findViewById(R.id.user_item_tx_name);
            if (idol.user != null) {
                name.setText(idol.user.nickname);
                HeadImageLoader.displayImage(idol.user.uid, idol.user.sysAvatarID, face);
            }
            return convertView;
        }
    }
}
