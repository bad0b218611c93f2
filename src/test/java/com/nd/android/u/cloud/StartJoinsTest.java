/*
 * Robolectric tests that start a stub server, log in as 1001 to get the main frame, then drive the
 * app's screens by clicks and check which activity each click starts and what it carries. Each
 * test follows a started activity with StartDriver.follow or inspects its intent with
 * StartDriver.nextStarted. Where work finishes in the background, a test polls by idling the
 * looper until a condition holds or 30 seconds pass. The fields server and main are set before
 * every test. The teardown waits for loads before stopping the server, then clears the job-number
 * login callback and logs out the message client.
 */
package com.nd.android.u.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.commonInterface.task.Raffles;
import com.common.commonInterface.task.RafflesList;
import com.ixvatra.activity.XYTweetProfileMyActivity;
import com.nd.android.backpacksystem.activity.BackpackMainActivity;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ui.message_chat.ChatActivity;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.activity.Bind91Account;
import com.nd.android.u.cloud.activity.JoinOrgActivity;
import com.nd.android.u.cloud.activity.JoinOrgActivity_finish;
import com.nd.android.u.cloud.activity.JoinOrgActivity_modify_psw;
import com.nd.android.u.cloud.activity.JoinOrgRegAccount;
import com.nd.android.u.cloud.activity.JoinOrgSetAccount;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.view.widge.Item_Input;
import com.nd.android.u.contact.activity.SelectUserActivity;
import com.nd.android.u.contact.adapter.ContactFragmentAdapter;
import com.nd.android.u.contact.business.OapDepartManager;
import com.nd.android.u.contact.dao.OapUnitDao;
import com.nd.android.u.contact.dataStructure.Node;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.tast.experience.activity.DateWidgetActivity;
import com.nd.android.u.tast.lottery.adapter.RafflesListAdapter;
import com.nd.cropimage.ui.CropImageActivity;
import com.nd.cropimage.ui.ModifyPortraitActivity;
import com.nd.rj.common.login.jobnumber.JobNumberLoginManager;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import server.StubServer;

/**
 * What the app's set-up hands on, tried from the start (login 1001, main frame): the public
 * numbers in chat's contact picker, the profile's backpack row, a new avatar uploaded, the
 * settings' unit row, the lottery's customer service, and the join-organisation screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class StartJoinsTest {
	/**
	 * Started fresh for each test and kept so the teardown can stop it; faceStatus reads from it.
	 */
	private StubServer server;
	/**
	 * The main frame returned by the login; tests open its tabs and hand it to entry points that
	 * need a context.
	 */
	private MainFrameActivty main;

	@Before
	public void logIn() throws Exception {
		// The server is started before the login, so the login has something to answer it.
		server = StubServer.start();
		main = StartDriver.logIn("1001", "123456");
	}

	@After
	public void stopServer() {
		// the main frame's loads (the microblog tab's) end within the test, not in the next one's start
		StartDriver.awaitLoads();
		server.stop();
		// JobNumberLoginManager.INSTANCE is a singleton that outlives the test, so the callback
		// set by this login is cleared here rather than reaching the next test.
		JobNumberLoginManager.INSTANCE.setLoginResultCallback(null);
		StartDriver.logOutMessageClient();
	}

	@Test
	public void chatsContactPickerOffersPublicNumbersAndFindingFriends() {
		// what the chat tab's public-number shortcut calls (shown while the chat has no records yet)
		ChatCallOtherModel.OrganizationEntry.gotoSelectUserActivity(main, 0L, 3, true);
		SelectUserActivity picker = StartDriver.follow(SelectUserActivity.class);
		assertEquals(View.VISIBLE, picker.findViewById(R.id.main_header_btn_search).getVisibility());
		ContactFragmentAdapter tabs = (ContactFragmentAdapter) picker.pager.getAdapter();
		// Opened with mode 3, the picker has four tabs, and the last one (index 3) carries the
		// public-number title.
		assertEquals(4, tabs.getCount());
		assertEquals(picker.getString(R.string.contact_psp_title), tabs.getTitle(3));
	}

	@Test
	public void aUnitUnderTheUsersOwnOpensInThePickersOrganisationTab() {
		// a unit under 示例中学 with its department, as the unit list and the department sync store them
		StartDriver.awaitLoads();
		// Unit 1002 at level 2 with parent 1001 sits under the logged-in user's unit, and
		// department 21 belongs to it, so both appear only after the tree expands.
		OapUnit school = new OapUnit();
		school.setUnitid(1002);
		school.setLevel(2);
		school.setParentId(1001);
		ContactDaoFactory.getImpl(OapUnitDao.class).insertUnit(school);
		OapDepart office = new OapDepart();
		office.setUnitid(1002);
		office.setDeptid(21);
		office.setDeptname("教导处");
		OapDepartManager.getInstance().saveToDB(office);
		// 学校 tab: the user's unit opens on its departments and the unit under it; a tap on that unit
		ChatCallOtherModel.OrganizationEntry.gotoSelectUserActivity(main, 0L, 1, true);
		ListView tree = (ListView) StartDriver.follow(SelectUserActivity.class).findViewById(R.id.treelist_item_tree);
		// The click below uses position 4, so the wait needs more than 5 rows and row 4 being unit
		// 1002, not just the 2012级 row having loaded.
		AccountJobsTest.waitUntil("the unit under it", () -> AccountJobsTest.row(tree, "2012级") != null
				&& tree.getAdapter().getCount() > 5 && ((Node) tree.getAdapter().getItem(4)).getUnitid() == 1002);
		tree.performItemClick(null, 4, 0);
		AccountJobsTest.waitUntil("its department", () -> AccountJobsTest.row(tree, "教导处") != null);
	}

	@Test
	public void theProfilesBackpackRowOpensTheBackpack() {
		Activity profile = StartDriver.showTab(main, R.id.main_foot_layout_contacts);
		View row = null;
		// The profile fills in after its load, so this loop idles and rescans the whole window for
		// a view reading 背包 for up to 30 seconds.
		for (long end = System.currentTimeMillis() + 30000; row == null && System.currentTimeMillis() < end; ) {
			StartDriver.idle();
			row = withText(profile.getWindow().getDecorView(), "背包");
		}
		// The match is the row's label, so the loop climbs parents to the enclosing CommonView,
		// whose ivForeGround child is what takes the click.
		while (!(row instanceof CommonView)) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.ivForeGround).performClick();
		StartDriver.follow(BackpackMainActivity.class);
	}

	@Test
	public void aNewAvatarIsUploaded() throws IOException {
		// Mounted external storage and a media provider registered under MediaStore.AUTHORITY are
		// in place before the portrait screen runs its gallery and crop steps.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MessagesFilesPhotosJobsTest.MediaProvider.class, MediaStore.AUTHORITY);
		XYTweetProfileMyActivity profile = (XYTweetProfileMyActivity) StartDriver.showTab(main,
				R.id.main_foot_layout_contacts);
		// the head answers once the profile has come (GetUserTask), as a user waits for it
		AccountJobsTest.waitUntil("the head answers", profile.findViewById(R.id.my_avatar)::hasOnClickListeners);
		profile.findViewById(R.id.my_avatar).performClick();
		Intent request = StartDriver.nextStarted(ModifyPortraitActivity.class);
		// Before the upload the stub answers 404 for user 10001's face, so the later 200 can only
		// come from this upload.
		assertEquals(404, faceStatus(10001));

		// 从相册选择, a picture picked in the gallery, then 确定 on the crop
		ModifyPortraitActivity modify = Robolectric.buildActivity(ModifyPortraitActivity.class, request).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent pick = shadowOf(modify).getNextStartedActivityForResult().intent;
		// The gallery's answer is a file URI to a 16×16 PNG written into the cache directory.
		shadowOf(modify).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("head.png"))));
		CropImageActivity crop = StartDriver.follow(CropImageActivity.class);
		withText(crop.getWindow().getDecorView(), "确定").performClick();
		// Robolectric does not pass results between activities by itself, so the crop's result
		// code and intent are fed to the portrait screen by hand.
		shadowOf(modify).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		assertTrue(modify.isFinishing());
		// the main frame's ActivityGroup hands a tab's result to the tab, as Android does
		shadowOf(profile).receiveResult(request, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		long end = System.currentTimeMillis() + 30000;
		// The upload finishes in the background, so the face endpoint is polled with idling in
		// between, for up to 30 seconds, before the final assertion.
		while (faceStatus(10001) != 200 && System.currentTimeMillis() < end) {
			StartDriver.idle();
		}
		assertEquals(200, faceStatus(10001));
	}

	@Test
	public void theProfilesSignInOpensTheCalendarWhoseSignInShowsBackOnTheProfile() {
		Activity profile = StartDriver.showTab(main, R.id.main_foot_layout_contacts);
		TextView button = (TextView) profile.findViewById(R.id.bt_right);
		AccountJobsTest.waitUntil("签到 answers", button::hasOnClickListeners);
		button.performClick();
		DateWidgetActivity calendar = StartDriver.follow(DateWidgetActivity.class);
		// The main frame is paused while the calendar is in front, so the resume after finish()
		// replays a real return and runs its refresh path.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		View signIn = calendar.findViewById(R.id.btnSignIn);
		signIn.performClick();
		// The sign-in button staying enabled means the request has not been handled yet, so the
		// loop idles until it turns disabled or 30 seconds pass.
		for (long end = System.currentTimeMillis() + 30000; signIn.isEnabled() && System.currentTimeMillis() < end; ) {
			StartDriver.idle();
		}
		// back from the calendar to the main frame, which shows the profile again
		calendar.finish();
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		String sign = profile.getString(R.string.ixvatra_sign);
		// The button keeps the sign-in text until the refresh lands, so this loop waits for the
		// text to change before checking it now offers more experience.
		for (long end = System.currentTimeMillis() + 30000; sign.equals(button.getText().toString())
				&& System.currentTimeMillis() < end; ) {
			StartDriver.idle();
		}
		assertEquals(profile.getString(R.string.ixvatra_more_experience), button.getText().toString());
	}

	@Test
	public void theSettingsShowTheUnitAndItsRowBindsA91Account() {
		Activity settings = StartDriver.showTab(main, R.id.main_foot_layout_set);
		// The settings tab shows the name of the logged-in user's unit, which the stub serves as
		// 示例中学.
		assertEquals("示例中学", ((TextView) settings.findViewById(R.id.configmanager_tx_unitname)).getText().toString());
		settings.findViewById(R.id.switchidentitie_layout).performClick();
		StartDriver.nextStarted(Bind91Account.class);
	}

	@Test
	public void theLotterysCustomerServiceLinkOpensAChatWithTheCustomerService() {
		// A won prize with status 0 and flag 1 is what makes the adapter's giftdescript link start
		// the customer-service chat, expected with fid 10000.
		Raffles won = new Raffles();
		won.setPrize_name("奖品");
		won.setPrize_status(0);
		won.setFlag(1);
		RafflesList list = new RafflesList();
		list.add(won);
		View row = new RafflesListAdapter(main, list).getView(0, null, new FrameLayout(main));
		row.findViewById(R.id.giftdescript).performClick();
		Intent chat = StartDriver.nextStarted(ChatActivity.class);
		assertEquals(10000L, chat.getLongExtra("fid", 0));
	}

	@Test
	public void theJoinOrganisationScreenOpensWithItsNextButtonDisabled() {
		JoinOrgActivity join = Robolectric.buildActivity(JoinOrgActivity.class).setup().get();
		assertFalse(join.isFinishing());
		// The next button's state is checked by its text colour against this fixed opaque ARGB
		// value.
		assertEquals(0xFF9BD0AB, ((TextView) join.findViewById(R.id.btnHeaderRight)).getCurrentTextColor());
	}

	@Test
	public void theJoinsPasswordNoteOpensThePasswordChangeWithThePasswordAsItIs() {
		// as the join hands it on: the phone number as the account, its last 6 digits as the password
		Intent joined = new Intent().putExtra("account", "13800001234").putExtra("psw", "001234")
				.putExtra("name", "赵敏").putExtra("showpsw", true).putExtra("msFirstLogin", "0");
		// The finish screen is built straight from the intent a join would hand it, with showpsw
		// true.
		JoinOrgActivity_finish done = Robolectric.buildActivity(JoinOrgActivity_finish.class, joined).setup().get();
		done.findViewById(R.id.tvNote).performClick();
		JoinOrgActivity_modify_psw change = StartDriver.follow(JoinOrgActivity_modify_psw.class);
		// the old password's row, after the account's
		Item_Input old = (Item_Input) ((LinearLayout) change.findViewById(com.nd.weibo.R.id.llInput)).getChildAt(1);
		assertEquals("001234", old.getValue());
	}

	@Test
	public void theAccountScreensRegisterHandsOnWhatAnIdCardCheckGaveWithoutAUnit() {
		Intent verified = new Intent().putExtra("name", "赵敏").putExtra("phone", "13800001234")
				.putExtra("idcard", "350102199001011234");
		JoinOrgSetAccount account = Robolectric.buildActivity(JoinOrgSetAccount.class, verified).setup().get();
		account.findViewById(R.id.tvRegister).performClick();
		// The register screen must receive the three values exactly as the ID-card check gave
		// them, with no unit extra.
		Intent register = StartDriver.nextStarted(JoinOrgRegAccount.class);
		assertEquals("赵敏", register.getStringExtra("name"));
		assertEquals("13800001234", register.getStringExtra("phone"));
		assertEquals("350102199001011234", register.getStringExtra("idcard"));
	}

	/**
	 * Depth-first search that checks a view before its children, and children in index order. It
	 * returns the first TextView (buttons included) whose text equals the given string exactly, or
	 * null if none does.
	 */
	static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static File picture(String name) throws IOException {
		// Uses a fixed opaque colour, so callers that only need some picture do not pick one.
		return picture(name, 0xFF3366CC);
	}

	static File picture(String name, int colour) throws IOException {
		// The file lives in the app's cache directory, and a second call with the same name
		// overwrites it.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG ignores the quality argument. The stream is closed in finally even if compress
			// throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}

	static int faceStatus(long uid) {
		try {
			// For uid 10001 the request goes to the OAP service URL followed by "face?uid=10001".
			// Only the status code is read, never the body.
			HttpURLConnection c = (HttpURLConnection) new URL(Configuration.getOAPServiceUrl() + "face?uid=" + uid).openConnection();
			try {
				return c.getResponseCode();
			} finally {
				c.disconnect();
			}
		} catch (IOException e) {
			// An IOException becomes an AssertionError, so callers need no throws clause and a
			// broken connection fails the test.
			throw new AssertionError(e);
		}
	}
}
