/*
 * Loads relation recommendations from NdRelationSdk in a background task and shows them in a list
 * whose adapter is set up at creation. Whatever the SDK returns goes straight to the adapter,
 * while an exception or a null result only shows a failure toast.
 */
package com.nd.android.u.cloud.activity.friendRcmmnd;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.ui.adapter.friendRcmmnd.PersonCircleAdapter;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.ToastUtils;
import com.nd.weibo.buss.nd.sdk.NdRelationSdk;
import com.nd.weibo.buss.type.recommend.RecommendInfoList;

/**
 * 人脉圈：与自己有共同好友的人，可关注
 */
public class PersonCircleActivity extends HeaderActivity {

	private PersonCircleAdapter mAdapter;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.friend_list_page);
			initComponent();
			initEvent();
			setActivityTitle(R.string.fr_person_circle_title);
			ListView listView = (ListView) findViewById(R.id.friend_list);
			mAdapter = new PersonCircleAdapter(this, listView);
			listView.setAdapter(mAdapter);
			new LoadTask().execute();
		}
		return true;
	}

	private class LoadTask extends AsyncTask<Void, Void, RecommendInfoList> {
		@Override
		protected RecommendInfoList doInBackground(Void... params) {
			try {
				// Any exception from the SDK call is printed and turned into null, so the UI
				// thread sees a single failure path.
				return new NdRelationSdk().getRecommend(PersonCircleActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(RecommendInfoList result) {
			// Null covers both a thrown exception and the SDK returning nothing; either case shows
			// the same failure toast.
			if (result == null) {
				ToastUtils.display(PersonCircleActivity.this, R.string.get_msg_fail);
				return;
			}
			mAdapter.setCircleList(result);
			mAdapter.notifyDataSetChanged();
		}
	}
}
