/*
 * Supplies backpack tab fragments to a ViewPager. mFragmentType picks the pages: 259 shows only
 * MyGiftFragment, 258 only GiftBoxFragment, and 260 both, with my gifts first. Each fragment that
 * getItem creates is also stored, so the two getters return the latest instance of each kind.
 */
package com.nd.android.backpacksystem.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nd.android.backpacksystem.fragment.BackpackBaseFragment;
import com.nd.android.backpacksystem.fragment.GiftBoxFragment;
import com.nd.android.backpacksystem.fragment.MyGiftFragment;

public class MainTabContentAdapter extends FragmentPagerAdapter{

    /**
     * The constructor always replaces this default.
     */
    private int mFragmentType = 260;
    private long mSendUserId = 0;

    private MyGiftFragment mMyGiftFragment = null;
    private GiftBoxFragment mGiftBoxFragment = null;

    public MainTabContentAdapter(FragmentManager fm, int type, long sendUserId) {
        super(fm);
        mFragmentType = type;
        mSendUserId = sendUserId;
    }

    @Override
    public int getCount() {
        // Any other type gives zero pages.
        int count = 0;
        switch (mFragmentType) {
            case 259:
                count = 1;
                break;
            case 258:
                count = 1;
                break;
            case 260:
                count = 2;
                break;
        }

        return count;
    }

    @Override
    public Fragment getItem(int position) {
        BackpackBaseFragment fragment = null;
        switch (mFragmentType) {
            case 259:
                // The getters return null until getItem has run for that page, and each call
                // replaces the stored fragment.
                mMyGiftFragment = MyGiftFragment.newInstance(mFragmentType, mSendUserId);
                fragment = mMyGiftFragment;
                break;
            case 258:
                mGiftBoxFragment = GiftBoxFragment.newInstance(mFragmentType);
                fragment = mGiftBoxFragment;
                break;
            case 260:
                // In type 260, position 0 is my gifts and any other position is the gift box.
                if (position == 0) {
                    mMyGiftFragment = MyGiftFragment.newInstance(mFragmentType, mSendUserId);
                    fragment = mMyGiftFragment;
                } else {
                    mGiftBoxFragment = GiftBoxFragment.newInstance(mFragmentType);
                    fragment = mGiftBoxFragment;
                }
                break;

        }

        // An unknown type returns null.
        return fragment;
    }

    public MyGiftFragment getMyGiftFragment() {
        return mMyGiftFragment;
    }

    public GiftBoxFragment getGiftBoxFragment() {
        return mGiftBoxFragment;
    }
}
