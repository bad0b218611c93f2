package com.nd.android.u.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvatra.activity.XYTweetProfileOtherActivity;
import com.nd.android.concurrent.NdExecutors;
import com.nd.android.u.cloud.activity.LocalAlbumMultiSelect;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.friendRcmmnd.PersonCircleActivity;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.contact.activity.SelectUserActivity;
import com.nd.android.u.contact.activity.TopRankActivity;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.view.TopRankHiddenLoveView;
import com.nd.android.u.contact.view.TopRankFlowerView;
import com.nd.rj.common.login.jobnumber.JobNumberLoginManager;
import com.nd.weibo.R;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.nd.sdk.NdFlowerSdk;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.type.Idol;
import com.nd.weibo.buss.type.ReplyInfo;
import com.nd.weibo.buss.type.ReplyInfoList;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;
import com.nd.weibo.ui.CommentListActivity;
import com.nd.weibo.ui.HashtagsListActivity;
import com.nd.weibo.ui.RelationshipActivity;
import com.nd.weibo.ui.TweetCommentActivity;
import com.nd.weibo.ui.TweetComposeActivity;
import com.nd.weibo.ui.TweetFlowImageActivity;
import com.nd.weibo.ui.TweetListAdapterBase;
import com.nd.weibo.ui.TweetMessageActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/**
 * The microblog from the main frame against the stand-in server: a tweet's detail with its comments,
 * commenting and replying there; the tweets of a #topic#, from each topic of a tweet; a failed post's row
 * reused in my profile's list; the following list of the profile, paged
 * and opening a person; the new-message mark and the message centre's counts; the flower page and a
 * refused sending of flowers; the unit's flower ranking from the photo wall, paged; the unit's love
 * ranking from its advert; the person circle of the unit; a text or a picture shared from another app,
 * and a picture alone shared by a link that gives no file path, posted as 分享图片; a tap on the praise list's
 * header row; a scroll and a tap over the compose box; pictures chosen for a tweet, and one deleted in the
 * viewer, kept when the screen turns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class MicroblogJobsTest {
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		// the profiles' loads (their user, then their timeline) end within the test, not in the next one's start
		StartDriver.awaitLoads();
		AccountJobsTest.waitUntil("the timelines' loads",
				() -> ((ThreadPoolExecutor) NdExecutors.getTinyHttpThreadPool()).getActiveCount() == 0);
		server.stop();
		JobNumberLoginManager.INSTANCE.setLoginResultCallback(null);
	}

	@Test
	public void tweetDetailShowsItsCommentsAndTakesACommentAndAReply() throws Exception {
		MainFrameActivty main = logIn("1001");
		ListView circle = tweetList(StartDriver.showTab(main, com.nd.android.u.oap.xy.R.id.main_foot_layout_friendcircle));
		TopicInfo tweet = post(main, "开学第一天");
		NdWeiboManager.getInstance(main).postComment(tweet.tid, "欢迎新同学", 0, 0);
		waitForText(circle, "开学第一天");
		clickRow(circle, "开学第一天");
		CommentListActivity detail = StartDriver.follow(CommentListActivity.class);
		View screen = detail.getWindow().getDecorView();
		waitForText(screen, "欢迎新同学");

		// the reply button of the comment's row
		row(screen, "欢迎新同学").findViewById(R.id.comment_me).performClick();
		send(detail, "谢谢");
		waitForText(screen, "谢谢");

		detail.findViewById(R.id.llComment).performClick();
		send(detail, "我也来报到");
		waitForText(screen, "我也来报到");
	}

	@Test
	public void pagingTheCommentsOfASinaTweetWithoutASinaBindFailsAndLeavesPagingOpen() throws Exception {
		MainFrameActivty main = logIn("1001");
		TopicInfo tweet = post(main, "周五开会");
		ReplyInfo comment = NdWeiboManager.getInstance(main).postComment(tweet.tid, "收到", 0, 0);
		final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
		NdWeiboListener listener = new NdWeiboListener() {
			@Override
			public void onComplete(int id, Object content, String message) {
				answers.add(content);
			}

			@Override
			public void onError(int id, NdWeiboException e) {
				answers.add(e);
			}
		};
		Manager manager = Manager.getInstance(main);
		// no Sina account was ever bound
		manager.getOlderCommentList(tweet.tid, true, comment.rid, comment.post_time, listener);
		assertTrue(answers.poll(30, TimeUnit.SECONDS) instanceof NdWeiboException);
		manager.getOlderCommentList(tweet.tid, false, comment.rid, comment.post_time, listener);
		assertTrue(answers.poll(30, TimeUnit.SECONDS) instanceof ReplyInfoList);
	}

	@Test
	public void aTopicOfATweetListsTheTopicsTweets() throws Exception {
		MainFrameActivty main = logIn("1001");
		ListView circle = tweetList(StartDriver.showTab(main, com.nd.android.u.oap.xy.R.id.main_foot_layout_friendcircle));
		post(main, "#开学# 新学期新气象");
		post(main, "今天下雨");
		waitForText(circle, "新学期新气象");
		TextView content = (TextView) row(circle, "新学期新气象").findViewById(R.id.content);
		Spanned text = (Spanned) content.getText();
		ClickableSpan[] spans = text.getSpans(text.toString().indexOf("#开学#") + 1, text.toString().indexOf("#开学#") + 2,
				ClickableSpan.class);
		spans[0].onClick(content);
		HashtagsListActivity topic = StartDriver.follow(HashtagsListActivity.class);

		ListView list = tweetList(topic);
		waitForText(list, "新学期新气象");
		assertTrue(StartDriver.visibleTexts(list).toString(), !shows(list, "今天下雨"));
	}

	@Test
	public void eachTopicOfATweetOpensItsOwnTweets() throws Exception {
		MainFrameActivty main = logIn("1001");
		ListView circle = tweetList(StartDriver.showTab(main, com.nd.android.u.oap.xy.R.id.main_foot_layout_friendcircle));
		post(main, "#开学# 下周一 #军训# 开始了");
		waitForText(circle, "下周一");
		TextView content = (TextView) row(circle, "下周一").findViewById(R.id.content);
		Spanned text = (Spanned) content.getText();
		int second = text.toString().indexOf("#军训#") + 1;
		ClickableSpan[] spans = text.getSpans(second, second + 1, ClickableSpan.class);
		assertEquals(1, spans.length);
		spans[0].onClick(content);
		assertEquals("军训", StartDriver.nextStarted(HashtagsListActivity.class).getStringExtra("tags_name"));
	}

	@Test
	public void aRowReusedBetweenAFailedPostAndASentTweetActsForTheOneItShows() throws Exception {
		MainFrameActivty main = logIn("1001");
		TopicInfo sent = post(main, "开学第一天");
		Activity profile = StartDriver.showTab(main, com.nd.android.u.oap.xy.R.id.main_foot_layout_contacts);
		ListView list = tweetList(profile);
		TweetListAdapterBase adapter = (TweetListAdapterBase) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// pulled down once the profile's first loads (which may have run before the post) are over
		ThreadPoolExecutor loads = (ThreadPoolExecutor) NdExecutors.getTinyHttpThreadPool();
		StartDriver.awaitLoads();
		AccountJobsTest.waitUntil("the profile's first loads", () -> loads.getActiveCount() == 0);
		((PullToRefreshListView.OnRefreshListener<ListView>) profile).onRefresh(
				(PullToRefreshListView) profile.findViewById(R.id.tweet_list_view));
		AccountJobsTest.waitUntil("my tweet in my profile's list", () -> adapter.getCount() > 0 && loads.getActiveCount() == 0);
		StartDriver.awaitLoads();
		StartDriver.idle();
		// a post that did not reach the server: listed first, then marked failed
		LocalBroadcastManager.getInstance(main).sendBroadcast(
				new Intent("add-local-tweet").putExtra("content", "下午停课").putExtra("localCreateAt", 7L));
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("refresh-local-tweet").putExtra("localCreateAt", 7L));
		AccountJobsTest.waitUntil("the failed post", () -> ((TopicInfo) adapter.getItem(0)).isFailToSend);
		int at = 1;
		while (((TopicInfo) adapter.getItem(at)).tid != sent.tid) {
			at++;
		}

		// the failed post's row reused for the sent tweet: its time posts nothing again
		View row = adapter.getView(at, adapter.getView(0, null, list), list);
		row.findViewById(R.id.time).performClick();
		assertNull(shadowOf(main.getApplication()).peekNextStartedService());
		// and back: its like button likes nothing
		adapter.getView(0, row, list).findViewById(R.id.ll_like_count).performClick();
		assertFalse(((TopicInfo) adapter.getItem(at)).praised);
	}

	@Test
	public void theFollowingListPagesPastTwentyAndOpensAPersonsProfile() throws Exception {
		// a stand-in whose unit has 21 more people, all of whom 1001 follows
		server.stop();
		System.setProperty("stub.data", dataWithClassmates().getPath());
		try {
			server = StubServer.start();
		} finally {
			System.clearProperty("stub.data");
		}
		MainFrameActivty main = logIn("1001");
		List<Long> classmates = new ArrayList<Long>();
		for (long uid = 19001; uid <= 19021; uid++) {
			classmates.add(uid);
		}
		NdWeiboManager.getInstance(main).followNd(classmates);

		// my profile's 关注 tile
		Activity profile = StartDriver.showTab(main, com.nd.android.u.oap.xy.R.id.main_foot_layout_contacts);
		tile(profile, "关注").performClick();
		RelationshipActivity relations = StartDriver.follow(RelationshipActivity.class);
		View screen = relations.getWindow().getDecorView();
		waitForText(screen, "同学21");
		ListView list = (ListView) waitFor(screen, ListView.class);

		// scrolled to its end, the list asks for the people after the last one shown
		Set<String> names = new HashSet<String>();
		for (int turn = 0; turn < 5 && names.size() < 21; turn++) {
			scrollToEnd(list);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				if (item instanceof Idol) {
					names.add(((Idol) item).user.nickname);
				}
			}
		}
		assertEquals(21, names.size());
		assertEquals(21, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		scrollToEnd(list);
		clickRow(list, "同学1");
		assertEquals(19001, StartDriver.nextStarted(XYTweetProfileOtherActivity.class).getLongExtra("uid", 0));
	}

	@Test
	public void aMentionShowsTheNewMarkAndTheMessageCentresCount() throws Exception {
		// 1002 mentions 1001 in a tweet
		MainFrameActivty main = logIn("1002");
		post(main, "<M 10001>@张伟</M> 明天开会");
		Utils.clearAccountInfo(main);

		// the mark shows on the 朋友圈 tab before it is opened
		main = logIn("1001");
		View mark = main.findViewById(com.nd.android.u.oap.xy.R.id.main_foot_friendcircle);
		long end = System.currentTimeMillis() + 30000;
		while (mark.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			settle();
		}
		assertEquals(View.VISIBLE, mark.getVisibility());

		// the tab's own fetch brings the counts of its message centre, and the mark again
		mark.setVisibility(View.GONE);
		Activity circle = StartDriver.showTab(main, com.nd.android.u.oap.xy.R.id.main_foot_layout_friendcircle);
		while (mark.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			settle();
		}
		circle.findViewById(R.id.message_center).performClick();
		TweetMessageActivity messages = StartDriver.follow(TweetMessageActivity.class);
		assertEquals("1", ((TextView) messages.findViewById(R.id.tvTopAtCnt)).getText().toString());
		assertEquals(View.GONE, messages.findViewById(R.id.tvTopCmtCnt).getVisibility());
	}

	@Test
	public void aTapOnThePraiseListsHeaderRowLeavesTheListShown() throws Exception {
		MainFrameActivty main = logIn("1001");
		StartDriver.showTab(main, com.nd.android.u.oap.xy.R.id.main_foot_layout_friendcircle)
				.findViewById(R.id.message_center).performClick();
		TweetMessageActivity messages = StartDriver.follow(TweetMessageActivity.class);
		messages.findViewById(R.id.rlTopPraise).performClick();
		StartDriver.idle();
		ListView list = ((ListFragment) messages.getSupportFragmentManager().findFragmentById(R.id.content_container))
				.getListView();
		waitForText(list, "暂无数据");
		// the row of the list's own header, which shows 暂无数据
		View header = row(list, "暂无数据");
		int position = list.getPositionForView(header);
		list.performItemClick(header, position, list.getItemIdAtPosition(position));
		StartDriver.idle();
		assertTrue(shows(list, "暂无数据"));
	}

	@Test
	public void theFlowerPageShowsMyFlowersAndSendingMoreThanThatIsRefused() throws Exception {
		MainFrameActivty main = logIn("1001");
		int mine = NdWeiboManager.getInstance(main).getFlowerLeft();

		// my profile's 发花管理 tile, then its third page
		Activity profile = StartDriver.showTab(main, com.nd.android.u.oap.xy.R.id.main_foot_layout_contacts);
		tile(profile, "送花").performClick();
		Activity flowers = StartDriver.follow(SendFlowerManagerActivity.class);
		((ViewPager) flowers.findViewById(R.id.sendflower_layout_pager)).setCurrentItem(2);
		waitForText(flowers.getWindow().getDecorView(), "我的鲜花：");
		assertEquals("我的鲜花：" + mine, ((TextView) flowers.findViewById(R.id.tvmyinfo)).getText().toString());

		// 1002's profile: its 送花 button, with one flower more than I have
		WeiboActivityUtils.toTweetProfileActivity(main, 10002);
		Activity other = StartDriver.follow(XYTweetProfileOtherActivity.class);
		View gift = other.findViewById(R.id.btn_gift);
		long end = System.currentTimeMillis() + 30000;
		while (!gift.hasOnClickListeners() && System.currentTimeMillis() < end) {
			settle();
		}
		gift.performClick();
		AlertDialog dialog;
		while (((dialog = ShadowAlertDialog.getLatestAlertDialog()) == null || !"送花".equals(shadowOf(dialog).getTitle()))
				&& System.currentTimeMillis() < end) {
			settle();
		}
		((EditText) first(dialog.getWindow().getDecorView(), EditText.class)).setText(String.valueOf(mine + 1));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("鲜花不足", StartDriver.waitForToast());
	}

	@Test
	public void aSendingShowsTheReceiversNewTotal() throws Exception {
		MainFrameActivty main = logIn("1001");
		// 1002 has two flowers of mine already
		NdFlowerSdk.sendBatchFlower(main, 10002, 2, 0, 0);

		WeiboActivityUtils.toTweetProfileActivity(main, 10002);
		Activity other = StartDriver.follow(XYTweetProfileOtherActivity.class);
		TextView gift = (TextView) other.findViewById(R.id.btn_gift);
		waitForText(gift, "2");
		gift.performClick();
		long end = System.currentTimeMillis() + 30000;
		AlertDialog dialog;
		while (((dialog = ShadowAlertDialog.getLatestAlertDialog()) == null || !"送花".equals(shadowOf(dialog).getTitle()))
				&& System.currentTimeMillis() < end) {
			settle();
		}
		((EditText) first(dialog.getWindow().getDecorView(), EditText.class)).setText("3");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForText(gift, "5");
	}

	@Test
	public void theUnitsFlowerRankingPagesOnWithoutRepeatingAnyone() throws Exception {
		MainFrameActivty main = logIn("1001");
		// the photo wall's ranking advert: its first page opens the girls' flower ranking
		Activity wall = StartDriver.showTab(main, com.nd.android.u.oap.xy.R.id.main_foot_layout_wall);
		((ViewPager) wall.findViewById(com.nd.android.u.oap.xy.R.id.view_pager)).getChildAt(0).performClick();
		TopRankActivity ranking = StartDriver.follow(TopRankActivity.class);
		assertEquals(2, ranking.getIntent().getIntExtra(TopRankActivity.PARAM_GENDER, 0));
		View flowers = waitFor(ranking.getWindow().getDecorView(), TopRankFlowerView.class);
		ListView list = ((PullToRefreshListView) flowers.findViewById(com.nd.android.u.oap.xy.R.id.rlvlist))
				.getRefreshableView();
		long end = System.currentTimeMillis() + 30000;
		while (rows(list) == 0 && System.currentTimeMillis() < end) {
			settle();
		}
		// scrolled to its end, the list asks for the ranks after the last one it has
		scrollToEnd(list);
		scrollToEnd(list);
		// the three women of the unit (not the customer service, nor 李娜's identity at 示例小学), each
		// once: the first alone, then a row of 2
		assertEquals(2, rows(list));
	}

	@Test
	public void theLoveRankingHoldsTheCallersUnitOnly() throws Exception {
		MainFrameActivty main = logIn("1001");
		// 张伟 secretly loves 王芳, 李娜's identity at 示例小学 and the customer service
		for (long uid : new long[] {10003, 10102, 10000}) {
			ContactOapComFactory.getInstance().getOapSecretLoveCom().addMyLove(uid);
		}
		// the photo wall's ranking advert swiped to 被暗恋排行: one head, the one loved in his unit
		Activity wall = StartDriver.showTab(main, com.nd.android.u.oap.xy.R.id.main_foot_layout_wall);
		ViewPager advert = (ViewPager) wall.findViewById(com.nd.android.u.oap.xy.R.id.view_pager);
		advert.setCurrentItem(2);
		View page = null;
		long end = System.currentTimeMillis() + 30000;
		while (page == null && System.currentTimeMillis() < end) {
			settle();
			for (int i = 0; i < advert.getChildCount(); i++) {
				page = ((ViewGroup) advert.getChildAt(i)).getChildCount() == 1 ? advert.getChildAt(i) : page;
			}
		}
		assertNotNull("no page of the advert shows one head", page);
		page.performClick();
		TopRankActivity ranking = StartDriver.follow(TopRankActivity.class);
		assertEquals(1, ranking.getIntent().getIntExtra(TopRankActivity.PARAM_TOPTYPE, 0));
		View loves = waitFor(ranking.getWindow().getDecorView(), TopRankHiddenLoveView.class);
		ListView list = ((PullToRefreshListView) loves.findViewById(com.nd.android.u.oap.xy.R.id.rlvlist))
				.getRefreshableView();
		waitForText(list, "王芳");
		assertEquals(StartDriver.visibleTexts(list).toString(), 1, rows(list));
	}

	@Test
	public void thePersonCircleListsTheUnitsPeopleWhoAreNotYetHisFriends() throws Exception {
		MainFrameActivty main = logIn("1001");
		// the 消息 tab's 关注 shortcut, then its add button
		StartDriver.showTab(main, com.nd.android.u.oap.xy.R.id.main_foot_layout_chat)
				.findViewById(com.nd.android.u.oap.xy.R.id.xy_chat_following).performClick();
		StartDriver.follow(SelectUserActivity.class).findViewById(com.nd.android.u.oap.xy.R.id.main_header_btn_add)
				.performClick();
		PersonCircleActivity circle = StartDriver.follow(PersonCircleActivity.class);
		ListView list = (ListView) circle.findViewById(com.nd.android.u.oap.xy.R.id.friend_list);
		waitForText(list, "陈晨");
		// the students, who share no friend with him; not his colleagues, who are his friends; no one of another unit
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.addAll(StartDriver.visibleTexts(list.getAdapter().getView(i, null, list)));
		}
		assertEquals(java.util.Arrays.asList("陈晨", "0个共同好友", "林晓", "0个共同好友", "黄磊", "0个共同好友"), rows);
	}

	@Test
	public void aTextOrAPictureSharedFromAnotherAppGoesToTheComposeBox() throws Exception {
		logIn("1001");
		Context app = RuntimeEnvironment.getApplication();
		ComponentName compose = new ComponentName(app, TweetComposeActivity.class);
		assertEquals(compose, new Intent(Intent.ACTION_SEND).setType("image/jpeg").resolveActivity(app.getPackageManager()));
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "开学第一天");
		assertEquals(compose, share.resolveActivity(app.getPackageManager()));
		TweetComposeActivity shared = Robolectric.buildActivity(TweetComposeActivity.class, share.setComponent(compose))
				.setup().get();
		assertEquals("开学第一天", ((EditText) shared.findViewById(R.id.content)).getText().toString());
		// a picture: its thumbnail shows whole in its cell of the grid
		File picture = new File(app.getCacheDir(), "shared.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
		ViewGroup grid = (ViewGroup) Robolectric.buildActivity(TweetComposeActivity.class, share.setComponent(compose))
				.setup().get().findViewById(R.id.img_grid_view);
		settle();
		View cell = grid.getChildAt(0), thumbnail = cell.findViewById(R.id.album_img);
		assertTrue(thumbnail.getWidth() + " in " + cell.getWidth(), thumbnail.getWidth() <= cell.getWidth());
	}

	@Test
	public void aPictureSharedAloneByALinkWithNoPathIsPostedAsSharingAPicture() throws Exception {
		MainFrameActivty main = logIn("1001");
		share(main, "content://org.example.gallery.files/photos/spring.png").findViewById(R.id.right_btn).performClick();
		AccountJobsTest.waitUntil("the post with its picture at the server", () -> {
			TopicInfoList mine = NdWeiboManager.getInstance(main).getNewUserTopicInfoList(10001);
			return mine != null && !mine.isEmpty() && "分享图片".equals(mine.get(0).content) && mine.get(0).image.size() == 1;
		});
	}

	@Test
	public void aPictureSharedByALinkNamingAnotherFolderIsCopiedIntoTheCache() throws Exception {
		MainFrameActivty main = logIn("1001");
		share(main, "content://org.example.gallery.files/photos/..%2Fshared_prefs%2Fx.xml");
		assertTrue(new File(main.getCacheDir(), "x.xml").exists());
		assertFalse(new File(main.getCacheDir(), "../shared_prefs/x.xml").exists());
	}

	@Test
	public void picturesChosenFromTheAlbumStayInTheGridWhenTheScreenTurns() throws Exception {
		MainFrameActivty main = logIn("1001");
		ActivityController<TweetComposeActivity> compose = Robolectric.buildActivity(TweetComposeActivity.class,
				new Intent(main, TweetComposeActivity.class)).setup();
		compose.get().findViewById(R.id.photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = StartDriver.nextStarted(LocalAlbumMultiSelect.class);
		ArrayList<String> chosen = new ArrayList<String>(Arrays.asList(picture("a.png"), picture("b.png")));
		shadowOf(compose.get()).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_IMG", chosen));
		compose.recreate();
		settle();
		// the two pictures and the cell that adds more
		assertEquals(3, ((ViewGroup) compose.get().findViewById(R.id.img_grid_view)).getChildCount());
	}

	@Test
	public void aScrollOverTheComposeBoxLeavesTheSmileysOpenAndATapClosesThem() throws Exception {
		MainFrameActivty main = logIn("1001");
		TweetComposeActivity compose = Robolectric.buildActivity(TweetComposeActivity.class,
				new Intent(main, TweetComposeActivity.class)).setup().get();
		compose.findViewById(R.id.smiley).performClick();
		View smileys = compose.findViewById(R.id.commentSmileyView), scroll = compose.findViewById(R.id.scroll_view);
		drag(scroll, 5, 300);
		assertEquals(View.VISIBLE, smileys.getVisibility());
		drag(scroll, 0, 0);
		assertEquals(View.GONE, smileys.getVisibility());
	}

	@Test
	public void aPictureDeletedInTheViewerStaysDeletedWhenTheScreenTurns() throws Exception {
		String first = picture("a.png"), second = picture("b.png");
		// as the compose screen opens the viewer on its first picture
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TweetFlowImageActivity.class).putExtra("position", 0)
				.putStringArrayListExtra("urls", new ArrayList<String>(Arrays.asList(first, second)))
				.putExtra("scales", new float[] {1, 1});
		ActivityController<TweetFlowImageActivity> viewer = Robolectric.buildActivity(TweetFlowImageActivity.class, open).setup();
		viewer.get().findViewById(R.id.img_delete).performClick();
		viewer.recreate();
		viewer.get().finish();
		assertEquals(Activity.RESULT_OK, shadowOf(viewer.get()).getResultCode());
		assertEquals(Arrays.asList(second), shadowOf(viewer.get()).getResultIntent().getStringArrayListExtra("SELECTED_IMG"));
	}

	/** A finger put on the view, moved by (dx, dy) and lifted, as the view's touch listener sees it. */
	private static void drag(View view, float dx, float dy) {
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			shadowOf(view).getOnTouchListener().onTouch(view,
					MotionEvent.obtain(0, 0, actions[i], 50 + (i == 0 ? 0 : dx), 50 + (i == 0 ? 0 : dy), 0));
		}
	}

	/** The path of a small picture of that name in the app's cache. */
	private static String picture(String name) throws IOException {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return picture.getPath();
	}

	/** The compose screen opened by another app sharing its picture alone by a link whose provider answers only its name and size. */
	private static TweetComposeActivity share(MainFrameActivty main, String link) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		FileProvider.file = new File(Files.createTempDirectory("gallery").toFile(), "spring.png");
		Files.write(FileProvider.file.toPath(), png.toByteArray());
		Robolectric.setupContentProvider(FileProvider.class, "org.example.gallery.files");
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse(link));
		return Robolectric.buildActivity(TweetComposeActivity.class,
				share.setComponent(new ComponentName(main, TweetComposeActivity.class))).setup().get();
	}

	/** The rows of a list, its headers and footers left out. */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	// ---- helpers ----

	/** Answers as a FileProvider does: a query with the name and size only (the columns asked for of them), and the file. */
	public static class FileProvider extends ContentProvider {
		public static File file;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			List<String> columns = new ArrayList<String>(Arrays.asList(projection));
			columns.retainAll(Arrays.asList(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE));
			MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
			cursor.newRow().add(OpenableColumns.DISPLAY_NAME, file.getName()).add(OpenableColumns.SIZE, file.length());
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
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

	/** The stand-in's data with 21 more people in the first unit: uids 19001 to 19021, named 同学1 to 同学21. */
	private static File dataWithClassmates() throws IOException {
		String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
		StringBuilder more = new StringBuilder();
		for (int k = 1; k <= 21; k++) {
			more.append("{\"uid\": ").append(19000 + k).append(", \"uap_uid\": ").append(29000 + k)
					.append(", \"username\": \"同学").append(k).append("\", \"workid\": \"").append(9000 + k)
					.append("\", \"password\": \"123456\", \"nickname\": \"同学").append(k)
					.append("\", \"unitid\": 1001, \"deptid\": 11, \"type\": 1, \"duty\": \"\", \"gender\": 1,")
					.append(" \"mobilephone\": \"\", \"telephone\": \"\", \"email\": \"\", \"signature\": \"\",")
					.append(" \"joindate\": \"2013-09-01\", \"birthday\": \"1990-01-01\", \"spell1\": \"tx\",")
					.append(" \"spell2\": \"tongxue\", \"admin\": 0},");
		}
		int at = data.indexOf('[', data.indexOf("\"users\"")) + 1;
		File file = File.createTempFile("classmates", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), (data.substring(0, at) + more + data.substring(at)).getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** Scrolls the pull-to-refresh list to its end as a fling does: the last row shows, then the list comes to rest. */
	private static void scrollToEnd(ListView list) {
		for (int k = 0; k < 10 && list.getLastVisiblePosition() < list.getCount() - 1; k++) {
			list.scrollListBy(list.getHeight());
			settle();
		}
		View pullToRefresh = list;
		while (!(pullToRefresh instanceof AbsListView.OnScrollListener)) {
			pullToRefresh = (View) pullToRefresh.getParent();
		}
		((AbsListView.OnScrollListener) pullToRefresh).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		settle();
	}

	/** The clickable part of the profile tile whose title starts with the text. */
	private static View tile(Activity profile, String title) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			View root = profile.getWindow().getDecorView();
			List<View> tiles = new ArrayList<View>();
			collect(root, CommonView.class, tiles);
			for (View tile : tiles) {
				if (((TextView) tile.findViewById(R.id.tvTitle)).getText().toString().startsWith(title)) {
					return tile.findViewById(R.id.ivForeGround);
				}
			}
			settle();
		}
		throw new AssertionError("no tile " + title);
	}

	private static void collect(View v, Class<?> cls, List<View> found) {
		if (cls.isInstance(v)) {
			found.add(v);
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), cls, found);
			}
		}
	}

	/** Runs the main looper until a view of the class shows under root; the first such view. */
	private static View waitFor(View root, Class<?> cls) {
		long end = System.currentTimeMillis() + 30000;
		View found;
		while ((found = first(root, cls)) == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no " + cls.getSimpleName() + " shown");
			}
			settle();
		}
		return found;
	}

	private static View first(View v, Class<?> cls) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (cls.isInstance(v)) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = first(group.getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static MainFrameActivty logIn(String account) {
		return StartDriver.logIn(account, "123456");
	}

	/** Posts a tweet as the user logged in, and tells the open lists as PostTweetService does after a post. */
	private static TopicInfo post(Context context, String content) throws Exception {
		TopicInfo tweet = NdWeiboManager.getInstance(context).postTopicInfo("text", content, 0, 0,
				new ArrayList<String>(), 0);
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refresh-local-tweet"));
		return tweet;
	}

	private static ListView tweetList(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.tweet_list_view)).getRefreshableView();
	}

	/** Opens the TweetCommentActivity that the screen starts, types the text, presses send and hands the result back. */
	private static void send(Activity from, String text) {
		Intent ask = StartDriver.nextStarted(TweetCommentActivity.class);
		TweetCommentActivity compose = Robolectric.buildActivity(TweetCommentActivity.class, ask).setup().get();
		EditText input = (EditText) compose.findViewById(R.id.content);
		input.append(text);
		compose.findViewById(R.id.right_btn).performClick();
		long end = System.currentTimeMillis() + 30000;
		while (!compose.isFinishing() && System.currentTimeMillis() < end) {
			settle();
		}
		assertTrue("the comment screen did not send", compose.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
		shadowOf(from).receiveResult(ask, shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());
		StartDriver.idle();
	}

	/** Runs the main looper, frames included, until a visible text under the view holds the text. */
	private static void waitForText(View root, String text) {
		long end = System.currentTimeMillis() + 30000;
		while (!shows(root, text)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("\"" + text + "\" not shown: " + StartDriver.visibleTexts(root));
			}
			settle();
		}
	}

	private static void settle() {
		StartDriver.idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		try {
			Thread.sleep(30);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean shows(View root, String text) {
		for (String t : StartDriver.visibleTexts(root)) {
			if (t.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** The list row (a child of a ListView under root) that shows the text. */
	private static View rowShowing(View root, String text) {
		if (root instanceof ListView) {
			ListView list = (ListView) root;
			for (int i = 0; i < list.getChildCount(); i++) {
				if (shows(list.getChildAt(i), text)) {
					return list.getChildAt(i);
				}
			}
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View row = group.getChildAt(i).getVisibility() == View.VISIBLE ? rowShowing(group.getChildAt(i), text) : null;
				if (row != null) {
					return row;
				}
			}
		}
		return null;
	}

	private static View row(View root, String text) {
		View row = rowShowing(root, text);
		if (row == null) {
			throw new AssertionError("no row shows \"" + text + "\": " + StartDriver.visibleTexts(root));
		}
		return row;
	}

	private static void clickRow(ListView list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		StartDriver.idle();
	}
}
