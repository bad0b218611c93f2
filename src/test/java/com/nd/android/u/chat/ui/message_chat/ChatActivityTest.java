package com.nd.android.u.chat.ui.message_chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.UserMessage;
import com.nd.android.u.chat.manager.SendMessageManager;
import com.nd.android.u.chat.ui.chat_relative_handwrite.HandTextView;
import com.nd.android.u.chat.ui.chat_relative_handwrite.ScrawlActivity;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.cloud.MicroblogJobsTest;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The chat screen with a friend (extra "fid"): it opens on its layouts, and a text typed and sent
 * shows at the end of the message list, addressed to the friend (offline here, so it is kept as
 * not sent). An empty send opens the quick replies over the messages, in the chat and in the
 * popup window of a new message; a word written by hand is sent as a picture. A picture whose
 * provider gives no file path is not sent, and says so; a voice message is saved with its length.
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

	@Test
	public void emptySendShowsTheQuickRepliesOverTheMessages() {
		ChatActivity activity = openChat();
		// the messages (and the flower rain over them) fill the space between header and foot bar
		assertTrue(activity.findViewById(R.id.lv_chat).getHeight() > 0);
		assertTrue(activity.findViewById(R.id.chat_listview_layout).getHeight() > 0);

		activity.findViewById(R.id.chat_btn_send).performClick();
		assertRepliesShown((ListView) activity.findViewById(R.id.lvQuickReply));
	}

	@Test
	public void emptySendInThePopupShowsTheQuickReplies() {
		ChatActivity chat = openChat();
		((EditText) chat.findViewById(R.id.chat_edit)).setText("明天见");
		chat.findViewById(R.id.chat_btn_send).performClick();
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		ImsMessage sent = (ImsMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopMessageActivity.class);
		intent.putExtra("generateid", sent.getGenerateId());
		PopMessageActivity pop = Robolectric.buildActivity(PopMessageActivity.class, intent).setup().get();
		pop.findViewById(R.id.pop_message_btn_send).performClick();
		// the popup opens the list 50 ms later, once the keyboard is down
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertRepliesShown((ListView) pop.findViewById(R.id.lvQuickReply));
	}

	@Test
	public void handwritingIsSentAsAPicture() throws InterruptedException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ScrawlActivity activity = Robolectric.buildActivity(ScrawlActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View pad = activity.findViewById(R.id.write_overlayinputview);
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 90, 100, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 90, 100, 0));
		// the pad hands the word to the text half a second after the pen lifts
		HandTextView text = (HandTextView) activity.findViewById(R.id.write_handwriteview);
		long end = System.currentTimeMillis() + 10000;
		while (text.getmStack().isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, text.getmStack().size());

		activity.findViewById(R.id.scrawl_bt_send).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPictureWithoutAFilePathIsNotSentAndSaysSo() throws Exception {
		// a documents provider names its files but gives no _data path
		MicroblogJobsTest.FileProvider.file = File.createTempFile("IMG_0007", ".jpg");
		Robolectric.buildContentProvider(MicroblogJobsTest.FileProvider.class).create("picked.documents");
		ChatActivity chat = openChat();
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		int before = list.getAdapter().getCount();

		Intent picked = new Intent().setData(Uri.parse("content://picked.documents/document/7"));
		chat.onActivityResult(ChatActivity.REQUEST_PHOTO_SEND, Activity.RESULT_OK, picked);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("没有可发送的内容", ShadowToast.getTextOfLatestToast());
		assertEquals(before, list.getAdapter().getCount());
	}

	@Test
	public void aVoiceMessageIsKeptWithItsLength() throws Exception {
		File voice = File.createTempFile("voice", ".amr");
		ImsMessage sent = SendMessageManager.createAndSendAudioMessage(voice.getPath(), Contact.getUserContact(1002L), 8);

		// the message is saved off the main thread
		long end = System.currentTimeMillis() + 10000;
		UserMessage saved = ChatDaoFactory.getInstance().getUserMessageDao().getLastMessageByFid(1002L);
		while (saved == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			saved = ChatDaoFactory.getInstance().getUserMessageDao().getLastMessageByFid(1002L);
		}
		assertEquals(sent.getGenerateId(), saved.getGenerateId());
		assertEquals(8, saved.getDuration());
	}

	@Test
	public void aVoiceRecordingStartsOnceTheStorageIsBack() {
		// the chat opens while the storage is out, so no file for a recording can be named yet
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		ChatActivity chat = openChat();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		View talk = chat.findViewById(R.id.chat_foot_layout_talk_btn);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertFalse(ShadowToast.showedToast(chat.getString(R.string.chat_error_audio_init)));
	}

	private static ChatActivity openChat() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("fid", 1002L);
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void assertRepliesShown(ListView replies) {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, replies.getVisibility());
		assertTrue(replies.getAdapter().getCount() > 0);
		assertTrue(replies.getHeight() > 0);
	}
}
