/*
 * Robolectric tests that log in against a local stub server and open screens through clicks,
 * intents or StartDriver. They then assert on what a user would see: texts, row geometry, pixel
 * colours, toasts, dialogs and started activities. The server field is started by logIn, or
 * directly, and stopped after each test. serveDataWith changes the data file that the next started
 * server reads, so it must run before that server starts. Everything that arrives asynchronously
 * is awaited with until, which polls the condition and runs the main looper between checks.
 */
package com.nd.android.u.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.ixvatra.activity.XYTweetProfileOtherActivity;
import com.nd.android.u.chat.ui.message_chat.ChatActivity;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.activity.ConcernFriends;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.MessageDetailActivity;
import com.nd.android.u.cloud.activity.MessageRecordsActivity;
import com.nd.android.u.cloud.activity.MessageSelectActivity;
import com.nd.android.u.cloud.activity.MessageSendListActivity;
import com.nd.android.u.cloud.activity.UnitMessageActivity;
import com.nd.android.u.cloud.data.FirstLoginOptionData;
import com.nd.android.u.contact.activity.BlackListActivity;
import com.nd.android.u.contact.activity.PhotoScreenUnitActivity;
import com.nd.android.u.contact.activity.SelectUserActivity;
import com.nd.android.u.contact.business.OapUserManager;
import com.nd.android.u.contact.dao.OapBlackListDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.ims.UserDataDecoup;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.tast.birthday.activity.BirthdayActivity;
import com.nd.android.u.tast.lottery.activity.LotMainActivity;
import com.nd.android.u.tast.lottery.util.LotResultPopDialog;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.contact.ui.activity.MyContact;
import com.nd.contact.ui.activity.SchoolMateContact;
import com.nd.cropimage.ui.CropImageActivity;
import com.nd.cropimage.ui.ModifyPortraitActivity;
import com.nd.rj.common.login.jobnumber.JobNumberLoginManager;
import com.nd.rj.common.login.jobnumber.JobNumberNormalLogin;
import com.nd.teamfile.sdk.TeamFile;
import com.nd.teamfile.ui.FileListActivity;
import com.nd.weibo.util.WeiboActivityUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.StubServer;
import server.StubSession;

/**
 * Screens reached after the login whose layouts the code sizes, casts or clicks: the photo wall's
 * list below its rankings and a colleague's wall picture on her tile, the profile tab shown again,
 * its own face changed twice, removing a colleague from the black list, drawing in the lottery
 * before anybody has won, after its pool has changed and after a prize was closed, the birthday wall,
 * a group's shared files, the friends step of the first-login wizard, the 消息 tab's dark rows on
 * the app's light window, 私信 on another person's page, a colleague's sign on her contact page, Back on
 * one's own edited contact page, 关注's group rows and a notice's send list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class ScreenJobsTest {
	/**
	 * Ids handed to the screens as a colleague's uid (LI_NA, WANG_FANG) and as the owner and group
	 * id of the shared files (GROUP).
	 */
	private static final long LI_NA = 10002;
	private static final long WANG_FANG = 10003;
	private static final long GROUP = 30001;

	/**
	 * The server of the running test; tests that restart it mid-way replace this reference, so
	 * stopServer stops the one still running.
	 */
	private StubServer server;

	@After
	public void stopServer() throws InterruptedException {
		// a page's loads still running would end in the next test's start, before it has an application
		for (int i = 0; i < 100 && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0; i++) {
			Thread.sleep(50);
		}
		server.stop();
		// With the property cleared, the next test's server reads the unchanged data file. The
		// login callback is reset on the shared manager so it does not carry into the next test.
		System.clearProperty("stub.data");
		JobNumberLoginManager.INSTANCE.setLoginResultCallback(null);
	}

	/** Has the next server started serve the data file with one text put for another. */
	private static void serveDataWith(String text, String replacement) throws IOException {
		// The path is relative to the working directory of the test run. String.replace changes
		// every occurrence, and a text that is not found leaves the copy equal to the file read.
		String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
		// The copy is a temporary file removed when the JVM exits; only its path reaches the
		// server, through the stub.data property.
		File changed = File.createTempFile("data", ".json");
		changed.deleteOnExit();
		Files.write(changed.toPath(), data.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
		System.setProperty("stub.data", changed.getPath());
	}

	private MainFrameActivty logIn() throws Exception {
		server = StubServer.start();
		return StartDriver.logIn("1001", "123456");
	}

	@Test
	public void changingThePasswordHasNoHeaderButtonAndItsSubmitChecksTheFields() throws Exception {
		com.nd.android.u.cloud.activity.ChangeWorkerLoginUserPassword change = changePassword(logIn());
		// isShown needs the view and every parent visible, so the button counts as hidden
		// whichever of them hides it.
		assertFalse(change.findViewById(R.id.header_btn_right).isShown());
		// 提交 with nothing typed
		change.findViewById(R.id.btnCommit).performClick();
		// With every field empty, the old password is the first check to fail, so its message is
		// the toast expected.
		assertEquals(change.getString(R.string.modify_err_old), StartDriver.waitForToast());
	}

	@Test
	public void changingThePasswordLabelsTheJobNumberAndTheStudentNumber() throws Exception {
		assertEquals("[工号帐号, 1001]", accountLine(changePassword(logIn())));
		// The saved account is cleared before the second login on the same server; the label must
		// then follow the account type of the user now logged in.
		com.nd.android.u.cloud.helper.Utils.clearAccountInfo(RuntimeEnvironment.getApplication());
		// 黄磊 logs in by his student number
		assertEquals("[学号帐号, 20130001]", accountLine(changePassword(StartDriver.logIn("20130001", "123456"))));
	}

	private static String accountLine(Activity change) {
		// Title texts come first, then the account texts, printed as one list like [label,
		// number].
		List<String> line = StartDriver.visibleTexts(change.findViewById(R.id.tvWorkerAccountTitile));
		line.addAll(StartDriver.visibleTexts(change.findViewById(R.id.tvWorkerAccount)));
		return line.toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theExperienceBarIsFilledAsFarAsTheLevelGoes() throws Exception {
		MainFrameActivty main = logIn();
		Activity profile = StartDriver.showTab(main, R.id.main_foot_layout_contacts);
		TextView button = (TextView) profile.findViewById(R.id.bt_right);
		// 签到 on the calendar: 5 of level 1's 100 points
		button.performClick();
		Activity calendar = StartDriver.follow(com.nd.android.u.tast.experience.activity.DateWidgetActivity.class);
		// The main frame is paused while the calendar is up and resumed after it closes, as on a
		// phone. The button's label is then awaited to turn into the more-experience text.
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		View signIn = calendar.findViewById(R.id.btnSignIn);
		signIn.performClick();
		until(() -> !signIn.isEnabled());
		calendar.finish();
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		until(() -> profile.getString(R.string.ixvatra_more_experience).equals(button.getText().toString()));
		button.performClick();
		Activity more = StartDriver.follow(com.nd.android.u.tast.experience.activity.MoreExperienceActivity.class);
		// The ProgressBar is the first child of the pb container, not the container itself.
		android.widget.ProgressBar bar = (android.widget.ProgressBar) ((ViewGroup) more.findViewById(R.id.pb)).getChildAt(0);
		assertEquals(5, bar.getProgress());

		// Native graphics mode makes draw paint real pixels. Only pixels in the bar's middle row
		// that exactly equal the fill colour are counted.
		android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(bar.getWidth(), bar.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888);
		bar.draw(new android.graphics.Canvas(drawn));
		int filled = 0;
		for (int x = 0; x < drawn.getWidth(); x++) {
			filled += drawn.getPixel(x, drawn.getHeight() / 2) == 0xFF2E7D32 ? 1 : 0;
		}
		// The track is the bar's width inside its padding, and 5 of 100 points should fill 5% of
		// it within one pixel: a 300 px track expects 15 filled pixels and accepts 14 to 16.
		int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		assertEquals(track * 5 / 100.0, filled, 1);
	}

	@Test
	public void aGroupsRowAndAPersonsRowEachShowTheFaceLeftOfTheNameOverTheSecondLine() throws Exception {
		// the 群组 tab of the chat's contact picker: 我的群
		ChatCallOtherModel.OrganizationEntry.gotoSelectUserActivity(logIn(), 0L, 2, true);
		SelectUserActivity picker = StartDriver.follow(SelectUserActivity.class);
		ExpandableListView groups = (ExpandableListView) picker.findViewById(R.id.grouplist_list_group);
		// The group list fills in the background, so the test waits for children under the first
		// group and then expands it by a click on that group's flat position.
		until(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getChildrenCount(0) > 0);
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
		until(() -> shownRow(groups, "教研组") != null);
		oneRow(shownRow(groups, "教研组"), R.id.group_item_img_contact, R.id.group_item_tx_name,
				R.id.group_item_tx_desc, "每周三下午教研");

		// 人脉圈, from the picker's add button
		picker.findViewById(R.id.main_header_btn_add).performClick();
		ListView people = (ListView) StartDriver.follow(com.nd.android.u.cloud.activity.friendRcmmnd.PersonCircleActivity.class)
				.findViewById(R.id.friend_list);
		until(() -> shownRow(people, "陈晨") != null);
		View row = shownRow(people, "陈晨");
		// The person's row is checked the same way as the group row, with its own face, name and
		// relation ids.
		oneRow(row, R.id.ivAvatar, R.id.tvName, R.id.tvRela, "0个共同好友");
		// the add icon at the row's right end
		View add = row.findViewById(R.id.ivAddFollow);
		assertTrue(add.isShown());
		// The add icon's right edge must meet the row's right padding, both measured in row
		// coordinates by at.
		assertEquals(row.getWidth() - row.getPaddingRight(), at(add, row)[0] + add.getWidth());
	}

	@Test
	public void theNoticeRecordsListHasNoHeaderWordBesideItsWriteButton() throws Exception {
		logIn();
		Robolectric.buildActivity(MessageSelectActivity.class).setup().get().findViewById(R.id.unit_layout).performClick();
		// 取消 on the 学校通知 screen goes to the records
		StartDriver.follow(UnitMessageActivity.class).findViewById(R.id.header_btn_left).performClick();
		MessageRecordsActivity records = StartDriver.follow(MessageRecordsActivity.class);
		ListView list = (ListView) records.findViewById(R.id.message_records_list);
		// Because the list carries exactly one header view, the adapter's position 0 is that
		// header, and its visible texts must be empty.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("[]", StartDriver.visibleTexts(list.getAdapter().getView(0, null, list)).toString());
		Button write = (Button) records.findViewById(R.id.createmessage_bn);
		assertTrue(write.isShown());
		assertEquals("写短信", write.getText().toString());
	}

	/** 修改密码 from the settings tab. */
	private static com.nd.android.u.cloud.activity.ChangeWorkerLoginUserPassword changePassword(MainFrameActivty main) {
		StartDriver.showTab(main, R.id.main_foot_layout_set).findViewById(R.id.modify_password_layout).performClick();
		return StartDriver.follow(com.nd.android.u.cloud.activity.ChangeWorkerLoginUserPassword.class);
	}

	/** Asserts a list row is one row: the face, then beside it the name over the second line. */
	private static void oneRow(View row, int faceId, int nameId, int secondId, String second) {
		View face = row.findViewById(faceId);
		TextView name = (TextView) row.findViewById(nameId);
		TextView line = (TextView) row.findViewById(secondId);
		assertEquals(second, line.getText().toString());
		assertTrue(face.isShown() && name.isShown() && line.isShown());
		// All positions are in row coordinates. The face ends at or before the name's left edge,
		// the name and the second line share a left edge, and the second line starts at or below
		// the name's bottom.
		assertTrue(at(face, row)[0] + face.getWidth() <= at(name, row)[0]);
		assertEquals(at(name, row)[0], at(line, row)[0]);
		assertTrue(at(name, row)[1] + name.getHeight() <= at(line, row)[1]);
		// the name beside the face, not below it
		assertTrue(at(name, row)[1] < at(face, row)[1] + face.getHeight());
	}

	/** The row a list has laid out on the screen whose texts include text, or null. */
	private static View shownRow(ViewGroup list, String text) {
		// Only children the list has laid out are searched, so a row scrolled out or not yet made
		// gives null; callers poll with until.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (StartDriver.visibleTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Where a view lies in a row: its left and top. */
	private static int[] at(View v, View row) {
		int[] xy = new int[2];
		// Sums each view's left and top up to row, so v must lie inside row. The offsets ignore
		// scrolling.
		for (View p = v; p != row; p = (View) p.getParent()) {
			xy[0] += p.getLeft();
			xy[1] += p.getTop();
		}
		return xy;
	}

	@Test
	public void theWallTabListsThePeopleBelowTheRankings() throws Exception {
		Activity wall = StartDriver.showTab(logIn(), R.id.main_foot_layout_wall);
		ViewGroup list = (ViewGroup) wall.findViewById(R.id.photowall_list);
		// The wall fills from the server in the background, so both names must be laid out before
		// the list's height is checked.
		until(() -> shownTexts(list).contains("陈晨") && shownTexts(list).contains("林晓"));
		// the ranking banner above keeps a height of its own, the list takes the rest
		assertTrue(list.getHeight() > 0);
	}

	@Test
	public void theWallFilteredByADepartmentListsItsPeopleOnly() throws Exception {
		Activity wall = StartDriver.showTab(logIn(), R.id.main_foot_layout_wall);
		ViewGroup list = (ViewGroup) wall.findViewById(R.id.photowall_list);
		until(() -> shownTexts(list).contains("陈晨"));
		// 筛选, its unit button, 教务处 in the picker, OK; the order stays the default
		wall.findViewById(R.id.header_btn_filter).performClick();
		android.app.AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
		// The unit button is found by its label inside the dialog's view tree, and its click opens
		// the department picker.
		StartJoinsTest.withText(filter.getWindow().getDecorView(), "示例中学").performClick();
		ListView tree = (ListView) StartDriver.follow(PhotoScreenUnitActivity.class)
				.findViewById(R.id.photoscreen_unit_listview);
		until(() -> AccountJobsTest.row(tree, "教务处") != null);
		// Ticking the checkbox in the department's tree row selects it; the dialog's positive
		// button then applies the filter.
		AccountJobsTest.row(tree, "教务处").findViewById(R.id.treenode_group_item_cb).performClick();
		filter.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// the wall filled anew: its people, or 暂无数据
		until(() -> !shownTexts(list).contains("陈晨")
				&& (shownTexts(list).contains("李娜") || shownTexts(list).contains("暂无数据")));
		// each tile: a name over its department
		List<String> names = shownTexts(list);
		// Each tile shows a department under the name, so that label is removed before the names
		// are sorted. What remains must be exactly the two colleagues of that department.
		names.removeAll(java.util.Collections.singleton("教务处"));
		java.util.Collections.sort(names);
		assertEquals("[李娜, 王芳]", names.toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aWallPictureLiNaUploadedShowsOnHerTileOfTheWall() throws Exception {
		// The server is started without logIn so that the upload can first be made as user 1002,
		// with the session and uid from that user's stub login answer.
		server = StubServer.start();
		// 李娜 puts a picture on her wall with the app's own upload
		JobNumberNormalLogin.NormalLoginSuccessResponse li = StubSession.loginAnswer("1002");
		assertTrue(HeadImageLoader.sendShowImageUpload(li.mSid, li.mUid,
				BitmapFactory.decodeFile(StartJoinsTest.picture("wall.png", 0xFFCC3333).getPath())));
		// Only then does 1001 log in and open the wall, so the tile must show what the server
		// stored.
		Activity wall = StartDriver.showTab(StartDriver.logIn("1001", "123456"), R.id.main_foot_layout_wall);
		// The tile's picture is reached through the name label's parent. shows compares its centre
		// pixel with the uploaded colour.
		ViewGroup list = (ViewGroup) wall.findViewById(R.id.photowall_list);
		// her tile: the name under the picture
		until(() -> StartJoinsTest.withText(list, "李娜") != null && shows((ImageView) ((View) StartJoinsTest
				.withText(list, "李娜").getParent()).findViewById(R.id.photowall_item_img), 0xFFCC3333));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theContactsTabShownAgainLetsTheMainThreadRest() throws Exception {
		MainFrameActivty main = logIn();
		StartDriver.showTab(main, R.id.main_foot_layout_contacts);
		StartDriver.showTab(main, R.id.main_foot_layout_set);
		// The contacts tab is shown, left for settings and shown again; this second showing is the
		// path under test.
		Activity profile = StartDriver.showTab(main, R.id.main_foot_layout_contacts);
		// the profile's blocks fill their grids from the background; each idle fails where a
		// layout pass asks for the next
		until(() -> shownGrids(profile.getWindow().getDecorView()) > 0);
		// The test has no assertion of its own: this last idle, run after the grids have filled,
		// is the check.
		StartDriver.idle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded from their files, as on a phone
	public void theOwnFaceChangedTwiceInOneSessionShowsTheSecondPicture() throws Exception {
		// Mounted external storage and a media provider under MediaStore's authority are set up
		// before the picture pick and the crop run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MessagesFilesPhotosJobsTest.MediaProvider.class, MediaStore.AUTHORITY);
		Activity profile = StartDriver.showTab(logIn(), R.id.main_foot_layout_contacts);
		ImageView head = (ImageView) profile.findViewById(R.id.my_avatar);
		until(head::hasOnClickListeners); // its listener comes with the profile
		// Two rounds with different colours: a head that keeps the first picture fails in the
		// second round.
		for (int colour : new int[] { 0xFFCC3333, 0xFF3366CC }) {
			// the head → 修改头像 → 从相册选择, a picture picked in the gallery, then 确定 on the crop
			head.performClick();
			Intent request = StartDriver.nextStarted(ModifyPortraitActivity.class);
			ModifyPortraitActivity modify = Robolectric.buildActivity(ModifyPortraitActivity.class, request).setup().get();
			// Item 1 of the latest dialog's list is the gallery choice. Its click starts an
			// activity for a result, which the shadow hands over below.
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
			Intent pick = shadowOf(modify).getNextStartedActivityForResult().intent;
			// The gallery's answer is a file URI to a generated picture in this round's colour.
			shadowOf(modify).receiveResult(pick, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(StartJoinsTest.picture("face" + colour + ".png", colour))));
			CropImageActivity crop = StartDriver.follow(CropImageActivity.class);
			StartJoinsTest.withText(crop.getWindow().getDecorView(), "确定").performClick();
			// Results are handed back by hand, innermost first: the crop's result goes to the
			// portrait screen, then the portrait screen's result goes to the profile under the
			// intent that started it.
			shadowOf(modify).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
			// the main frame's ActivityGroup hands a tab's result to the tab, as Android does
			shadowOf(profile).receiveResult(request, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
			until(() -> shows(head, colour));
		}
	}

	/** Whether the view shows a bitmap of about this colour in its middle. */
	static boolean shows(ImageView view, int colour) {
		// Only a BitmapDrawable can be sampled; any other drawable, or none, counts as not showing
		// the colour.
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int p = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		// The colours match when the red, green and blue differences add up to less than 30, and
		// alpha is ignored. Differences of 10, 10 and 5 give 25 and match; 20, 10 and 5 give 35
		// and do not.
		return Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour))
				+ Math.abs(Color.blue(p) - Color.blue(colour)) < 30;
	}

	@Test
	public void theRemoveButtonTakesAColleagueOffTheBlackList() throws Exception {
		logIn();
		// The colleague goes on the black list through the manager before the screen opens, so the
		// list starts with one row.
		assertTrue(OapUserManager.getInstance().addToBlackList(LI_NA));
		BlackListActivity activity = open(BlackListActivity.class, new Intent());
		ListView list = (ListView) activity.findViewById(R.id.visitor_list);
		assertEquals(1, list.getAdapter().getCount());

		// After the first row's remove button is clicked, the adapter must empty, the no-data text
		// must show, and the stored black list must hold nothing for the current user.
		list.getChildAt(0).findViewById(R.id.visitor_item_img_remove).performClick();
		until(() -> list.getAdapter().getCount() == 0);
		assertTrue(activity.findViewById(R.id.tvNoData).isShown());
		OapBlackListDao dao = ContactDaoFactory.getImpl(OapBlackListDao.class);
		assertEquals(0, dao.getBlackList(ApplicationVariable.INSTANCE.getCurrentUser().getUid()).size());
	}

	@Test
	public void theLotteryDrawsBeforeAnybodyHasWon() throws Exception {
		logIn();
		Intent intent = new Intent();
		intent.putExtra("lotnum", 1);
		LotMainActivity activity = open(LotMainActivity.class, intent);
		// The prize names come from the server, so the test waits for the first one before
		// checking the no-winner text and the start button.
		until(() -> ((android.widget.TextView) activity.findViewById(R.id.lot1_name)).getText().length() > 0);
		View start = activity.findViewById(R.id.ll_start_lot);
		assertTrue(activity.findViewById(R.id.tv_no_lot_users).isShown());
		assertTrue(start.isShown());

		start.performClick();
		// the wheel turns at least two laps, 100 ms a cell, before it stops on the prize
		until(() -> {
			// Each poll moves the main looper's clock 500 ms ahead, five cells of the wheel, while
			// the real pause between polls stays 50 ms. Any dialog that shows ends the wait.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing();
		});
	}

	@Test
	public void aDrawAfterThePoolHasChangedReloadsItAndTheNextDrawWins() throws Exception {
		logIn();
		Intent intent = new Intent();
		intent.putExtra("lotnum", 1);
		LotMainActivity activity = open(LotMainActivity.class, intent);
		until(() -> ((android.widget.TextView) activity.findViewById(R.id.lot1_name)).getText().length() > 0);
		// the server's pool moves on to turn 2 while the screen holds turn 1; the main frame's loads end first, as one
		// that reached the next server with the old session would take the new one away from the draw (a 401 clears it)
		StartDriver.awaitLoads();
		server.stop();
		// The copy's turn id changes before the new server starts, so the screen's turn no longer
		// matches the server's.
		serveDataWith("\"turnid\": 1", "\"turnid\": 2");
		server = StubServer.start();
		StubSession.logIn("1001");

		View start = activity.findViewById(R.id.ll_start_lot);
		start.performClick();
		// the server answers 409: the pool is loaded again, behind its progress dialog
		until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// The wait ends when the pool-update toast has shown and the reload's progress dialog
			// has closed. Only after that is the second draw expected to win.
			return ShadowToast.showedToast(activity.getString(R.string.lot_pool_update))
					&& !ShadowDialog.getLatestDialog().isShowing();
		});
		start.performClick();
		untilThePrizeShows();
	}

	@Test
	public void aPrizeClosedByTouchingOutsideItLeavesTheNextDraw() throws Exception {
		logIn();
		Intent intent = new Intent();
		intent.putExtra("lotnum", 2);
		LotMainActivity activity = open(LotMainActivity.class, intent);
		until(() -> ((android.widget.TextView) activity.findViewById(R.id.lot1_name)).getText().length() > 0);
		View start = activity.findViewById(R.id.ll_start_lot);
		// Two draws in a row: the first prize dialog is cancelled, and the second draw must still
		// reach its own prize dialog.
		for (int draw = 0; draw < 2; draw++) {
			start.performClick();
			untilThePrizeShows();
			// what a touch outside the dialog calls
			ShadowDialog.getLatestDialog().cancel();
		}
	}

	/** Runs the wheel (at least two laps, 100 ms a cell) until it stops on a prize and shows it. */
	private static void untilThePrizeShows() throws InterruptedException {
		until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only the prize dialog counts, so a progress dialog showing in the meantime does not
			// end the wait.
			return dialog instanceof LotResultPopDialog && dialog.isShowing();
		});
	}

	@Test
	public void theBirthdayWallShowsTodaysBirthdays() throws Exception {
		// LocalDate prints as year-month-day, and substring(4) drops the four-digit year. The
		// stored birth year stays, and the month and day become today's.
		serveDataWith("\"1982-06-15\"", "\"1982" + LocalDate.now().toString().substring(4) + "\"");
		logIn();

		BirthdayActivity activity = open(BirthdayActivity.class, new Intent());
		ViewGroup wall = (ViewGroup) activity.findViewById(R.id.gv_birthday);
		until(() -> shownTexts(wall).contains("李娜"));
	}

	@Test
	public void theSharedFilesFillTheScreen() throws Exception {
		logIn();
		for (String name : new String[] { "课表.txt", "教案.txt" }) {
			// Each file is written into the app's files directory with its own name as content,
			// then uploaded to the group's shared files before the list opens.
			File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
			FileOutputStream out = new FileOutputStream(local);
			out.write(name.getBytes(StandardCharsets.UTF_8));
			out.close();
			TeamFile.getInstance(RuntimeEnvironment.getApplication()).uploadFile(GROUP, local, 1);
		}
		// the extras the group's page passes (ChatCommonInterImpl, event 22016)
		Intent intent = new Intent();
		intent.putExtra("ownerid", GROUP);
		intent.putExtra("gid", GROUP);
		intent.putExtra("category", 1);
		FileListActivity activity = open(FileListActivity.class, intent);
		// The list sits inside a pull-to-refresh wrapper; its rows are in the wrapped ListView.
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.file_list_view)).getRefreshableView();
		until(() -> shownTexts(list).contains("课表.txt") && shownTexts(list).contains("教案.txt"));
	}

	@Test
	public void theFirstLoginWizardShowsColleaguesToFollow() throws Exception {
		logIn();
		ConcernFriends activity = open(ConcernFriends.class, new Intent());
		ViewGroup grid = (ViewGroup) activity.findViewById(R.id.image_grid_layout);
		until(() -> shownTexts(grid).contains("李娜") && shownTexts(grid).contains("王芳"));
	}

	@Test
	public void aFollowMarkStaysWithItsColleagueWhenTheGridReusesACell() throws Exception {
		logIn();
		ConcernFriends activity = open(ConcernFriends.class, new Intent());
		GridView grid = (GridView) activity.findViewById(R.id.image_grid_layout);
		until(() -> shownTexts(grid).contains("李娜") && shownTexts(grid).contains("王芳"));
		// These hold the indexes of the two cells among the laid-out children. Both are found,
		// since the wait above saw both names.
		int picked = 0;
		int other = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			List<String> texts = StartDriver.visibleTexts(grid.getChildAt(i));
			picked = texts.contains("李娜") ? i : picked;
			other = texts.contains("王芳") ? i : other;
		}
		View cell = grid.getChildAt(picked);
		// The click on the chosen cell must make the mark view inside that cell visible.
		grid.performItemClick(cell, picked, picked);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.clicked_to_concern).getVisibility());
		// scrolled, the grid shows 王芳 in 李娜's cell: she is not picked
		View reused = grid.getAdapter().getView(other, cell, grid);
		// The adapter was asked for the other position with the marked cell as the view to reuse,
		// as a scroll does. The reused cell must now show the other colleague and hide the mark.
		assertTrue(StartDriver.visibleTexts(reused).contains("王芳"));
		assertEquals(View.GONE, reused.findViewById(R.id.clicked_to_concern).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked face decoded from its file, as on a phone
	public void theFirstLoginWizardsSaveTriedAgainAfterAFailedUploadSendsTheFace() throws Exception {
		logIn();
		// The face goes straight into the wizard's shared data, both as the bitmap to upload and
		// as the one shown.
		Bitmap face = BitmapFactory.decodeFile(StartJoinsTest.picture("wizardface.png").getPath());
		FirstLoginOptionData.getInstance().setPortraitBitmap(face);
		FirstLoginOptionData.getInstance().setShowPicture(face);
		ConcernFriends activity = open(ConcernFriends.class, new Intent());
		// 保存 while the server is down: the upload fails
		server.stop();
		activity.findViewById(R.id.header_btn_right).performClick();
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// the server back, 保存 again sends the same face
		server = StubServer.start();
		// The restarted server gets a fresh login before the second save.
		StartDriver.logIn("1001", "123456");
		activity.findViewById(R.id.header_btn_right).performClick();
		// The wait ends when the stub reports status 200 for the face of 10001.
		until(() -> StartJoinsTest.faceStatus(10001) == 200);
		// initData is run on the shared instance once the face set at the start has been used.
		FirstLoginOptionData.getInstance().initData();
	}

	@Test
	public void theMessageTabsRowsAreDarkOnALightWindow() throws Exception {
		// no default public number, so no 校园通知 comes: the tab opens on its empty page
		serveDataWith("\"default\": 1", "\"default\": 0");
		Activity tab = StartDriver.showTab(logIn(), R.id.main_foot_layout_chat);
		// The list view lv is absent while the tab shows its empty page, so the test starts from
		// that page.
		until(() -> tab.findViewById(R.id.lv) == null);
		// then the message server tells him of a friend recommendation (31, an app message): the tab shows it as it comes
		UserDataDecoup.getInstance().business_31_process("<body appid=\"11\" permcode=\"1112\"><app business=\"FRIEND_RECOMMAND\">"
				+ "<total>1</total></app></body>", 0, (int) (System.currentTimeMillis() / 1000), 100, 1, 0);
		String recommended = tab.getString(R.string.chat_new_friend_recommand);
		// The recommendation must appear on the tab as it arrives, without reopening the tab. Its
		// text is taken from the app's string resources.
		until(() -> tab.findViewById(R.id.lv) != null && shownTexts(tab.findViewById(R.id.lv)).contains(recommended));
		ListView list = (ListView) tab.findViewById(R.id.lv);
		TextView title = null;
		// Walks the laid-out rows until a title equals the recommendation text; the wait above
		// makes sure such a row is laid out.
		for (int i = 0; title == null || !recommended.equals(title.getText().toString()); i++) {
			title = (TextView) list.getChildAt(i).findViewById(R.id.msg_title);
		}
		TypedValue window = new TypedValue();
		tab.getTheme().resolveAttribute(android.R.attr.colorBackground, window, true);
		// colorBackground of the tab's theme gives the window colour. The title must be darker
		// than it by more than 0.5 in luminance, so light words on the light window fail.
		assertTrue(Color.luminance(window.data) - Color.luminance(title.getCurrentTextColor()) > 0.5);
	}

	@Test
	public void anotherPersonsPageOpensAPrivateChat() throws Exception {
		WeiboActivityUtils.toTweetProfileActivity(logIn(), LI_NA);
		Activity other = StartDriver.follow(XYTweetProfileOtherActivity.class);
		Button chat = (Button) other.findViewById(R.id.bt_right);
		// The chat button gets its listener only once the page has loaded, so the test waits for
		// it before reading the label.
		until(chat::hasOnClickListeners);
		assertEquals("私信", chat.getText().toString());
		chat.performClick();
		// The click must start the chat with the colleague's uid as fid; 0 is what a missing extra
		// reads as.
		assertEquals(LI_NA, StartDriver.nextStarted(ChatActivity.class).getLongExtra("fid", 0));
	}

	@Test
	public void aColleagueBornOnTheTwentiethOfJanuaryShowsAsAquariusOnHerPage() throws Exception {
		// 王芳's birthday, a day on which the sign changes
		serveDataWith("\"1990-11-20\"", "\"1990-01-20\"");
		logIn();
		SchoolMateContact page = open(SchoolMateContact.class, new Intent().putExtra("lUid", WANG_FANG));
		TextView sign = (TextView) page.findViewById(R.id.xy_contact_tv_constellation);
		// Once the sign first shows, the pending loads and the looper are run out, so any later
		// load that sets it again has finished before the check.
		until(() -> sign.length() > 0);
		StartDriver.awaitLoads();
		StartDriver.idle();
		assertEquals("水瓶座", sign.getText().toString());
	}

	@Test
	public void backAfterEditingTheOwnContactPageAsksBeforeLeaving() throws Exception {
		logIn();
		MyContact contact = open(MyContact.class, new Intent());
		StartDriver.awaitLoads();
		// The page's loads and the looper are run out before the signature is edited, so the edit
		// comes after the page has settled.
		StartDriver.idle();
		((EditText) contact.findViewById(R.id.my_contact_et_signature)).setText("周末去爬山");
		// Both down and up are dispatched, since Activity handles Back when the key is released.
		// The page must then show a dialog and stay open.
		contact.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		contact.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(contact.isFinishing());
	}

	@Test
	public void aFollowGroupsRowIsItsNameThenItsCountOnOneLine() throws Exception {
		// the 关注 tab of the chat's contact picker
		ChatCallOtherModel.OrganizationEntry.gotoSelectUserActivity(logIn(), 0L, 0, true);
		SelectUserActivity picker = StartDriver.follow(SelectUserActivity.class);
		ExpandableListView friends = (ExpandableListView) picker.findViewById(R.id.friendlist_friend_list);
		// The count shows in brackets; the wait ends once the group's count is laid out.
		until(() -> shownTexts(friends).contains("[2]"));
		// The first laid-out child is the group's header row.
		View row = friends.getChildAt(0);
		TextView name = (TextView) row.findViewById(R.id.friendlist_group_name);
		TextView count = (TextView) row.findViewById(R.id.friendlist_group_count);
		assertEquals("同事", name.getText().toString());
		// one line: the count beside the name
		assertEquals(name.getTop(), count.getTop());
		assertTrue(count.getLeft() >= name.getRight());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aNoticesSendListShowsARecipientARowUnderItsFourColumns() throws Exception {
		logIn();
		Robolectric.buildActivity(MessageSelectActivity.class).setup().get().findViewById(R.id.unit_layout).performClick();
		UnitMessageActivity unit = StartDriver.follow(UnitMessageActivity.class);
		((EditText) unit.findViewById(R.id.messageEditText)).setText("周五下午开家长会");
		// The notice is typed and sent, then found in the records by its text and opened for its
		// details.
		assertTrue(unit.findViewById(R.id.sendSMSButton).isShown());
		unit.findViewById(R.id.sendSMSButton).performClick();
		ListView records = (ListView) StartDriver.follow(MessageRecordsActivity.class).findViewById(R.id.message_records_list);
		until(() -> AccountJobsTest.row(records, "周五下午开家长会") != null);
		AccountJobsTest.row(records, "周五下午开家长会").findViewById(R.id.messagerecords_layout).performClick();
		MessageDetailActivity detail = StartDriver.follow(MessageDetailActivity.class);
		// The detail's success count fills from the server, so it is awaited before the send list
		// opens.
		until(() -> "6".equals(((TextView) detail.findViewById(R.id.message_report_sucnum)).getText().toString()));
		detail.findViewById(R.id.send_list).performClick();
		ListView sent = (ListView) StartDriver.follow(MessageSendListActivity.class).findViewById(R.id.send_list);
		until(() -> shownTexts(sent).contains("李娜"));

		// The list's first child holds the column header as its own first child, with the four
		// labels in order.
		ViewGroup head = (ViewGroup) ((ViewGroup) sent.getChildAt(0)).getChildAt(0);
		assertEquals("[姓名, 手机, 时间, 状态]", StartDriver.visibleTexts(head).toString());
		ViewGroup row = null;
		// Rows after the header are searched for the colleague; the wait above makes sure one is
		// laid out.
		for (int i = 1; row == null; i++) {
			row = StartDriver.visibleTexts(sent.getChildAt(i)).contains("李娜") ? (ViewGroup) sent.getChildAt(i) : null;
		}
		assertEquals("李娜", StartDriver.visibleTexts(row).get(0));
		assertEquals("已发送", StartDriver.visibleTexts(row).get(3));
		// each cell one line, under its column's name
		for (int i = 0; i < 4; i++) {
			TextView cell = (TextView) row.getChildAt(i);
			assertEquals(head.getChildAt(i).getLeft(), cell.getLeft());
			// Native graphics give real text measurement, and each cell's line count depends on
			// it. The cell's text labels any failure.
			assertEquals(cell.getText().toString(), 1, cell.getLineCount());
		}
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// The intent is pointed at the class before the activity is built, so callers can pass a
		// new Intent that carries only extras.
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// The idle after setup lets the screen's first posted work run before the test uses it.
		StartDriver.idle();
		return activity;
	}

	/** How many GridViews under a view show cells. */
	private static int shownGrids(View v) {
		if (v instanceof GridView) {
			// A shown GridView with laid-out cells counts once, and its own children are not
			// searched further.
			return v.isShown() && ((GridView) v).getChildCount() > 0 ? 1 : 0;
		}
		int n = 0;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				n += shownGrids(((ViewGroup) v).getChildAt(i));
			}
		}
		return n;
	}

	/** The texts of the rows a list has laid out on the screen. */
	private static List<String> shownTexts(ViewGroup list) {
		// Only laid-out children are read, so rows scrolled out of view or not yet made are
		// missing from the result.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.addAll(StartDriver.visibleTexts(list.getChildAt(i)));
		}
		return texts;
	}

	/** Runs the main looper (background tasks included) until the condition holds. */
	private static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
			StartDriver.idle();
		}
	}
}
