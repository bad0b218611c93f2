package com.nd.android.u.image.asyncImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import server.StubServer;

/** An image loaded by DownImageTask from the stand-in server into the portrait folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownImageTaskTest {
	/** A link whose last part has no dot and which carries a query, as most of the server's pictures have. */
	private static final String ICON = "http://127.0.0.1:18080/flower/itemc/icon?type=10001";
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownUtils.setFileRoot("160");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void anImageWhoseLinkEndsInAQueryIsSavedAndFoundAgain() {
		assertEquals(DownImageTask.ON_END, load(ICON).what);
		assertTrue(DownUtils.isImageExist(ICON));
	}

	/** Runs a task for the link and gives the last message that it sent. */
	private static Message load(String url) {
		Message[] last = new Message[1];
		new DownImageTask(url, null, new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				last[0] = msg;
				return true;
			}
		}).run();
		return last[0];
	}
}
