/*
 * Supplies the PullToRefreshListView that PullToRefreshBaseListFragment asks for, building it in
 * code from the host activity and ignoring the inflater and saved state.
 */
package com.nd.weibo.widget;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 重写实现下拉加载框
 *
 */
public class PullToRefreshListFragment extends PullToRefreshBaseListFragment<PullToRefreshListView> {

  @Override
  protected PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState) {
      return new PullToRefreshListView(getActivity());
  }
}
