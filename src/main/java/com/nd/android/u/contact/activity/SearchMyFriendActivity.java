/*
 * Friend search screen that builds on BaseSearchActivity by giving it a title and the doSearch
 * step its SearchUserTask runs with the typed key. A first search reads the first 20 matching
 * contacts, clears the task list and stores the full match count. When getMoreflag is set, it
 * reads the page after pageNo and appends to the list. Each contact is marked as a friend if it is
 * the current user or if the weibo follow check says so.
 */
package com.nd.android.u.contact.activity;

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
 * 搜索我的好友界面
 */
public class SearchMyFriendActivity extends BaseSearchActivity {

    @Override
    public final void setTitle() {
        titleText.setText(getString(R.string.search_my_friend));
    }

    @Override
    public final void doSearch(SearchUserTask searchUserTask) {

        String filestr = TextHelper.getFliteStr(searchUserTask.getKey());
        List<SearchContract> tempList = null;
        // A load-more request keeps the earlier list and the total, and requests page pageNo + 1,
        // 20 rows at a time.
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
                // The current user is always marked as a friend, without the follow check.
                if (contact.getFid() == ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
                    contact.setIsFriend(true);
                } else {
                    contact.setIsFriend(ContactCallOtherModel.WeiboEntry
                        .NdWeiboManagerCheckUidIsMyFolling(contact.getFid()));
                }
            }

            searchUserTask.addAll(tempList);
        }

    }

}
