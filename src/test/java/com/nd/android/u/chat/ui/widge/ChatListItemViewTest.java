package com.nd.android.u.chat.ui.widge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.message.entity.AppMessage_Trans;
import com.nd.android.u.message.entity.BaseAppMessage;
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
 * A row of the app messages' lists, which the list hands one message after another: it shows each
 * with the view made for that message, and a tap on the portrait opens the app of the message
 * shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatListItemViewTest {
	private Activity screen;
	private ChatListItemView row;

	@Before
	public void makeRow() {
		ApplicationVariable.INSTANCE.applicationContext = RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo();
		user.setOapUid(1001L);
		ApplicationVariable.INSTANCE.setCurrentUserInfo(user);
		screen = Robolectric.buildActivity(Activity.class).setup().get();
		row = new ChatListItemView(screen);
		row.setData(message(new BaseAppMessage(), 4000, MessageConst.MessageContentType.TEXT));
	}

	@After
	public void logout() {
		UDatabase.getInstance().close();
		ChatDaoFactory.getInstance().clear();
		ApplicationVariable.INSTANCE.setCurrentUserInfo(null);
	}

	@Test
	public void aTransferAfterATextShowsAsATransfer() {
		row.setData(message(new AppMessage_Trans(), 4001, MessageConst.MessageContentType.TEXT));
		ViewGroup content = (ViewGroup) row.findViewById(R.id.llOthersContent);
		View shown = content.getChildAt(content.getChildCount() - 1);
		assertTrue(shown instanceof ChatListItemView_Trans);
		assertEquals(View.VISIBLE, shown.getVisibility());
	}

	@Test
	public void thePortraitOfAFileMessageOpensItsOwnApp() {
		row.setData(message(new BaseAppMessage(), 4002, MessageConst.MessageContentType.FILE));
		// no view shows a file here: the text of the message before is not left in its place
		assertEquals(View.GONE, ((ViewGroup) row.findViewById(R.id.llOthersContent)).getChildAt(0).getVisibility());
		row.findViewById(R.id.messagedetail_row_face_he).performClick();
		assertEquals(4002, shadowOf(screen).getNextStartedActivity().getIntExtra("APPID", 0));
	}

	private static BaseAppMessage message(BaseAppMessage message, int appId, int contentType) {
		message.appId = appId;
		message.appCode = "code";
		message.generateId = String.valueOf(appId);
		message.uidFrom = 10002;
		message.messageContentType = contentType;
		message.displayContent = "消息" + appId;
		return message;
	}
}
