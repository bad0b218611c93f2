/*
 * Loads one rank's winners once when the screen opens, then turns the map from prize id to winners
 * into Prize entries in mPrizes. The prize strip is not a scrolling adapter view. showPrizes asks
 * the gift adapter for each row and adds it to a LinearLayout with its own click listener, so
 * every selection rebuilds the whole strip. selectPrize moves the highlight and swaps the winners
 * list.
 */
package com.nd.android.u.tast.lottery.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.http.HttpException;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.buss.TaskPubFunction;
import com.nd.android.u.tast.com.TaskComFactory;
import com.nd.android.u.tast.lottery.adapter.RafflesListPublicDetailAdapter;
import com.nd.android.u.tast.lottery.adapter.RafflesListPublicDetailGiftScrollAdapter;
import com.nd.android.u.tast.lottery.dataStructure.LotUserData;
import com.nd.android.u.tast.lottery.dataStructure.Prize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The winners of one prize rank (extra "lotRank"): a strip of the rank's prizes with their
 * winners' counts, and the winners of the prize picked in the strip, the first at start.
 */
public class RafflesListPublicDetailActivity extends Activity {
	/**
	 * One request from offset 0 for up to 100 winners. This screen asks for no further pages.
	 */
	private static final int PAGE_SIZE = 100;

	private int mRank;
	/**
	 * Filled in onPostExecute. Its positions are the strip positions that selectPrize receives.
	 */
	private final List<Prize> mPrizes = new ArrayList<Prize>();
	private RafflesListPublicDetailGiftScrollAdapter mGiftAdapter;
	private RafflesListPublicDetailAdapter mWinnerAdapter;
	private LinearLayout mLlPrizes;
	private TextView mTvNoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_public_detail);
		// Falls back to rank 1 when the extra is missing.
		mRank = getIntent().getIntExtra("lotRank", 1);
		((TextView) findViewById(R.id.tv_priseRank)).setText(TaskPubFunction.getLotRankString(mRank));
		findViewById(R.id.header_btn_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLlPrizes = (LinearLayout) findViewById(R.id.llPrizes);
		mTvNoData = (TextView) findViewById(R.id.tv_no_lot_users);
		mGiftAdapter = new RafflesListPublicDetailGiftScrollAdapter(this, mPrizes);
		mWinnerAdapter = new RafflesListPublicDetailAdapter(this, new ArrayList<LotUserData>());
		((ListView) findViewById(R.id.record_list_view)).setAdapter(mWinnerAdapter);
		new LoadTask().execute();
	}

	/**
	 * position must be valid in mPrizes. Callers pass it only when the list is not empty or from a
	 * row in the strip.
	 */
	private void selectPrize(int position) {
		mGiftAdapter.setSelectedPosition(position);
		showPrizes();
		mWinnerAdapter.setLotUserData(mPrizes.get(position).lotUserData);
	}

	private void showPrizes() {
		// Rebuilds the strip from scratch so the adapter's new selection is drawn, dropping the
		// old rows and their listeners.
		mLlPrizes.removeAllViews();
		for (int i = 0; i < mGiftAdapter.getCount(); i++) {
			final int position = i;
			// A null convertView gives a fresh row on every call.
			View item = mGiftAdapter.getView(i, null, mLlPrizes);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPrize(position);
				}
			});
			mLlPrizes.addView(item);
		}
	}

	/** Groups the rank's winners by prize. */
	private class LoadTask extends AsyncTask<Void, Void, HashMap<Integer, List<LotUserData>>> {
		@Override
		protected HashMap<Integer, List<LotUserData>> doInBackground(Void... params) {
			try {
				return TaskComFactory.getInstance().getLotteryCom().getRecordRankRaffles(mRank, 0, PAGE_SIZE);
			} catch (HttpException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(HashMap<Integer, List<LotUserData>> result) {
			mPrizes.clear();
			if (result != null) {
				// HashMap order is not specified, so which prize comes first, and is therefore
				// selected at start, is not fixed.
				for (Map.Entry<Integer, List<LotUserData>> entry : result.entrySet()) {
					Prize prize = new Prize();
					prize.prize_id = entry.getKey();
					prize.lotUserData = entry.getValue();
					// The winner count is the list size, so three winners give prize_num 3. The
					// prize name is read from the first winner's record.
					prize.prize_num = prize.lotUserData.size();
					prize.prize_name = prize.lotUserData.get(0).getPrize_name();
					mPrizes.add(prize);
				}
			}
			if (mPrizes.isEmpty()) {
				mTvNoData.setVisibility(View.VISIBLE);
				// Still called, so the strip reflects the empty prize list.
				showPrizes();
			} else {
				mTvNoData.setVisibility(View.GONE);
				selectPrize(0);
			}
		}
	}
}
