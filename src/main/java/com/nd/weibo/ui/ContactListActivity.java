/*
 * Lets the user pick a person to mention: it lists contacts filtered by the typed text and returns
 * the chosen one as a tag string in the result intent. Every load goes through doSearch. It
 * records the keyword and page in the activity's fields, cancels a GetSearchFriendTask that is
 * still running and starts a new one. The task's onPostExecute then replaces or extends
 * mSearchcontractList, which the adapter reads directly. With an empty keyword the task lists
 * followed users instead of searching, and paging stays off. Typing restarts at page 0, and
 * reaching the end of the list asks for the next page of the same keyword.
 */
package com.nd.weibo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.ToastUtils;
import com.nd.android.u.weiboInterfaceImpl.WeiboCallOtherModel;
import com.nd.android.u.widget.WbAtView;
import com.nd.weibo.R;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.Idol;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, TextWatcher {
	private PullToRefreshListView mlistView;
	private FriendListAdapter mAdapter;
	private GetSearchFriendTask searchTask;
	/**
	 * Shared by the adapter and the task; it stays null until a task delivers a list, so getCount
	 * treats null as zero rows.
	 */
	private List<SearchContract> mSearchcontractList;
	/**
	 * Batch size for both sources; a result of at least this size is read as a sign that another
	 * page may exist.
	 */
	private static final int PAGE_SIZE = 50;
	private EditText mEtKeyword;
	/**
	 * keyword and currentPage hold the last request made by doSearch, so the last-item listener
	 * can ask for the next page of that same search.
	 */
	private String keyword = "";
	private int currentPage = 0;
	/**
	 * Starts false, so no paging happens before the first full result arrives.
	 */
	private boolean hasMorePages = false;
	private View footView;
	private TextView mtvNoFriendTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_at_search_list);
		findViewById(R.id.header_btn_left).setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.header_text_title);
		tv.setText(R.string.at_who);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mlistView = (PullToRefreshListView) findViewById(R.id.people_search_result_list);
		// Pull-to-refresh is turned off; the widget is used here only for its last-item callback.
		mlistView.setMode(PullToRefreshBase.Mode.DISABLED);
		mtvNoFriendTip = (TextView) findViewById(R.id.tv_no_friend_tip);
		mlistView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// A full previous batch is taken as a hint that more pages exist. A short batch,
				// an empty keyword, or no list yet, stops paging. The page counter is bumped before the call, so the
				// next request asks for the following page.
				if (mSearchcontractList != null && hasMorePages) {
					doSearch(keyword, ++currentPage);
				}

			}
		});
		footView = mInflater.inflate(R.layout.list_view_footer, null);
		footView.setSelected(false);
		// this list adds the footer only while a later page loads, so it shows whenever it is in the list
		footView.setVisibility(View.VISIBLE);
		mlistView.setOnScrollListener(this);
		mAdapter = new FriendListAdapter();
		mlistView.setAdapter(mAdapter);
		mlistView.setOnItemClickListener(this);

		mEtKeyword = (EditText) findViewById(R.id.keyword);
		mEtKeyword.addTextChangedListener(this);
		
		// The first load uses an empty keyword, which lists followed users rather than a search
		// page.
		doSearch(keyword, 0);
	}

	@Override
	public void onClick(View view) {
		int vid = view.getId();
		if (vid == R.id.header_btn_left) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ToastUtils.collapseSoftInputMethod(this, mEtKeyword.getWindowToken());
		// The item is read through the list's own adapter, whose positions account for the footer
		// while it is attached. A null item, from an out-of-range position, returns nothing and
		// keeps the screen open.
		SearchContract contact = (SearchContract) ((Adapter) parent.getAdapter()).getItem(position);
		if (contact != null) {
			Intent intent = new Intent();
			// The caller gets the contact under the "name" extra, as the tag string WbAtView
			// builds from the user name and fid.
			intent.putExtra("name", WbAtView.getMTagString(contact.getUsername(), contact.getFid()));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private class FriendListAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		public FriendListAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mSearchcontractList == null ? 0 : mSearchcontractList.size();
		}

		@Override
		public SearchContract getItem(int position) {
			// Positions outside the list give null instead of throwing.
			return position >= 0 && position < mSearchcontractList.size() ? mSearchcontractList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; onItemClick ignores the id and reads the item by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so a new layout is inflated only when the list has none to reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.weibo_at_search_list_item, null);
			}

			SearchContract contact = getItem(position);

			ImageView ivFace = (ImageView) convertView.findViewById(R.id.user_item_img_face);
			long uid = contact.getFid();
			HeadImageLoader.displayImage(uid, contact.getSysavatar(), ivFace);

			TextView txt = (TextView) convertView.findViewById(R.id.user_item_tx_name);
			txt.setText(contact.getUsername());

			return convertView;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each keystroke starts a new search from page 0 and cancels the previous search if it is
		// still running.
		doSearch(s.toString(), 0);
	}

	private void doSearch(String keyword, int page) {
		// The fields are written before the task starts, so the last-item listener pages from this
		// request even while it is still loading.
		this.keyword = keyword;
		this.currentPage = page;
		// Only a running task is cancelled. A cancelled AsyncTask runs onCancelled instead of
		// onPostExecute, so its result never reaches the list and its footer is still removed.
		if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
			searchTask.cancel(true);
		}
		searchTask = new GetSearchFriendTask(keyword, page);
		searchTask.execute();
	}
	
	private class GetSearchFriendTask extends AsyncTask<Void, Void, List<SearchContract>> {
		private String searchString;
		private int page;

		public GetSearchFriendTask(String searchKeyWord, int currentPage) {
			this.searchString = searchKeyWord;
			this.page = currentPage;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A footer only appears while a later page loads. It is added here and removed in
			// onPostExecute or onCancelled, so the checks on page must stay paired.
			if (page != 0) {
				mlistView.getRefreshableView().addFooterView(footView, null, false);
			}
		}

		@Override
		protected List<SearchContract> doInBackground(Void... params) {
			List<SearchContract> searchList = null;
			// A non-empty keyword goes to the remote search with page and PAGE_SIZE. An empty
			// keyword ignores page and converts the users from getAtListByRand(PAGE_SIZE), copying
			// uid, nickname and avatar id into each SearchContract.
			if (!searchString.equals("")) {
				searchList = WeiboCallOtherModel.searchAtList(ApplicationVariable.INSTANCE.getOapUid(), searchString, page, PAGE_SIZE);
			} else {
				ArrayList<Idol> followlist = NdWeiboManager.getInstance(ContactListActivity.this).getAtListByRand(PAGE_SIZE);
				searchList = new ArrayList<SearchContract>();
				for (int i = 0; i < followlist.size(); i++) {
					SearchContract contact = new SearchContract();
					contact.setFid(followlist.get(i).user.uid);
					contact.setUsername(followlist.get(i).user.nickname);
					contact.setSysavatar(WeiboCallOtherModel.getUserSysAvatarId(contact.getFid()));
					searchList.add(contact);
				}
			}
			return searchList;
		}

		@Override
		protected void onCancelled() {
			if (page != 0) {
				mlistView.getRefreshableView().removeFooterView(footView);
			}
		}

		@Override
		protected void onPostExecute(List<SearchContract> result) {
			if (page != 0) {
				mlistView.getRefreshableView().removeFooterView(footView);
			}
			// A null result leaves the list, the tip and hasMorePages as they were.
			if (result != null) {
				// Example: 50 results for "ab" set it true, while 49 results, or 50 for an empty
				// keyword, set it false.
				hasMorePages = result.size() >= PAGE_SIZE && !searchString.equals("");
				// Only an empty follow list shows the no-friend tip; a search with no hits still
				// shows the list, now with zero rows.
				if (result.size() == 0 && searchString.equals("")) {
					mtvNoFriendTip.setVisibility(View.VISIBLE);
					mlistView.setVisibility(View.GONE);
				} else {
					mtvNoFriendTip.setVisibility(View.GONE);
					mlistView.setVisibility(View.VISIBLE);
					// Page 0 replaces the rows and later pages append to them.
					if (page == 0) {
						mSearchcontractList = result;
					} else {
						mSearchcontractList.addAll(result);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
