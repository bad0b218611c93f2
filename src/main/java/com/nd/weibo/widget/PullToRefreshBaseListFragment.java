/*
 * Swaps ListFragment's list for a view the subclass builds, placed at the same position with the
 * same layout params. onCreatePullToRefreshListView is called during onCreateView, so the fragment
 * arguments are readable there, but the new view is not yet attached.
 */
package com.nd.weibo.widget;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * ListFragment whose list is a pull-to-refresh list: the subclass builds the PullToRefresh view,
 * and it takes the place of the plain ListView that ListFragment creates. The refreshable view keeps
 * the id android.R.id.list, so setListAdapter and getListView work on it.
 */
public abstract class PullToRefreshBaseListFragment<T extends PullToRefreshBase<? extends ListView>> extends ListFragment {

    private T mPullToRefreshListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        ListView plain = (ListView) layout.findViewById(android.R.id.list);
        ViewGroup parent = (ViewGroup) plain.getParent();
        // Inserting at the removed view's index keeps the order of any sibling views in the same
        // parent.
        int index = parent.indexOfChild(plain);
        parent.removeViewAt(index);
        mPullToRefreshListView = onCreatePullToRefreshListView(inflater, savedInstanceState);
        // The old list's layout params are reused, so the new view fills the same space.
        parent.addView(mPullToRefreshListView, index, plain.getLayoutParams());
        return layout;
    }

    /**
     * Null until onCreateView has run.
     */
    public final T getPullToRefreshListView() {
        return mPullToRefreshListView;
    }

    /**
     * Builds the pull-to-refresh list shown by this fragment.
     */
    protected abstract T onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState);
}
