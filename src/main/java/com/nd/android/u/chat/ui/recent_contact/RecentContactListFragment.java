/*
 * Builds a list view whose rows come straight from the shared RecentContactRecords list, under a
 * search bar header and, outside forwarding, a row of shortcut tabs for two products. The
 * ForwardingParam from newInstance picks the mode: taps either forward to the tapped conversation
 * or open the screen chosen by targetOf, and long presses work only outside forwarding. The list
 * refreshes on resume and on two String events while registered on EventBus. The delete button
 * state lives in the static HAS_DEL_BTN_ITEM_ID, so every instance shares it.
 */
package com.nd.android.u.chat.ui.recent_contact;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.common.Entity.ForwardingParam;
import com.common.ProductTypeDef;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.AppContactItem;
import com.nd.android.u.chat.bean.GroupContactItem;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.bean.SystemContactItem;
import com.nd.android.u.chat.ui.message_app.AppMessageListActivity;
import com.nd.android.u.chat.ui.message_chat.ChatActivity;
import com.nd.android.u.chat.ui.message_headline.HeadLineMsgListActivity;
import com.nd.android.u.chat.ui.message_system.SystemMsgListActivity;
import com.nd.android.u.cloud.view.widge.SearchBarWidget;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 最近会话列表：点击进入会话，转发时点击把消息转给该会话；长按显示删除按钮。
 * 宿主 Activity 必须实现 SearchBarWidget.OnSearchListener。
 */
public class RecentContactListFragment extends Fragment {
	/**
	 * Argument key for the ForwardingParam passed to newInstance.
	 */
	private static final String FORWARDING_PARAM = "forwarding_param";
	/** 当前显示删除按钮的会话(getIdentity)，空串表示没有 */
	public static String HAS_DEL_BTN_ITEM_ID = "";

	/**
	 * Null outside forwarding; it decides what taps do and whether long presses count.
	 */
	private ForwardingParam mForwardingParam;
	private RecentContactAdapter mAdapter;
	private SearchBarWidget.OnSearchListener mOnSearchListener;

	public static RecentContactListFragment newInstance(ForwardingParam forwardingParam) {
		RecentContactListFragment fragment = new RecentContactListFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(FORWARDING_PARAM, forwardingParam);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException at attach if the host lacks the listener; the
		// listener is kept for the search bar built later.
		mOnSearchListener = (SearchBarWidget.OnSearchListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments leave the fragment outside forwarding.
		mForwardingParam = getArguments() == null ? null : (ForwardingParam) getArguments().getParcelable(FORWARDING_PARAM);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.recent_contact_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.list_header_searchbar_view, null);
		SearchBarWidget searchBar = (SearchBarWidget) header.findViewById(R.id.search_bar);
		searchBar.setOnSearchListener(mOnSearchListener);
		ListView listView = (ListView) getView().findViewById(R.id.lv);
		// Headers go in before setAdapter, which older platform versions require.
		listView.addHeaderView(header);
		// the shortcut tabs of the guide page, shown for the same products, above the conversations too
		if (mForwardingParam == null && (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY
				|| Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_JIMEI)) {
			View tabs = LayoutInflater.from(getActivity()).inflate(R.layout.recent_contact_tabs, listView, false);
			for (int id : new int[] {R.id.xy_chat_following, R.id.xy_chat_school, R.id.xy_chat_group, R.id.xy_chat_psp}) {
				// All four tabs share NoContactRecordFragment.tabOnClickListener.
				tabs.findViewById(id).setOnClickListener(NoContactRecordFragment.tabOnClickListener);
			}
			listView.addHeaderView(tabs);
		}
		mAdapter = new RecentContactAdapter();
		listView.setAdapter(mAdapter);
		// Counted after all headers are in, so it is 1 or 2; list positions include the headers,
		// so with 2 headers position 3 is record 1.
		final int headers = listView.getHeaderViewsCount();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on a header are ignored.
				if (position < headers) {
					return;
				}
				RecentContactItem item = (RecentContactItem) mAdapter.getItem(position - headers);
				if (mForwardingParam != null) {
					// In forwarding mode the tapped conversation receives the forwarded content
					// instead of being opened.
					item.onForwarding(getActivity(), mForwardingParam);
				} else {
					item.onClickItem(getActivity(), targetOf(item));
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long presses do nothing on headers or while forwarding; returning false leaves
				// the event to the list.
				if (position < headers || mForwardingParam != null) {
					return false;
				}
				// Only one row shows the delete button at a time, since the static id is replaced;
				// the refresh redraws every row against it.
				HAS_DEL_BTN_ITEM_ID = ((RecentContactItem) mAdapter.getItem(position - headers)).getIdentity();
				mAdapter.notifyDataSetChanged();
				// Returning true stops a tap from also firing after the long press.
				return true;
			}
		});
	}

	/**
	 * 各类会话点击打开的界面：系统消息、应用消息和单位群(头条)各有列表，其余进入聊天
	 */
	private static Class<?> targetOf(RecentContactItem item) {
		// Anything not matched here, including groups of other subtypes, opens ChatActivity.
		if (item instanceof SystemContactItem) {
			return SystemMsgListActivity.class;
		} else if (item instanceof AppContactItem) {
			return AppMessageListActivity.class;
		} else if (item instanceof GroupContactItem
				&& ((GroupContactItem) item).getSubtype() == GroupContactItem.GroupSubtype.UNIT_GROUP) {
			return HeadLineMsgListActivity.class;
		}
		return ChatActivity.class;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered for String events only while resumed, so a paused fragment gets none; the
		// refresh right after catches changes made in the meantime.
		EventBus.getDefault().register(this, String.class);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		EventBus.getDefault().unregister(this, String.class);
		super.onPause();
	}

	/**
	 * 会话变化(新消息、未读数、删除按钮)时刷新列表
	 */
	public void onEventMainThread(String event) {
		// Other String events are ignored.
		if (RecentContactRecords.UNREAD_COUNT_CHANGED.equals(event) || "update_recent_contact_list_adapter".equals(event)) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private class RecentContactAdapter extends BaseAdapter {
		private List<RecentContactItem> getList() {
			// Read fresh on every call, so the adapter always shows the records' current list and
			// caches nothing.
			return RecentContactRecords.INSTANCE.getList();
		}

		@Override
		public int getCount() {
			List<RecentContactItem> list = getList();
			// A null list shows as empty.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a RecentContactItemView is reused; anything else is replaced with a new one.
			RecentContactItemView view = convertView instanceof RecentContactItemView ? (RecentContactItemView) convertView
					: new RecentContactItemView(getActivity());
			RecentContactItem item = (RecentContactItem) getItem(position);
			// The last argument is true only for the row whose identity equals
			// HAS_DEL_BTN_ITEM_ID.
			view.updateContent(getActivity(), item, true, item.getIdentity().equals(HAS_DEL_BTN_ITEM_ID));
			return view;
		}
	}
}
