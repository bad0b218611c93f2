/*
 * Contact search screen built on BaseSearchActivity, with a search step identical to the friend
 * search. Its doSearch pages contacts matching the filtered key 20 at a time, starting at offset 0
 * for a new search, and resets the list and total in that case. For load more it requests pageNo +
 * 1 and appends. Each contact's friend flag is set to true for the current user and to the weibo
 * follow check for everyone else. The screen closes itself when the system recreates it from saved
 * state.
 */
package com.nd.android.u.contact.activity;

import android.os.Bundle;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.activity.base.BaseSearchActivity;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.utils.TextHelper;

import java.util.List;

/**
 * 搜索联系人界面
 */
public class SearchUnitMemberActivity extends BaseSearchActivity {
    @Override
    public final void setTitle() {
        titleText.setText(getString(R.string.search_contact));
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the screen is recreated from a saved state, it finishes at once instead of
        // restoring the search.
        if (savedInstanceState != null) {
            finish();

            return;
        }
    }

    @Override
    public final void doSearch(SearchUserTask searchUserTask) {

        String filestr = TextHelper.getFliteStr(searchUserTask.getKey());
        List<SearchContract> tempList = null;
        // For example, with pageNo 2 and load more, the request is for page 3; a new search
        // instead also refreshes the total through the count query.
        if (getMoreflag) {
            tempList = ContactDaoFactory.getImpl(OapUserDao.class).searchContracByKey(pageNo + 1,
                20, filestr);
        } else {
            tempList = ContactDaoFactory.getImpl(OapUserDao.class).searchContracByKey(0, 20,
                filestr);
            searchUserTask.clearList();
            int total = ContactDaoFactory.getImpl(OapUserDao.class)
                .getSearchContracByKeySize(filestr);
            searchUserTask.setTempTotal(total);
        }

        if (tempList != null) {
            for (SearchContract contact : tempList) {
                if (contact.getFid() == ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
                    contact.setIsFriend(true);
                } else {
                    contact.setIsFriend(ContactCallOtherModel.WeiboEntry
                        .NdWeiboManagerCheckUidIsMyFolling(contact.getFid()));
                }
            }

            // Appends to the task's list, so a load more adds to the earlier pages instead of
            // replacing them.
            searchUserTask.addAll(tempList);
        }

    }
}
