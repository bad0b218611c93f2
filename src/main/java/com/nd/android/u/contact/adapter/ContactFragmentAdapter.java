/*
 * Builds the pages of a tabbed contact screen and relays refresh and status calls to them. The
 * pages are a friend list, a ContactFragment page, a group list and, when Configuration.ISEXITPSP
 * is set, a fourth page from ContactCallOtherModel. The page count follows the titles array, which
 * comes from the constructor or from one of two string-array resources chosen by the same flag.
 * getItem creates a fresh fragment on each call and keeps the latest one of each kind in a field.
 * The refresh, notify and refreshData methods therefore reach only the most recent instance, and
 * they do nothing while that field is still null.
 */
package com.nd.android.u.contact.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.common.ApplicationVariable;
import com.nd.android.u.Configuration;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.fragment.ContactFragment;
import com.nd.android.u.contact.fragment.FriendListFragment;
import com.nd.android.u.contact.fragment.GroupListFragment;
import com.viewpagerindicator.TitleProvider;

public class ContactFragmentAdapter extends FragmentStatePagerAdapter implements TitleProvider {
    protected String[] mTitles = null;
    private FriendListFragment friendFragment;
    private ContactFragment contactFragment;
    private GroupListFragment groupFragment;
    private boolean selectModule = false;
    private Handler parentHandler;
    /**
     * Public and read directly; refresh() uses it to pick which page to refresh, so it has to hold
     * the currently shown tab index.
     */
    public int CurrentTabId = 0;

    public ContactFragmentAdapter(FragmentManager fm) {
        super(fm);
        // This constructor never receives a handler, so parentHandler stays null and null is what
        // the friend and contact fragments are given.
        this.selectModule = false;
        if (mTitles == null) {
            mTitles = getTitles();
        }
    }

    public ContactFragmentAdapter(FragmentManager fm, boolean select, Handler handler, String[] titles) {
        super(fm);
        selectModule = select;
        parentHandler = handler;
        mTitles = titles;
        // A null titles argument falls back to the resource array, the same as with the
        // one-argument constructor.
        if (mTitles == null) {
            mTitles = getTitles();
        }
    }

    private String[] getTitles() {
        String[] array = null;
        if (Configuration.ISEXITPSP) {
            String[] array_psp;
            array_psp = ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.contact_group_add_psp);
            array = array_psp;
        } else {
            String[] array_group;
            array_group = ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.contact_group);
            array = array_group;
        }
        return array;
    }

    /**
     * Stores the tab and re-initialises page 1 or 2 before calling refresh(), which then refreshes
     * that same page because CurrentTabId already holds the new value. For example,
     * setmCurrentTabId(2) calls groupFragment.init() and then groupFragment.refresh(); tab 0
     * reaches refresh(), which does nothing for it.
     */
    public void setmCurrentTabId(int id) {
        CurrentTabId = id;
        if (CurrentTabId == 1) {
            if (contactFragment != null)
                contactFragment.init();
        } else if (CurrentTabId == 2) {
            if (groupFragment != null)
                groupFragment.init();
        }
        refresh();
    }

    /**
     * 刷新群组列表
     */
    public final void refreshGroupList() {
        if (groupFragment != null) {
            groupFragment.refreshGroupAdapter();
        }
    }

    public final boolean isSelectModule() {
        return selectModule;
    }

    public final void setSelectModule(boolean selectModule) {
        this.selectModule = selectModule;
    }

    @Override
    public Fragment getItem(int position) {
        final Bundle args = new Bundle();
        Fragment fragment = null;
        switch (position) {
            case 0:
                friendFragment = new FriendListFragment();
                friendFragment.setSelectModule(selectModule);
                friendFragment.setHandler(parentHandler);
                fragment = friendFragment;
                // The "fragment" argument is the position plus one, so pages receive 1 to 4 rather
                // than 0 to 3.
                args.putInt("fragment", position + 1);
                fragment.setArguments(args);
                break;
            case 1:
                if (!selectModule) {
                    // The constructor argument is 0 in normal mode and 1 in select mode.
                    contactFragment = new ContactFragment(0);
                } else {
                    contactFragment = new ContactFragment(1);
                }
                contactFragment.setHandler(parentHandler);
                fragment = contactFragment;
                args.putInt("fragment", position + 1);
                fragment.setArguments(args);
                break;
            case 2:
                groupFragment = new GroupListFragment();
                fragment = groupFragment;
                args.putInt("fragment", position + 1);
                fragment.setArguments(args);
                break;
            case 3:
                // The fourth page is created only when ISEXITPSP is set; otherwise this case
                // leaves fragment null.
                if (Configuration.ISEXITPSP) {
                    fragment = ContactCallOtherModel.ChatEntry.getPspFragmentView();
                    args.putInt("fragment", position + 1);
                    fragment.setArguments(args);
                }
                break;
        }

        return fragment;
    }

    /**
     * 刷新某个列表
     *
     * @param type 列表序号
     */
    public final void refresh(final int type) {
        switch (type) {
            case 0:
                if (friendFragment != null)
                    friendFragment.refresh();
                break;
            case 2:
                if (groupFragment != null)
                    groupFragment.refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Acts only for type 1, the contact page; notifyError below follows the same rule.
     */
    public final void notifyFinish(final int type) {
        switch (type) {
            case 1:
                if (contactFragment != null)
                    contactFragment.notifyFinish();
                break;
            default:
                break;
        }
    }

    public final void notifyError(final int type) {
        switch (type) {
            case 1:
                if (contactFragment != null)
                    contactFragment.notifyError();
                break;
            default:
                break;
        }
    }

    /**
     * 刷新全部列表.
     */
    public final void refresh() {
        if (contactFragment != null && CurrentTabId == 1)
            contactFragment.refresh();
        if (groupFragment != null && CurrentTabId == 2)
            groupFragment.refresh();
    }

    @Override
    public final int getCount() {
        return mTitles.length;
    }

    @Override
    public final String getTitle(int position) {
        // Positions past the titles array get a generated label instead of an exception; for
        // example, position 5 with four titles yields "title5".
        return position < mTitles.length ? mTitles[position] : ("title" + position);
    }

    /**
     * 更新联系人，群组.
     *
     * @param type 列表序号
     */
    public final void refreshData(final int type) {
        switch (type) {
            case 0:
                if (friendFragment != null)
                    friendFragment.updateFriendList();
                break;
            case 1:
                if (contactFragment != null)
                    contactFragment.manuRefreshUnitList();
                break;
            case 2:
                if (groupFragment != null)
                    groupFragment.refreshGroupList();
                break;
            default:
                break;
        }
    }
}
