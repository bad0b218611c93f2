/*
 * Checks which fragment RecentContactRecordActivity puts first. NoContactRecordFragment is
 * expected when RecentContactRecords holds nothing, and RecentContactListFragment after one person
 * conversation is recorded. Setup fills ApplicationVariable by hand, loads the product config,
 * closes the chat database and empties RecentContactRecords. Teardown empties and closes again, so
 * the record singleton starts empty in every test. The test builds a second activity after
 * recording, rather than expecting the first one to switch its fragment.
 */
package com.nd.android.u.chat.ui.recent_contact;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.bean.PersonContactItem;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.cloud.helper.InitDiffProductUtils;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.rj.common.login.entity.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The messages tab: with no conversation it shows the guide page, and once a conversation is
 * recorded it shows the conversation list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentContactRecordActivityTest {
	@Before
	public void login() {
		ApplicationVariable.INSTANCE.applicationContext = RuntimeEnvironment.getApplication();
		ApplicationVariable.INSTANCE.displayMetrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		// Loads the product configuration before any activity is built.
		InitDiffProductUtils.initConfigContent(RuntimeEnvironment.getApplication());
		UserInfo userInfo = new UserInfo();
		userInfo.setOapUid(1001L);
		ApplicationVariable.INSTANCE.setCurrentUserInfo(userInfo);
		BindUser user = new BindUser();
		user.setUid(1001L);
		ApplicationVariable.INSTANCE.setCurrentUser(user);
		// a chat database left open by an earlier test in this JVM is closed, so this test uses its own
		UDatabase.getInstance().close();
		ChatDaoFactory.getInstance().clear();
		// Emptied after the database is closed, so the first activity below finds no conversation
		// at all.
		RecentContactRecords.INSTANCE.deleteAll();
	}

	@After
	public void logout() {
		RecentContactRecords.INSTANCE.deleteAll();
		UDatabase.getInstance().close();
		ChatDaoFactory.getInstance().clear();
		ApplicationVariable.INSTANCE.setCurrentUserInfo(null);
	}

	@Test
	public void emptyTabShowsTheGuideAndAConversationShowsTheList() {
		RecentContactRecordActivity activity = Robolectric.buildActivity(RecentContactRecordActivity.class).setup().get();
		assertTrue(current(activity) instanceof NoContactRecordFragment);

		// A person item is filled with an id, a time, content, a message id and a success state
		// before it is recorded.
		RecentContactItem item = RecentContactItem.getSpecificItem(RecentContactItem.MessageType.PERSON);
		item.setId("1002");
		item.setLastContactTime(System.currentTimeMillis());
		item.setLastMsgContent("你好");
		item.setLastMsgId("m-1");
		item.setLastMsgState(RecentContactItem.MessageState.SEND_SUCCESS);
		RecentContactRecords.INSTANCE.updateList(item, true, 50);
		activity = Robolectric.buildActivity(RecentContactRecordActivity.class).setup().get();
		assertTrue(current(activity) instanceof RecentContactListFragment);
	}

	private static Fragment current(RecentContactRecordActivity activity) {
		// Takes the first fragment the manager holds; if none was added, get(0) throws.
		return activity.getSupportFragmentManager().getFragments().get(0);
	}
}
