package com.nd.android.u.chat.ui.message_chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.rj.common.login.entity.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The chat screen with a friend (extra "fid"): it opens on its layouts, and a text typed and sent
 * shows at the end of the message list, addressed to the friend (offline here, so it is kept as
 * not sent).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatActivityTest {
	@Before
	public void login() {
		ApplicationVariable.INSTANCE.applicationContext = RuntimeEnvironment.getApplication();
		ApplicationVariable.INSTANCE.displayMetrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		UserInfo userInfo = new UserInfo();
		userInfo.setOapUid(1001L);
		ApplicationVariable.INSTANCE.setCurrentUserInfo(userInfo);
		BindUser user = new BindUser();
		user.setUid(1001L);
		ApplicationVariable.INSTANCE.setCurrentUser(user);
		// a chat database left open by an earlier test in this JVM is closed, so this test uses its own
		UDatabase.getInstance().close();
		ChatDaoFactory.getInstance().clear();
	}

	@After
	public void logout() {
		UDatabase.getInstance().close();
		ChatDaoFactory.getInstance().clear();
		ApplicationVariable.INSTANCE.setCurrentUserInfo(null);
	}

	@Test
	public void sentTextShowsInTheChat() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("fid", 1002L);
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		ChatActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.lv_chat);
		int before = list.getAdapter().getCount();

		((EditText) activity.findViewById(R.id.chat_edit)).setText("周末去爬山");
		activity.findViewById(R.id.chat_btn_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(before + 1, list.getAdapter().getCount());
		ImsMessage shown = (ImsMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
		assertEquals("周末去爬山", shown.getData());
		assertEquals(1002L, shown.getToUid());
	}
}
