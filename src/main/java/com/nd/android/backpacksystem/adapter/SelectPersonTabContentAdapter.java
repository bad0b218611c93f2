/*
 * Feeds the recipient-selection ViewPager. Tab titles come from the string array whose id
 * getInterfaceForDifference().getSelectPersonForSendTabTitle() returns, and there is one page per
 * title. Positions 0, 1 and 2 map to SelectGiftPersonPageFragment.newInstance with 1, 2 and 3.
 */
package com.nd.android.backpacksystem.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nd.android.backpacksystem.data.BackpackSystemData;
import com.nd.android.backpacksystem.fragment.SelectGiftPersonPageFragment;
import com.viewpagerindicator.TitleProvider;

public class SelectPersonTabContentAdapter extends FragmentPagerAdapter implements TitleProvider {

    protected String[] mTitles = null;

    public SelectPersonTabContentAdapter(FragmentManager fm, Context context) {
        super(fm);

        mTitles = context.getResources().getStringArray(BackpackSystemData.INSTANCE
                .getInterfaceForDifference().getSelectPersonForSendTabTitle());
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager that no page keeps its place, so notifyDataSetChanged
        // rebuilds every page.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public String getTitle(int position) {
        // Positions past the array fall back to "title" plus the number: with three titles,
        // position 3 gives "title3".
        return position < mTitles.length ? mTitles[position] : "title" + position;
    }

    @Override
    public Fragment getItem(int position) {
        SelectGiftPersonPageFragment fragment = null;

        // A position of 3 or more returns null, as only three page kinds exist.
        switch (position) {
            case 0:
                fragment = SelectGiftPersonPageFragment.newInstance(1);
                break;
            case 1:
                fragment = SelectGiftPersonPageFragment.newInstance(2);
                break;
            case 2:
                fragment = SelectGiftPersonPageFragment.newInstance(3);
                break;
        }

        return fragment;
    }
}
