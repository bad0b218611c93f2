/*
 * Pages ready-made views for ranking lists. Each view is added to the container when shown and
 * removed when dropped, and the views themselves serve as the pager's keys. Titles come from the
 * string resource at the same index.
 */
package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;

/**
 * Pager over the ranking pages (flowers, secret love); each page's title is the string whose id
 * sits at the same index.
 */
public class TopRankPagerAdapter extends PagerAdapter implements TitleProvider {

	private Context mContext;
	private ArrayList<View> mPages;
	/**
	 * Index for index with mPages; it must hold at least as many ids as there are pages.
	 */
	private int[] mTitleIds;

	public TopRankPagerAdapter(Context context, ArrayList<View> pages, int[] titleIds) {
		mContext = context;
		mPages = pages;
		mTitleIds = titleIds;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity is the match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = mPages.get(position);
		// The stored view is added directly, so the same view object returns each time the page is
		// shown.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is detached but stays in mPages, ready to be added again.
		container.removeView((View) object);
	}

	@Override
	public String getTitle(int position) {
		return mContext.getString(mTitleIds[position]);
	}
}
