/*
 * Shows people the server recommends as friends. Creation sets up the list and its adapter, then a
 * background task fetches the first page of PAGE_SIZE recommendations and hands them to the
 * adapter, or shows a failure toast if nothing came back.
 */
package com.nd.android.u.cloud.activity.friendRcmmnd;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.friendRcmmnd.FriendRecommend;
import com.nd.android.u.cloud.com.OapFriendRecommendCom;
import com.nd.android.u.cloud.ui.adapter.friendRcmmnd.FriendRecommendAdapter;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.ToastUtils;

import java.util.List;

/**
 * 好友推荐：服务器推荐的同学，可关注
 */
public class FriendRecommendActivity extends HeaderActivity {
	/**
	 * Number of recommendations requested, always for page 1.
	 */
	private static final int PAGE_SIZE = 20;

	private FriendRecommendAdapter mAdapter;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.friend_list_page);
			initComponent();
			initEvent();
			setActivityTitle(R.string.fr_recommend_title);
			ListView listView = (ListView) findViewById(R.id.friend_list);
			mAdapter = new FriendRecommendAdapter(this, listView);
			listView.setAdapter(mAdapter);
			// The adapter is attached before the task starts, so onPostExecute always has an
			// adapter to fill.
			new LoadTask().execute();
		}
		return true;
	}

	private class LoadTask extends AsyncTask<Void, Void, List<FriendRecommend>> {
		@Override
		protected List<FriendRecommend> doInBackground(Void... params) {
			return new OapFriendRecommendCom().getRecommend(PAGE_SIZE, 1);
		}

		@Override
		protected void onPostExecute(List<FriendRecommend> result) {
			// A null result is reported as a failed fetch and the list keeps whatever it showed.
			if (result == null) {
				ToastUtils.display(FriendRecommendActivity.this, R.string.get_msg_fail);
				return;
			}
			mAdapter.setRecommendList(result);
			mAdapter.notifyDataSetChanged();
		}
	}
}
