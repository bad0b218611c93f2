/*
 * Robolectric tests of the app's start and job-number login against a StubServer that is started
 * before each test and stopped after it. Each test drives the screens through StartDriver: launch
 * gives the launcher, openLogin and submit fill in the login, and follow or nextStarted pick up
 * the activity started next. The teardown also clears process-wide state so that one test's login
 * does not carry into the next.
 */
package com.nd.android.u.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.common.Entity.LoginFlag;
import com.ixvatra.activity.XYTweetProfileMyActivity;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecordActivity;
import com.nd.android.u.cloud.activity.LoginActivity;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.PreLoginActivity;
import com.nd.android.u.cloud.activity.SettingActivity;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.contact.activity.PhotoWallActivity;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.weibo.ui.activity.JMTweetListActivity;
import com.nd.rj.common.login.jobnumber.CaptchaWidget;
import com.nd.rj.common.login.jobnumber.JobNumberLoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * The start: the launcher, the job-number login against the stand-in server, the main frame with
 * its five tabs, and a later start with the saved login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class StartTest {
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
		// the login screen's callback is process state; a test that leaves the screen open holds it
		JobNumberLoginManager.INSTANCE.setLoginResultCallback(null);
		// so is the message client that the started ReceiveMessageService makes: log it out
		StartDriver.logOutMessageClient();
	}

	@Test
	public void firstStartLogsInToMainFrameAndSecondStartUsesSavedLogin() {
		PreLoginActivity pre = StartDriver.launch();
		assertFalse(pre.isFinishing());

		LoginActivity login = StartDriver.openLogin(pre);
		StartDriver.submit(login, "1001", "123456");
		MainFrameActivty main = StartDriver.follow(MainFrameActivty.class);
		// Reaching the main frame must have finished both the launcher and the login screen and
		// set the logged-in flag.
		assertTrue(pre.isFinishing());
		assertTrue(login.isFinishing());
		assertTrue(LoginFlag.isLOGINEnumType());

		// showTab clicks each footer id, and the tab must show exactly this activity class; the
		// class is compared for equality, so a subclass would fail.
		assertTabShows(main, R.id.main_foot_layout_chat, RecentContactRecordActivity.class);
		assertTabShows(main, R.id.main_foot_layout_contacts, XYTweetProfileMyActivity.class);
		assertTabShows(main, R.id.main_foot_layout_friendcircle, JMTweetListActivity.class);
		assertTabShows(main, R.id.main_foot_layout_wall, PhotoWallActivity.class);
		assertTabShows(main, R.id.main_foot_layout_set, SettingActivity.class);

		// the next start runs the ticket login of the saved user and opens the main frame itself
		PreLoginActivity again = StartDriver.launch();
		StartDriver.nextStarted(MainFrameActivty.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void theLoginStartsTheMessageServiceAndTheAppComesOnline() {
		StartDriver.logIn("1001", "123456");
		assertTrue(StartDriver.online());
	}

	@Test
	public void aStartAfterSwitchingAccountShowsTheLauncherAndItsLogin() {
		StartDriver.logIn("1002", "123456");

		// the settings' "switch account" clears the saved login: the next start waits for a login
		Utils.clearAccountInfo(RuntimeEnvironment.getApplication());
		PreLoginActivity again = StartDriver.launch();
		// Waits up to 5000 ms for a main frame start. None may come, and the launcher must stay
		// open for a login.
		assertFalse(StartDriver.startsWithin(MainFrameActivty.class, 5000));
		assertFalse(again.isFinishing());
	}

	@Test
	public void wrongPasswordKeepsTheLoginScreenAndSavesNoLogin() {
		PreLoginActivity pre = StartDriver.launch();
		LoginActivity login = StartDriver.openLogin(pre);
		// Same account as the passing login, with another password.
		StartDriver.submit(login, "1001", "654321");
		// the refusal ends in a toast with the server's message
		StartDriver.waitForToast();
		assertFalse(login.isFinishing());
		assertFalse(LoginFlag.isLOGINEnumType());
	}

	@Test
	public void repeatedWrongPasswordsMakeTheLoginAskForACaptcha() {
		LoginActivity login = StartDriver.openLogin(StartDriver.launch());
		CaptchaWidget captcha = (CaptchaWidget) login.findViewById(R.id.captcha_container);
		// Submits up to four wrong passwords and stops early once the captcha shows. waitFor
		// receives the attempt number i together with the captcha widget.
		for (int i = 1; i <= 4 && !captcha.isShow(); i++) {
			StartDriver.submit(login, "1003", "000000");
			StartDriver.waitFor(i, captcha);
		}
		assertTrue(captcha.isShow());
		// with the captcha shown, an empty code stops the login before any request
		int shown = ShadowToast.shownToastCount();
		StartDriver.submit(login, "1003", "123456");
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals(login.getString(R.string.nd_hint_checkcode), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Clicks the tab through StartDriver and compares the exact class of the activity it shows.
	 */
	private static void assertTabShows(MainFrameActivty main, int tabId, Class<? extends Activity> cls) {
		Activity shown = StartDriver.showTab(main, tabId);
		assertEquals(cls, shown.getClass());
	}
}
