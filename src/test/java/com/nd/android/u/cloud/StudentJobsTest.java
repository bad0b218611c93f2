/*
 * Robolectric tests of the student flows, each against a fresh StubServer. A test logs in through
 * StartDriver (studentLogin for the guide's account, logIn for the others), builds or follows the
 * screens, and polls with AccountJobsTest.waitUntil for the results that arrive asynchronously.
 * Results from activities that are not really run, such as the address selector, the gallery, the
 * crop and the grade picker, are handed back with Robolectric's receiveResult. findGrade2012 is
 * shared by the two grade-search tests. The teardown waits for pending loads before it stops the
 * server and clears the login callback.
 */
package com.nd.android.u.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.nd.address.ui.AddressSelector;
import com.nd.android.u.cloud.activity.LoginActivity;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.OtherContactActivity;
import com.nd.android.u.cloud.activity.findfriends.FindFriendsActivity;
import com.nd.android.u.cloud.activity.findfriends.FindFriendsSelectGradeActivity;
import com.nd.android.u.cloud.activity.friendRcmmnd.FriendRecommendActivity;
import com.nd.android.u.cloud.activity.guide.VerificationActivity;
import com.nd.android.u.cloud.activity.welcome.FriendInfo;
import com.nd.android.u.cloud.activity.welcome.WelcomeActivity;
import com.nd.android.u.cloud.activity.welcome.WelcomeChangeInfoActivity;
import com.nd.android.u.cloud.activity.welcome.WelcomeFriendActivity;
import com.nd.android.u.cloud.activity.welcome.WelcomeHeadSetActivity;
import com.nd.android.u.cloud.activity.welcome.WelcomeInfo;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.friendRcmmnd.FriendSearchResult;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.contact.activity.SelectUserActivity;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.dao.PassportPhotoDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.oap.xy.R;
import com.nd.cropimage.ui.CropImageActivity;
import com.nd.rj.common.login.jobnumber.JobNumberLoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * The students' jobs against the stand-in server: the welcome guide of a student's first login,
 * a student's passport photo on his profile, finding schoolmates by grade, one followed from
 * there shown under 关注, and a student who joins recommended to his schoolmates (好友推荐).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class StudentJobsTest {
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		// the screens' loads (the profile's tiles) end within the test, not in the next one's start
		StartDriver.awaitLoads();
		server.stop();
		// The login screen's callback is process-wide, so it is cleared to keep a screen left open
		// here from receiving the next test's login.
		JobNumberLoginManager.INSTANCE.setLoginResultCallback(null);
	}

	/**
	 * Logs in as 20120001 and expects the welcome guide instead of the main frame; follow fails if
	 * another activity is started.
	 */
	private static WelcomeActivity studentLogin() {
		LoginActivity login = StartDriver.openLogin(StartDriver.launch());
		StartDriver.submit(login, "20120001", "123456");
		return StartDriver.follow(WelcomeActivity.class);
	}

	/**
	 * Maps the guide's friends to their names in order, so that the assertions compare both the
	 * content and the order.
	 */
	private static List<String> names(List<FriendInfo> friends) {
		List<String> out = new ArrayList<String>();
		for (FriendInfo f : friends) {
			out.add(f.getName());
		}
		return out;
	}

	@Test
	public void aStudentsFirstLoginGuidesHimToThePeopleOfHisSchoolAndHometown() {
		WelcomeActivity welcome = studentLogin();
		// The school and area codes arrive from the server asynchronously. The test polls until
		// the high-school code is set, and only then checks the area code.
		AccountJobsTest.waitUntil("his school and hometown", () -> "350101".equals(WelcomeInfo.INSTANCE.getHighSchoolCode()));
		assertEquals("350102", WelcomeInfo.INSTANCE.getAreaCode());

		welcome.findViewById(R.id.ibtn_welcome_start).performClick();
		WelcomeHeadSetActivity head = StartDriver.follow(WelcomeHeadSetActivity.class);
		head.findViewById(com.nd.album.R.id.header_btn_right).performClick();
		WelcomeFriendActivity friends = StartDriver.follow(WelcomeFriendActivity.class);
		// Exactly one person is expected for this school and hometown, both in WelcomeInfo's data
		// and among the texts on screen.
		assertEquals(java.util.Arrays.asList("林晓"), names(WelcomeInfo.INSTANCE.getData()));
		assertTrue(StartDriver.visibleTexts(friends.getWindow().getDecorView()).toString().contains("林晓"));

		// another hometown, picked in the address selector, brings its people
		friends.findViewById(R.id.btn_welcome_errorinfo).performClick();
		WelcomeChangeInfoActivity change = StartDriver.follow(WelcomeChangeInfoActivity.class);
		change.findViewById(R.id.rl_home).performClick();
		// The address selector is never run. Its result, with newCode set, is delivered straight
		// to the change screen, answering the intent that started it.
		Intent selector = StartDriver.nextStarted(AddressSelector.class);
		shadowOf(change).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("newCode", "110105"));
		change.findViewById(com.nd.album.R.id.header_btn_right).performClick();
		AccountJobsTest.waitUntil("the new hometown", () -> "110105".equals(WelcomeInfo.INSTANCE.getAreaCode()));
		// After the new area code, the data must hold the earlier person followed by one more, in
		// that order.
		assertEquals(java.util.Arrays.asList("林晓", "黄磊"), names(WelcomeInfo.INSTANCE.getData()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded from their files, as on a phone
	public void theGuidesHeadPickedFromTheGalleryIsShownAndUploaded() throws Exception {
		// The gallery pick and the crop need mounted external storage and a MediaStore provider,
		// so MessagesFilesPhotosJobsTest's MediaProvider is registered under MediaStore.AUTHORITY.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MessagesFilesPhotosJobsTest.MediaProvider.class, MediaStore.AUTHORITY);
		studentLogin().findViewById(R.id.ibtn_welcome_start).performClick();
		WelcomeHeadSetActivity head = StartDriver.follow(WelcomeHeadSetActivity.class);
		// Before the guide uploads anything, the face query for user 10004 answers 404. After the
		// next button, the same query must reach 200.
		assertEquals(404, StartJoinsTest.faceStatus(10004));

		// 本地图片, a picture picked in the gallery, then 确定 on the crop
		head.findViewById(R.id.guide_local_image).performClick();
		// The pick intent is taken from the queue of activities started for a result, and it is
		// answered with a file Uri of the test picture head.png.
		Intent pick = shadowOf(head).getNextStartedActivityForResult().intent;
		shadowOf(head).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(StartJoinsTest.picture("head.png"))));
		CropImageActivity crop = StartDriver.follow(CropImageActivity.class);
		StartJoinsTest.withText(crop.getWindow().getDecorView(), "确定").performClick();
		// The crop's result code and intent are passed to the head screen by hand, answering the
		// intent the crop was started with.
		shadowOf(head).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// A BitmapDrawable background shows that the cropped picture was decoded and set on the
		// head view.
		assertTrue(head.findViewById(R.id.guide_head).getBackground() instanceof BitmapDrawable);

		// 下一步 uploads the face
		head.findViewById(com.nd.album.R.id.header_btn_right).performClick();
		AccountJobsTest.waitUntil("the face at the server", () -> StartJoinsTest.faceStatus(10004) == 200);
		StartDriver.follow(WelcomeFriendActivity.class);
	}

	@Test
	public void aTeacherSeesAStudentsPassportPhoto() {
		// Logs in as 1003 and waits until the user cache holds user 10004 with user type 2.
		StartDriver.logIn("1003", "123456");
		AccountJobsTest.waitUntil("the student in the directory", () -> UserCacheManager.getInstance().getUser(10004) != null
				&& UserCacheManager.getInstance().getUser(10004).getType() == 2);
		// The profile is opened directly with the lUid extra, without going through the contact
		// list.
		OtherContactActivity profile = Robolectric.buildActivity(OtherContactActivity.class,
				new Intent().putExtra("lUid", 10004L)).setup().get();
		AccountJobsTest.waitUntil("the photo's record", () -> ContactDaoFactory.getImpl(PassportPhotoDao.class)
				.findPassportPhoto(10004) != null);
		// The record's updateTime is compared exactly, and the ID photo view must be visible once
		// the record exists.
		assertEquals(1346457600L, ContactDaoFactory.getImpl(PassportPhotoDao.class).findPassportPhoto(10004).updateTime);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.ivIDPhoto).getVisibility());
	}

	@Test
	public void findingFriendsByGradeListsThatYearsStudents() {
		studentLogin();
		ListView list = findGrade2012();
		// Exactly one student of that grade is expected, read from the adapter's first item.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("林晓", ((FriendSearchResult) list.getAdapter().getItem(0)).userName);
	}

	@Test
	public void aStudentFollowedFromTheGradeSearchShowsUnderFollowing() {
		// 黄磊, a student who has been through the welcome guide and has no friends yet
		MainFrameActivty main = StartDriver.logIn("20130001", "123456");
		// The search runs under this user. The follow button is clicked on a row view made by
		// getView for the matching item, not on a laid-out child of the list.
		ListView found = findGrade2012();
		for (int i = 0; i < found.getAdapter().getCount(); i++) {
			if ("陈晨".equals(((FriendSearchResult) found.getAdapter().getItem(i)).userName)) {
				found.getAdapter().getView(i, null, found).findViewById(R.id.btnAddFollow).performClick();
			}
		}
		// Any toast is taken as the end of the follow request.
		AccountJobsTest.waitUntil("陈晨 followed", () -> ShadowToast.shownToastCount() > 0);
		// the 消息 tab's 关注 shortcut
		StartDriver.showTab(main, R.id.main_foot_layout_chat).findViewById(R.id.xy_chat_following).performClick();
		SelectUserActivity picker = StartDriver.follow(SelectUserActivity.class);
		ExpandableListView friends = (ExpandableListView) picker.findViewById(R.id.friendlist_friend_list);
		List<Long> fids = new ArrayList<Long>();
		// Friend ids are gathered from every group, so the followed user is found whichever group
		// holds him. The whole list is the assertion message on failure.
		for (int g = 0; g < friends.getExpandableListAdapter().getGroupCount(); g++) {
			fids.addAll(((OapFriendGroup) friends.getExpandableListAdapter().getGroup(g)).getFidList());
		}
		assertTrue(fids.toString(), fids.contains(10004L));
	}

	@Test
	public void aStudentWhoJoinsIsRecommendedToHisSchoolmates() {
		// 林晓, who went to 黄磊's high school, verifies her identity and sets up her account
		LoginActivity login = StartDriver.openLogin(StartDriver.launch());
		// The no-account link starts the verification flow, which AccountJobsTest.linXiaoJoins
		// completes.
		login.findViewById(R.id.tv_no_account).performClick();
		AccountJobsTest.linXiaoJoins(StartDriver.follow(VerificationActivity.class));
		// she leaves the app (its login screen closes) and logs out
		login.finish();
		Utils.clearAccountInfo(login);

		// 黄磊's 消息 tab shows 好友推荐, which lists her
		Activity chats = StartDriver.showTab(StartDriver.logIn("20130001", "123456"), R.id.main_foot_layout_chat);
		// The chat list and its recommend row appear asynchronously, so both the list view and the
		// row are waited for before either is used.
		AccountJobsTest.waitUntil("the 好友推荐 row", () -> chats.findViewById(com.nd.android.u.chat.R.id.lv) != null && AccountJobsTest
				.row((ListView) chats.findViewById(com.nd.android.u.chat.R.id.lv), chats.getString(R.string.chat_new_friend)) != null);
		ListView list = (ListView) chats.findViewById(com.nd.android.u.chat.R.id.lv);
		View row = AccountJobsTest.row(list, chats.getString(R.string.chat_new_friend));
		assertTrue(StartDriver.visibleTexts(row).contains(chats.getString(R.string.chat_new_friend_recommand)));
		// Clicking the row at its own position opens the recommendation screen, whose list must
		// come to show the newly joined student.
		list.performItemClick(row, list.getPositionForView(row), 0);
		ListView recommended = (ListView) StartDriver.follow(FriendRecommendActivity.class).findViewById(R.id.friend_list);
		AccountJobsTest.waitUntil("林晓 recommended", () -> StartDriver.visibleTexts(recommended).contains("林晓"));
	}

	/** 找朋友 by the grade of 2012, picked as the user does; the list of those found. */
	private static ListView findGrade2012() {
		// Both activities are built directly. The grade screen gets the very intent the find
		// screen started it with, and its result goes back through receiveResult.
		FindFriendsActivity find = Robolectric.buildActivity(FindFriendsActivity.class).setup().get();
		find.findViewById(R.id.btn_find_grade).performClick();
		Intent asked = StartDriver.nextStarted(FindFriendsSelectGradeActivity.class);
		FindFriendsSelectGradeActivity grades = Robolectric.buildActivity(FindFriendsSelectGradeActivity.class, asked)
				.setup().get();
		ListView years = (ListView) grades.findViewById(R.id.lvContent);
		// Position 4 of the year list is clicked with a null view; the test takes that position to
		// be the grade of 2012.
		years.performItemClick(null, 4, 0);
		grades.findViewById(R.id.btn_sure).performClick();
		shadowOf(find).receiveResult(asked, Activity.RESULT_OK, shadowOf(grades).getResultIntent());

		find.findViewById(R.id.btn_find_search).performClick();
		ListView list = (ListView) find.findViewById(R.id.find_friends_list);
		// The search result arrives asynchronously, so the list is returned once it holds at least
		// one row.
		AccountJobsTest.waitUntil("the students of 2012", () -> list.getAdapter().getCount() > 0);
		return list;
	}
}
