/*
 * Robolectric tests that drive the app against a StubServer started fresh for each test, covering
 * group creation, removal, join requests, notices and hand-overs, discussions, department chats,
 * replies, cloud-message pages, downloads, public numbers, flower and secret-love notices, avatar
 * changes and the group loader. The app side logs in through StartDriver and is checked online
 * before anything else happens. The other side is a Peer, which gets a session from
 * StubSession.loginAnswer. A Peer can post JSON over HTTP, or connect to the message server
 * through the LBS and exchange frames built by the app's own assemblers, with its uid stamped in.
 * Every wait goes through waitFor, which runs the main looper until a condition holds or 20
 * seconds pass. Peer.read relies on it too, so the app keeps running while a peer blocks on the
 * socket. The server and the peers' sockets live for one test only, and @After releases them in a
 * fixed order.
 */
package com.nd.android.u.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.PublicNumberContactItem;
import com.nd.android.u.chat.business.message.AnalyMessageHelper;
import com.nd.android.u.chat.business.message.GroupMessage;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.dao.PublicNumberMessageDao;
import com.nd.android.u.chat.ui.chat_config.ChatConfigActivity;
import com.nd.android.u.chat.ui.message_app.AppMessageListActivity;
import com.nd.android.u.chat.ui.message_app.flower.FlowerMessageListActivity;
import com.nd.android.u.chat.ui.message_chat.ChatActivity;
import com.nd.android.u.chat.ui.message_pub.PspMainFragmentActivity;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.cloud.activity.wbrank.FlowerRankMessageActivity;
import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.helper.DownloadModule;
import com.nd.android.u.contact.activity.CreateGroupActivity;
import com.nd.android.u.contact.activity.DiscussionManagerActivity;
import com.nd.android.u.contact.activity.GroupManagerActivity;
import com.nd.android.u.contact.activity.GroupMemberActivity;
import com.nd.android.u.contact.activity.GroupNoticesActivity;
import com.nd.android.u.contact.activity.SearchGroupActivity;
import com.nd.android.u.contact.activity.SearchGroupResultActivity;
import com.nd.android.u.contact.activity.SelectRecipientActivity;
import com.nd.android.u.contact.activity.SelectUserActivity;
import com.nd.android.u.contact.activity.TransferGroupActivity;
import com.nd.android.u.contact.business.GroupCacheManager;
import com.nd.android.u.contact.business.GroupVariable;
import com.nd.android.u.contact.business.SynOapGroupPro;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.controller.observer.IMessageObserverNew;
import com.nd.android.u.controller.observer.MessageDispatcherNew;
import com.nd.android.u.ims.bean.MsgData;
import com.nd.android.u.ims.utils.AssemblyIMSCmd;
import com.nd.android.u.ims.utils.AssemblyIMSGroupCmd;
import com.nd.android.u.ims.utils.DataNarrow;
import com.nd.android.u.ims.utils.ParseCmdUtil;
import com.nd.android.u.ims.utils.ReverseDataNarrow;
import com.nd.android.u.message.entity.PublicNumberMessage;
import com.nd.android.u.message.messageInterface.IMessageInterface;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.weiboInterfaceImpl.WeiboCallOtherModel;
import com.nd.rj.common.login.jobnumber.JobNumberNormalLogin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;


import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import server.StubSession;

/**
 * The message server's chats, group commands, management messages, department groups and pushes,
 * tried from the start: the app logs in through StartDriver and is online, and a second user is a
 * plain client of the stand-in that speaks the frames of the app's own assemblers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class MessageServerJobsTest {
	/**
	 * Replaced for every test by startServer and stopped by stopServer, so no test sees the server
	 * of another.
	 */
	private StubServer server;
	/**
	 * Only peers made through peer() are listed here, so their sockets can be closed after the
	 * test; a Peer built with new Peer stays HTTP-only and is never connected.
	 */
	private final List<Peer> peers = new ArrayList<Peer>();

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
	}

	/**
	 * The server is stopped last, because the loads, sockets and logout before it may still
	 * exchange data with it.
	 */
	@After
	public void stopServer() throws Exception {
		// the main frame's loads (the profile tab's) end within the test, not in the next one's start
		StartDriver.awaitLoads();
		// Each listed peer has been connected (or tried to be), since peer() adds it before
		// connect.
		for (Peer peer : peers) {
			peer.socket.close();
		}
		// the app's message client outlives the test: it logs out, and the next start logs in again
		StartDriver.logOutMessageClient();
		server.stop();
	}

	/**
	 * The latest toast is the only outcome checked; the group's members on the server are not
	 * asserted here.
	 */
	@Test
	public void aNewGroupTakesTheMembersPicked() {
		logIn("1001");
		// The screen is opened with an empty intent, as a new group has no gid yet.
		CreateGroupActivity create = open(CreateGroupActivity.class, new Intent());
		((EditText) create.findViewById(R.id.create_group_edit_gname)).setText("备课组");
		// The header's right button leads on to the recipient picker, which StartDriver.follow
		// picks up as the next started activity.
		create.findViewById(R.id.header_btn_right).performClick();
		SelectRecipientActivity pick = StartDriver.follow(SelectRecipientActivity.class);
		pickContact(pick, "王");
		pick.findViewById(R.id.header_btn_right).performClick();
		// Polled, because the create request completes off the main thread and the toast only
		// appears once the looper has run.
		waitFor(() -> pick.getString(R.string.add_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRemovedMemberLeavesTheMembersListsAndCanBePickedAgain() throws IOException {
		logIn("1001");
		Peer li = peer("1002");
		// The gid goes as a long extra; the member names are waited on because they are not listed
		// until the looper has run.
		GroupMemberActivity members = open(GroupMemberActivity.class, new Intent().putExtra("gid", 30001L));
		waitFor(() -> texts(members).contains("王芳"));
		// Clicked before the row's delete button, which is then found among the list's laid-out
		// children by its visible name.
		members.findViewById(R.id.header_btn_right).performClick();
		ListView list = (ListView) members.findViewById(R.id.group_member_listview);
		row(list, "王芳").findViewById(R.id.friendgroup_item_btn_delete).performClick();
		// The removal is confirmed in the latest alert dialog; without this click nothing is sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The member still in the group receives a type 10006 management message for 30001. Its
		// child fields are read in order: the uid 10001 of the logged-in user, a count of 1, then
		// the single uid 10003.
		ParseCmdUtil notice = li.notice("30001", 10006);
		assertEquals(10001, notice.getChildLong());
		assertEquals(1, notice.getChildShort());
		assertEquals(10003, notice.getChildLong());
		// The local list updates later than the server's notice, so it is polled rather than
		// asserted at once.
		waitFor(() -> !texts(members).contains("王芳"));

		// Re-adding the same contact must be possible: its checkbox gets ticked, and the "already
		// in the group" toast is not the latest one.
		members.findViewById(R.id.group_member_add_layout).performClick();
		SelectRecipientActivity pick = StartDriver.follow(SelectRecipientActivity.class);
		CheckBox picked = (CheckBox) pickContact(pick, "王").findViewById(R.id.recipient_cb);
		assertTrue(picked.isChecked());
		assertNotEquals(pick.getString(R.string.one_exist_in_the_group), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRequestToJoinWaitsForTheCreatorsNextLogin() throws Exception {
		// the creator is logged in over HTTP only: away from the message server
		Peer zhang = new Peer("1001");
		// group/create answers JSON carrying the new gid; joinperm 0 is the setting under which a
		// join request waits for the creator (status 202 below), unlike 1 (201) and 2 (403) in
		// theJoinPermissionDecidesTheAnswer.
		String gid = String.valueOf(new JSONObject(zhang.post(Configuration.getOAPServiceUrl() + "group/create",
				"{\"gname\":\"备课组\",\"joinperm\":0}")).getLong("gid"));
		Peer li = peer("1002");
		// The request carries the text typed as its verification message; the peer's uid is
		// stamped into the frame by send.
		li.send(AssemblyIMSGroupCmd.getInstance().U_CMD_65060(gid, 0, "我是李娜"));
		// 202 here means the request is held, since the creator has no message-server connection
		// yet.
		assertEquals(202, li.read(65060).getwStatusCode());
		// Only now does the creator come online, so the held request has to be delivered at this
		// login.
		MainFrameActivty main = logIn("1001");
		Activity chats = StartDriver.showTab(main, R.id.main_foot_layout_chat);
		// All visible texts are joined into one string so the phrase is found even if it spans
		// several views.
		waitFor(() -> String.join("", texts(chats)).contains("(10002)申请加入群"));
	}

	@Test
	public void aRequestToJoinNamesTheGroup() throws Exception {
		Peer zhang = new Peer("1001");
		long gid = new JSONObject(zhang.post(Configuration.getOAPServiceUrl() + "group/create",
				"{\"gname\":\"备课组\",\"joinperm\":0}")).getLong("gid");
		MainFrameActivty main = logIn("1001");
		// The group must be known locally before the request arrives, so that the shown line can
		// carry the group's name.
		waitFor(() -> GroupVariable.getInstance().findGroupByGid(gid) != null);
		Peer li = peer("1002");
		li.send(AssemblyIMSGroupCmd.getInstance().U_CMD_65060(String.valueOf(gid), 0, "我是李娜"));
		li.read(65060);
		Activity chats = StartDriver.showTab(main, R.id.main_foot_layout_chat);
		// The expected line takes the form "(uid)申请加入群name(gid)", e.g. "(10002)申请加入群备课组(30002)"
		// for a gid of 30002.
		waitFor(() -> String.join("", texts(chats)).contains("(10002)申请加入群备课组(" + gid + ")"));
	}

	@Test
	public void aSavedNoticeIsKeptAndSentToTheMembers() throws Exception {
		logIn("1001");
		Peer li = peer("1002");
		// the group's screens open on the groups the app has loaded since the login
		waitFor(() -> GroupVariable.getInstance().findGroupByGid(30001) != null);
		// canEdit true lets the text be changed and saved; the gid is passed as a long.
		GroupNoticesActivity notices = open(GroupNoticesActivity.class,
				new Intent().putExtra("gid", 30001L).putExtra("canEdit", true));
		((EditText) notices.findViewById(R.id.group_notices_text)).setText("下周三停课");
		notices.findViewById(R.id.header_btn_right).performClick();
		// The success toast is the sign that the save request completed.
		waitFor(() -> notices.getString(R.string.modify_discussion_success).equals(ShadowToast.getTextOfLatestToast()));

		// The member peer gets a type 10003 message for group 30001; its data is JSON of
		// noticeLength bytes, read as one child string.
		ParseCmdUtil notice = li.notice("30001", 10003);
		assertEquals("下周三停课", new JSONObject(notice.getChildString(li.noticeLength)).getString("notice"));
		// The group info fetched through SynOapGroupPro must hold the same text, not just the
		// peer's message.
		assertEquals("下周三停课", SynOapGroupPro.getInstance().getGroupInfoByGid(30001).getNotice());
	}

	/**
	 * A fresh group has no notice, so the edit starts empty, and saving it untouched must not
	 * store the placeholder string shown for "no notice".
	 */
	@Test
	public void anEmptyNoticeSavedUntouchedIsNotItsPlaceholder() throws Exception {
		long gid = new JSONObject(new Peer("1001").post(Configuration.getOAPServiceUrl() + "group/create",
				"{\"gname\":\"备课组\",\"joinperm\":0}")).getLong("gid");
		logIn("1001");
		waitFor(() -> GroupVariable.getInstance().findGroupByGid(gid) != null);
		GroupNoticesActivity notices = open(GroupNoticesActivity.class,
				new Intent().putExtra("gid", gid).putExtra("canEdit", true));
		// Saved without any typing.
		notices.findViewById(R.id.header_btn_right).performClick();
		waitFor(() -> notices.getString(R.string.modify_discussion_success).equals(ShadowToast.getTextOfLatestToast()));

		// The stored notice is compared with the no_group_notices string the screen shows for an
		// empty notice.
		assertNotEquals(notices.getString(R.string.no_group_notices),
				SynOapGroupPro.getInstance().getGroupInfoByGid(gid).getNotice());
	}

	@Test
	public void theCreatorHandsTheGroupToAMember() throws IOException {
		MainFrameActivty main = logIn("1001");
		Peer li = peer("1002");
		// 群组 → 我的群 → the group's face → 群设置 → 转让群
		Activity chats = StartDriver.showTab(main, R.id.main_foot_layout_chat);
		waitFor(() -> chats.findViewById(R.id.xy_chat_group) != null && chats.findViewById(R.id.xy_chat_group).isShown());
		chats.findViewById(R.id.xy_chat_group).performClick();
		ExpandableListView groups = (ExpandableListView) StartDriver.follow(SelectUserActivity.class)
				.findViewById(R.id.grouplist_list_group);
		waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getChildrenCount(0) > 0);
		// Clicking the header at the flat position of group 0 expands it, so its children become
		// rows that AccountJobsTest.row can find.
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
		waitFor(() -> AccountJobsTest.row(groups, "教研组") != null);
		// The group's face image opens its settings, not the group's chat.
		AccountJobsTest.row(groups, "教研组").findViewById(R.id.group_item_img_contact).performClick();
		GroupManagerActivity settings = StartDriver.follow(GroupManagerActivity.class);
		// Only the creator's settings show the transfer row, so waiting for it also waits for the
		// role to be known.
		waitFor(() -> settings.findViewById(R.id.group_layout_transfer).isShown());
		settings.findViewById(R.id.group_layout_transfer).performClick();
		TransferGroupActivity transfer = StartDriver.follow(TransferGroupActivity.class);
		ListView list = (ListView) transfer.findViewById(R.id.transfergroup_list);
		waitFor(() -> AccountJobsTest.row(list, "李娜") != null);
		View lina = AccountJobsTest.row(list, "李娜");
		// The row is found by its visible text, then clicked at its own position, which selects
		// that member as the new creator.
		list.performItemClick(lina, list.getPositionForView(lina), 0);
		transfer.findViewById(R.id.header_btn_right).performClick();
		waitFor(() -> transfer.getString(R.string.transfer_group_success).equals(ShadowToast.getTextOfLatestToast()));

		// 李娜 is told she leads it now (role 16), and the server's group says so
		ParseCmdUtil notice = li.notice("30001", 10009);
		// The first long of the data is read past; only the fields after it are checked.
		notice.getChildLong();
		assertEquals(1, notice.getChildShort());
		assertEquals(16, notice.getChildShort());
		assertEquals(1, notice.getChildShort());
		assertEquals(10002, notice.getChildLong());
		// The server's group now names uid 10002 as its creator.
		assertEquals(10002, SynOapGroupPro.getInstance().getGroupInfoByGid(30001).getCreatorid());
	}

	@Test
	public void aDiscussionsSettingsLayTheMembersInARowAndShowTheAddCell() throws IOException {
		// A discussion created by user 10002 with 10001 and 10003, so it holds three members in
		// all.
		new Peer("1002").post(Configuration.getOAPServiceUrl() + "discussion/create", "{\"gname\":\"家长会\",\"uid\":[10001,10003]}");
		// 群组 → 讨论组 → the discussion's face → 讨论组设置
		ChatCallOtherModel.OrganizationEntry.gotoSelectUserActivity(logIn("1001"), 0L, 2, true);
		ExpandableListView groups = (ExpandableListView) StartDriver.follow(SelectUserActivity.class)
				.findViewById(R.id.grouplist_list_group);
		// Group 2 must have children before its header is clicked, or the expanded list would be
		// empty.
		waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getChildrenCount(2) > 0);
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), 0);
		waitFor(() -> AccountJobsTest.row(groups, "家长会") != null);
		AccountJobsTest.row(groups, "家长会").findViewById(R.id.group_item_img_contact).performClick();
		DiscussionManagerActivity settings = StartDriver.follow(DiscussionManagerActivity.class);
		GridView members = (GridView) settings.findViewById(R.id.group_member_grid);
		// the members loaded and a frame that lays their cells out
		waitFor(() -> {
			// Advancing the main looper's clock by 20 ms lets a layout frame run, so the grid's
			// children exist and have positions.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// 4 cells: the three members plus the add cell, both in the adapter and as laid-out
			// children.
			return members.getAdapter() != null && members.getAdapter().getCount() == 4 && members.getChildCount() == 4;
		});
		// the three members side by side, the add cell after them within the screen
		assertEquals(members.getChildAt(0).getTop(), members.getChildAt(2).getTop());
		int[] add = new int[2];
		members.getChildAt(3).getLocationInWindow(add);
		// The add cell's bottom, taken in window coordinates, must not pass the decor view's
		// height.
		assertTrue(add[1] + members.getChildAt(3).getHeight() <= settings.getWindow().getDecorView().getHeight());
	}

	@Test
	public void aDiscussionsChatHistoryRowOpensItsCloudMessages() throws Exception {
		// User 10001 is added as a member, so the discussion is among the groups loaded at its
		// login.
		long gid = new JSONObject(new Peer("1002").post(Configuration.getOAPServiceUrl() + "discussion/create",
				"{\"gname\":\"家长会\",\"uid\":[10001]}")).getLong("gid");
		logIn("1001");
		waitFor(() -> GroupVariable.getInstance().findGroupByGid(gid) != null);
		// 讨论组设置 → 聊天记录: the discussion's page at the address the app opened
		DiscussionManagerActivity settings = open(DiscussionManagerActivity.class, new Intent().putExtra("gid", gid));
		// The history row must be visible before its click counts for anything.
		assertTrue(settings.findViewById(R.id.discussion_layout_chat_history).isShown());
		settings.findViewById(R.id.discussion_layout_chat_history).performClick();
		String url = StartDriver.follow(WebViewActivity.class).getIntent().getStringExtra(WebViewActivity.EXTARS_WEBVIEW_URL);
		// The address the app built into the WebView intent must be answered 200 by the server.
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}

	@Test
	public void aNewDiscussionsMembersAreToldOfIt() throws IOException {
		MainFrameActivty main = logIn("1001");
		Peer li = peer("1002");
		// 李娜's chat → 聊天设置 → 添加 (she is picked already) → 王芳 too → 完成 → the name → 确定
		ContactCallOtherModel.ChatEntry.toChatActivity(main, -99, 10002);
		StartDriver.follow(ChatActivity.class).findViewById(R.id.header_btn_right).performClick();
		StartDriver.follow(ChatConfigActivity.class).findViewById(R.id.imgAdd).performClick();
		SelectUserActivity pick = StartDriver.follow(SelectUserActivity.class);
		// The search reads the users stored locally since login, so it is polled until the name is
		// there.
		waitFor(() -> ContactDaoFactory.getImpl(OapUserDao.class).getSearchContracByKeySize("王芳") > 0);
		ViewGroup search = (ViewGroup) pick.findViewById(R.id.search_bar);
		// The search bar's first child opens the search and its second is the edit that takes the
		// key; both are reached by child index.
		search.getChildAt(0).performClick();
		((EditText) search.getChildAt(1)).setText("王芳");
		ListView found = (ListView) pick.findViewById(R.id.search);
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
		found.performItemClick(null, 0, 0);
		pick.findViewById(R.id.btn).performClick();
		// The name dialog's OK button sends the creation request.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();

		// 李娜, online, is told that 张伟 added her and 王芳
		String gid = String.valueOf(StartDriver.nextStarted(ChatActivity.class).getLongExtra("gid", 0));
		// Type 10005 for the new gid, read as a uid 10001, a count of 2, then the uids 10002 and
		// 10003 in that order.
		ParseCmdUtil notice = li.notice(gid, 10005);
		assertEquals(10001, notice.getChildLong());
		assertEquals(2, notice.getChildShort());
		assertEquals(10002, notice.getChildLong());
		assertEquals(10003, notice.getChildLong());
	}

	@Test
	public void aDepartmentChatReachesTheDepartment() throws IOException {
		logIn("1002");
		Peer wang = peer("1003");
		// Sent before the app speaks, as the peer then expects the app's 65344 frame for group
		// "12" of the department type; 200 is required.
		wang.send(AssemblyIMSGroupCmd.getInstance().U_CMD_65025("12", ChatGroup.getDepartGroupType()));
		assertEquals(200, wang.read(65025).getwStatusCode());
		// deptid 12 as a long opens the chat on department group 12.
		ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("deptid", 12L));
		((EditText) chat.findViewById(R.id.chat_edit)).setText("教务会改到周四");
		chat.findViewById(R.id.chat_btn_send).performClick();

		// The 65344 body is parsed field by field; each get advances the parser, so the skipped
		// reads keep later fields in place.
		ParseCmdUtil p = new ParseCmdUtil();
		p.setSrc(wang.read(65344).getBody());
		assertEquals("12", p.getString());
		p.getShort();
		assertEquals(1, p.getShort());
		// This long is kept to compare with the msgid stored for the sent message.
		long id = p.getLong();
		p.getShort();
		p.getInt();
		p.getShort();
		// The sender's uid, 10002, which is the logged-in account.
		assertEquals(10002, p.getLong());
		p.getLong();
		p.getString();
		// The text arrives inside a packed string, so containment rather than equality is checked.
		assertTrue(p.getString().contains("教务会改到周四"));
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		// The last row of the chat is polled until its extraflag is 0, which is the point at which
		// the stored message is compared below.
		waitFor(() -> ((ImsMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getExtraflag() == 0);
		ImsMessage sent = (ImsMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
		// the server's id is stored with the acknowledgement, for the paging and unread counts by msgid
		GroupMessage stored = new GroupMessage();
		// Looked up by the generate id the app gave the message; the call fills stored and must
		// return true.
		assertTrue(ChatDaoFactory.getInstance().getGroupMessageDao().getMessageByGenerateId(sent.getGenerateId(), stored));
		assertEquals(id, stored.getMsgid());
		// the unit group ("1001-u") that every login joins is there too
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Any log line with "group login fail" fails the test, with the line itself as the
			// message.
			assertFalse(item.msg, String.valueOf(item.msg).contains("group login fail"));
		}
	}

	@Test
	public void aReplyShowsBelowTheMessageItAnswers() throws IOException {
		MainFrameActivty main = logIn("1001");
		Peer li = peer("1002");
		ContactCallOtherModel.ChatEntry.toChatActivity(main, -99, 10002);
		ChatActivity chat = StartDriver.follow(ChatActivity.class);
		((EditText) chat.findViewById(R.id.chat_edit)).setText("明天开会吗");
		// Seconds since the epoch at send time, used to hold the answer back until a later second.
		long sent = System.currentTimeMillis() / 1000;
		chat.findViewById(R.id.chat_btn_send).performClick();
		// The app's text reaches the peer as a 31 frame; reading it waits for the send to go
		// through.
		li.read(31);
		// 李娜 answers in a later second (within one second, ids go by the sender's and the server's counters)
		waitFor(() -> System.currentTimeMillis() / 1000 > sent);
		// Type 0 to uid 10001, with the body packed the way the app packs its own messages.
		li.send(AssemblyIMSCmd.getInstance().U_CMD_32(0, 10001, AnalyMessageHelper.getInstance().packMsg("开，九点")));
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		List<String> said = new ArrayList<String>();
		// Only ImsMessage rows are collected, so rows of other kinds do not count toward the two
		// texts.
		waitFor(() -> {
			said.clear();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getItem(i) instanceof ImsMessage) {
					said.add(((ImsMessage) list.getAdapter().getItem(i)).getData());
				}
			}
			return said.size() == 2;
		});
		// Order matters: the question must come first and the answer second, and the list is
		// printed on failure.
		assertTrue(said.toString(), said.get(0).contains("明天开会吗") && said.get(1).contains("开，九点"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLongOwnTextWrapsInsideTheScreen() {
		MainFrameActivty main = logIn("1001");
		ContactCallOtherModel.ChatEntry.toChatActivity(main, -99, 10002);
		ChatActivity chat = StartDriver.follow(ChatActivity.class);
		String text = "这是一条很长的消息，自己发出的长文字应该在屏幕里面换行显示，而不是在左边被截掉。";
		((EditText) chat.findViewById(R.id.chat_edit)).setText(text);
		chat.findViewById(R.id.chat_btn_send).performClick();
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		waitFor(() -> StartDriver.visibleTexts(list).contains(text));
		int[] xy = new int[2];
		row(list, text).findViewById(R.id.myTextLayout).getLocationOnScreen(xy);
		// The left edge of the own-text layout must not be negative, that is, not cut off at the
		// screen's left.
		assertTrue("x=" + xy[0], xy[0] >= 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // her face decoded from its file, as on a phone
	public void aPersonsFaceShowsOnHerRowsInTheChat() throws IOException {
		// 李娜 puts up a face with the app's own upload
		JobNumberNormalLogin.NormalLoginSuccessResponse user = StubSession.loginAnswer("1002");
		assertTrue(HeadImageLoader.sendFaceImageUpload(user.mSid, user.mUid,
				BitmapFactory.decodeFile(StartJoinsTest.picture("lina.png", 0xFFCC3333).getPath())));
		Activity chats = StartDriver.showTab(logIn("1001"), R.id.main_foot_layout_chat);
		Peer li = peer("1002");
		li.send(AssemblyIMSCmd.getInstance().U_CMD_32(0, 10001, AnalyMessageHelper.getInstance().packMsg("明天开会吗")));
		// the 消息 tab's row of hers → the chat, where her text's row has her face
		waitFor(() -> texts(chats).contains("李娜"));
		ListView list = (ListView) chats.findViewById(com.nd.android.u.chat.R.id.lv);
		View row = row(list, "李娜");
		list.performItemClick(row, list.getPositionForView(row), 0);
		ListView said = (ListView) StartDriver.follow(ChatActivity.class).findViewById(R.id.lv_chat);
		// The face view of the last laid-out row must show the uploaded colour, checked by
		// ScreenJobsTest.shows.
		waitFor(() -> said.getChildCount() > 0 && ScreenJobsTest.shows((ImageView) said
				.getChildAt(said.getChildCount() - 1).findViewById(R.id.messagedetail_row_face_he), 0xFFCC3333));
	}

	@Test
	public void theCloudMessagesPageListsTheChatsTextsInOrder() throws IOException {
		MainFrameActivty main = logIn("1001");
		Peer li = peer("1002");
		ContactCallOtherModel.ChatEntry.toChatActivity(main, -99, 10002);
		ChatActivity chat = StartDriver.follow(ChatActivity.class);
		// a friend request (65) is no text of the chat
		li.send(AssemblyIMSCmd.getInstance().U_CMD_32(65, 10001, "我是李娜"));
		// Blocks, running the app, until a 32 frame reaches the peer.
		li.read(32);
		// two texts each way (the second with a smiley as the edit holds it once picked), each answered once
		// the last has reached the server
		for (String[] turn : new String[][] {{"明天开会吗", "开，九点"}, {"在哪里&<img>1<img>&", "三楼会议室"}}) {
			((EditText) chat.findViewById(R.id.chat_edit)).setText(turn[0]);
			chat.findViewById(R.id.chat_btn_send).performClick();
			// Each send is awaited as a 31 frame before the answer goes out, which keeps the four
			// texts in order.
			li.read(31);
			li.send(AssemblyIMSCmd.getInstance().U_CMD_32(0, 10001, AnalyMessageHelper.getInstance().packMsg(turn[1])));
			li.read(32);
		}
		// 聊天设置 → 云端消息: the page at the address the app opened
		chat.findViewById(R.id.header_btn_right).performClick();
		StartDriver.follow(ChatConfigActivity.class).findViewById(R.id.tvCloud).performClick();
		String url = StartDriver.follow(WebViewActivity.class).getIntent().getStringExtra(WebViewActivity.EXTARS_WEBVIEW_URL);
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// (?s) lets dots match newlines; the lookahead rejects the friend-request text anywhere,
		// and the rest demands each sender's name before each text, in the order sent.
		assertTrue(html, html.matches("(?s)(?!.*我是李娜).*张伟.*明天开会吗.*李娜.*开，九点.*张伟.*在哪里\\[表情\\].*李娜.*三楼会议室.*"));
	}

	@Test
	public void aDownloadOnAnotherSitesPageGoesWithoutTheSessionAndOneFromTheAppsServerWithIt() throws IOException {
		logIn("1001");
		// a site that keeps the addresses asked of it: as another site's page (localhost) opened from a link, and at
		// the host of the app's servers (127.0.0.1)
		List<String> asked = new CopyOnWriteArrayList<String>();
		// Port 0 takes a free port; the context records each request URI and answers 404 with no
		// body.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", ex -> {
			asked.add(ex.getRequestURI().toString());
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		site.start();
		try {
			int port = site.getAddress().getPort();
			WebViewActivity page = open(WebViewActivity.class,
					new Intent().putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, "http://localhost:" + port + "/news"));
			DownloadListener download = shadowOf((WebView) page.findViewById(R.id.webview)).getDownloadListener();
			// A download from localhost must arrive without any query; the wait also requires the
			// download module to hold no task, so this one has finished.
			download.onDownloadStart("http://localhost:" + port + "/a.zip", "", "attachment; filename=a.zip", "application/zip", 0);
			waitFor(() -> asked.size() == 1 && DownloadModule.getDownTaskMap().isEmpty());
			download.onDownloadStart("http://127.0.0.1:" + port + "/b.zip", "", "attachment; filename=b.zip", "application/zip", 0);
			waitFor(() -> asked.size() == 2);
			String sid = ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId();
			// Exactly two requests, in order: "/a.zip" bare and "/b.zip?sid=" plus the current
			// session id.
			assertEquals(Arrays.asList("/a.zip", "/b.zip?sid=" + sid), asked);
		} finally {
			site.stop(0);
		}
	}

	@Test
	public void thePickersGroupTabStartsTheDepartmentsChatUnderItsName() {
		MainFrameActivty main = logIn("1002");
		// what the chat tab's 群组 shortcut calls (shown while the chat has no records yet)
		ChatCallOtherModel.OrganizationEntry.gotoSelectUserActivity(main, 0L, 2, true);
		SelectUserActivity picker = StartDriver.follow(SelectUserActivity.class);
		ExpandableListView groups = (ExpandableListView) picker.findViewById(R.id.grouplist_list_group);
		// Group 1 of the picker's list holds the departments; user 1002's department must have
		// loaded.
		waitFor(() -> groups.getExpandableListAdapter().getChildrenCount(1) > 0);
		// The header of group 1 shows its child count in brackets, "[1]" for one department.
		assertEquals("[1]", ((TextView) groups.getExpandableListAdapter().getGroupView(1, false, null, groups)
				.findViewById(R.id.grouplist_groups_item_count)).getText().toString());
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 0);
		// The flat position of the first child exists only after group 1 is expanded by the click
		// above.
		int child = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		// The child is clicked with its own item id, as a real click on that row would pass it.
		groups.performItemClick(null, child, groups.getItemIdAtPosition(child));
		ChatActivity chat = StartDriver.follow(ChatActivity.class);
		// The started chat must carry deptid 12 and show the department's name as its title.
		assertEquals(12L, chat.getIntent().getLongExtra("deptid", 0));
		assertEquals("教务处", ((TextView) chat.findViewById(R.id.header_text_title)).getText().toString());
	}

	@Test
	public void aPublicNumberShowsItsMessagesAndAnswersAReply() {
		logIn("1001");
		// phpid "50001" names the public number whose messages are loaded.
		PspMainFragmentActivity psp = open(PspMainFragmentActivity.class, new Intent().putExtra("phpid", "50001"));
		waitFor(() -> texts(psp).contains("本周五下午全体教师大会，请准时参加"));
		((EditText) psp.findViewById(R.id.chat_edit)).setText("请问开会地点");
		psp.findViewById(R.id.chat_btn_send).performClick();
		// The server's automatic answer to the question must appear in the same screen.
		waitFor(() -> texts(psp).contains("您的留言已收到，我们会尽快答复"));
	}

	@Test
	public void aQuestionSentToAPublicNumberJoinsItsListOnlyOnTheUiThread() throws InterruptedException {
		logIn("1001");
		PspMainFragmentActivity psp = open(PspMainFragmentActivity.class, new Intent().putExtra("phpid", "50001"));
		waitFor(() -> texts(psp).contains("本周五下午全体教师大会，请准时参加"));
		ListView chat = (ListView) psp.findViewById(R.id.lv_chat);
		// the dispatcher calls a public number's (type 5) observers in turn: once this one hears the question, the chat's has
		CountDownLatch heard = new CountDownLatch(1);
		IMessageObserverNew after = new IMessageObserverNew() {
			public void onReceiveMessage(IMessageInterface message) {}
			public void onSendNewMessage(IMessageInterface message) { heard.countDown(); }
			public void onMessageStateChanged(IMessageInterface message, int state) {}
			public void onOtherMessageNotify(android.os.Message msg) {}
		};
		// Registered at type 5 on the shared dispatcher; it is unregistered below so it does not
		// outlive the test.
		MessageDispatcherNew.getInstance().registObserver(5, after);
		((EditText) psp.findViewById(R.id.chat_edit)).setText("请问开会地点");
		psp.findViewById(R.id.chat_btn_send).performClick();
		// Waits on a background thread's call, without running the main looper.
		assertTrue(heard.await(10, TimeUnit.SECONDS));
		MessageDispatcherNew.getInstance().unregistObserver(5, after);
		// the main looper has not run since: the adapter holds the rows the list was told of, as its layout checks
		assertEquals(chat.getCount(), chat.getAdapter().getCount());
		// Once the looper runs, the question shows in the chat.
		waitFor(() -> texts(psp).contains("请问开会地点"));
	}

	@Test
	public void aDeletedPublicNumberMessageLeavesItsOwnLastMessageInTheChats() {
		logIn("1001");
		PspMainFragmentActivity psp = open(PspMainFragmentActivity.class, new Intent().putExtra("phpid", "50001"));
		waitFor(() -> texts(psp).contains("本周五下午全体教师大会，请准时参加"));
		((EditText) psp.findViewById(R.id.chat_edit)).setText("请问开会地点");
		psp.findViewById(R.id.chat_btn_send).performClick();
		waitFor(() -> texts(psp).contains("您的留言已收到，我们会尽快答复"));
		// a newer message of a second public number
		PublicNumberMessageDao dao = ChatDaoFactory.getInstance().getPublicNumberMessageDao();
		// The newest message of number 50001, which is the server's reply at this point.
		PublicNumberMessage reply = dao.getEarlierMessages("50001", 0, 1).get(0);
		// Starts as that same newest row, then gets its own key, generate id and a msgId one
		// higher, so inserting it adds a newer message of number 50002.
		PublicNumberMessage other = dao.getEarlierMessages("50001", 0, 1).get(0);
		other.pspKey = "50002";
		other.generateId = reply.generateId + "2";
		other.msgId = reply.msgId + 1;
		// Raw message content in the public number's markup, with its own sender and body text.
		other.oriMessage = "<msg><sender>50002</sender><time>1</time><type>0</type><body><span>图书馆周日闭馆</span></body></msg>";
		dao.insert(other);
		// the reply deleted, the chats show the question as this number's last message again
		reply.deleteMessage();
		PublicNumberContactItem item = new PublicNumberContactItem();
		item.setId("50001");
		// The recent-contacts entry for 50001 is looked up by a fresh item carrying only its id.
		assertEquals("请问开会地点", RecentContactRecords.INSTANCE.getItem(item).getLastMsgContent());
	}

	@Test
	public void flowersBringTheFlowerAndRankingNotices() throws IOException {
		Activity chats = StartDriver.showTab(logIn("1002"), R.id.main_foot_layout_chat);
		Peer zhang = peer("1001");
		// A batch of 3 flowers to uid 10002, sent over HTTP with the session of user 1001.
		zhang.post(Configuration.getFlowerServerUrl() + "flower_api/send_batch",
				"{\"sendflower\":{\"tuid\":10002},\"amount\":3,\"itemtype\":20000}");
		// each list opens from its conversation, which is there once its first message has come
		waitFor(() -> texts(chats).containsAll(Arrays.asList(chats.getString(R.string.flower_notify),
				chats.getString(R.string.paihang_notify))));
		FlowerMessageListActivity flowers = open(FlowerMessageListActivity.class, new Intent());
		waitFor(() -> texts(flowers).contains("张伟送给你3朵鲜花"));
		FlowerRankMessageActivity ranks = open(FlowerRankMessageActivity.class, new Intent());
		waitFor(() -> texts(ranks).contains("你在鲜花排行榜上升到了第1名"));
	}

	@Test
	public void olderFlowerNoticesJoinTheListOnlyOnTheUiThread() throws Exception {
		logIn("1002");
		Peer zhang = new Peer("1001");
		// Twelve single-flower sends, so twelve notices, more than one page of 10.
		for (int i = 0; i < 12; i++) {
			zhang.post(Configuration.getFlowerServerUrl() + "flower_api/send_batch",
					"{\"sendflower\":{\"tuid\":10002},\"amount\":1,\"itemtype\":20000}");
		}
		// Counted in the app's database under the task app id and the flower code.
		waitFor(() -> ChatDaoFactory.getInstance().getAppMessageDao()
				.getCountAppMsg(Configuration.TASKAPPID, Configuration.FLOWERCODE) == 12);
		// read once, the notices open again a page of 10 with 2 older ones to pull
		open(FlowerMessageListActivity.class, new Intent()).finish();
		ListView list = (ListView) open(FlowerMessageListActivity.class, new Intent()).findViewById(R.id.message_list);
		// 11 adapter rows for the first page of 10; after the pull the count goes to 13, two more.
		assertEquals(11, list.getAdapter().getCount());
		// The list is put at its top so the drag starts from the first row.
		list.setSelection(0);
		StartDriver.idle();
		// a finger drawn down the list from its top
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 250; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 250, 0));
		// the page loads on the serial executor: once a later task runs there, its read is done
		CountDownLatch read = new CountDownLatch(1);
		// The serial executor runs one task at a time in submission order, so this countdown runs
		// only after the page load queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(read::countDown);
		assertTrue(read.await(10, TimeUnit.SECONDS));
		// the main looper has not run since: the adapter holds the rows the list was told of, as its layout checks
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// 13 = the 11 rows before the pull plus the 2 older notices.
		waitFor(() -> list.getCount() == 13);
	}

	@Test
	public void aMutualSecretLoveIsToldToBoth() throws IOException {
		MainFrameActivty main = logIn("1001");
		Peer li = peer("1002");
		// The peer marks 10001 first, over HTTP with her own session.
		li.post(Configuration.getOapLoveAndTagServerUrl() + "v2/api/secretlove/addlover", "{\"loveruid\":10001}");
		// 张伟 loves her back, as 暗恋TA on her profile does
		assertTrue(WeiboCallOtherModel.addHiddenLove(10002, new StringBuilder()));
		// The mutual match reaches the peer as a 31 frame whose body carries "appid":1067.
		assertTrue(new String(li.read(31).getBody(), StandardCharsets.UTF_8).contains("\"appid\":1067"));
		Activity chats = StartDriver.showTab(main, R.id.main_foot_layout_chat);
		waitFor(() -> texts(chats).contains(chats.getString(R.string.hidlove_notify)));
		ListView list = (ListView) chats.findViewById(com.nd.android.u.chat.R.id.lv);
		View notice = row(list, chats.getString(R.string.hidlove_notify));
		// The notice's row opens the app-message list, where the match text must show.
		list.performItemClick(notice, list.getPositionForView(notice), 0);
		AppMessageListActivity messages = StartDriver.follow(AppMessageListActivity.class);
		waitFor(() -> texts(messages).contains("你暗恋的李娜也暗恋着你"));
	}

	@Test
	public void anAvatarChangeReachesTheOthers() throws IOException {
		logIn("1001");
		Peer li = peer("1002");
		// The peer sends an avatar change with value 5; the app must update its cached user 10002
		// to sysavatar 5.
		li.send(AssemblyIMSCmd.getInstance().U_CMD_30011(0, 5));
		waitFor(() -> UserCacheManager.getInstance().getUser(10002) != null
				&& UserCacheManager.getInstance().getUser(10002).getSysavatar() == 5);
	}

	@Test
	public void aRequestToJoinIsAnsweredByTheCreator() throws Exception {
		logIn("1002");
		Peer zhang = peer("1001");
		// Created by the peer, with joinperm 0, so the app user's request waits for the creator's
		// answer.
		long gid = new JSONObject(zhang.post(Configuration.getOAPServiceUrl() + "group/create",
				"{\"gname\":\"备课组\",\"joinperm\":0}")).getLong("gid");
		SearchGroupActivity search = open(SearchGroupActivity.class, new Intent());
		// Switches the search to look up by name before the key is typed.
		search.findViewById(R.id.search_group_relative_nickname).performClick();
		((EditText) search.findViewById(R.id.search_group_edit_studentid)).setText("备课");
		search.findViewById(R.id.search_group_btn).performClick();
		SearchGroupResultActivity found = StartDriver.follow(SearchGroupResultActivity.class);
		ListView list = (ListView) found.findViewById(R.id.search_result_user_list);
		waitFor(() -> texts(found).contains("备课组"));
		row(list, "备课组").findViewById(R.id.search_group_list_item_btn_add).performClick();
		// The request dialog is the latest alert; its verification text goes with the request.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.addgroup_request_dialog_edit_check)).setText("我是李娜");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The creator peer gets a type 10007 message; its first short is kept as the approval type
		// to pass back in the answer.
		ParseCmdUtil request = zhang.notice(String.valueOf(gid), 10007);
		int approvalType = request.getChildShort();
		assertEquals("我是李娜", request.getChildString());
		assertEquals(1, request.getChildShort());
		assertEquals(10002, request.getChildLong());
		// The answer names the group, user 10002 and the approval type as read, and must be
		// acknowledged with 200.
		zhang.send(AssemblyIMSGroupCmd.getInstance().U_CMD_65062(String.valueOf(gid), 0, 10002, approvalType, 1, ""));
		assertEquals(200, zhang.read(65062).getwStatusCode());
		// The app user then has the group locally.
		waitFor(() -> GroupVariable.getInstance().findGroupByGid(gid) != null);
	}

	@Test
	public void theJoinPermissionDecidesTheAnswer() throws Exception {
		// Neither user is logged into the app; both are peers, so only server behaviour is tested.
		Peer zhang = peer("1001");
		Peer li = peer("1002");
		String open = String.valueOf(new JSONObject(zhang.post(Configuration.getOAPServiceUrl() + "group/create",
				"{\"gname\":\"读书会\",\"joinperm\":1}")).getLong("gid"));
		String closed = String.valueOf(new JSONObject(zhang.post(Configuration.getOAPServiceUrl() + "group/create",
				"{\"gname\":\"校委会\",\"joinperm\":2}")).getLong("gid"));
		li.send(AssemblyIMSGroupCmd.getInstance().U_CMD_65060(closed, 0, ""));
		// joinperm 2 refuses the request outright with 403.
		assertEquals(403, li.read(65060).getwStatusCode());
		// only a request that waits for its creator can be answered
		li.send(AssemblyIMSGroupCmd.getInstance().U_CMD_65062(closed, 0, 10002, 0, 1, ""));
		// No request of user 10002 is waiting for group closed, so an answer to it gets 404.
		assertEquals(404, li.read(65062).getwStatusCode());
		li.send(AssemblyIMSGroupCmd.getInstance().U_CMD_65060(open, 0, ""));
		// joinperm 1 lets the user in at once with 201, and the creator is told through a type
		// 10005 message whose first child long is the new member.
		assertEquals(201, li.read(65060).getwStatusCode());
		ParseCmdUtil joined = zhang.notice(open, 10005);
		assertEquals(10002, joined.getChildLong());
	}

	@Test
	public void aGroupThatCannotBeFetchedIsNotAnsweredWithTheGroupFetchedBeforeIt() {
		logIn("1001");
		List<OapGroup> first = new ArrayList<OapGroup>();
		List<OapGroup> unknown = new ArrayList<OapGroup>();
		List<OapGroup> again = new ArrayList<OapGroup>();
		// 30001 comes, then a gid the server has no group for, in one pass of the loader
		GroupCacheManager.getInstance().loadGroup(30001, first::add);
		GroupCacheManager.getInstance().loadGroup(99999, unknown::add);
		waitFor(() -> !first.isEmpty());
		// a load queued after both answers after the unknown one's answer
		GroupCacheManager.getInstance().loadGroup(30001, again::add);
		waitFor(() -> !again.isEmpty());
		assertEquals(30001, first.get(0).getGid());
		// A gid the server has no group for must get no answer, not the group loaded before it.
		assertTrue(unknown.isEmpty());
	}

	/** Logs the app in from the start and waits until it is online at the message server. */
	private static MainFrameActivty logIn(String account) {
		// Every account logs in with the same password through the full start path.
		MainFrameActivty main = StartDriver.logIn(account, "123456");
		// Tests that use the message server fail here at once if the app did not come online.
		assertTrue(StartDriver.online());
		return main;
	}

	/** Opens an activity of the app with the intent its caller would send. */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// The caller's intent has no component, so setClass points it at the activity; setup runs
		// it through its creation and resume.
		T activity = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls))
				.setup().get();
		// Runs the main looper so work posted during creation runs before the caller looks at the
		// views.
		StartDriver.idle();
		return activity;
	}

	/** Types the key into the picker's search and taps the first contact found; returns its row. */
	private static View pickContact(SelectRecipientActivity pick, String key) {
		// the picker searches the unit's users that the app has stored since the login
		waitFor(() -> ContactDaoFactory.getImpl(OapUserDao.class).getSearchContracByKeySize(key) > 0);
		((EditText) pick.findViewById(R.id.local_search_edit)).setText(key);
		ListView list = (ListView) pick.findViewById(R.id.local_search_result_list);
		// The result list fills after the text changes, so it is polled.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The row is built through the adapter for position 0 rather than taken from the laid-out
		// children, and the click goes to this built view.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.user_item_layout).performClick();
		return row;
	}

	/**
	 * Only rows laid out as children are searched; a row matches when one of its visible texts
	 * equals the text, and the first match wins.
	 */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (StartDriver.visibleTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// Thrown instead of returning null, so a missing row fails with the text it looked for.
		throw new AssertionError("no row shows " + text);
	}

	private static List<String> texts(Activity activity) {
		// Texts of all visible views in the window, each as a whole, so callers check exact
		// equality.
		return StartDriver.visibleTexts(activity.getWindow().getDecorView());
	}

	/** Runs the main looper until the condition holds. */
	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		// The condition is checked first, so nothing runs if it already holds; a pass runs the
		// main looper, then sleeps 50 ms to let other threads progress.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			StartDriver.idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A second user, logged in and at the message server. */
	private Peer peer(String jobNumber) throws IOException {
		Peer peer = new Peer(jobNumber);
		// Recorded before connect, so a failed connect still has its socket closed after the test.
		peers.add(peer);
		peer.connect();
		return peer;
	}

	/** A second user, logged in over HTTP with the app's login request. */
	private static final class Peer {
		final long uid;
		final String sid;
		final Socket socket = new Socket();
		DataInputStream in;
		/** the length of the last management message's data */
		int noticeLength;

		Peer(String jobNumber) throws IOException {
			JobNumberNormalLogin.NormalLoginSuccessResponse user = StubSession.loginAnswer(jobNumber);
			uid = user.mUid;
			sid = user.mSid;
		}

		/** Logs in at the message server as the app does: the LBS, then 117 and 36864. */
		void connect() throws IOException {
			InetSocketAddress ims;
			try (Socket lbs = new Socket(ChatConfiguration.LBS_URL, ChatConfiguration.LBS_PORT)) {
				lbs.getOutputStream().write(AssemblyIMSCmd.getInstance().lbscb());
				DataInputStream lin = new DataInputStream(lbs.getInputStream());
				byte[] head = new byte[20];
				lin.readFully(head);
				byte[] body = new byte[ReverseDataNarrow.bytesToInt(head, 16)];
				lin.readFully(body);
				ims = new InetSocketAddress(ReverseDataNarrow.longToIP(ReverseDataNarrow.bytesToInt(body, 0)),
						ReverseDataNarrow.bytesToShort(body, 4));
			}
			// A 5 s connect timeout, and reads give up after 10 s.
			socket.connect(ims, 5000);
			socket.setSoTimeout(10000);
			in = new DataInputStream(socket.getInputStream());
			// 117 with the session and uid, then 36864, each acknowledged with 200 before the peer
			// is usable.
			send(AssemblyIMSCmd.getInstance().U_CMD_117(sid, uid));
			assertEquals(200, read(117).getwStatusCode());
			send(AssemblyIMSCmd.getInstance().U_CMD_36864(1, "", 1, "", 6, 1001, 1));
			assertEquals(200, read(36864).getwStatusCode());
		}

		/** Sends a frame of the app's assemblers as this user. */
		void send(byte[] frame) throws IOException {
			DataNarrow.longToBytes(uid, frame, 6);
			socket.getOutputStream().write(frame);
		}

		/** The next frame of the command, passing over others; the app runs while it waits. */
		MsgData read(int cmd) throws IOException {
			while (true) {
				// Polled through waitFor, so the app's looper runs while the peer waits and the
				// app can send what the peer awaits.
				waitFor(() -> {
					try {
						return in.available() > 0;
					} catch (IOException e) {
						throw new AssertionError(e);
					}
				});
				byte[] head = new byte[28];
				in.readFully(head);
				MsgData msg = new MsgData();
				msg.setwStatusCode(DataNarrow.bytesToShort(head, 4));
				msg.setwCmd(DataNarrow.bytesToShort(head, 18));
				byte[] body = new byte[DataNarrow.bytesToInt(head, 24)];
				in.readFully(body);
				msg.setBody(body);
				if (msg.getwCmd() == cmd) {
					return msg;
				}
			}
		}

		/** The next management message (65346) of the group and type; the parser stands at its data. */
		ParseCmdUtil notice(String gid, int msgType) throws IOException {
			ParseCmdUtil p = new ParseCmdUtil();
			p.setSrc(read(65346).getBody());
			assertEquals(gid, p.getString());
			p.getShort();
			assertEquals(1, p.getShort());
			p.getLong();
			assertEquals(msgType, p.getShort());
			p.getInt();
			noticeLength = p.getShort();
			p.setChildindex();
			return p;
		}

		/** A POST to a stand-in path with this user's session, as JSON; the answer's text. */
		String post(String url, String json) throws IOException {
			HttpURLConnection c = (HttpURLConnection) new URL(url + "?sid=" + sid).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
			assertEquals(200, c.getResponseCode());
			try (InputStream answer = c.getInputStream()) {
				return new String(answer.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
	}
}
