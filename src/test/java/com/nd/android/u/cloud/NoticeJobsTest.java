package com.nd.android.u.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.ClassMessageActivity;
import com.nd.android.u.cloud.activity.DepartmentMessageActivity;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.MessageDetailActivity;
import com.nd.android.u.cloud.activity.MessageRecordsActivity;
import com.nd.android.u.cloud.activity.MessageSelectActivity;
import com.nd.android.u.cloud.activity.PersonalMessageActivity;
import com.nd.android.u.cloud.activity.SectionMessageActivity;
import com.nd.android.u.cloud.activity.SelectClassActivity;
import com.nd.android.u.cloud.activity.SelectMemberActivity;
import com.nd.android.u.cloud.activity.SelectSectionActivity;
import com.nd.android.u.cloud.activity.SelectUnitActivity;
import com.nd.android.u.cloud.activity.UnitMessageActivity;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.contact.dataStructure.MessageInfo;
import com.nd.android.u.oap.xy.R;
import com.nd.rj.common.login.jobnumber.JobNumberLoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.StubServer;

/**
 * The routes of the 通知 app against the stand-in server, from the start (设置 → 应用 → 通知): a notice
 * to two ticked departments, to two ticked people, to two grades (学部通知) and to a class (班级通知)
 * of those the sender teaches, each kept with its delivery report. The unit's notice is AppJobsTest's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class NoticeJobsTest {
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
	public void aNoticeToTwoTickedDepartmentsGoesToTheirPeople() {
		MessageSelectActivity select = openNotices(StartDriver.logIn("1001", "123456"));
		assertEquals(Arrays.asList("部门通知"), StartDriver.visibleTexts(select.findViewById(R.id.section_layout)));
		SelectUnitActivity picker = open(select, R.id.section_layout, SelectUnitActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.select_receive_unit_listview);
		// the unit first, then its departments
		AccountJobsTest.waitUntil("the departments", () -> AccountJobsTest.row(list, "2012级[3]") != null);
		assertTrue(AccountJobsTest.row(list, "示例中学[6]") != null && !picker.findViewById(R.id.select_receive_unit_prompt).isShown());
		AccountJobsTest.row(list, "校长室[1]").findViewById(R.id.select_unit_item_checkbox).performClick();
		AccountJobsTest.row(list, "教务处[2]").findViewById(R.id.select_unit_item_checkbox).performClick();
		assertTrue(picker.findViewById(R.id.header_btn_right).isShown());
		picker.findViewById(R.id.header_btn_right).performClick();
		DepartmentMessageActivity depart = StartDriver.follow(DepartmentMessageActivity.class);
		assertTrue(text(depart, R.id.receive_depart_edit).endsWith("校长室,教务处"));

		// 张伟 in 校长室, 李娜 and 王芳 in 教务处
		report(send(depart, "下周一交教案"), "3", "校长室,教务处");
	}

	@Test
	public void aNoticeToTwoTickedPeopleGoesToThem() {
		SelectMemberActivity picker = open(openNotices(StartDriver.logIn("1001", "123456")), R.id.person_layout,
				SelectMemberActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.select_receive_member_listview);
		TextView finish = (TextView) picker.findViewById(R.id.select_receive_member_btn_finish);
		assertEquals("完成（0）", finish.getText().toString());
		// the unit (教职工 in this product, as on the contact list), opened to its departments, and 教务处
		// to its people
		AccountJobsTest.waitUntil("the unit", () -> AccountJobsTest.row(list, "教职工") != null);
		clickRow(list, "教职工");
		AccountJobsTest.waitUntil("its departments", () -> AccountJobsTest.row(list, "教务处") != null);
		clickRow(list, "教务处");
		AccountJobsTest.waitUntil("its people", () -> AccountJobsTest.row(list, "王芳") != null);
		AccountJobsTest.row(list, "王芳").findViewById(R.id.treenode_user_item_cb).performClick();
		AccountJobsTest.waitUntil("完成（1）", () -> "完成（1）".equals(finish.getText().toString()));
		// 李娜 by a tap on her row
		clickRow(list, "李娜");
		AccountJobsTest.waitUntil("完成（2）", () -> "完成（2）".equals(finish.getText().toString()));
		assertEquals("王芳,李娜", text(picker, R.id.select_receive_member_text_selected));
		finish.performClick();
		PersonalMessageActivity personal = StartDriver.follow(PersonalMessageActivity.class);
		assertTrue(text(personal, R.id.class_edittxt).endsWith("王芳,李娜"));

		report(send(personal, "明早八点开会"), "2", "王芳,李娜");
	}

	@Test
	public void aPersonalNoticeKeepsWhatIsTypedAfterItsDraftCameBack() {
		StartDriver.logIn("1001", "123456");
		// the draft comes back from the picker of people, as its 完成 sends it
		ActivityController<PersonalMessageActivity> personal = Robolectric.buildActivity(PersonalMessageActivity.class,
				new Intent().putExtra("sendmsg", "明早八点")).setup();
		EditText text = (EditText) personal.get().findViewById(R.id.messageEditText);
		assertEquals("明早八点", text.getText().toString());
		text.setText("明早八点开会");
		// the user leaves the app and comes back
		personal.pause().stop().restart().start().resume();
		assertEquals("明早八点开会", text.getText().toString());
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
		report(send(notice, "下周一期中考试"), "3", "2012级,2013级");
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
		report(send(notice, "明天带齐实验报告"), "2", "2012级计算机1班");
	}

	@Test
	public void aClassNoticeToTeachersAloneReachesTheClasssTeacher() {
		MessageSelectActivity select = openNotices(StartDriver.logIn("1001", "123456"));
		AccountJobsTest.waitUntil("班级通知", () -> select.findViewById(R.id.class_layout).isShown());
		SelectClassActivity classes = open(select, R.id.class_layout, SelectClassActivity.class);
		ListView list = (ListView) classes.findViewById(R.id.search_class_list);
		AccountJobsTest.waitUntil("the classes", () -> AccountJobsTest.row(list, "2012级计算机1班") != null);
		tick(list, "2012级计算机1班");
		ClassMessageActivity notice = confirm(classes, ClassMessageActivity.class);
		// 老师 alone: 家长, ticked as it opens, off
		notice.findViewById(R.id.parent).performClick();
		notice.findViewById(R.id.teacher).performClick();
		// 王芳, who manages its students' department
		report(send(notice, "周三下午教研活动"), "1", "2012级计算机1班");
	}

	@Test
	public void aGradeNoticeToParentsAndTeachersReachesItsClassesTeachersToo() {
		SectionMessageActivity notice = gradeNotice();
		notice.findViewById(R.id.teacher).performClick();
		// the parents of 陈晨 and 林晓, and 王芳, who teaches their class
		report(send(notice, "周六开家长会，班主任出席"), "3", "2012级");
	}

	/** 张伟's 学部通知 to 2012级, from 设置 → 应用 → 通知. */
	private static SectionMessageActivity gradeNotice() {
		MessageSelectActivity select = openNotices(StartDriver.logIn("1001", "123456"));
		AccountJobsTest.waitUntil("学部通知", () -> select.findViewById(R.id.period_layout).isShown());
		SelectSectionActivity sections = open(select, R.id.period_layout, SelectSectionActivity.class);
		ListView list = (ListView) sections.findViewById(R.id.search_section_list);
		AccountJobsTest.waitUntil("the grades", () -> AccountJobsTest.row(list, "2012级") != null);
		tick(list, "2012级");
		return confirm(sections, SectionMessageActivity.class);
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

	/** 设置 → 应用 → 通知, once the unit's contacts have come. */
	private static MessageSelectActivity openNotices(MainFrameActivty main) {
		AccountJobsTest.waitUntil("the unit's contacts", () -> SysParam.getInstance().getObtainUnitContact() == 1);
		GridView grid = (GridView) AppJobsTest.openApps(main).findViewById(R.id.main_app_grid);
		AccountJobsTest.waitUntil("the notice app", () -> AppJobsTest.cells(grid).contains(Arrays.asList("通知")));
		int notice = AppJobsTest.cells(grid).indexOf(Arrays.asList("通知"));
		grid.performItemClick(grid.getChildAt(notice), notice, notice);
		return StartDriver.follow(MessageSelectActivity.class);
	}

	/** Presses the entry of the notice app that shows and opens the screen it starts. */
	private static <T extends Activity> T open(MessageSelectActivity select, int entry, Class<T> cls) {
		assertTrue(select.findViewById(entry).isShown());
		select.findViewById(entry).performClick();
		return StartDriver.follow(cls);
	}

	private static void clickRow(ListView list, String text) {
		View row = AccountJobsTest.row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, position);
		StartDriver.idle();
	}

	/** Types the notice, presses 发送 where it shows, and opens its record's delivery report with a tap on its text. */
	private static MessageDetailActivity send(Activity screen, String notice) {
		ListView records = (ListView) sent(screen, notice).findViewById(R.id.message_records_list);
		tap(records, AccountJobsTest.row(records, notice).findViewById(R.id.message_records_list_item_msg));
		return StartDriver.follow(MessageDetailActivity.class);
	}

	/** Types the notice, presses 发送 where it shows, and returns the records screen it opens once the record shows. */
	private static MessageRecordsActivity sent(Activity screen, String notice) {
		((EditText) screen.findViewById(R.id.messageEditText)).setText(notice);
		assertTrue(screen.findViewById(R.id.sendSMSButton).isShown());
		screen.findViewById(R.id.sendSMSButton).performClick();
		MessageRecordsActivity records = StartDriver.follow(MessageRecordsActivity.class);
		ListView list = (ListView) records.findViewById(R.id.message_records_list);
		AccountJobsTest.waitUntil("the record", () -> AccountJobsTest.row(list, notice) != null);
		return records;
	}

	/** A finger's tap on the middle of a view of the list's row. */
	private static void tap(ListView list, View v) {
		Rect at = new Rect();
		v.getDrawingRect(at);
		list.offsetDescendantRectToMyCoords(v, at);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
		StartDriver.idle();
	}

	/** The report: sent to the names, reached by total people, each with a phone, and none failed. */
	private static void report(MessageDetailActivity detail, String total, String names) {
		assertEquals(names, text(detail, R.id.sendtoname));
		AccountJobsTest.waitUntil("the report", () -> total.equals(text(detail, R.id.message_report_sucnum)));
		assertEquals(total, text(detail, R.id.message_report_totalnum));
		assertEquals("0", text(detail, R.id.send_fail_num));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aSchoolsUnitNoticeWithoutTeachersReachesNoTeacher() {
		Activity unit = open(openNotices(StartDriver.logIn("1001", "123456")), R.id.unit_layout,
				UnitMessageActivity.class);
		assertTrue(unit.findViewById(R.id.teacher).isShown());
		unit.findViewById(R.id.teacher).performClick();
		// 陈晨, 林晓 and 黄磊, none of the three teachers
		report(send(unit, "周五下午开家长会"), "3", "示例中学");
	}

	@Test
	public void aGradeNoticeAsTheScreenOpensReachesTheParentsThroughTheirChildren() {
		SectionMessageActivity notice = gradeNotice();
		// 家长 alone is ticked: the parents of 陈晨 and 林晓, by their records
		assertTrue(((CheckBox) notice.findViewById(R.id.parent)).isChecked()
				&& !((CheckBox) notice.findViewById(R.id.student)).isChecked());
		report(send(notice, "周六开家长会"), "2", "2012级");
	}

	@Test
	public void aResendAskedWhileAnotherRunsDoesNotTakeOverTheRunningOne() {
		MessageSelectActivity select = openNotices(StartDriver.logIn("1001", "123456"));
		sent(open(select, R.id.unit_layout, UnitMessageActivity.class), "周五下午大扫除");
		MessageRecordsActivity records = sent(open(select, R.id.unit_layout, UnitMessageActivity.class), "下周一升旗");
		ListView list = (ListView) records.findViewById(R.id.message_records_list);
		// 重发 of a record's dialog, then of the other's while the first one's resend runs
		for (String notice : new String[] {"周五下午大扫除", "下周一升旗"}) {
			records.resendMessage2C((MessageInfo) list.getItemAtPosition(list.getPositionForView(AccountJobsTest.row(list, notice))));
		}
		AccountJobsTest.waitUntil("the resent record", () -> list.getCount() - list.getHeaderViewsCount() == 3);
		List<String> texts = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			texts.add(((MessageInfo) list.getItemAtPosition(i)).getMsg());
		}
		assertEquals(2, Collections.frequency(texts, "周五下午大扫除"));
	}

	@Test
	public void aRecordTickedByATapOnItsBoxIsDeleted() {
		Activity unit = open(openNotices(StartDriver.logIn("1001", "123456")), R.id.unit_layout,
				UnitMessageActivity.class);
		MessageRecordsActivity records = sent(unit, "周五下午大扫除");
		ListView list = (ListView) records.findViewById(R.id.message_records_list);
		// 删除 turns the list to its edit mode, where each record shows its box
		records.findViewById(R.id.header_btn_right).performClick();
		StartDriver.idle();
		CheckBox box = (CheckBox) AccountJobsTest.row(list, "周五下午大扫除").findViewById(R.id.record_cb);
		assertTrue(box.isShown());
		tap(list, box);
		assertTrue(box.isChecked());
		records.findViewById(R.id.header_btn_right2).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask != null && ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartDriver.idle();
		assertNull(AccountJobsTest.row(list, "周五下午大扫除"));
	}
}
