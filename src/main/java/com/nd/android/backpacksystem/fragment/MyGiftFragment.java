/*
 * Shows my items in a pull-to-refresh grid, with my score and coins under it. newInstance stores
 * the screen type and the receiving user in arguments, which onCreate reads back.
 * onActivityCreated wires the grid, the adapter, taps, pull refresh and paging on scroll. Loading
 * goes through the host's BackpackMainFragment, and the items come from
 * BackpackSystemData.INSTANCE.getMyItemList. refreshErpGrowUpInfo, notifyListData and
 * refreshComplete are the public ways to push results in, and they are safe to call before the
 * view exists. fetchMyItemList is the blocking request for one page of items.
 */
package com.nd.android.backpacksystem.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.activity.BackpackMainActivity;
import com.nd.android.backpacksystem.activity.MyGiftSingleActivity;
import com.nd.android.backpacksystem.adapter.MyGiftAdapter;
import com.nd.android.backpacksystem.commonInterfaceImpl.BackpackCallOtherModel;
import com.nd.android.backpacksystem.data.BackpackSystemData;
import com.nd.android.backpacksystem.data.MyItems;
import com.nd.android.backpacksystem.listener.DialogCallBack;
import com.nd.android.backpacksystem.serverinterface.RequestResult;
import com.nd.android.backpacksystem.serverinterface.ResolvedResponse;
import com.nd.android.backpacksystem.serverinterface.ServerInterface;
import com.nd.android.backpacksystem.serverinterface.impl.MyItemList;
import com.nd.android.backpacksystem.serverinterface.impl.StartCountParams;
import com.nd.android.backpacksystem.widget.DlgMyGift;
import com.nd.android.backpacksystem.widget.DlgSendGiftWithMsg;
import com.nd.android.u.cloud.bean.OapUserSimple;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的礼物界面: my items on a three-column shelf, with my score and coins below. A tap opens the
 * item dialog, or, when giving back to a user (type 259 with a user id), the send dialog to him.
 */
public class MyGiftFragment extends BackpackBaseFragment {
	private static final String SEND_USER_ID = "send_user_id";

	/**
	 * 0 means no receiving user, and taps then open the item dialog.
	 */
	private long mSendUserId;
	private PullToRefreshGridView mPullRefreshGridView;
	private MyGiftAdapter mMyGiftAdapter;
	private TextView mTvScore;
	private TextView mTvCoin;
	private View mTvNodata;
	/** The last score and coins heard, kept for a view made after the load ended. */
	private int mJf;
	private int mCoin;

	public static MyGiftFragment newInstance(int fragmentType, long sendUserId) {
		MyGiftFragment fragment = new MyGiftFragment();
		Bundle argument = new Bundle();
		argument.putInt(BackpackMainFragment.FRAGMENT_TYPE, fragmentType);
		argument.putLong(SEND_USER_ID, sendUserId);
		fragment.setArguments(argument);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments exist only when the fragment was made through newInstance; otherwise
		// getArguments() is null and this throws.
		mFragmentType = getArguments().getInt(BackpackMainFragment.FRAGMENT_TYPE);
		mSendUserId = getArguments().getLong(SEND_USER_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_my_gift, container, false);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPullRefreshGridView = (PullToRefreshGridView) mRootView.findViewById(R.id.gvMyGift);
		// Pulling works only from the top; the next page comes from the scroll listener.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mTvScore = (TextView) mRootView.findViewById(R.id.tvScore);
		mTvCoin = (TextView) mRootView.findViewById(R.id.tvCoin);
		mTvNodata = mRootView.findViewById(R.id.tvNodata);
		((ImageView) mRootView.findViewById(R.id.ivCoin)).setImageResource(
				BackpackSystemData.INSTANCE.getInterfaceForDifference().getCoinIcon());

		GridView gridView = mPullRefreshGridView.getRefreshableView();
		// The adapter outlives the view, so a recreated view gets the same adapter back with its
		// data.
		if (mMyGiftAdapter == null) {
			mMyGiftAdapter = new MyGiftAdapter(mActivity);
			mMyGiftAdapter.setData(new ArrayList<MyItems>());
		}
		gridView.setAdapter(mMyGiftAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past getRealCount are not items, and taps on them are ignored.
				if (position < mMyGiftAdapter.getRealCount()) {
					onItemSelected((MyItems) mMyGiftAdapter.getItem(position));
				}
			}
		});
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				BackpackMainFragment main = getMainFragment();
				// With no backpack host, pulling starts no load.
				if (main != null) {
					main.fetchDataFromServer(true, true, 256, true);
				}
			}
		});
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Tracks the scroll state so that a last row that is visible only after layout, with
			// no scrolling, does not request a page.
			private int mScrollState = SCROLL_STATE_IDLE;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// the next page of my items, when the user scrolls to the last row
				if (totalItemCount > 0 && view.getLastVisiblePosition() == totalItemCount - 1
						&& mScrollState != SCROLL_STATE_IDLE) {
					BackpackMainFragment main = getMainFragment();
					if (main != null) {
						main.fetchDataFromServer(false, false, 256, true);
					}
				}
			}
		});
		// Shows the score, coins and items that were cached before this view existed.
		refreshErpGrowUpInfo(mJf, mCoin);
		notifyListData();
	}

	/**
	 * Only the two backpack hosts are known; any other host gives null, and every load request is
	 * then skipped.
	 */
	private BackpackMainFragment getMainFragment() {
		if (mActivity instanceof BackpackMainActivity) {
			return ((BackpackMainActivity) mActivity).mBackpackMainFragment;
		}
		if (mActivity instanceof MyGiftSingleActivity) {
			return ((MyGiftSingleActivity) mActivity).mMyGiftSingleFragment;
		}
		return null;
	}

	private void onItemSelected(MyItems item) {
		// Giving back runs the contact lookup on the UI thread; if the lookup finds nothing, a
		// blank user with only the fid still lets the dialog send.
		if (isMyGiftState() && mSendUserId != 0) {
			List<Long> uids = new ArrayList<Long>();
			uids.add(mSendUserId);
			List<OapUserSimple> users = BackpackCallOtherModel.getUserSimpleList(uids);
			OapUserSimple user = users.isEmpty() ? new OapUserSimple() : users.get(0);
			user.fid = mSendUserId;
			DlgSendGiftWithMsg dialog = new DlgSendGiftWithMsg(mActivity, R.style.BackpackDialog, null);
			dialog.setData(user, item.getItemId());
			dialog.show();
		} else {
			final DlgMyGift dialog = new DlgMyGift(mActivity, R.style.BackpackDialog, new DialogCallBack() {
				@Override
				public void doRefresh(Object object) {
					BackpackMainFragment main = getMainFragment();
					if (main != null) {
						// Runs only after the dialog's action succeeded, and reloads the items so
						// that used or given items drop off the shelf.
						main.fetchDataFromServer(true, false, 0, false);
					}
				}

				@Override
				public void doFail() {
				}
			});
			dialog.setData(item);
			dialog.show();
		}
	}

	public void refreshErpGrowUpInfo(int jf, int coin) {
		// Values are cached before the view check, so a call that arrives before onActivityCreated
		// is not lost.
		mJf = jf;
		mCoin = coin;
		if (mTvScore != null) {
			mTvScore.setText(String.valueOf(jf));
			// mTvCoin is found together with mTvScore, so checking one of them covers both.
			mTvCoin.setText(String.valueOf(coin));
		}
	}

	public void refreshComplete() {
		if (mPullRefreshGridView != null) {
			mPullRefreshGridView.onRefreshComplete();
		}
	}

	public void notifyListData() {
		if (mMyGiftAdapter != null) {
			mMyGiftAdapter.setData(BackpackSystemData.INSTANCE.getMyItemList());
			mMyGiftAdapter.notifyDataSetChanged();
			// A non-null adapter means onActivityCreated has run, so mTvNodata is set; the empty
			// text shows when there are no real items.
			mTvNodata.setVisibility(mMyGiftAdapter.getRealCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Blocking network call meant for a worker thread. An invalid response or a server failure
	 * gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	public static List<MyItems> fetchMyItemList(Context context, int start, int count) {
		ServerInterface request = new MyItemList();
		StartCountParams params = new StartCountParams();
		params.mStart = start;
		params.mCount = count;
		// Runs synchronously; calling it on the UI thread blocks the screen until the server
		// answers.
		RequestResult result = request.communicate(context, params, null);
		ResolvedResponse response = request.resolveResponse(result);
		// The validity check comes first, so isSuccess is only asked of a well-formed response.
		if (!response.isObjectValid() || !response.isSuccess()) {
			return new ArrayList<MyItems>();
		}
		return (List<MyItems>) response.getResolvedObj();
	}
}
