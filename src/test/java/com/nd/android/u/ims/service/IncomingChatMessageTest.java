/*
 * Builds a cmd-31 MsgData by hand, passes it to MessageReceiveClient.createMessagebyData, then
 * polls the chat DAO until a message from 1002 appears. Setup logs in 1001 as both UserInfo and
 * BindUser and resets the chat database and DAO factory. Teardown resets them again and clears the
 * user.
 */
package com.nd.android.u.ims.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.business.message.UserMessage;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.ims.bean.MsgData;
import com.nd.android.u.ims.utils.DataNarrow;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.rj.common.login.entity.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Receiving a one-to-one chat (server cmd 31): the receive client hands it to ParseIMSCmd and
 * UserDataDecoup, and MessageDispatcher stores it in the user's chat record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IncomingChatMessageTest {

	@Before
	public void login() {
		ApplicationVariable.INSTANCE.applicationContext = RuntimeEnvironment.getApplication();
		UserInfo userInfo = new UserInfo();
		userInfo.setOapUid(1001L);
		ApplicationVariable.INSTANCE.setCurrentUserInfo(userInfo);
		// The current BindUser is set as well as the UserInfo, both with uid 1001.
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
	public void chatFromAFriendIsStored() throws Exception {
		String text = "晚上一起吃饭";
		byte[] content = text.getBytes("UTF-8");
		// byte msg_type, long sender, long sender point, int time, long ack id, short len, content
		byte[] body = new byte[1 + 8 + 8 + 4 + 8 + 2 + content.length];
		// Offsets follow the layout above: type at 0, sender at 1, point at 9, time at 17, ack id
		// at 21, length at 29, text from 31. With 18 bytes of text the body is 1 + 8 + 8 + 4 + 8 +
		// 2 + 18 = 49 bytes.
		body[0] = 0;
		DataNarrow.longToBytes(1002L, body, 1);
		DataNarrow.longToBytes(5L, body, 9);
		DataNarrow.intToBytes(1700000000, body, 17);
		DataNarrow.longToBytes(880L, body, 21);
		// The length field holds the byte count of the UTF-8 text, 18 for its six characters, not
		// the character count.
		DataNarrow.shortToBytes(content.length, body, 29);
		System.arraycopy(content, 0, body, 31, content.length);
		MsgData msg = new MsgData();
		// Status 200 and command 31, with dwLength equal to the body size.
		msg.setwStatusCode(200);
		msg.setwCmd(31);
		msg.setDwLength(body.length);
		msg.setBody(body);

		// The stored message is looked for by polling below rather than right after this call.
		new MessageReceiveClient(new Handler(Looper.getMainLooper())).createMessagebyData(msg);

		UserMessage stored = null;
		// Up to 100 tries 50 ms apart, about five seconds in all, stopping at the first message
		// found for fid 1002.
		for (int i = 0; i < 100 && stored == null; i++) {
			Thread.sleep(50);
			stored = ChatDaoFactory.getInstance().getUserMessageDao().getLastMessageByFid(1002L);
		}
		assertNotNull(stored);
		assertEquals(1002L, stored.getFromUid());
		// The ack id written at offset 21 comes back as the message id.
		assertEquals(880L, stored.getMsgid());
		assertEquals(text, stored.getData());
	}
}
