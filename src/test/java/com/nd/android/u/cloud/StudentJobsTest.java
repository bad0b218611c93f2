package com.nd.android.u.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.nd.address.ui.AddressSelector;
import com.nd.android.u.cloud.activity.LoginActivity;
import com.nd.android.u.cloud.activity.OtherContactActivity;
import com.nd.android.u.cloud.activity.findfriends.FindFriendsActivity;
import com.nd.android.u.cloud.activity.findfriends.FindFriendsSelectGradeActivity;
import com.nd.android.u.cloud.activity.welcome.FriendInfo;
import com.nd.android.u.cloud.activity.welcome.WelcomeActivity;
import com.nd.android.u.cloud.activity.welcome.WelcomeChangeInfoActivity;
import com.nd.android.u.cloud.activity.welcome.WelcomeFriendActivity;
import com.nd.android.u.cloud.activity.welcome.WelcomeHeadSetActivity;
import com.nd.android.u.cloud.activity.welcome.WelcomeInfo;
import com.nd.android.u.cloud.bean.friendRcmmnd.FriendSearchResult;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.dao.PassportPhotoDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.oap.xy.R;
import com.nd.rj.common.login.jobnumber.JobNumberLoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * The students' jobs against the stand-in server: the welcome guide of a student's first login,
 * a student's passport photo on his profile, and finding schoolmates by grade.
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
		server.stop();
		JobNumberLoginManager.INSTANCE.setLoginResultCallback(null);
	}

	private static WelcomeActivity studentLogin() {
		LoginActivity login = StartDriver.openLogin(StartDriver.launch());
		StartDriver.submit(login, "20120001", "123456");
		return StartDriver.follow(WelcomeActivity.class);
	}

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
		AccountJobsTest.waitUntil("his school and hometown", () -> "350101".equals(WelcomeInfo.INSTANCE.getHighSchoolCode()));
		assertEquals("350102", WelcomeInfo.INSTANCE.getAreaCode());

		welcome.findViewById(R.id.ibtn_welcome_start).performClick();
		WelcomeHeadSetActivity head = StartDriver.follow(WelcomeHeadSetActivity.class);
		head.findViewById(com.nd.album.R.id.header_btn_right).performClick();
		WelcomeFriendActivity friends = StartDriver.follow(WelcomeFriendActivity.class);
		assertEquals(java.util.Arrays.asList("林晓"), names(WelcomeInfo.INSTANCE.getData()));
		assertTrue(StartDriver.visibleTexts(friends.getWindow().getDecorView()).toString().contains("林晓"));

		// another hometown, picked in the address selector, brings its people
		friends.findViewById(R.id.btn_welcome_errorinfo).performClick();
		WelcomeChangeInfoActivity change = StartDriver.follow(WelcomeChangeInfoActivity.class);
		change.findViewById(R.id.rl_home).performClick();
		Intent selector = StartDriver.nextStarted(AddressSelector.class);
		shadowOf(change).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("newCode", "110105"));
		change.findViewById(com.nd.album.R.id.header_btn_right).performClick();
		AccountJobsTest.waitUntil("the new hometown", () -> "110105".equals(WelcomeInfo.INSTANCE.getAreaCode()));
		assertEquals(java.util.Arrays.asList("林晓", "黄磊"), names(WelcomeInfo.INSTANCE.getData()));
	}

	@Test
	public void aTeacherSeesAStudentsPassportPhoto() {
		StartDriver.logIn("1003", "123456");
		AccountJobsTest.waitUntil("the student in the directory", () -> UserCacheManager.getInstance().getUser(10004) != null
				&& UserCacheManager.getInstance().getUser(10004).getType() == 2);
		OtherContactActivity profile = Robolectric.buildActivity(OtherContactActivity.class,
				new Intent().putExtra("lUid", 10004L)).setup().get();
		AccountJobsTest.waitUntil("the photo's record", () -> ContactDaoFactory.getImpl(PassportPhotoDao.class)
				.findPassportPhoto(10004) != null);
		assertEquals(1346457600L, ContactDaoFactory.getImpl(PassportPhotoDao.class).findPassportPhoto(10004).updateTime);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.ivIDPhoto).getVisibility());
	}

	@Test
	public void findingFriendsByGradeListsThatYearsStudents() {
		studentLogin();
		FindFriendsActivity find = Robolectric.buildActivity(FindFriendsActivity.class).setup().get();
		find.findViewById(R.id.btn_find_grade).performClick();
		Intent asked = StartDriver.nextStarted(FindFriendsSelectGradeActivity.class);
		FindFriendsSelectGradeActivity grades = Robolectric.buildActivity(FindFriendsSelectGradeActivity.class, asked)
				.setup().get();
		ListView years = (ListView) grades.findViewById(R.id.lvContent);
		years.performItemClick(null, 4, 0);
		grades.findViewById(R.id.btn_sure).performClick();
		shadowOf(find).receiveResult(asked, Activity.RESULT_OK, shadowOf(grades).getResultIntent());

		find.findViewById(R.id.btn_find_search).performClick();
		ListView list = (ListView) find.findViewById(R.id.find_friends_list);
		AccountJobsTest.waitUntil("the students of 2012", () -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("林晓", ((FriendSearchResult) list.getAdapter().getItem(0)).userName);
	}
}
