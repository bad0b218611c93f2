/*
 * Checks SelectRecipientAdapter's filter against a real contact database. Setup logs in user 1001
 * under the xy product. The test stores three users, filters by 张, and pumps the main looper until
 * the adapter's handler reports a total. The product is a static that other tests also read, so it
 * is saved before each test and restored after it. The per-user database is closed in teardown, so
 * the next login reopens it.
 */
package com.nd.android.u.contact.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.contact.db.NDDatabase;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.android.u.Configuration;
import com.common.ProductTypeDef;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Adding members to a group: typing in SelectRecipientActivity filters the stored users by name
 * into the list the activity holds, and tells its handler how many match in all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectRecipientAdapterTest {

    /**
     * Product in force before the test, put back by logout so the xy setting does not carry into
     * later tests in the same JVM.
     */
    private ProductTypeDef.Product product;

    @Before
    public void login() {
        ApplicationVariable.INSTANCE.applicationContext = RuntimeEnvironment.getApplication();
        // The xy product, as the app's start sets it; the search then joins the class members.
        product = Configuration.PRODUCT;
        Configuration.PRODUCT = ProductTypeDef.Product.PRODUCT_91XY;
        UserInfo userInfo = new UserInfo();
        userInfo.setOapUid(1001L);
        ApplicationVariable.INSTANCE.setCurrentUserInfo(userInfo);
    }

    @After
    public void logout() {
        NDDatabase.getInstance().close();
        ApplicationVariable.INSTANCE.setCurrentUserInfo(null);
        Configuration.PRODUCT = product;
    }

    @Test
    public void filterFillsTheListAndReportsTheTotal() {
        OapUserDao dao = ContactDaoFactory.getImpl(OapUserDao.class);
        // Two of the three names start with 张, so a filter by 张 should match fids 2001 and 2002
        // and leave 李五 out.
        String[] names = { "张三", "张四", "李五" };
        for (int i = 0; i < names.length; i++) {
            OapUser user = new OapUser();
            user.setFid(2001 + i);
            user.setUsername(names[i]);
            dao.insertUser(user);
        }
        final List<Integer> totals = new ArrayList<Integer>();
        // Each message's what is taken as the total the adapter reports, and keeping them in a
        // list also shows how many reports were sent.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                totals.add(msg.what);
            }
        };
        List<SearchContract> shown = new ArrayList<SearchContract>();
        // shown is the list the adapter fills; the other list passed is empty and the last
        // argument is null.
        SelectRecipientAdapter adapter = new SelectRecipientAdapter(RuntimeEnvironment.getApplication(), shown,
                handler, new ArrayList<SearchContract>(), null);

        // An Android Filter does its filtering off the calling thread and publishes through the
        // main looper, so nothing has changed yet when this call returns.
        adapter.getFilter().filter("张");
        // At most 50 rounds of about 20 ms each. Every round runs what has reached the main
        // looper, delayed tasks included, and the loop stops as soon as a total has been recorded.
        for (int i = 0; i < 50 && totals.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        // Exactly one report, carrying 2 for the two 张 users.
        assertEquals(1, totals.size());
        assertEquals(Integer.valueOf(2), totals.get(0));
        assertEquals(2, shown.size());
        assertEquals(2, adapter.getCount());
        // 张三, stored first with fid 2001, heads the list.
        assertEquals("张三", shown.get(0).getUsername());
    }
}
