package com.nd.android.u.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.Entity.LoginFlag;
import com.nd.album.ui.activity.AlbumBrowserActivity;
import com.nd.android.concurrent.NdExecutors;
import com.nd.android.u.cloud.activity.Bind91Account;
import com.nd.android.u.cloud.activity.ChangeWorkerLoginUserPassword;
import com.nd.android.u.cloud.activity.IdentityselectActivity;
import com.nd.android.u.cloud.activity.LoginActivity;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.UserBindActivity;
import com.nd.android.u.cloud.activity.guide.AccountSettingActivity;
import com.nd.android.u.cloud.activity.guide.AccountSettingExistActivity;
import com.nd.android.u.cloud.activity.guide.DlgCheckInfo;
import com.nd.android.u.cloud.activity.guide.DlgHaveBind;
import com.nd.android.u.cloud.activity.guide.ManualResultActivity;
import com.nd.android.u.cloud.activity.guide.ManualReviewActivity;
import com.nd.android.u.cloud.activity.guide.VerificationActivity;
import com.nd.android.u.cloud.activity.welcome.WelcomeActivity;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.tast.experience.activity.MoreExperienceActivity;
import com.nd.rj.common.login.communication.OapCom;
import com.nd.rj.common.login.entity.JobNumberUserInfo;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.login.jobnumber.InputWidget;
import com.nd.rj.common.login.jobnumber.JobNumberLoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import server.StubServer;
import server.StubSession;

/**
 * The account jobs against the stand-in server: changing the job-number password, verifying a
 * student's identity and setting up his account or binding it to an existing one, the bound
 * account's uid, binding and switching units, the 91 account's login (a student's to the welcome
 * guide), one with no unit binding a verified student, and binding one to a job number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class AccountJobsTest {
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		StartDriver.awaitLoads();
		server.stop();
		JobNumberLoginManager.INSTANCE.setLoginResultCallback(null);
	}


	/** Runs the main looper until cond holds (a minute at most). */
	static void waitUntil(String what, java.util.function.BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 60000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("never: " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			StartDriver.idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void aChangedPasswordIsTheOneTheNextLoginTakes() {
		MainFrameActivty main = StartDriver.logIn("1001", "123456");
		Activity settings = StartDriver.showTab(main, R.id.main_foot_layout_set);
		settings.findViewById(R.id.modify_password_layout).performClick();
		ChangeWorkerLoginUserPassword change = StartDriver.follow(ChangeWorkerLoginUserPassword.class);

		// a wrong current password is refused with the server's reason and keeps the screen
		ShadowToast.reset();
		change(change, "111111", "654321");
		assertEquals("当前密码不正确", StartDriver.waitForToast().trim());
		assertFalse(change.isFinishing());

		ShadowToast.reset();
		change(change, "123456", "654321");
		assertEquals(change.getString(R.string.modify_success), StartDriver.waitForToast());
		LoginActivity again = StartDriver.follow(LoginActivity.class);
		ShadowToast.reset();
		StartDriver.submit(again, "1001", "123456");
		assertEquals("帐号或密码错误", StartDriver.waitForToast());
		assertFalse(LoginFlag.isLOGINEnumType());
		ShadowToast.reset();
		StartDriver.submit(again, "1001", "654321");
		waitUntil("the login with the new password", LoginFlag::isLOGINEnumType);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void aPasswordFieldDropsTheChineseTypedIntoIt() {
		MainFrameActivty main = StartDriver.logIn("1001", "123456");
		Activity settings = StartDriver.showTab(main, R.id.main_foot_layout_set);
		settings.findViewById(R.id.modify_password_layout).performClick();
		ChangeWorkerLoginUserPassword change = StartDriver.follow(ChangeWorkerLoginUserPassword.class);
		EditText old = (EditText) change.findViewById(R.id.tvOldPwd);
		old.setText("1234密码");
		assertEquals("1234", old.getText().toString());
	}

	private static void change(Activity change, String old, String fresh) {
		((EditText) change.findViewById(R.id.tvOldPwd)).setText(old);
		((EditText) change.findViewById(R.id.tvNewPwd)).setText(fresh);
		((EditText) change.findViewById(R.id.tvNewRepeatPwd)).setText(fresh);
		change.findViewById(R.id.btnCommit).performClick();
	}

	@Test
	public void aStudentWhoseIdentityMatchesSetsUpHisAccountAndIsWelcomed() {
		linXiaoJoins(openVerification());
		assertEquals(10005, ApplicationVariable.INSTANCE.getOapUid());

		// the account now names the identity: verifying it again says so
		VerificationActivity again = Robolectric.buildActivity(VerificationActivity.class).setup().get();
		verify(again, "林晓", "350102199603030022");
		DlgHaveBind bound = (DlgHaveBind) waitForDialog(DlgHaveBind.class);
		assertTrue(((TextView) bound.findViewById(android.R.id.message)).getText().toString().contains("linxiao"));
	}

	@Test
	public void aMismatchedIdentityGoesToTheSchoolsReview() {
		VerificationActivity verify = openVerification();
		verify(verify, "林晓", "350102199603039999");
		Dialog check = waitForDialog(DlgCheckInfo.class);
		((android.app.AlertDialog) check).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ManualReviewActivity review = StartDriver.follow(ManualReviewActivity.class);
		((EditText) review.findViewById(R.id.et_manual_review_phone)).setText("13800000005");
		review.findViewById(com.nd.album.R.id.header_btn_right).performClick();
		ManualResultActivity result = StartDriver.follow(ManualResultActivity.class);
		// the service line dials the number alone, without the label before it
		result.findViewById(R.id.tv_manual_result_phone).performClick();
		assertEquals("tel:4008123456", Shadows.shadowOf(result).getNextStartedActivity().getDataString());
	}

	@Test
	public void aVerifiedStudentBindsHisIdentityToAnExisting91Account() {
		VerificationActivity verify = openVerification();
		verify(verify, "林晓", "350102199603030022");
		AccountSettingActivity setting = StartDriver.follow(AccountSettingActivity.class);
		setting.findViewById(R.id.tv_account_setting_exist).performClick();
		AccountSettingExistActivity exist = StartDriver.follow(AccountSettingExistActivity.class);
		assertEquals(View.GONE, exist.findViewById(R.id.captcha_container).getVisibility());
		((EditText) exist.findViewById(R.id.et_account_setting_name)).setText("chenchen");
		((EditText) exist.findViewById(R.id.et_account_setting_psw)).setText("123456");
		ShadowToast.reset();
		exist.findViewById(com.nd.album.R.id.header_btn_right).performClick();
		StartDriver.nextStarted(WelcomeActivity.class);
		// 林晓 is logged in, his identity bound to chenchen's account
		assertEquals(10005, ApplicationVariable.INSTANCE.getOapUid());
		assertEquals(20004, ApplicationVariable.INSTANCE.getUapUid());
	}

	/** 林晓 verifies her identity and sets up her account linxiao, as far as the welcome guide. */
	static void linXiaoJoins(VerificationActivity verify) {
		verify(verify, "林晓", "350102199603030022");
		AccountSettingActivity setting = StartDriver.follow(AccountSettingActivity.class);
		((EditText) setting.findViewById(R.id.et_account_setting_name)).setText("linxiao");
		((EditText) setting.findViewById(R.id.et_account_setting_psw)).setText("abc123");
		((EditText) setting.findViewById(R.id.et_account_setting_psw_again)).setText("abc123");
		setting.findViewById(com.nd.album.R.id.header_btn_right).performClick();
		StartDriver.nextStarted(WelcomeActivity.class);
	}

	private static VerificationActivity openVerification() {
		LoginActivity login = StartDriver.openLogin(StartDriver.launch());
		login.findViewById(R.id.tv_no_account).performClick();
		return StartDriver.follow(VerificationActivity.class);
	}

	private static void verify(VerificationActivity verify, String name, String id) {
		((EditText) verify.findViewById(R.id.et_verification_name)).setText(name);
		((EditText) verify.findViewById(R.id.et_verification_id)).setText(id);
		verify.findViewById(R.id.tv_verification_verify).performClick();
	}

	private static Dialog waitForDialog(Class<? extends Dialog> cls) {
		waitUntil(cls.getSimpleName(), () -> cls.isInstance(ShadowDialog.getLatestDialog())
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theLoginCarriesTheBoundAccountSoTheCloudAlbumOpens() {
		StartDriver.logIn("1001", "123456");
		assertEquals(20001, ApplicationVariable.INSTANCE.getUapUid());
		// the experience tasks' 上传照片 opens the user's cloud album
		MoreExperienceActivity tasks = Robolectric.buildActivity(MoreExperienceActivity.class).setup().get();
		ListView list = (ListView) tasks.findViewById(R.id.lv);
		waitUntil("the task list", () -> row(list, "上传照片") != null);
		ShadowToast.reset();
		row(list, "上传照片").performClick();
		Intent album = StartDriver.nextStarted(AlbumBrowserActivity.class);
		assertEquals(20001, album.getLongExtra("UAP_ID", 0));
		assertNotEquals(tasks.getString(R.string.my_no_uapuid_tip_JM), ShadowToast.getTextOfLatestToast());
	}

	/** The row of a list whose texts include text, or null. */
	static View row(ListView list, String text) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (StartDriver.visibleTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void a91AccountWithNoUnitVerifiesAStudentAndIsBoundToHim() {
		// wangfang is bound to no identity: the login says so and goes on to the verification, and no
		// thread dies on the way (on a phone that ends the process)
		List<Throwable> died = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
		try {
			LoginActivity login = StartDriver.openLogin(StartDriver.launch());
			StartDriver.submit(login, "wangfang", "abc123");
			assertEquals(login.getString(R.string.no_unit_tip), StartDriver.waitForToast());
			verify(StartDriver.follow(VerificationActivity.class), "林晓", "350102199603030022");
			ThreadPoolExecutor pool = (ThreadPoolExecutor) NdExecutors.getBackgroundThreadPool();
			waitUntil("the background tasks run", () -> pool.getCompletedTaskCount() == pool.getTaskCount());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(Collections.emptyList(), died);
		StartDriver.follow(AccountSettingActivity.class).findViewById(R.id.tv_account_setting_exist).performClick();
		AccountSettingExistActivity exist = StartDriver.follow(AccountSettingExistActivity.class);
		((EditText) exist.findViewById(R.id.et_account_setting_name)).setText("wangfang");
		((EditText) exist.findViewById(R.id.et_account_setting_psw)).setText("abc123");
		exist.findViewById(com.nd.album.R.id.header_btn_right).performClick();
		StartDriver.nextStarted(WelcomeActivity.class);
		assertEquals(10005, ApplicationVariable.INSTANCE.getOapUid());
		assertEquals(20010, ApplicationVariable.INSTANCE.getUapUid());
	}

	@Test
	public void a91StudentIsWelcomedAndLogsInByItsTicketOnTheNextStart() {
		// 陈晨 has not been through the welcome guide: his 91 login starts it, as his student number's does
		StartDriver.submit(StartDriver.openLogin(StartDriver.launch()), "chenchen", "123456");
		StartDriver.nextStarted(WelcomeActivity.class);
		Object user = ApplicationVariable.INSTANCE.getCurrentLoginUser();
		assertTrue(user instanceof UserInfo);
		assertEquals(10004, ((UserInfo) user).getOapUid());

		// after 退出程序 (its dialog saves this flag and ends the process) the next start shows the
		// saved account with the hearts that log it in by the ticket of its cookie login
		Utils.saveloginFlag(RuntimeEnvironment.getApplication(), LoginFlag.EXIT);
		ApplicationVariable.INSTANCE.setCurrentUserInfo(null);
		LoginActivity again = StartDriver.openLogin(StartDriver.launch());
		assertEquals("chenchen", ((InputWidget) again.findViewById(R.id.account_input)).getText());
		again.findViewById(R.id.btn_login).performClick();
		StartDriver.nextStarted(WelcomeActivity.class);
		assertTrue(ApplicationVariable.INSTANCE.getCurrentLoginUser() instanceof UserInfo);
		assertEquals(10004, ApplicationVariable.INSTANCE.getOapUid());
	}

	@Test
	public void aJobNumberUserBindsHis91AccountWhichThenLogsInAsHim() {
		// not yet bound: the 91 login has no unit
		LoginActivity login = StartDriver.openLogin(StartDriver.launch());
		StartDriver.submit(login, "wangfang", "abc123");
		assertEquals(login.getString(R.string.no_unit_tip), StartDriver.waitForToast());

		MainFrameActivty main = StartDriver.logIn("1003", "123456");
		Activity settings = StartDriver.showTab(main, R.id.main_foot_layout_set);
		settings.findViewById(R.id.switchidentitie_layout).performClick();
		Bind91Account bind = StartDriver.follow(Bind91Account.class);
		((EditText) bind.findViewById(R.id.tvOldPwd)).setText("123456");
		((EditText) bind.findViewById(R.id.tvNewPwd)).setText("wangfang");
		((EditText) bind.findViewById(R.id.tvNewRepeatPwd)).setText("123456");
		ShadowToast.reset();
		bind.findViewById(R.id.btnCommit).performClick();
		assertEquals("91通行证帐号或密码错误", StartDriver.waitForToast());

		((EditText) bind.findViewById(R.id.tvNewRepeatPwd)).setText("abc123");
		ShadowToast.reset();
		bind.findViewById(R.id.btnCommit).performClick();
		StartDriver.nextStarted(MainFrameActivty.class);
		assertEquals(bind.getString(R.string.bind_sina_weibo_success), ShadowToast.getTextOfLatestToast());
		assertEquals("wangfang", ((JobNumberUserInfo) ApplicationVariable.INSTANCE.getCurrentLoginUser()).getBindUapAccount());

		Utils.clearAccountInfo(RuntimeEnvironment.getApplication());
		StartDriver.logIn("wangfang", "abc123");
		assertTrue(ApplicationVariable.INSTANCE.getCurrentLoginUser() instanceof UserInfo);
		assertEquals(10003, ApplicationVariable.INSTANCE.getOapUid());
	}

	@Test
	public void anAuthorisationCodeBindsAnotherUnitAndTheIdentitiesCanBeSwitched() {
		StartDriver.logIn("1002", "123456");
		IdentityselectActivity mine = Robolectric.buildActivity(IdentityselectActivity.class).setup().get();
		ListView one = (ListView) mine.findViewById(R.id.search_result_identity_list);
		waitUntil("her identity", () -> one.getAdapter() != null && one.getAdapter().getCount() == 1);
		// the unit's code for 李娜 at 示例小学 shows that unit, and binding it adds the identity
		UserBindActivity bind = Robolectric.buildActivity(UserBindActivity.class,
				new Intent().putExtra("authcodevalue", "LN2002")).setup().get();
		waitUntil("the unit of the code", () -> "示例小学".equals(text(bind, R.id.org_name)));
		bind.findViewById(com.nd.album.R.id.header_btn_right).performClick();
		IdentityselectActivity identities = StartDriver.follow(IdentityselectActivity.class);
		ListView list = (ListView) identities.findViewById(R.id.search_result_identity_list);
		waitUntil("both identities", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		int other = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((com.nd.android.u.cloud.bean.BindUser) list.getAdapter().getItem(i)).getUnitid() == 1002) {
				other = i;
			}
		}
		list.performItemClick(null, other, other);
		waitUntil("the switch to 示例小学", () -> ApplicationVariable.INSTANCE.getOapUid() == 10102);
		// the switch ends by closing the list: wait for it, so that nothing of it is left for the next test
		waitUntil("the list closed", identities::isFinishing);
		assertEquals(1002, ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUnitId());
	}

	@Test
	public void theUserCheckPassesALiveSessionOnly() {
		OapCom com = OapCom.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(0, com.userCheck(StubSession.loginAnswer("1001").mSid, new StringBuilder()));
		assertNotEquals(0, com.userCheck("expired", new StringBuilder()));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
