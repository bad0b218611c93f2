/*
 * Lists people for one tab of the send screen and opens the send dialog on a tap. onCreateView
 * reads the tab type, builds a plain ListView with an adapter over mUsers, and starts an AsyncTask
 * that fetches the department list or the friend list. mUsers is emptied and refilled only in
 * onPostExecute, on the main thread, so the adapter never sees a list that is changing under it.
 * The item to send is read from the host SelectGiftPersonActivity.
 */
package com.nd.android.backpacksystem.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.activity.SelectGiftPersonActivity;
import com.nd.android.backpacksystem.commonInterfaceImpl.BackpackCallOtherModel;
import com.nd.android.backpacksystem.data.BackpackSystemData;
import com.nd.android.backpacksystem.view.SelectPersonListItemView;
import com.nd.android.backpacksystem.widget.DlgSendGiftWithMsg;
import com.nd.android.u.cloud.bean.OapUserSimple;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the people to give the item to: type 1 the department (or class) of the
 * variant's InterfaceForDifference, other types my friends. A tap opens the send dialog.
 */
public class SelectGiftPersonPageFragment extends Fragment {
	private static final String PAGE_TYPE = "page_type";

	private int mType;
	/**
	 * Final and shared with the adapter; only its contents change, so the adapter keeps pointing
	 * at the same list.
	 */
	private final List<OapUserSimple> mUsers = new ArrayList<OapUserSimple>();
	private BaseAdapter mAdapter;

	public static SelectGiftPersonPageFragment newInstance(int type) {
		SelectGiftPersonPageFragment fragment = new SelectGiftPersonPageFragment();
		Bundle argument = new Bundle();
		argument.putInt(PAGE_TYPE, type);
		fragment.setArguments(argument);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read here instead of in onCreate, so every new view uses the type in the arguments.
		mType = getArguments().getInt(PAGE_TYPE);
		ListView listView = new ListView(getActivity());
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mUsers.size();
			}

			@Override
			public Object getItem(int position) {
				return mUsers.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Row id is the position; the user is found through mUsers.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				SelectPersonListItemView view = (SelectPersonListItemView) convertView;
				if (view == null) {
					view = new SelectPersonListItemView(getActivity());
				}
				// The recycled row is refilled for the current user on every call.
				view.setData(mUsers.get(position));
				return view;
			}
		};
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The host must be SelectGiftPersonActivity, or this cast throws; its
				// mSendGiftItemId is read on each tap.
				long itemId = ((SelectGiftPersonActivity) getActivity()).mSendGiftItemId;
				DlgSendGiftWithMsg dialog = new DlgSendGiftWithMsg(getActivity(), R.style.BackpackDialog, null);
				dialog.setData(mUsers.get(position), itemId);
				dialog.show();
			}
		});
		// Every onCreateView starts a new load, and the list stays empty until that load ends.
		new AsyncTask<Void, Void, List<OapUserSimple>>() {
			@Override
			protected List<OapUserSimple> doInBackground(Void... params) {
				// The friend list is never null, but the department list may be, and onPostExecute
				// handles that.
				return mType == 1 ? BackpackSystemData.INSTANCE.getInterfaceForDifference().getDepartmentList()
						: BackpackCallOtherModel.getFriendUserSimpleList();
			}

			@Override
			protected void onPostExecute(List<OapUserSimple> result) {
				mUsers.clear();
				// A null result leaves the list empty rather than throwing.
				if (result != null) {
					mUsers.addAll(result);
				}
				mAdapter.notifyDataSetChanged();
			}
		}.execute();
		return listView;
	}
}
