/*
 * Drives one outgoing one-to-one text from creation, through the send pool, to a built server
 * reply, then reads the stored message row back by its generateId. Setup logs user 1001 in with
 * Wi-Fi and an online connection and resets the chat database. sendAndAck takes the matching frame
 * off SendMessagePool on a separate thread and decodes its body. It then registers the frame's
 * sequence in the ack list and hands a MsgData reply to MessageReceiveClient. The tests share
 * static singletons (ApplicationVariable, IMSStateManager, UDatabase, ChatDaoFactory) with every
 * other test in the JVM, so each test resets them before and after.
 */
package com.nd.android.u.ims.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.UserMessage;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.chat.manager.SendMessageManager;
import com.nd.android.u.ims.bean.IMSPFrame;
import com.nd.android.u.ims.bean.MsgData;
import com.nd.android.u.ims.utils.DataNarrow;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.ims.utils.ParseCmdUtil;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.rj.common.login.entity.UserInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Sending a one-to-one text: SendMessageManager queues a cmd-32 frame carrying the text, and the
 * server's reply with the same dwSeq marks the stored message sent (extraflag 0) under the
 * server's message id, or failed (extraflag 2) when the server refuses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OutgoingChatMessageTest {

	@Before
	public void loginOnline() {
		ApplicationVariable.INSTANCE.applicationContext = RuntimeEnvironment.getApplication();
		// The UserInfo and the BindUser both carry uid 1001, so the sender is the same user
		// whichever of the two the send path reads.
		UserInfo userInfo = new UserInfo();
		userInfo.setOapUid(1001L);
		ApplicationVariable.INSTANCE.setCurrentUserInfo(userInfo);
		BindUser user = new BindUser();
		user.setUid(1001L);
		ApplicationVariable.INSTANCE.setCurrentUser(user);
		// a chat database left open by an earlier test in this JVM is closed, so this test uses its own
		UDatabase.getInstance().close();
		// Cleared together with the close so that DAOs held from an earlier test are not reused
		// over the new database.
		ChatDaoFactory.getInstance().clear();
		// Wi-Fi and online state let the frame be handed out; SendMessagePoolTest shows that chat
		// frames are held in the pool while offline.
		IMSStateManager.getInstance().setNetworkState(IMSStateManager.NETWORK_STATE_WIFI);
		IMSStateManager.getInstance().setConnectState(IMSStateManager.CONNECT_STATE_ONLINE);
	}

	@After
	public void logout() {
		// Reversed on teardown so that later tests start offline and with no network.
		IMSStateManager.getInstance().setConnectState(IMSStateManager.CONNECT_STATE_OFFLINE);
		IMSStateManager.getInstance().setNetworkState(IMSStateManager.NETWORK_STATE_DISCONNECT);
		UDatabase.getInstance().close();
		ChatDaoFactory.getInstance().clear();
		ApplicationVariable.INSTANCE.setCurrentUserInfo(null);
	}

	@Test
	public void serverAckMarksTheMessageSent() throws Exception {
		// Status 200 with server id 9001 is the success case, so extraflag becomes 0 and msgid
		// takes 9001.
		String generateId = sendAndAck("明天见", 200, 9001L);
		UserMessage stored = load(generateId);
		assertEquals(0, stored.getExtraflag());
		assertEquals(9001L, stored.getMsgid());
	}

	@Test
	public void serverRefusalMarksTheMessageFailed() throws Exception {
		// Status 500 is a refusal; the zero server id goes unchecked and only extraflag 2 is
		// asserted.
		String generateId = sendAndAck("明天见", 500, 0L);
		assertEquals(2, load(generateId).getExtraflag());
	}

	/**
	 * Sends the text, checks the queued frame, then feeds the server's reply to the receive client
	 * as the send thread and the socket would.
	 */
	private String sendAndAck(String text, int status, long serverMsgId) throws Exception {
		// The recipient is user 1002; the message's generateId is later used to find both the
		// queued frame and the stored row.
		final ImsMessage message = SendMessageManager.createAndSendTextMessage(text, Contact.getUserContact(1002L));
		// taken as the send thread takes it, passing over anything else in the shared pool
		ExecutorService sendThread = Executors.newSingleThreadExecutor();
		// Run on its own thread so that any wait inside getMessage is bounded by the 5-second get
		// below.
		Future<IMSPFrame> taken = sendThread.submit(new Callable<IMSPFrame>() {
			public IMSPFrame call() {
				IMSPFrame frame;
				do {
					// Frames with another generateId are taken off and dropped, because the loop
					// stops only on this message's frame.
					frame = SendMessagePool.getInstance().getMessage(false);
				} while (!message.getGenerateId().equals(frame.getGenerateId()));
				return frame;
			}
		});
		IMSPFrame frame = taken.get(5, TimeUnit.SECONDS);
		sendThread.shutdown();
		// 32 is the command that U_CMD_32 builds, as FrameCodecTest also shows.
		assertEquals(32, frame.getCmd());
		byte[] wire = frame.getBody();
		// The header's sequence at byte 20 must equal wseq, because the reply finds the message by
		// that number alone.
		assertEquals(frame.getWseq(), DataNarrow.bytesToInt(wire, 20));
		// The body follows the 28-byte header, so a 45-byte frame gives a 17-byte body.
		byte[] body = new byte[wire.length - 28];
		System.arraycopy(wire, 28, body, 0, body.length);
		ParseCmdUtil parser = ParseCmdUtil.getInstance();
		parser.setSrc(body);
		// Skips the msgtype byte so that the recipient uid and the text can be read next.
		parser.getByte();
		assertEquals(1002L, parser.getLong());
		assertEquals(message.getContent(), parser.getString());

		// the message row is written in the background before the reply can find it
		waitForRow(message.getGenerateId());
		// Maps wseq to generateId, which is how the reply, which carries only dwSeq, is tied back
		// to the stored message.
		IMSUtils.addToAckList(frame.getWseq(), frame.getGenerateId());

		byte[] reply = new byte[12];
		// The reply body is 12 bytes, with the server message id written as a long at offset 4;
		// bytes 0 to 3 stay zero.
		DataNarrow.longToBytes(serverMsgId, reply, 4);
		MsgData ack = new MsgData();
		ack.setwStatusCode(status);
		ack.setwCmd(32);
		ack.setDwSeq(frame.getWseq());
		ack.setDwLength(reply.length);
		ack.setBody(reply);
		// Any work the client posts to this main-looper handler runs only when the looper is idled
		// on the next line.
		new MessageReceiveClient(new Handler(Looper.getMainLooper())).createMessagebyData(ack);
		ShadowLooper.idleMainLooper();
		return message.getGenerateId();
	}

	/**
	 * Polls up to 100 times at 50 ms each, about 5 seconds, and then returns without failing; a
	 * row still missing is caught by the assertion in load.
	 */
	private static void waitForRow(String generateId) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			UserMessage row = new UserMessage();
			row.setGenerateId(generateId);
			if (ChatDaoFactory.getInstance().getUserMessageDao().getByPrimary(row)) {
				return;
			}
			Thread.sleep(50);
		}
	}

	private static UserMessage load(String generateId) {
		UserMessage row = new UserMessage();
		row.setGenerateId(generateId);
		// getByPrimary fills the row in place and returns whether it was found, so a miss becomes
		// null and fails assertNotNull.
		assertNotNull(ChatDaoFactory.getInstance().getUserMessageDao().getByPrimary(row) ? row : null);
		return row;
	}
}
