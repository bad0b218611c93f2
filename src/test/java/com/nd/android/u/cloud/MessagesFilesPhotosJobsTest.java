/*
 * Robolectric tests that log in through StartDriver against a StubServer and drive the 消息 tab,
 * picture sending in a chat, group file uploads, the cloud album's photo viewer and group albums.
 * They check visible texts, started intents, toasts and adapter items. startServer gives each test
 * a fresh server, and stopServer stops it and clears the job-number login callback, so nothing
 * carries over to the next test. Most answers arrive on background threads, so waitUntil polls the
 * main looper, and row and tap lay out ListViews before reading their children. MediaProvider
 * records media-store inserts so the saved-photo test can count them and read their paths.
 */
package com.nd.android.u.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.album.bean.Comment;
import com.nd.album.com.AlbumCom;
import com.nd.album.ui.activity.AlbumBrowserActivity;
import com.nd.album.ui.activity.GroupAlbumActivity;
import com.nd.album.ui.activity.PhotoCommentActivity;
import com.nd.album.ui.activity.PictureFragmentActivity;
import com.nd.album.util.PhotoUpload;
import com.nd.android.u.chat.ui.message_app.AppMessageListActivity;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.ui.chat_relative_image.SendImageActivity;
import com.nd.android.u.chat.ui.message_chat.ChatActivity;
import com.nd.android.u.chat.ui.message_system.SystemMsgListActivity;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.findfriends.FindFriendsActivity;
import com.nd.android.u.cloud.activity.friendRcmmnd.PersonCircleActivity;
import com.nd.android.u.cloud.bean.OapUserSimple;
import com.nd.android.u.contact.activity.SelectUserActivity;
import com.nd.android.u.contact.com.OapDiscussionCom;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.ims.UserDataDecoup;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.MD5Arithmetic;
import com.nd.android.u.weiboInterfaceImpl.WeiboCallOtherModel;
import com.nd.rj.common.login.jobnumber.JobNumberLoginManager;
import com.nd.teamfile.activity.FMLocalFileActivity;
import com.nd.teamfile.ui.FileListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Jobs of the 消息 list, group files and the photo viewer against the stand-in server: the rows of
 * system and app messages open their own lists, a discussion's message shows in the list, uploaded
 * group files leave 正在上传…, a photo saved from the viewer is registered in the gallery, and a
 * group photo is its uploader's to delete and its comments name their writers; the search's 网络搜索
 * row asks the server, and 找朋友 and 人脉圈 show no empty header button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class MessagesFilesPhotosJobsTest {
	/**
	 * Holds the server started for the current test so that stopServer stops that same instance.
	 */
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		// Reports external storage as mounted, which the picture and group-file tests rely on when
		// they write files under Environment.getExternalStorageDirectory().
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() {
		server.stop();
		// Resets the singleton's login-result callback to null after every test, so no callback
		// outlives the test that set it.
		JobNumberLoginManager.INSTANCE.setLoginResultCallback(null);
	}

	private static MainFrameActivty login() {
		// Every test except the group-photo ones logs in as account 1001, whose user id in the
		// other calls of these tests is 10001.
		return StartDriver.logIn("1001", "123456");
	}

	/** Runs the main looper until cond holds (a minute at most). */
	private static void waitUntil(String what, BooleanSupplier cond) throws InterruptedException {
		// Polls until the condition holds. Each round runs queued main-looper work through
		// StartDriver.idle, then sleeps 50 ms so background threads can post their results. After
		// 60 s it fails and puts the latest toast text in the message, showing what the app last
		// reported.
		long end = System.currentTimeMillis() + 60000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("never: " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			StartDriver.idle();
			Thread.sleep(50);
		}
	}

	/** The row of a list whose texts include text, or null. */
	private static View row(ListView list, String text) {
		// A ListView has children only after it is measured and laid out. The 480 by 4000 frame
		// leaves room for many rows at once, so rows below a phone screen's height are also
		// created, but rows past 4000 pixels are still not found.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			// StartDriver.visibleTexts returns a List, so contains is an exact match on a whole
			// text, not a substring match, and the first row that matches wins.
			if (StartDriver.visibleTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// A null result is read as "not yet" by the callers that wait in waitUntil.
		return null;
	}

	@Test
	public void systemAndAppRowsOpenTheirOwnLists() {
		MainFrameActivty main = login();
		// 李娜's friend request (msg type 65) and an app's message (type 100) as the offline list hands them on
		int now = (int) (System.currentTimeMillis() / 1000);
		// Time in whole seconds since the epoch, cast to int as business_119_process takes it.
		// type(65) wraps the message type in a Bundle whose only key is msg_type, and the friend
		// request carries an empty body.
		UserDataDecoup.getInstance().business_119_process(type(65), now, 200, "", 9001, 10002);
		// The app message's body is JSON whose appid 4000 must come back as the APPID extra
		// checked below. Its msgbody is itself a JSON string inside that JSON, hence the doubled
		// escapes.
		UserDataDecoup.getInstance().business_119_process(type(100), now, 200,
				"{\"appid\":4000,\"permcode\":\"note\",\"msgbody\":\"{\\\"content\\\":\\\"明天放假\\\"}\"}", 9002, 0);
		ListView list = messages(main);

		tap(list, "系统消息");
		// The system list must list the request under the sender's name, together with its 请求加你为好友
		// text.
		SystemMsgListActivity system = StartDriver.follow(SystemMsgListActivity.class);
		List<String> texts = StartDriver.visibleTexts(system.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("李娜") && texts.contains("请求加你为好友"));
		// The same conversation list is tapped again after the system list has opened.
		tap(list, "应用消息");
		// The app list must open for app 4000, the appid from the message body. The default 0
		// makes a missing extra fail the check.
		assertEquals(4000, StartDriver.follow(AppMessageListActivity.class).getIntent().getIntExtra("APPID", 0));
	}

	@Test
	public void theShortcutsShowAboveTheConversations() throws Exception {
		MainFrameActivty main = login();
		// a conversation in the list (a friend's notice); 群组 above it
		UserDataDecoup.getInstance().business_119_process(type(1), (int) (System.currentTimeMillis() / 1000), 200, "",
				9003, 10002);
		// The conversation arrives asynchronously, so the wait below first needs the list to exist
		// and then the row showing 公众号, which holds the shortcut buttons such as 群组
		// (xy_chat_group).
		Activity tab = StartDriver.showTab(main, R.id.main_foot_layout_chat);
		waitUntil("a conversation", () -> tab.findViewById(com.nd.android.u.chat.R.id.lv) != null
				&& row((ListView) tab.findViewById(com.nd.android.u.chat.R.id.lv), "公众号") != null);
		row((ListView) tab.findViewById(com.nd.android.u.chat.R.id.lv), "公众号")
				.findViewById(com.nd.android.u.chat.R.id.xy_chat_group).performClick();
		// The 群组 shortcut must open the user picker on its tab 2. The default of -1 makes a
		// missing extra fail.
		assertEquals(2, StartDriver.nextStarted(SelectUserActivity.class).getIntExtra("selected_tab", -1));
	}

	@Test
	public void theSearchsNetSearchRowFindsOneWhoIsNoContact() throws Exception {
		Activity tab = StartDriver.showTab(login(), R.id.main_foot_layout_chat);
		ViewGroup bar = (ViewGroup) tab.findViewById(com.nd.android.u.chat.R.id.search_bar);
		// The search bar's first child opens the search and its second child is the input. Typing
		// 客服 makes the list offer a 网络搜索 row.
		bar.getChildAt(0).performClick();
		((EditText) bar.getChildAt(1)).setText("客服");
		// The label is read from resources, so the check follows the app's own text for the row.
		String netSearch = tab.getString(R.string.label_net_search);
		waitUntil("the 网络搜索 row", () -> searchList(tab) != null && row(searchList(tab), netSearch) != null);
		row(searchList(tab), netSearch).performClick();
		// the server's search (search/user) is asked: its user becomes the row after the local ones
		waitUntil("the user found", () -> {
			// The search results reuse the conversation list's id lv, so searchList looks the list
			// up afresh on each poll.
			ListView list = searchList(tab);
			// The network result is appended after the local matches, so only the adapter's last
			// item is checked. It must be an OapUserSimple with fid 10000.
			Object last = list.getAdapter().getItem(list.getAdapter().getCount() - 1);
			return last instanceof OapUserSimple && ((OapUserSimple) last).fid == 10000;
		});
		// The found name must also reach a row's view, not just the adapter.
		waitUntil("the found user's name", () -> row(searchList(tab), "客服") != null);
	}

	private static ListView searchList(Activity tab) {
		return (ListView) tab.findViewById(com.nd.android.u.chat.R.id.lv);
	}

	@Test
	public void findFriendsAndTheCircleFromTheFollowingPickerShowNoEmptyHeaderButton() throws Exception {
		Activity tab = StartDriver.showTab(login(), R.id.main_foot_layout_chat);
		// The 关注 shortcut appears only once the tab has built its header, so the test waits for it
		// before clicking.
		waitUntil("the 关注 shortcut", () -> tab.findViewById(com.nd.android.u.chat.R.id.xy_chat_following) != null);
		tab.findViewById(com.nd.android.u.chat.R.id.xy_chat_following).performClick();
		SelectUserActivity picker = StartDriver.follow(SelectUserActivity.class);
		picker.findViewById(R.id.main_header_btn_search).performClick();
		// The picker's search button opens FindFriendsActivity. isShown is false when the right
		// header button or any of its ancestors is not visible.
		assertFalse(StartDriver.follow(FindFriendsActivity.class).findViewById(R.id.header_btn_right).isShown());
		// 人脉圈, on the page it shares with 好友推荐
		picker.findViewById(R.id.main_header_btn_add).performClick();
		assertFalse(StartDriver.follow(PersonCircleActivity.class).findViewById(R.id.header_btn_right).isShown());
	}

	/**
	 * Builds the metadata business_119_process takes for a message, with only msg_type set.
	 */
	private static Bundle type(int msgType) {
		Bundle b = new Bundle();
		b.putInt("msg_type", msgType);
		return b;
	}

	/** Shows the 消息 tab and returns its list of conversations. */
	private static ListView messages(MainFrameActivty main) {
		// Shows the tab on every call, so each caller gets the list from the tab's current
		// activity.
		Activity tab = StartDriver.showTab(main, R.id.main_foot_layout_chat);
		return (ListView) tab.findViewById(com.nd.android.u.chat.R.id.lv);
	}

	/** Taps the row of the list that shows text. */
	private static void tap(ListView list, String text) {
		View row = row(list, text);
		// Clicks through the ListView the way a user tap does, so the list's OnItemClickListener
		// gets the row's adapter position and id. tap expects row to find the text.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	@Test
	public void aDiscussionsMessageShowsInTheMessageList() throws Exception {
		MainFrameActivty main = login();
		// a discussion made with 李娜 opens its chat, as the member picker does once it is created
		ArrayList<Long> members = new ArrayList<Long>();
		// The discussion holds 10002 and the logged-in user 10001. createDiscussion returns the
		// new group id, which the chat and the final check use.
		members.add(10002L);
		members.add(10001L);
		long gid = new OapDiscussionCom().createDiscussion("周末爬山", members);
		// Opens the chat for the discussion's gid with chat type 3, the way the member picker does
		// once the discussion exists.
		ContactCallOtherModel.ChatEntry.toChatActivity(main, 3, gid);
		ChatActivity chat = StartDriver.follow(ChatActivity.class);
		((EditText) chat.findViewById(com.nd.android.u.chat.R.id.chat_edit)).setText("几点出发");
		chat.findViewById(com.nd.android.u.chat.R.id.chat_btn_send).performClick();
		// Runs the send's queued main-thread work, so the conversation is recorded before the 消息
		// list is read.
		StartDriver.idle();

		ListView list = messages(main);
		tap(list, "周末爬山");
		// Tapping the discussion's row must reopen a chat for the same gid. The default 0 makes a
		// missing extra fail.
		assertEquals(gid, StartDriver.nextStarted(ChatActivity.class).getLongExtra("gid", 0));
	}

	@Test
	public void twoPicturesFromTheGalleryAreSentWholeEachInItsRow() throws Exception {
		MainFrameActivty main = login();
		// Opens a chat with user 10002, whose lv_chat list receives the sent pictures.
		ContactCallOtherModel.ChatEntry.toChatActivity(main, -99, 10002);
		ChatActivity chat = StartDriver.follow(ChatActivity.class);
		ListView list = (ListView) chat.findViewById(com.nd.android.u.chat.R.id.lv_chat);
		// a red photo, then a blue one: 图片 in the chat's grid, the photo picked in the gallery, then 发送 on SendImageActivity
		int[] colours = {Color.RED, Color.BLUE};
		// Each round goes through the whole send path. The 图片 item at position 1 of the chat's app
		// grid starts the gallery for a result. The test answers with a file it has just written.
		// SendImageActivity packs the picture, and its result is handed back to the chat.
		for (int colour : colours) {
			((GridView) chat.findViewById(com.nd.android.u.chat.R.id.chat_grid_app)).performItemClick(null, 1, 1);
			Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
			// The colour's int value is part of the file name, so the two photos never share a
			// file.
			File photo = new File(Environment.getExternalStorageDirectory(), "春游" + colour + ".jpg");
			Files.write(photo.toPath(), jpeg(64, 48, colour));
			shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
			SendImageActivity send = StartDriver.follow(SendImageActivity.class);
			send.findViewById(com.nd.android.u.chat.R.id.header_btn_right).performClick();
			// Packing runs off the main thread, and the screen finishing marks its result as set.
			waitUntil("the picture packed", send::isFinishing);
			// Robolectric does not deliver results between activities by itself, so the send
			// screen's result code and intent are passed to the chat by hand.
			shadowOf(chat).receiveResult(send.getIntent(), shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		}

		for (int i = 0; i < 2; i++) {
			// The two pictures are the last two adapter items, red then blue, so item count − 2 +
			// i pairs with colours[i].
			ImsMessage sent = (ImsMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 2 + i);
			assertTrue(sent.getFileSize() > 0);
			// The recorded size must equal the length of the file on disk, i.e. the picture was
			// written whole.
			assertEquals(sent.getFileSize(), new File(sent.getFilePath()).length());
			// the row's picture and its thumbnail are the one sent in it
			assertTrue(shows(sent.getFilePath(), colours[i]));
			// The thumbnail too must show this row's colour, not the other picture's.
			assertTrue(shows(sent.thumbnailPath, colours[i]));
		}
	}

	/**
	 * Encodes a solid width-by-height bitmap of one colour as JPEG at quality 90 and returns the
	 * bytes. The chat and group-album tests use these bytes as photos.
	 */
	private static byte[] jpeg(int width, int height, int colour) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Whether the picture in the file is of the colour (as near as JPEG keeps it). */
	private static boolean shows(String path, int colour) {
		// Reads pixel (1,1), which in a solid picture holds the colour up to JPEG loss.
		// BitmapFactory.decodeFile returns null for a file it cannot decode, so getPixel then
		// throws.
		int p = BitmapFactory.decodeFile(path).getPixel(1, 1);
		// Only red and blue are compared, each within 32. This tells RED (255,0,0) from BLUE
		// (0,0,255): a red picture read as blue would differ by about 255 in both channels.
		return Math.abs(Color.red(p) - Color.red(colour)) < 32 && Math.abs(Color.blue(p) - Color.blue(colour)) < 32;
	}

	@Test
	public void uploadedGroupFilesLeaveTheUploadingState() throws Exception {
		MainFrameActivty main = login();
		// 群文件 of the group 教研组, as its management screen opens it
		ContactCallOtherModel.ChatEntry.toChatFileListActivity(main, 10001, 0, 30001);
		// Group 30001's file list opens as the group's management screen opens it.
		FileListActivity files = StartDriver.follow(FileListActivity.class);
		files.findViewById(com.nd.teamfile.R.id.add_upload_file).performClick();
		// The add button starts the local file picker, and its intent is kept so the test can
		// answer it.
		Intent pick = StartDriver.nextStarted(FMLocalFileActivity.class);
		ArrayList<String> paths = new ArrayList<String>();
		for (String name : new String[] {"教案.txt", "课表.txt"}) {
			File f = new File(Environment.getExternalStorageDirectory(), name);
			// Each file holds 内容 followed by its own name, in UTF-8.
			Files.write(f.toPath(), ("内容" + name).getBytes(StandardCharsets.UTF_8));
			paths.add(f.getPath());
		}
		// The picker's answer is delivered with result code 1 and the paths under the extra paths.
		shadowOf(files).receiveResult(pick, 1, new Intent().putStringArrayListExtra("paths", paths));

		ListView list = ((PullToRefreshListView) files.findViewById(com.nd.teamfile.R.id.file_list_view))
				.getRefreshableView();
		// The 正在上传 label comes from resources. The wait ends only once both files have rows and no
		// row shows that label.
		String uploading = files.getString(com.nd.teamfile.R.string.wait_for_uploading);
		waitUntil("the uploads to end", () -> row(list, "教案.txt") != null
				&& row(list, "课表.txt") != null && row(list, uploading) == null);
		// The size is worked out like this. 内容 and 教案 are 2 characters each at 3 bytes in UTF-8,
		// and .txt adds 4 bytes, so 6 + 6 + 4 = 16. The row shows 16B, then the uploader 1001.
		assertTrue(StartDriver.visibleTexts(row(list, "教案.txt")).contains("16B  1001"));
	}

	@Test
	public void aPhotoSavedFromTheViewerIsInTheGallery() throws Exception {
		// Registers MediaProvider under the media store's authority before login, so the app's
		// insert for the saved photo lands in its rows.
		MediaProvider gallery = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		MainFrameActivty main = login();
		// The logged-in user's uap uid, which keys the default album, the image load and the
		// browser's arguments.
		long uap = ApplicationVariable.INSTANCE.getUapUid();
		// a photo in my cloud album, synced as my profile does, and the album opened
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// A blank 64x48 JPEG. Its MD5 and bytes are uploaded into the user's default album as
		// 春游.jpg.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		byte[] photo = jpeg.toByteArray();
		PhotoUpload.upoadPhotoByte(MD5Arithmetic.getMD5OfBytes(photo), photo,
				AlbumCom.getInstance().getDefaultAlbumId(uap), "春游.jpg");
		// Loads the user's images the way the profile does, so the album holds the upload before
		// it opens.
		WeiboCallOtherModel.getImage(uap);
		BaseCommonStruct open = new BaseCommonStruct();
		open.obj1 = main;
		// Through the common interface, obj1 carries the starting activity and obj2 the uap and
		// oap uids for ALBUM_ACTIVITY_TO_PERBROWSER_72002.
		open.obj2 = new long[] {uap, ApplicationVariable.INSTANCE.getOapUid()};
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.ALBUM_MODELID, CIConst.ALBUM_ACTIVITY_TO_PERBROWSER_72002,
				open);
		AlbumBrowserActivity album = StartDriver.follow(AlbumBrowserActivity.class);
		((GridView) album.findViewById(com.nd.album.R.id.album_grid_view)).performItemClick(null, 0, 0);
		PictureFragmentActivity viewer = StartDriver.follow(PictureFragmentActivity.class);

		// 更多, then 保存, once the photo has loaded
		String retry = viewer.getString(com.nd.album.R.string.try_again_after_pic_download);
		// Saving is refused with try_again_after_pic_download while the photo is still loading.
		// Each try therefore resets the toasts, opens 更多 and picks the popup's first item (保存),
		// repeating until a different toast appears.
		waitUntil("the photo loaded", () -> {
			ShadowToast.reset();
			viewer.findViewById(com.nd.album.R.id.ivMore).performClick();
			((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
					.performItemClick(null, 0, 0);
			return !retry.equals(ShadowToast.getTextOfLatestToast());
		});
		String start = viewer.getString(com.nd.album.R.string.start_save_pic);
		// After start_save_pic the save continues, and the wait ends when any other toast replaces
		// that text.
		waitUntil("the save to end", () -> !start.equals(ShadowToast.getTextOfLatestToast()));
		// The success text formatted with an empty argument is its fixed prefix. Whatever follows
		// it in the toast is the saved file's path.
		String saved = viewer.getString(com.nd.album.R.string.save_pic_success_in, "");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(saved));
		String path = ShadowToast.getTextOfLatestToast().substring(saved.length());
		assertTrue(new File(path).length() > 0);
		// Exactly one insert must reach the media store, and its _data must be the path the toast
		// named.
		assertEquals(1, gallery.rows.size());
		assertEquals(path, gallery.rows.get(0).getAsString("_data"));
	}

	@Test
	public void aGroupPhotoIsItsUploadersToDeleteOnAnotherPhoneAndCommentsNameTheirWriters() throws Exception {
		// Logs in as 1002, who uploads the photo below, so this user is the photo's uploader.
		MainFrameActivty main = StartDriver.logIn("1002", "123456");
		// 李娜's photo in 教研组's album, uploaded from another phone: this one has it from the server only
		byte[] photo = jpeg(64, 48, Color.RED);
		// Creates album 活动 in group 30001 and uploads the red JPEG through AlbumCom calls, so this
		// phone has the photo only from the server.
		String album = String.valueOf(AlbumCom.getInstance().addGAlbum("活动", "", "30001"));
		AlbumCom.getInstance().uploadGImage(MD5Arithmetic.getMD5OfBytes(photo), album, "春游.jpg", "", photo.length, "30001", photo);
		ContactCallOtherModel.toGroupAlbumActivity(main, 30001);
		GroupAlbumActivity photos = StartDriver.follow(GroupAlbumActivity.class);
		ListView days = (ListView) photos.findViewById(com.nd.album.R.id.group_album_list);
		// The list holds one item before the photos arrive. The photo's day becomes item 1.
		waitUntil("the album's photo", () -> days.getAdapter().getCount() > 1);
		// getView is called directly to build that day's row, and the first cell of its grid is
		// clicked.
		GridView grid = (GridView) days.getAdapter().getView(1, null, days).findViewById(com.nd.album.R.id.album_grid_view);
		grid.performItemClick(null, 0, 0);
		PictureFragmentActivity viewer = StartDriver.follow(PictureFragmentActivity.class);
		viewer.findViewById(com.nd.album.R.id.ivMore).performClick();
		ListView more = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The 更多 popup's second entry must be delete_pic, offered here to the uploader.
		assertEquals(viewer.getString(com.nd.album.R.string.delete_pic), more.getAdapter().getItem(1));

		viewer.findViewById(com.nd.album.R.id.layoutComment).performClick();
		PhotoCommentActivity comments = StartDriver.follow(PhotoCommentActivity.class);
		((EditText) comments.findViewById(com.nd.album.R.id.comment_content)).setText("真好看");
		comments.findViewById(com.nd.album.R.id.send).performClick();
		ListView said = ((PullToRefreshListView) comments.findViewById(com.nd.album.R.id.comment_list)).getRefreshableView();
		// Waits until the adapter has an item besides its header and footer views, i.e. the posted
		// comment came back.
		waitUntil("the comment", () -> said.getAdapter().getCount() > said.getHeaderViewsCount() + said.getFooterViewsCount());
		// The first real item sits right after the headers, and its uid 10002 is the user logged
		// in as 1002, so the comment names its writer.
		assertEquals(10002, ((Comment) said.getAdapter().getItem(said.getHeaderViewsCount())).uid);
	}

	@Test
	public void aGroupAlbumStillShowsItsPhotosAfterTheScreenTurns() throws Exception {
		MainFrameActivty main = StartDriver.logIn("1002", "123456");
		byte[] photo = jpeg(64, 48, Color.BLUE);
		String album = String.valueOf(AlbumCom.getInstance().addGAlbum("活动", "", "30001"));
		AlbumCom.getInstance().uploadGImage(MD5Arithmetic.getMD5OfBytes(photo), album, "春游.jpg", "", photo.length, "30001", photo);
		ContactCallOtherModel.toGroupAlbumActivity(main, 30001);
		// Built with an ActivityController rather than follow, so the test can recreate it.
		ActivityController<GroupAlbumActivity> photos = Robolectric.buildActivity(GroupAlbumActivity.class,
				StartDriver.nextStarted(GroupAlbumActivity.class)).setup();
		waitUntil("the album's photo", () -> ((ListView) photos.get().findViewById(com.nd.album.R.id.group_album_list))
				.getAdapter().getCount() > 1);
		// recreate runs a configuration change: the activity is destroyed and rebuilt, and the new
		// instance's list must show the photo's day again.
		photos.recreate();
		waitUntil("the album's photo after the turn", () -> ((ListView) photos.get().findViewById(
				com.nd.album.R.id.group_album_list)).getAdapter().getCount() > 1);
	}

	/**
	 * Stands in for the platform's media store as it treats the app's target: the path of a new
	 * image (_data) is the app's to give only with the legacy storage of a target of 28 or lower.
	 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Every ContentValues passed to insert, in order. A row's id is its 1-based position.
		 */
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// With targetSdkVersion 29 or higher, any insert that carries _data throws. The
			// saved-photo test therefore fails if the app sets the path under such a target.
			if (values.containsKey("_data") && getContext().getApplicationInfo().targetSdkVersion > 28) {
				throw new IllegalArgumentException("Mutation of _data is not allowed");
			}
			rows.add(values);
			// The new row's uri ends in its 1-based index, e.g. the first insert gives the table
			// uri followed by /1.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
