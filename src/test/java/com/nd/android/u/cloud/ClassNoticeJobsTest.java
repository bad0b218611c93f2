package com.nd.android.u.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.ClassMessageActivity;
import com.nd.android.u.cloud.activity.MessageDetailActivity;
import com.nd.android.u.cloud.activity.MessageRecordsActivity;
import com.nd.android.u.cloud.activity.MessageSelectActivity;
import com.nd.android.u.cloud.activity.SectionMessageActivity;
import com.nd.android.u.cloud.activity.SelectClassActivity;
import com.nd.android.u.cloud.activity.SelectSectionActivity;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.oap.xy.R;
import com.nd.rj.common.login.jobnumber.JobNumberLoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Notices to grades (学部通知) and classes (班级通知) against the stand-in server: the grades and
 * classes of those the sender teaches are offered, and the notice reaches their students, with its
 * record and delivery report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class ClassNoticeJobsTest {
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		// the grades and classes found are process-wide: as in a new process, none is known yet
		GlobalVariable.getInstance().clearCommonVariable();
	}

	@After
	public void stopServer() {
		server.stop();
		JobNumberLoginManager.INSTANCE.setLoginResultCallback(null);
	}

	@Test
	public void aNoticeToTwoGradesReachesTheirStudents() {
		// 张伟, the school's administrator: his unit's grades
		StartDriver.logIn("1001", "123456");
		MessageSelectActivity select = Robolectric.buildActivity(MessageSelectActivity.class).setup().get();
		assertTrue(select.findViewById(R.id.period_layout).isShown());
		select.findViewById(R.id.period_layout).performClick();
		SelectSectionActivity sections = StartDriver.follow(SelectSectionActivity.class);
		ListView list = (ListView) sections.findViewById(R.id.search_section_list);
		AccountJobsTest.waitUntil("the grades", () -> AccountJobsTest.row(list, "2012级") != null
				&& AccountJobsTest.row(list, "2013级") != null);
		tick(list, "2012级");
		tick(list, "2013级");
		SectionMessageActivity notice = confirm(sections, SectionMessageActivity.class);
		studentsOnly(notice);
		// 陈晨 and 林晓 of 2012, 黄磊 of 2013
		sendAndReport(notice, "下周一期中考试", "3");
	}

	@Test
	public void aTeachersNoticeToAClassReachesItsStudents() {
		// 王芳, who manages the department of the students: she may send to their grades and classes
		StartDriver.logIn("1003", "123456");
		MessageSelectActivity select = Robolectric.buildActivity(MessageSelectActivity.class).setup().get();
		AccountJobsTest.waitUntil("her grades and classes", () -> select.findViewById(R.id.class_layout).isShown()
				&& select.findViewById(R.id.period_layout).isShown());
		select.findViewById(R.id.class_layout).performClick();
		SelectClassActivity classes = StartDriver.follow(SelectClassActivity.class);
		ListView list = (ListView) classes.findViewById(R.id.search_class_list);
		AccountJobsTest.waitUntil("the classes", () -> AccountJobsTest.row(list, "2012级计算机1班") != null
				&& AccountJobsTest.row(list, "2013级数学1班") != null);
		tick(list, "2012级计算机1班");
		ClassMessageActivity notice = confirm(classes, ClassMessageActivity.class);
		studentsOnly(notice);
		// no text: nothing is sent
		ShadowToast.reset();
		notice.findViewById(R.id.sendSMSButton).performClick();
		assertEquals(notice.getString(R.string.send_content_not_null), StartDriver.waitForToast());
		// 陈晨 and 林晓
		sendAndReport(notice, "明天带齐实验报告", "2");
	}

	/** Ticks the box of the list's row that shows text. */
	private static void tick(ListView list, String text) {
		((CheckBox) ((ViewGroup) AccountJobsTest.row(list, text)).getChildAt(0)).performClick();
	}

	/** Confirms the choice with the header's 确定 and returns the notice screen it opens. */
	private static <T extends Activity> T confirm(Activity picker, Class<T> notice) {
		View ok = picker.findViewById(R.id.header_btn_right);
		StartDriver.idle();
		assertTrue(ok.isShown());
		assertTrue(ok.isEnabled());
		ok.performClick();
		return StartDriver.follow(notice);
	}

	/** Ticks 学生 alone of the kinds of people the notice is for. */
	private static void studentsOnly(Activity notice) {
		((CheckBox) notice.findViewById(R.id.parent)).setChecked(false);
		((CheckBox) notice.findViewById(R.id.student)).setChecked(true);
		((CheckBox) notice.findViewById(R.id.teacher)).setChecked(false);
	}

	/** Sends the notice and checks its record's report: reached by total people, each with a phone. */
	private static void sendAndReport(Activity notice, String text, String total) {
		((EditText) notice.findViewById(R.id.messageEditText)).setText(text);
		assertTrue(notice.findViewById(R.id.sendSMSButton).isShown());
		notice.findViewById(R.id.sendSMSButton).performClick();
		MessageRecordsActivity records = StartDriver.follow(MessageRecordsActivity.class);
		ListView list = (ListView) records.findViewById(R.id.message_records_list);
		AccountJobsTest.waitUntil("the record", () -> AccountJobsTest.row(list, text) != null);
		AccountJobsTest.row(list, text).findViewById(R.id.messagerecords_layout).performClick();
		MessageDetailActivity detail = StartDriver.follow(MessageDetailActivity.class);
		AccountJobsTest.waitUntil("the report", () -> total.equals(text(detail, R.id.message_report_sucnum)));
		assertEquals(total, text(detail, R.id.message_report_totalnum));
		assertEquals("0", text(detail, R.id.send_fail_num));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
