/*
 * Drives the logged-in app under Robolectric against a StubServer started anew for each test. The
 * tests cover the unit's app grid and its unread counts, a unit notice followed to its records,
 * delivery report, send list and resend, the flower manager's pages, another user's page and post
 * detail, and downloading an upgrade package that is checked against its size and MD5. Each test
 * logs in through StartDriver, clicks through the screens, and picks up the activity each click
 * started with StartDriver.follow. Anything that arrives in the background is polled with
 * AccountJobsTest.waitUntil. Setup empties the process-wide corner-mark cache, and teardown stops
 * the server, drops the login callback and logs the message client out, so each test starts from a
 * new login.
 */
package com.nd.android.u.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvatra.activity.XYTweetProfileOtherActivity;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.cloud.activity.MainAppActivity;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.MessageDetailActivity;
import com.nd.android.u.cloud.activity.MessageRecordsActivity;
import com.nd.android.u.cloud.activity.MessageSelectActivity;
import com.nd.android.u.cloud.activity.MessageSendListActivity;
import com.nd.android.u.cloud.activity.UnitMessageActivity;
import com.nd.android.u.cloud.cache.AppCornerMarkCacheManager;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.contact.business.ContactGlobalVariable;
import com.nd.android.u.oap.xy.R;
import com.nd.rj.common.incrementalupdates.UpgradeDialogActivity;
import com.nd.rj.common.incrementalupdates.serverinterface.UpgradeInfo;
import com.nd.rj.common.login.jobnumber.JobNumberLoginManager;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.nd.sdk.NdFlowerSdk;
import com.nd.weibo.ui.CommentListActivity;
import com.nd.weibo.ui.wbflow.SendFlowerManagerActivity;
import com.nd.weibo.util.WeiboActivityUtils;
import com.nd.weibo.widget.CommonView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

import server.StubServer;
import server.StubSession;

/**
 * The unit's apps, notices and upgrades against the stand-in server: the app grid with its unread
 * counts, a notice sent to the unit and its delivery report, and downloading a newer release; the
 * flower manager's lists, and another person's page and her post's detail without their empty parts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class AppJobsTest {
	/**
	 * The server for the current test: started before it, stopped after it, and also stopped
	 * partway through the notice test so that a second look at the send list can only come from
	 * data the app kept.
	 */
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		// The counts are cleared after the server starts and before any test logs in, so every
		// count the grid shows was answered by this test's server.
		server = StubServer.start();
		freshUnreadCounts();
	}

	/**
	 * The app's unread counts are process-wide: as in a new process, no count is waiting for an
	 * earlier test's answer.
	 */
	private static void freshUnreadCounts() throws Exception {
		// The fields are read by name through reflection; if one is renamed, getDeclaredField
		// throws and setup fails instead of quietly leaving old counts behind.
		Object marks = AppCornerMarkCacheManager.getInstance();
		// The worker is joined by polling before the map and list are emptied, so no request from
		// an earlier test is still running while they are cleared.
		Thread worker = (Thread) field(marks, "mTask");
		AccountJobsTest.waitUntil("an earlier test's count requests to end", () -> !worker.isAlive());
		((java.util.Map<?, ?>) field(marks, "mCallbackMap")).clear();
		((java.util.Collection<?>) field(marks, "mCornerMarkList")).clear();
	}

	/**
	 * getDeclaredField looks only at the runtime class of owner, so the field must be declared on
	 * that class itself and not on a superclass.
	 */
	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@After
	public void stopServer() {
		server.stop();
		// Without this, a callback registered by this test's screens could still be called by the
		// next test's login.
		JobNumberLoginManager.INSTANCE.setLoginResultCallback(null);
		// the app's message client outlives the test: it logs out, and the next start logs in again
		StartDriver.logOutMessageClient();
	}

	/** The texts of each cell of a grid, laid out anew. */
	static java.util.List<java.util.List<String>> cells(GridView grid) {
		// The grid only creates cell views once it is measured and laid out. A 2000-pixel-tall
		// exact spec gives room for every cell, so getChildCount covers the whole grid and not
		// just a visible slice.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 2000);
		java.util.List<java.util.List<String>> out = new java.util.ArrayList<java.util.List<String>>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Cells are returned in child order, which matches adapter position while the grid is
			// unscrolled at the top; the click further down depends on this.
			out.add(StartDriver.visibleTexts(grid.getChildAt(i)));
		}
		return out;
	}

	/** Whether a cell of the grid shows just these texts. */
	private static boolean hasCell(GridView grid, String... texts) {
		for (java.util.List<String> cell : cells(grid)) {
			// The texts are compared as sets, so order and duplicates are ignored but an extra
			// text is not: a 通知 cell that shows a badge "1" matches ("通知", "1") and does not match
			// ("通知") alone.
			if (new java.util.HashSet<String>(cell).equals(new java.util.HashSet<String>(java.util.Arrays.asList(texts)))) {
				return true;
			}
		}
		return false;
	}

	static MainAppActivity openApps(MainFrameActivty main) {
		// The grid is built from the unit's app list, so the test waits until both of the unit's
		// apps have loaded before opening it.
		AccountJobsTest.waitUntil("the unit's apps", () -> ContactGlobalVariable.getInstance().getAppList().size() == 2);
		Activity settings = StartDriver.showTab(main, R.id.main_foot_layout_set);
		settings.findViewById(R.id.app_layout).performClick();
		return StartDriver.follow(MainAppActivity.class);
	}

	@Test
	public void theUnitsAppsShowWithTheirUnreadCountsAndTheNoticeAppOpens() {
		MainAppActivity apps = openApps(StartDriver.logIn("1001", "123456"));
		GridView grid = (GridView) apps.findViewById(R.id.main_app_grid);
		// the web app's two bulletins are unread; no notice has reached him
		AccountJobsTest.waitUntil("the unread counts", () -> hasCell(grid, "校园公告", "2"));
		// This asserts that the notice cell shows only its title, with no count.
		assertTrue(hasCell(grid, "通知"));

		// The index is the cell whose texts are exactly ["通知"], which the line above has already
		// shown exists. That index is passed as both the position and the id of the click.
		int notice = cells(grid).indexOf(java.util.Arrays.asList("通知"));
		grid.performItemClick(grid.getChildAt(notice), notice, notice);
		// nextStarted checks that the click started the notice app's first screen,
		// MessageSelectActivity.
		StartDriver.nextStarted(MessageSelectActivity.class);
	}

	@Test
	public void aNoticeToTheUnitIsKeptWithItsDeliveryReport() {
		MainFrameActivty main = StartDriver.logIn("1001", "123456");
		// The select screen is built directly with Robolectric instead of through the grid, so
		// this test does not depend on the app list having loaded.
		MessageSelectActivity select = Robolectric.buildActivity(MessageSelectActivity.class).setup().get();
		select.findViewById(R.id.unit_layout).performClick();
		UnitMessageActivity unit = StartDriver.follow(UnitMessageActivity.class);
		// a school: 家长, 学生 and 老师 show, each ticked as the screen starts
		for (int id : new int[] {R.id.parent, R.id.student, R.id.teacher}) {
			// A box has to be both shown and ticked; a hidden box that is still ticked would fail.
			assertTrue(unit.findViewById(id).isShown() && ((android.widget.CheckBox) unit.findViewById(id)).isChecked());
		}
		((EditText) unit.findViewById(R.id.messageEditText)).setText("周五下午开家长会");
		assertTrue(unit.findViewById(R.id.sendSMSButton).isShown());
		unit.findViewById(R.id.sendSMSButton).performClick();
		MessageRecordsActivity records = StartDriver.follow(MessageRecordsActivity.class);

		ListView list = (ListView) records.findViewById(R.id.message_records_list);
		AccountJobsTest.waitUntil("the record", () -> AccountJobsTest.row(list, "周五下午开家长会") != null);
		AccountJobsTest.row(list, "周五下午开家长会").findViewById(R.id.messagerecords_layout).performClick();
		MessageDetailActivity detail = StartDriver.follow(MessageDetailActivity.class);
		// the unit's teachers and students, each with a phone
		AccountJobsTest.waitUntil("the report", () -> "6".equals(text(detail, R.id.message_report_sucnum)));
		assertEquals("6", text(detail, R.id.message_report_totalnum));
		assertEquals("0", text(detail, R.id.send_fail_num));
		// its send list: a row for each
		detail.findViewById(R.id.send_list).performClick();
		ListView sent = (ListView) StartDriver.follow(MessageSendListActivity.class).findViewById(R.id.send_list);
		// A ListView's adapter count includes its header and footer views, so these are subtracted
		// to leave the data rows: 6 rows for 6 recipients.
		AccountJobsTest.waitUntil("the send list", () -> sent.getAdapter().getCount() - sent.getHeaderViewsCount()
				- sent.getFooterViewsCount() == 6);

		// he is one of them: the notice app counts it
		GridView grid = (GridView) openApps(main).findViewById(R.id.main_app_grid);
		// The logged-in user is among the recipients, so once the notice reaches him the notice
		// cell changes from ("通知") to ("通知", "1").
		AccountJobsTest.waitUntil("the notice's count", () -> hasCell(grid, "通知", "1"));
		// opened again with the stand-in out of reach, the send list shows the 6 rows it kept
		server.stop();
		detail.findViewById(R.id.send_list).performClick();
		ListView kept = (ListView) StartDriver.follow(MessageSendListActivity.class).findViewById(R.id.send_list);
		// This is read once without polling: with the server stopped, the 6 rows can only come
		// from what the app stored when the list was first loaded.
		assertEquals(6, kept.getAdapter().getCount() - kept.getHeaderViewsCount() - kept.getFooterViewsCount());
	}

	@Test
	public void aNoticeToTheUnitIsResentFromItsRecord() {
		// 校园通知 comes through the message server once the main frame's loads subscribe to it: the client is
		// online at this test's server first (a subscription sent before its login is lost)
		StartDriver.submit(StartDriver.openLogin(StartDriver.launch()), "1001", "123456");
		// Being online is checked before the main frame follows, because the main frame's loads
		// send the subscription and that has to come after the message login.
		assertTrue(StartDriver.online());
		StartDriver.follow(MainFrameActivty.class);
		Robolectric.buildActivity(MessageSelectActivity.class).setup().get().findViewById(R.id.unit_layout).performClick();
		UnitMessageActivity unit = StartDriver.follow(UnitMessageActivity.class);
		((EditText) unit.findViewById(R.id.messageEditText)).setText("周五下午开家长会");
		unit.findViewById(R.id.sendSMSButton).performClick();
		ListView list = (ListView) StartDriver.follow(MessageRecordsActivity.class).findViewById(R.id.message_records_list);
		AccountJobsTest.waitUntil("the record", () -> AccountJobsTest.row(list, "周五下午开家长会") != null);
		// long press → 重发: the whole unit again, kept as a second record (the menu takes picks once 消息 holds a
		// contact: 校园通知's notices, which come after the login)
		AccountJobsTest.waitUntil("校园通知 in 消息", () -> !RecentContactRecords.INSTANCE.isEmpty());
		AccountJobsTest.row(list, "周五下午开家长会").findViewById(R.id.messagerecords_layout).performLongClick();
		// The long press opens a list dialog, and the third item (index 2) is clicked.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		// Only headers are subtracted here; a count of 2 means the original record plus the resent
		// one.
		AccountJobsTest.waitUntil("the resent record", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
		assertEquals(unit.getString(R.string.send_msg_request_success), ShadowToast.getTextOfLatestToast());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theFlowerManagerListsWhomISentFlowersWithoutARankAndDrawsNoSecondHeader() throws Exception {
		// 李娜 gives 张伟 2 flowers, then 王芳 gives him 3
		StubSession.logIn("1002");
		// 李娜's session sends 张伟 (uid 10001) 2 flowers, then 王芳's session sends him 3. These two
		// senders are who the ranking below orders.
		NdFlowerSdk.sendBatchFlower(RuntimeEnvironment.getApplication(), 10001, 2, 0, 0);
		StubSession.logIn("1003");
		NdFlowerSdk.sendBatchFlower(RuntimeEnvironment.getApplication(), 10001, 3, 0, 0);
		MainFrameActivty main = StartDriver.logIn("1001", "123456");
		// The logged-in user sends 李娜 (uid 10002) 8 flowers; this fills the 我送给谁 page.
		NdFlowerSdk.sendBatchFlower(main, 10002, 8, 0, 0);
		// my profile's 送花 tile opens the flower manager
		Activity profile = StartDriver.showTab(main, R.id.main_foot_layout_contacts);
		// The profile's tiles load in the background, so the test waits until tile() finds the 送花
		// one before clicking it.
		AccountJobsTest.waitUntil("the 送花 tile", () -> tile(profile.getWindow().getDecorView(), "送花") != null);
		tile(profile.getWindow().getDecorView(), "送花").performClick();
		SendFlowerManagerActivity flowers = StartDriver.follow(SendFlowerManagerActivity.class);
		ViewPager pager = (ViewPager) flowers.findViewById(R.id.sendflower_layout_pager);
		// 我送给谁: her row holds her name and the flowers, no rank
		pager.setCurrentItem(1);
		// Each pager page is found by its tag and not by position, since the pager may keep its
		// pages in any child order.
		ListView sent = ((PullToRefreshListView) pager.findViewWithTag(SendFlowerManagerActivity.SECOND_INTENT_TAG)
				.findViewById(R.id.lvRankByTimeList)).getRefreshableView();
		AccountJobsTest.waitUntil("李娜's row", () -> AccountJobsTest.row(sent, "李娜") != null);
		// An exact list of two texts means the row shows nothing else, so no rank number is on it.
		assertEquals(Arrays.asList("李娜", "8"), StartDriver.visibleTexts(AccountJobsTest.row(sent, "李娜")));
		// the received page shows its list alone: no header of its own with a 返回 in it
		pager.setCurrentItem(0);
		View received = pager.findViewWithTag(SendFlowerManagerActivity.FIRST_INTENT_TAG);
		assertFalse(StartDriver.visibleTexts(received).contains(flowers.getString(R.string.weibo_back)));
		// 鲜花贡献榜 ranks the givers by their flowers: 王芳 (3) above 李娜 (2)
		AccountJobsTest.waitUntil("the givers", () -> StartDriver.visibleTexts(received).contains("李娜"));
		// An exact list means the received page shows only the two givers, ordered 3 above 2, with
		// no header texts around them.
		assertEquals(Arrays.asList("王芳", "3", "李娜", "2"), StartDriver.visibleTexts(received));
	}

	/** The foreground of the profile's tile whose title starts with title, or null. */
	private static View tile(View root, String title) {
		// The search is depth first and returns the first CommonView whose title starts with the
		// prefix. A CommonView that does not match is still searched below, through the loop.
		if (root instanceof CommonView && ((TextView) root.findViewById(R.id.tvTitle)).getText().toString().startsWith(title)) {
			return root.findViewById(R.id.ivForeGround);
		}
		// The instanceof test inside the loop condition makes a leaf view end the loop at once, so
		// the cast never runs on a non-group view.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = tile(((ViewGroup) root).getChildAt(i), title);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void anotherPersonsPageAndHerPostsDetailShowNoEmptyParts() throws Exception {
		MainFrameActivty main = StartDriver.logIn("1002", "123456");
		// 李娜 (1002) posts 春游照片 so that her page has a post to open. Her account info is then
		// cleared so the next login is a fresh one as 张伟.
		NdWeiboManager.getInstance(main).postTopicInfo("text", "春游照片", 0, 0, new ArrayList<String>(), 0);
		Utils.clearAccountInfo(main);
		// 张伟 opens 李娜's page: no empty name line above her 还没有签名
		main = StartDriver.logIn("1001", "123456");
		// 10002 is 李娜's uid, the page that 张伟 opens.
		WeiboActivityUtils.toTweetProfileActivity(main, 10002);
		XYTweetProfileOtherActivity page = StartDriver.follow(XYTweetProfileOtherActivity.class);
		// The signature's parent is treated as the header: its visible texts are checked for what
		// appears above the signature.
		View header = (View) page.findViewById(R.id.signature).getParent();
		AccountJobsTest.waitUntil("her signature", () -> StartDriver.visibleTexts(header).contains(page.getString(R.string.ixvatra_no_sign)));
		// The no-signature text being first among the header's visible texts means no visible
		// text, such as an empty name line, stands above it.
		assertEquals(page.getString(R.string.ixvatra_no_sign), StartDriver.visibleTexts(header).get(0));
		assertFalse(header.findViewById(R.id.name).isShown());
		// her post's detail: the post without the list's like, reply and forward bar
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.tweet_list_view)).getRefreshableView();
		AccountJobsTest.waitUntil("her post", () -> AccountJobsTest.row(list, "春游照片") != null);
		View row = AccountJobsTest.row(list, "春游照片");
		// The position is taken from the row view, so pull-to-refresh headers in front of it are
		// counted correctly.
		list.performItemClick(row, list.getPositionForView(row), 0);
		CommentListActivity detail = StartDriver.follow(CommentListActivity.class);
		assertFalse(detail.findViewById(R.id.action_button_layout).isShown());
	}

	@Test
	public void checkingForANewVersionDownloadsThePackageTheNewerReleaseDescribes() throws Exception {
		MainFrameActivty main = StartDriver.logIn("1001", "123456");
		// the start's own check offers the newer release first: later
		StartDriver.follow(UpgradeDialogActivity.class).findViewById(R.id.btnUpdateLater).performClick();
		Activity settings = StartDriver.showTab(main, R.id.main_foot_layout_set);
		settings.findViewById(R.id.helpupdate_layout).performClick();
		UpgradeDialogActivity dialog = StartDriver.follow(UpgradeDialogActivity.class);
		// The UpgradeInfo the dialog was started with is what the downloaded file is compared
		// against.
		UpgradeInfo info = dialog.getIntent().getParcelableExtra(UpgradeDialogActivity.UPDATE_INFO);
		assertTrue(StartDriver.visibleTexts(dialog.getWindow().getDecorView()).toString().contains("1.1"));

		dialog.findViewById(R.id.btnUpdateNow).performClick();
		Intent install = null;
		// The download runs in the background. The loop idles the main looper and polls for up to
		// 60 seconds until an ACTION_VIEW intent starts, which carries the downloaded file's
		// location.
		long end = System.currentTimeMillis() + 60000;
		while (install == null && System.currentTimeMillis() < end) {
			StartDriver.idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
				install = next;
			}
			Thread.sleep(50);
		}
		File apk = new File(install.getData().getPath());
		byte[] bytes = Files.readAllBytes(apk.toPath());
		// The file's length must equal the package size the release described.
		assertEquals(info.getFullPackageInfo().getPackageSize(), bytes.length);
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
			// The digest is written as two lowercase hex digits per byte; for example, bytes 0x0a
			// and (byte) -1 become "0a" and "ff". The result is compared with the release's MD5
			// string.
			md5.append(String.format("%02x", b));
		}
		assertEquals(info.getFullPackageInfo().getPackageMd5(), md5.toString());
	}
}
