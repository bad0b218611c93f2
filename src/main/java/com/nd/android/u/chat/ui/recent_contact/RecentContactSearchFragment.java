/*
 * Shows recent contacts and organization contacts matching a search text in a list headed by a
 * search bar. A sticky SearchParam event posted on EventBus starts a fresh search. SearchTask runs
 * the contact lookup off the main thread and either replaces or appends the adapter's rows.
 * EndlessScrollListener asks for the next page whenever the list stops with its last row visible.
 * The adapter orders rows as recent contacts, then contacts, then either network search results or
 * one tip row. The tip row receives the adapter as its callback, and network results come back
 * through onSearch.
 */
package com.nd.android.u.chat.ui.recent_contact;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.common.ApplicationVariable;
import com.common.Entity.ForwardingParam;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.nd.android.concurrent.NdExecutors;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.bean.OapUserSimple;
import com.nd.android.u.cloud.bean.SearchContactsItem;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.view.SearchTipItem;
import com.nd.android.u.cloud.view.widge.SearchBarWidget;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RecentContactSearchFragment extends Fragment {
	private static final String FORWARDING_PARAM = "forwarding_param";
	private static final String SEARCH_TEXT = "search_text";

	private ForwardingParam mForwardingParam;
	private String mSearchText;
	private SearchBarWidget mSearchBar;
	private RecentContactSearchAdapter mAdapter;
	private ListView mListView;
	private SearchBarWidget.OnSearchListener mOnSearchListener;
	private EndlessScrollListener mListener;

	/**
	 * The arguments travel in the Bundle, so they survive the fragment being re-created; onCreate
	 * reads them back.
	 */
	public static RecentContactSearchFragment newInstance(ForwardingParam forwardingParam, String searchText) {
		RecentContactSearchFragment self = new RecentContactSearchFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(FORWARDING_PARAM, forwardingParam);
		bundle.putString(SEARCH_TEXT, searchText);
		self.setArguments(bundle);
		return self;
	}

	/**
	 * Expects arguments set by newInstance; with none, getArguments() returns null and the next
	 * line throws.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		final Bundle arguments = getArguments();
		mForwardingParam = arguments.getParcelable(FORWARDING_PARAM);
		mSearchText = arguments.getString(SEARCH_TEXT);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs after onAttach and onCreateView, so mOnSearchListener is already set and getView()
	 * returns the inflated list. Both headers are added before setAdapter, which older ListView
	 * versions require. They also count in the list's positions, which the scroll listener
	 * compares against getCount().
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.list_header_searchbar_view,null);
		View middleView = LayoutInflater.from(getActivity()).inflate(R.layout.list_header_middle_view,null);

		mSearchBar = (SearchBarWidget) mHeaderView.findViewById(R.id.search_bar);
		mSearchBar.setOnSearchListener(mOnSearchListener);
		mSearchBar.setSearchBarState(2);
		mSearchBar.setSearchText(mSearchText);
		mListView = (ListView) getView().findViewById(R.id.lv);
		mListView.addHeaderView(mHeaderView);
		mListView.addHeaderView(middleView);

		// No search runs here. With empty lists and 0 local rows (at most 49), the adapter starts
		// with the tip row alone until an event or a scroll runs SearchTask.
		mAdapter = new RecentContactSearchAdapter(getActivity(), mForwardingParam, mSearchText);
		mListView.setAdapter(mAdapter);

		mListener = new EndlessScrollListener();
		mListView.setOnScrollListener(mListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.recent_contact_list, container, false);
	}

	/**
	 * Unregistering and removing the sticky SearchParam keeps a paused fragment from handling
	 * events and stops an old search from replaying on the next resume.
	 */
	@Override
	public void onPause() {
		EventBus eb = EventBus.getDefault();
		eb.unregister(this, RecentContactRecordActivity.SearchParam.class);
		eb.unregister(this, String.class);
		eb.removeStickyEvent(RecentContactRecordActivity.SearchParam.class);
		super.onPause();
	}
	/**
	 * registerSticky delivers the latest sticky SearchParam at once, so a search posted before
	 * this fragment resumed still runs.
	 */
	@Override
	public void onResume() {
		EventBus.getDefault().registerSticky(this, RecentContactRecordActivity.SearchParam.class);
		EventBus.getDefault().register(this, String.class);
		super.onResume();
	}

	/**
	 * EventBus calls this on the main thread. Empty or null text is ignored. Otherwise the
	 * adapter, the scroll listener and this fragment take the new text, paging restarts at 0, and
	 * the task replaces the rows rather than appending them.
	 */
	public void onEventMainThread(RecentContactRecordActivity.SearchParam searchParam) {
		if (!TextUtils.isEmpty(searchParam.mSearchText)) {
			mSearchText = searchParam.mSearchText;
			mAdapter.updateSearchText(searchParam.mSearchText);
			mListener.setSearchText(searchParam.mSearchText);
			int pageNum = 0;
			mListener.setPageNum(pageNum);
			new SearchTask(searchParam.mSearchText, false).execute(pageNum);
		}
	}

	/**
	 * The host activity must implement OnSearchListener. The cast fails here, during attach,
	 * rather than later when the search bar is wired up.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mOnSearchListener = (SearchBarWidget.OnSearchListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement"
					+ "OnSearchFragmentListener");
		}
	}

	/**
	 * Needs onActivityCreated to have run, because mAdapter and mSearchBar are created there. It
	 * only hides the failure tip and changes the bar's text; it starts no search and no redraw.
	 */
	public void setSearchKey(String key) {
		mAdapter.setNetSearchFailedTipShowState(false);
		mSearchBar.setSearchText(key);
	}

	/**
	 * Does nothing until onActivityCreated has created the search bar.
	 */
	public void prepareSearch() {
		if(mSearchBar!=null) {
			mSearchBar.setSearchBarState(2);
		}
	}

	/**
	 * mThreshold 0 means the very last position, headers included, must be visible. Example: two
	 * headers and 20 rows give getCount() 22, so a request fires once getLastVisiblePosition()
	 * reaches 21, asking for page 1 after a fresh search. mSearchText stays null until the first
	 * SearchParam event.
	 */
	private class EndlessScrollListener implements AbsListView.OnScrollListener{

		private int mThreshold = 0;
		private int mPageNum = 0;
		private String mSearchText;
		public EndlessScrollListener() {

		}

		public void setSearchText(String searchText) {
			mSearchText = searchText;
		}

		public void setPageNum(int pageNum) {
			mPageNum = pageNum;
		}

		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE
					&& absListView.getLastVisiblePosition() >= absListView.getCount() - 1 - mThreshold) {
				// The page number is incremented before the task starts, so page 0 of a fresh
				// search is followed by 1, 2 and so on. Each idle stop at the end requests another
				// page, which is appended.
				++mPageNum;
				new SearchTask(mSearchText, true).execute(mPageNum);
			}
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	/**
	 * Row order is recent contacts, then contacts, then network results or, when there are none,
	 * at most one tip row. The adapter is also the SearchTipItem callback: onSearch receives
	 * network results and getSearchText supplies the current text.
	 */
	static class RecentContactSearchAdapter extends BaseAdapter implements SearchTipItem.OnNetSearch, SearchTipItem.OnGetSearchText {

		private Activity mActivity;
		private ForwardingParam mForwardingParam;
		private String mSearchText;

		private List<RecentContactItem> mSearchRecentContactList;
		private List<SearchContactsItem> mSearchContactsList;
		List<OapUserSimple> mNetSearchList;

		/**
		 * Handed to each tip row to choose whether it shows the network-search failure text.
		 * setSearchKey turns it off.
		 */
		private boolean mShowNetSearchFailedTip;

		RecentContactSearchAdapter(Activity activity, ForwardingParam forwardingParam, String searchText) {
			mActivity = activity;
			mForwardingParam = forwardingParam;
			mSearchText = searchText;
			mShowNetSearchFailedTip = false;
			mSearchRecentContactList = new ArrayList<RecentContactItem>();
			mSearchContactsList = new ArrayList<SearchContactsItem>();
			mNetSearchList = new ArrayList<OapUserSimple>();
		}

		/**
		 * Replaces both local lists for a new search, treating null as empty, and clears the
		 * network results so the tip row can appear again.
		 */
		public void setParam(List<RecentContactItem> list, List<SearchContactsItem> searchContactsList) {
			mSearchRecentContactList = list;
			if(mSearchRecentContactList == null) {
				mSearchRecentContactList = new ArrayList<RecentContactItem>();
			}
			mSearchContactsList = searchContactsList;
			if (mSearchContactsList == null) {
				mSearchContactsList = new ArrayList<SearchContactsItem>();
			}
			mNetSearchList.clear();
		}

		/**
		 * Adds a later page to the current lists. Neither argument may be null; SearchTask always
		 * supplies non-null lists.
		 */
		public void AppendData(List<RecentContactItem> recentContactItemList, List<SearchContactsItem> searchContactsItemList) {
			mSearchRecentContactList.addAll(recentContactItemList);
			mSearchContactsList.addAll(searchContactsItemList);
		}

		public void setNetSearchFailedTipShowState(boolean bShow) {
			mShowNetSearchFailedTip = bShow;
		}

		/**
		 * Keeps the given list, with null becoming empty, and removes in place each user whose fid
		 * already appears among the local rows. Local ids come from person-type recent contacts
		 * whose id parses as a long, plus every contact's id; ids that fail to parse are skipped.
		 * The save then runs on a background pool with a copy of the list as it stands when that
		 * task runs.
		 */
		private void setNetSearchList(List<OapUserSimple> list) {
			mNetSearchList = list;
			if(mNetSearchList==null){
				mNetSearchList = new ArrayList<OapUserSimple>();
			}
			Set<Long> filterSet = new HashSet<Long>();
			for(RecentContactItem recentContactItem : mSearchRecentContactList) {
				if (recentContactItem.getMessageType().equals(RecentContactItem.MessageType.PERSON)) {
					String id = recentContactItem.getId();
					try {
						filterSet.add(Long.valueOf(id));
					} catch (NumberFormatException e) {
					}
				}
			}
			for(SearchContactsItem item : mSearchContactsList){
				filterSet.add(item.getId());
			}
			Iterator<OapUserSimple> it = mNetSearchList.iterator();
			while (it.hasNext()){
				OapUserSimple temp = it.next();
				if(filterSet.contains(temp.fid)){
					it.remove();
				}
			}
			NdExecutors.getBackgroundThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					saveNetSearchResult(new ArrayList<>(mNetSearchList));
				}
			});
		}

		/**
		 * Sends the list to the contact module through CommonInterfaceManager, carried in obj1 of
		 * a BaseCommonStruct.
		 */
		final void saveNetSearchResult(ArrayList<OapUserSimple> saveList) {
			BaseCommonStruct param = new BaseCommonStruct();
			param.obj1 = saveList;
			CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, CIConst.CONTACT_SAVE_NET_SEARCH_FRIEND_11015, param);
		}

		/**
		 * Local rows plus either every network result or a single tip row. The tip row appears
		 * only when the two local lists hold 49 rows or fewer. Example: 30 local rows and no
		 * network results give 31, the last being the tip; 50 local rows give 50 with no tip.
		 */
		@Override
		public int getCount() {
			int allCount = 0;
			if (mSearchRecentContactList != null){
				allCount += mSearchRecentContactList.size();
			}
			if(mSearchContactsList!=null){
				allCount += mSearchContactsList.size();
			}
			if (mNetSearchList != null) {
				if (mNetSearchList.isEmpty()) {
					//显示出来网络搜索失败部分
					boolean showLoadMoreNetSearchItem = showSearchTipItem();
					if (showLoadMoreNetSearchItem) {
						++allCount;
					}
				} else {
					allCount += mNetSearchList.size();
				}
			}
			return allCount;
		}

		/**
		 * Maps a position to its list by subtracting the lengths of the sections before it.
		 * Example: with 3 recent and 5 contact rows, position 9 is in the network section at index
		 * 9-8=1. The tip row has no item and returns null.
		 */
		@Override
		public Object getItem(int position) {
			Object item = null;
			RowType rowType = position2Type(position);
			if(rowType == RowType.RECENT_CONTACT_ROW){
				item = mSearchRecentContactList.get(position);
			}else if(rowType == RowType.CONTACTS_ROW){
				int localSearchResultCount = mSearchRecentContactList.size();
				item = mSearchContactsList.get(position - localSearchResultCount);
			}else if(rowType == RowType.NET_SEARCH_ROW){
				int localSearchResultCount = mSearchRecentContactList.size() + mSearchContactsList.size();
				item = mNetSearchList.get(position - localSearchResultCount);
			}else {
				item = null;
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is reused by casting it to the row's view class. This works because
		 * getItemViewType and getViewTypeCount make ListView pass back only views of the same
		 * type.
		 */
		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			RowType rowType = position2Type(position);
			View returnView;
			if(rowType == RowType.RECENT_CONTACT_ROW){
				RecentContactItem recentContactItem = (RecentContactItem) getItem(position);
				RecentContactItemView recentContactItemView;
				if(view==null){
					recentContactItemView = new RecentContactItemView(mActivity);
					returnView = recentContactItemView;
				}else{
					recentContactItemView = (RecentContactItemView) view;
					returnView = recentContactItemView;
				}
				// Recent-contact rows use the other style whenever there is no ForwardingParam.
				boolean isOtherStyle = mForwardingParam==null? true:false;
				recentContactItemView.updateContent(mActivity, recentContactItem, true, isOtherStyle);
			}else if(rowType == RowType.CONTACTS_ROW){
				SearchContactsItem ContactsItem = (SearchContactsItem) getItem(position);
				SearchContactsItemView searchContactsItemView;
				if(view==null){
					searchContactsItemView = new SearchContactsItemView(mActivity);
					returnView = searchContactsItemView;
				}else{
					searchContactsItemView = (SearchContactsItemView) view;
					returnView = searchContactsItemView;
				}
				searchContactsItemView.updateContent(mActivity, ContactsItem, mForwardingParam, true);
			}else if(rowType == RowType.SEARCH_TIP_ROW) {
				//显示网络搜索失败提示
				SearchTipItem searchTipItem;
				if (view == null) {
					searchTipItem = new SearchTipItem(mActivity);
					returnView = searchTipItem;
				} else {
					searchTipItem = (SearchTipItem) view;
					returnView = searchTipItem;
				}
				searchTipItem.updateContent(mActivity, this, mShowNetSearchFailedTip, this);
			}else if(rowType == RowType.NET_SEARCH_ROW){
				//显示网络搜索部分
				OapUserSimple oapUserSimple = (OapUserSimple)getItem(position);
				// A network result has no SearchContactsItem, so one is built with the friend flag
				// set and the user's fid as its id.
				SearchContactsItem searchContactsItem = new SearchContactsItem();
				searchContactsItem.setFriendFlag(true);
				searchContactsItem.setId(oapUserSimple.fid);
				SearchContactsItemView searchContactsItemView;
				if(view==null){
					searchContactsItemView = new SearchContactsItemView(mActivity);
					returnView = searchContactsItemView;
				}else{
					searchContactsItemView = (SearchContactsItemView) view;
					returnView = searchContactsItemView;
				}
				searchContactsItemView.updateContent(mActivity, searchContactsItem, mForwardingParam, false);
			}else{
				returnView = null;
			}

			return returnView;
		}

		/**
		 * Must agree with getCount and the RowType values. Positions past the local rows are type
		 * 2 while the network list is empty, else 3. With no network results only one such
		 * position exists, because getCount adds at most one row.
		 */
		@Override
		public int getItemViewType(int position) {
			int RecentCount = mSearchRecentContactList.size();
			int ContactCount = mSearchContactsList.size();
			if(position < RecentCount){
				return 0;
			}else if(position < RecentCount + ContactCount){
				return 1;
			}else if (mNetSearchList.isEmpty()){
				return 2;
			}else{
				return 3;
			}
		}

		private enum RowType{
			RECENT_CONTACT_ROW(0),
			CONTACTS_ROW(1),
			SEARCH_TIP_ROW(2),
			NET_SEARCH_ROW(3);

			int mValue;

			RowType(int value){
				mValue = value;
			}

			/**
			 * Linear lookup from a view-type number to its RowType. Any number outside 0 to 3
			 * gives null, which getItem and getView treat as no row.
			 */
			static RowType value2Type(int value){
				for(RowType rowType : RowType.values()){
					if(rowType.mValue == value) {
						return rowType;
					}
				}
				return null;
			}
		}

		/**
		 * Returns four, one per RowType, covering every value getItemViewType returns.
		 */
		@Override
		public int getViewTypeCount() {
			return RowType.values().length;
		}

		private RowType position2Type(int position){
			return RowType.value2Type(getItemViewType(position));
		}

		@Override
		public void onSearch(List<OapUserSimple> list) {
			setNetSearchList(list);
			notifyDataSetChanged();
		}

		private boolean showSearchTipItem(){
			int ItemCount = 0;
			if(mSearchRecentContactList !=null){
				ItemCount += mSearchRecentContactList.size();
			}
			if(mSearchContactsList!=null){
				ItemCount += mSearchContactsList.size();
			}
			return ItemCount <= 49;
		}

		@Override
		public String getSearchText() {
			return mSearchText;
		}

		public void updateSearchText(String searchText) {
			mSearchText = searchText;
		}
	}

	/**
	 * Runs one page of the contact search off the main thread. The page number is the first
	 * execute argument, and each page asks for 20 results for the current uid and text.
	 */
	private class SearchTask extends AsyncTask<Integer, Void, SearchResult> {
		private String mSearchText;
		private boolean mAppendData;

		SearchTask(String searchText, boolean appendData) {
			mSearchText = searchText;
			mAppendData = appendData;
		}

		@Override
		protected SearchResult doInBackground(Integer... params) {
			SearchResult result = new SearchResult();
			// Recent-contact results are left empty; the lookup below fills only the contacts
			// list.
			result.mSearchRecentContactList = new ArrayList<>(0);
			ArrayList<Long> filterList = new ArrayList<>();
			for(RecentContactItem recentContactItem : result.mSearchRecentContactList){
				if (recentContactItem.getMessageType().equals(RecentContactItem.MessageType.PERSON)) {
					String id = recentContactItem.getId();
					try {
						filterList.add(Long.valueOf(id));
					} catch (NumberFormatException e) {
					}
				}
			}
			List<SearchContract> tempList = ChatCallOtherModel.OrganizationEntry.searchFilterContracByKey(
					ApplicationVariable.INSTANCE.getOapUid(), params[0], 20, mSearchText, filterList);
			result.mSearchContactsList = new ArrayList<SearchContactsItem>();
			// A null lookup result yields an empty list, so AppendData and setParam always get a
			// list.
			if(tempList!=null){
				for(SearchContract searchContract: tempList){
					result.mSearchContactsList.add(covert(searchContract));
				}
			}
			return result;
		}

		/**
		 * Runs on the main thread. It returns early when the fragment has no activity or the
		 * activity is finishing. Fresh searches replace the rows and page requests append them,
		 * then the list redraws.
		 */
		@Override
		protected void onPostExecute(SearchResult searchResult) {
			Activity activity = getActivity();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			if (mAppendData) {
				mAdapter.AppendData(searchResult.mSearchRecentContactList, searchResult.mSearchContactsList);
			} else {
				mAdapter.setParam(searchResult.mSearchRecentContactList, searchResult.mSearchContactsList);
			}
			mAdapter.notifyDataSetChanged();
		}

		/**
		 * Copies fid, getUapuid and the friend flag into a list row; other fields keep their
		 * defaults.
		 */
		private SearchContactsItem covert(SearchContract searchContract) {
			SearchContactsItem target = new SearchContactsItem();
			target.setId(searchContract.getFid());
			target.setUapUid(searchContract.getUapuid());
			target.setFriendFlag(searchContract.isFriend());
			return target;
		}
	}

	/**
	 * Carries both result lists from doInBackground to onPostExecute.
	 */
	private static class SearchResult {
		List<RecentContactItem> mSearchRecentContactList;
		List<SearchContactsItem> mSearchContactsList;
	}
}
