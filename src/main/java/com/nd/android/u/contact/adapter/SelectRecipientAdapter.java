/*
 * Binds local contacts into SelectRecipientView rows and filters them by key. Each new row
 * receives the shared selected list and group list, so rows can show and change what is selected.
 * The filter runs both database queries on the worker thread, then replaces the adapter's list in
 * place and sends the total match count to the handler as the message's what.
 */
package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.contact.view.SelectRecipientView;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;
import com.nd.android.u.utils.TextHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the contacts that can be added to a group; each row is a SelectRecipientView. Its
 * filter searches the local users by key, fills the first page into the list it was handed, and
 * tells the handler the total number of matches (as msg.what).
 */
public class SelectRecipientAdapter extends ListBaseAdapter<SearchContract> implements Filterable {

	/**
	 * Only the first 20 matches are loaded; the count sent to the handler can be larger.
	 */
	private static final int PAGE_SIZE = 20;

	private Handler mHandler;
	/**
	 * The caller's list, handed to every row as the same reference.
	 */
	private ArrayList<SearchContract> mSelectList;
	private List<OapGroupRelation> mGroupList;
	private Filter mFilter;

	/**
	 * Redraws the whole list whenever any head image finishes loading.
	 */
	private ProfileHeadImageCacheCallback callback = new ProfileHeadImageCacheCallback() {
		public void refresh(String url, boolean isToGray, Bitmap drawable) {
			notifyDataSetChanged();
		}
	};

	public SelectRecipientAdapter(Context context, List<SearchContract> list, Handler handler,
			ArrayList<SearchContract> selectList, List<OapGroupRelation> groupList) {
		super(context, list);
		mHandler = handler;
		mSelectList = selectList;
		mGroupList = groupList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectRecipientView view;
		if (convertView instanceof SelectRecipientView) {
			view = (SelectRecipientView) convertView;
		} else {
			view = new SelectRecipientView(mContext, callback, mSelectList, mGroupList);
		}
		view.initComponentValue(mList.get(position));
		return view;
	}

	@Override
	public Filter getFilter() {
		// The filter is built once and reused for every later filtering.
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// A null constraint is treated as empty text, and the key is passed through
					// TextHelper.getFliteStr before both queries.
					String key = TextHelper.getFliteStr(constraint == null ? "" : constraint.toString());
					OapUserDao dao = ContactDaoFactory.getImpl(OapUserDao.class);
					FilterResults results = new FilterResults();
					List<SearchContract> found = dao.searchContracByKey(0, PAGE_SIZE, key);
					// A null result becomes an empty list, so publishResults can always addAll.
					results.values = found == null ? new ArrayList<SearchContract>() : found;
					// Total matches, not the page size: 45 matches give 20 rows and a count of 45.
					results.count = dao.getSearchContracByKeySize(key);
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Creates a list only when the adapter was built with null; otherwise the
					// caller's own list is cleared and refilled in place.
					if (mList == null) {
						mList = new ArrayList<SearchContract>();
					}
					mList.clear();
					mList.addAll((List<SearchContract>) results.values);
					notifyDataSetChanged();
					if (mHandler != null) {
						// The count travels as the message what, for example sendEmptyMessage(45)
						// for 45 matches.
						mHandler.sendEmptyMessage(results.count);
					}
				}
			};
		}
		return mFilter;
	}
}
