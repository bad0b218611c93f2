/*
 * Serves a fixed list of prebuilt page views to a ViewPager, adding and removing them by position
 * and using each view as its own key object. It also supplies the titles the indicator draws.
 * setCount fills a count array that getTitle appends to titles as "(n)". The array has one slot
 * fewer than there are titles, so the last title never shows a count.
 */
package com.nd.weibo.ui.wbflow;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;

/**
 * 适配内容ViewPager
 */

public class SendFlowerPagerAdapter extends PagerAdapter implements
		TitleProvider {
	ArrayList<View> mListViews;
    private ArrayList<String> mTitleList;
    /**
     * Sized titles.size() - 1, so three titles give slots 0 and 1.
     */
    int counts[];

	public SendFlowerPagerAdapter(ArrayList<View> mListViews, ArrayList<String> titlelist) {// 构造函数
		this.mListViews = mListViews;
		this.mTitleList = titlelist;
		// 最后一个标题不显示数量
		if (this.mTitleList != null)
			counts = new int[this.mTitleList.size() - 1];
	}

	public ArrayList<View> getmListViews() {
		return mListViews;
	}

	public void setmListViews(ArrayList<View> mListViews) {
		this.mListViews = mListViews;
	}

	public void setCount(int pos, int count) {
		// A position past the array is ignored: with three titles, setCount(2, 5) changes nothing.
		if(counts!= null && counts.length > pos)
			counts[pos] = count;
	}
	@Override
	public void destroyItem(View container, int position, Object object) {// 销毁position位置的界面
		if (mListViews != null && mListViews.size() > position)
			((ViewPager) container).removeView(mListViews.get(position));
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public int getCount() {// 获得可以滑动的界面数
		return mListViews == null ? 0 : mListViews.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {// 实例化position位置的界面
		if (mListViews == null)
			return null;
		((ViewPager) container).addView(mListViews.get(position));
																		
		return mListViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {// 是否由界面对应于相应的对象
		// Pages are keyed by the view itself, because instantiateItem returns the view it added.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, so restoreState has nothing to read.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	@Override
	public String getTitle(int position) {
		// With title "A" and count 4 at position 0 this gives "A(4)". A position with a title but
		// no count slot gives the bare title, and a position past the titles gives "title" plus
		// the position.
		return mTitleList != null && position < mTitleList.size() ? (counts != null && position < counts.length) ? mTitleList.get(position) + "(" + counts[position] + ")" : mTitleList.get(position) : "title" + position;
	}

}
