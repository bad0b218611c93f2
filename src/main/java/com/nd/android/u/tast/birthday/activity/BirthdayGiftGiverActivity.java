/*
 * Shows the blessing list when the screen opens. onCreate wires the back button and finds the
 * views, then starts LoadTask, which fetches on a worker thread and, on the main thread, fills
 * either the list or a message. Nothing is cached, so every opening fetches again.
 */
package com.nd.android.u.tast.birthday.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.http.HttpException;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.birthday.adapter.BirthdayGiftGiverAdapter;
import com.nd.android.u.tast.birthday.dataStructure.Myblesslist;
import com.nd.android.u.tast.com.OapBirthdayCom;

import java.util.List;

/**
 * 给我送生日礼物的人: everyone who blessed me, newest list from the server.
 */
public class BirthdayGiftGiverActivity extends Activity {
	private ListView mListView;
	private ProgressBar mProgressBar;
	private TextView mTvNodata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.birthday_giftgiver);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.lvGiftGiver);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mTvNodata = (TextView) findViewById(R.id.tvNodata);
		new LoadTask().execute();
	}

	private class LoadTask extends AsyncTask<Void, Void, List<Myblesslist>> {
		/**
		 * Written on the worker thread and read in onPostExecute. AsyncTask runs that only after
		 * doInBackground returns, so the value is seen.
		 */
		private boolean mFailed;

		@Override
		protected List<Myblesslist> doInBackground(Void... params) {
			try {
				return new OapBirthdayCom().getmyblesslistlistAll();
			} catch (HttpException e) {
				e.printStackTrace();
				mFailed = true;
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Myblesslist> result) {
			// The spinner is hidden whatever the outcome.
			mProgressBar.setVisibility(View.GONE);
			if (result == null || result.isEmpty()) {
				mTvNodata.setVisibility(View.VISIBLE);
				// A failed request and an empty answer both show the text view. This flag decides
				// whether it shows the error or the no-data message.
				mTvNodata.setText(mFailed ? R.string.get_bless_data_error : R.string.task_no_bless_data);
				return;
			}
			mTvNodata.setVisibility(View.GONE);
			mListView.setAdapter(new BirthdayGiftGiverAdapter(BirthdayGiftGiverActivity.this, result));
		}
	}
}
