/*
 * One shared manager runs every Sina request on a single background thread. Each public method
 * wraps its HTTP work in a Call. async then checks the LimitManager quota, runs the call, counts
 * it on success, and reports exactly one of onComplete or onError with the business id. Refresh
 * methods clear the cached rows for that timeline or thread before inserting the new page. "Older"
 * methods only add rows and use the cache to pick max_id. With one thread, tasks run in submission
 * order, so the rate-limit fetch queued by the constructor runs before any request.
 */
package com.nd.weibo.buss.sina.manager;

import android.content.Context;
import android.text.TextUtils;

import com.nd.weibo.GlobalSetting;
import com.nd.weibo.R;
import com.nd.weibo.buss.http.SinaHttpRequest;
import com.nd.weibo.buss.sina.NdPostOrReTweetListener;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.sina.db.SinaWeiboDatabase;
import com.nd.weibo.buss.sina.db.SinaWeiboDbHelper;
import com.nd.weibo.buss.sina.parser.json.RateLimitStatusParser;
import com.nd.weibo.buss.sina.parser.json.SinaGroupListParser;
import com.nd.weibo.buss.sina.parser.json.SinaReplyInfoListParser;
import com.nd.weibo.buss.sina.parser.json.SinaReplyInfoParser;
import com.nd.weibo.buss.sina.parser.json.StatusListParser;
import com.nd.weibo.buss.sina.parser.json.StatusParser;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nd.weibo.buss.type.ReplyInfoList;
import com.nd.weibo.buss.type.SinaGroup;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;
import com.weibo.sdk.android.api.WeiboAPI;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已绑定新浪微博时的新浪业务：时间线、转发、评论、发布、删除、关注与分组，经新浪开放接口 v2 异步完成，
 * 结果缓存在 SinaWeiboDatabase，调用次数受 LimitManager 约束。回调在工作线程上执行。
 */
public class StatusManager
{
	/**
	 * Every endpoint path is joined to this base, and url then adds the token query.
	 */
	private static final String API = "https://api.weibo.com/2/";
	/**
	 * Sent as count on every list request.
	 */
	private static final int PAGE_SIZE = 20;

	/** 业务编号，回调时原样带回 */
	public static final int BIZ_USER_TIMELINE = 1;
	public static final int BIZ_RETWEET_LIST = 2;
	public static final int BIZ_REPOST = 3;
	public static final int BIZ_POST = 4;
	public static final int BIZ_DEL_STATUS = 5;
	public static final int BIZ_COMMENT_LIST = 6;
	public static final int BIZ_POST_COMMENT = 7;
	public static final int BIZ_DEL_COMMENT = 8;
	public static final int BIZ_REPLY_COMMENT = 9;
	public static final int BIZ_FOLLOW = 10;
	public static final int BIZ_UNFOLLOW = 11;
	public static final int BIZ_ADD_TO_GROUP = 12;

	/**
	 * Created by the first getInstance and kept until clearInstance. Its token, Sina uid and
	 * database therefore come from that first call only.
	 */
	private static StatusManager _instance;

	private final Context mContext;
	private final String mToken;
	private final SinaHttpRequest mRequest;
	private final LocalSinaSDK mLocalSdk;
	private final SinaWeiboDatabase mDb;
	/**
	 * A single worker serialises all requests. mGroupId is only touched on this thread unless
	 * refreshGroup is called directly.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/** 本应用在新浪上的关注分组 id，0 为尚未取得 */
	private long mGroupId;

	private StatusManager(Context context, Oauth2AccessTokenEx token)
	{
		mContext = context;
		mToken = token.getToken();
		mRequest = new SinaHttpRequest(context);
		mLocalSdk = new LocalSinaSDK(context, mToken);
		// The cache is chosen per pair of local uid and Sina uid, and getInstance ignores a new
		// token while an instance exists. Switching accounts needs clearInstance first.
		mDb = SinaWeiboDatabase.getInstance(context, GlobalSetting.getUid(), token.getSinaUid());
		// Queued before any request so that LimitManager can receive the account's current limits
		// before the first quota check. On a non-200 answer or bad JSON nothing is set, and a JSON
		// error is only printed.
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				StringBuilder recv = new StringBuilder();
				if (mRequest.doGet(url("account/rate_limit_status.json"), recv) == HttpURLConnection.HTTP_OK)
				{
					try
					{
						LimitManager.getInstance().setRateLimitStatus(
								new RateLimitStatusParser().parse(new JSONObject(recv.toString())));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	public static synchronized StatusManager getInstance(Context context, Oauth2AccessTokenEx token)
	{
		// A later call with a different token returns the existing instance unchanged.
		if (_instance == null)
		{
			_instance = new StatusManager(context, token);
		}
		return _instance;
	}

	public static synchronized void clearInstance()
	{
		if (_instance != null)
		{
			// shutdown lets already queued tasks finish but accepts no new ones. The next
			// getInstance builds a fresh manager with its own thread.
			_instance.mExecutor.shutdown();
			_instance = null;
		}
	}

	private String url(String path)
	{
		// The token opens the query string, so callers append their parameters starting with "&".
		// Example: url("comments/show.json") + "&id=5&count=20" gives API +
		// "comments/show.json?access_token=T&id=5&count=20" for token T.
		return API + path + "?access_token=" + mToken;
	}

	/** 一次请求：成功得到应答正文，失败抛出带新浪错误 JSON 的 NdWeiboException */
	private interface Call
	{
		Object run() throws Exception;
	}

	/**
	 * Callbacks run on the worker thread, not the caller's, and listener must be non-null. The
	 * order is quota check, then the call, then counting, so a rejected or failed request uses no
	 * quota.
	 */
	private void async(final int bizId, final int limitType, final NdWeiboListener listener, final Call call)
	{
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				LimitManager limit = LimitManager.getInstance();
				if (limit.isLimitExceeded(limitType))
				{
					// No request is made. The message is a localized string rather than Sina's
					// error JSON.
					listener.onError(bizId, new NdWeiboException(mContext.getString(R.string.sina_limit_exceeded)));
					return;
				}
				Object result;
				try
				{
					// Database writes done inside the call also finish before onComplete. A
					// failure after the HTTP exchange, such as bad JSON, still goes to onError and
					// is not counted.
					result = call.run();
				}
				catch (NdWeiboException e)
				{
					// Passed through unchanged so the listener receives Sina's error body as the
					// message.
					listener.onError(bizId, e);
					return;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Other failures are wrapped with their message, which can be null.
					listener.onError(bizId, new NdWeiboException(e.getMessage()));
					return;
				}
				// Only successful requests reach this point.
				limit.add(limitType);
				listener.onComplete(bizId, result, null);
			}
		});
	}

	/**
	 * Any status other than 200 turns the response body into the exception message. On 200 the
	 * body is returned as a string for parsing.
	 */
	private static String check(int code, StringBuilder recv) throws NdWeiboException
	{
		if (code != HttpURLConnection.HTTP_OK)
		{
			throw new NdWeiboException(recv.toString());
		}
		return recv.toString();
	}

	private String get(String path, String params) throws NdWeiboException
	{
		StringBuilder recv = new StringBuilder();
		return check(mRequest.doGet(url(path) + params, recv), recv);
	}

	private String post(String path, JSONObject form) throws NdWeiboException
	{
		StringBuilder recv = new StringBuilder();
		return check(mRequest.doPost(url(path), form, "application/x-www-form-urlencoded", recv), recv);
	}

	/**
	 * key selects the array: "statuses" for timelines, "reposts" for repost lists.
	 */
	private TopicInfoList statuses(String json, String key) throws JSONException
	{
		return new StatusListParser().parse(new JSONObject(json).optJSONArray(key));
	}

	private ReplyInfoList comments(String json) throws JSONException
	{
		return new SinaReplyInfoListParser().parse(new JSONObject(json).optJSONArray("comments"));
	}

	/** 缓存中第一条不晚于 ts 的微博之前，作为下一页的 max_id；找不到时为 0 */
	private static long maxIdBefore(TopicInfoList cached, long ts)
	{
		if (cached != null)
		{
			for (TopicInfo ti : cached)
			{
				if (ti != null && ti.post_time <= ts)
				{
					// Worked example: cached posts with post_time 300, 200, 100 and tids 30, 20,
					// 10, with ts 200. The first match is tid 20, so the result is 19 and the next
					// page starts below the post at 20. Null entries are skipped.
					return ti.tid - 1;
				}
			}
		}
		// 0 tells callers to leave max_id out, so the request returns the newest page.
		return 0;
	}

	// ---------------- 时间线 ----------------

	public void refreshStatusList_user(final long sinaUid, NdWeiboListener listener)
	{
		async(BIZ_USER_TIMELINE, LimitManager.TYPE_HIT, listener, new Call()
		{
			@Override
			public Object run() throws Exception
			{
				TopicInfoList list = statuses(get("statuses/user_timeline.json", "&uid=" + sinaUid + "&count=" + PAGE_SIZE), "statuses");
				// The user's cached rows are cleared only after the request and parse succeed, so
				// a failed refresh keeps the old cache.
				mDb.clearUserTweetlistByUid(sinaUid);
				mDb.insertTopicInfoList(list, SinaWeiboDbHelper.TWEET_TABLE_USER, sinaUid);
				return list;
			}
		});
	}

	public void getOlderStatusList_user(final long sinaUid, final long ts, NdWeiboListener listener)
	{
		async(BIZ_USER_TIMELINE, LimitManager.TYPE_HIT, listener, new Call()
		{
			@Override
			public Object run() throws Exception
			{
				// Callers pass a time rather than an id, so the cached list supplies the id
				// boundary for the next page.
				long maxId = maxIdBefore(mDb.getUserTopicInfoList(sinaUid), ts);
				TopicInfoList list = statuses(get("statuses/user_timeline.json", "&uid=" + sinaUid + "&count=" + PAGE_SIZE
						+ (maxId > 0 ? "&max_id=" + maxId : "")), "statuses");
				// The older page is added to the cache without clearing anything.
				mDb.insertTopicInfoList(list, SinaWeiboDbHelper.TWEET_TABLE_USER, sinaUid);
				return list;
			}
		});
	}

	public void refreshRetweetList(final long id, NdWeiboListener listener)
	{
		async(BIZ_RETWEET_LIST, LimitManager.TYPE_HIT, listener, new Call()
		{
			@Override
			public Object run() throws Exception
			{
				TopicInfoList list = statuses(get("statuses/repost_timeline.json", "&id=" + id + "&count=" + PAGE_SIZE), "reposts");
				// As with the user timeline, the old reposts of this post are dropped only once
				// the new page parsed.
				mDb.clearRetweetByTweetId(id);
				mDb.insertRepostTopicInfoList(list);
				return list;
			}
		});
	}

	public void getOlderRetweetList(final long id, final long ts, NdWeiboListener listener)
	{
		async(BIZ_RETWEET_LIST, LimitManager.TYPE_HIT, listener, new Call()
		{
			@Override
			public Object run() throws Exception
			{
				// 缓存按每条转发自身的 id 存放，不按原微博的 id，所以在整张转发表里找
				long maxId = maxIdBefore(mDb.getTopicInfoList(SinaWeiboDbHelper.RETWEET_TABLE), ts);
				TopicInfoList list = statuses(get("statuses/repost_timeline.json", "&id=" + id + "&count=" + PAGE_SIZE
						+ (maxId > 0 ? "&max_id=" + maxId : "")), "reposts");
				mDb.insertRepostTopicInfoList(list);
				return list;
			}
		});
	}

	// ---------------- 发布、转发、删除 ----------------

	public void repostStatus(final long id, final String content, final WeiboAPI.COMMENTS_TYPE isComment,
			NdWeiboListener listener)
	{
		async(BIZ_REPOST, LimitManager.TYPE_TWEET, listener, new Call()
		{
			@Override
			public Object run() throws Exception
			{
				JSONObject form = new JSONObject();
				form.put("id", id);
				form.put("status", content);
				// is_comment is sent as the enum's ordinal, so the order of COMMENTS_TYPE
				// constants determines the number Sina receives.
				form.put("is_comment", isComment.ordinal());
				return new StatusParser().parse(new JSONObject(post("statuses/repost.json", form)));
			}
		});
	}

	/**
	 * pic 为本地图片路径，可为 null。lat、lon 为 null 时不带位置。
	 */
	public void postStatus(final String content, final String pic, final String lat, final String lon,
			final long localCreateAt, final NdPostOrReTweetListener listener)
	{
		// The extended listener is wrapped in a plain one so that localCreateAt reaches both
		// callbacks, including the quota-exceeded error raised by async.
		async(BIZ_POST, LimitManager.TYPE_TWEET, new NdWeiboListener()
		{
			@Override
			public void onComplete(int BusinessID, Object Content, String message)
			{
				listener.onComplete(BusinessID, Content, message, localCreateAt);
			}

			@Override
			public void onError(int BusinessID, NdWeiboException e)
			{
				listener.onError(BusinessID, e, localCreateAt);
			}
		}, new Call()
		{
			@Override
			public Object run() throws Exception
			{
				JSONObject form = new JSONObject();
				form.put("status", content);
				// A position is sent only when both coordinates are given; one without the other
				// is dropped.
				if (lat != null && lon != null)
				{
					form.put("lat", lat);
					// Sina's form key for longitude is "long".
					form.put("long", lon);
				}
				String json;
				// A null or empty pic posts text through update.json. Otherwise upload.json is
				// sent with the file under the form field "pic".
				if (TextUtils.isEmpty(pic))
				{
					json = post("statuses/update.json", form);
				}
				else
				{
					StringBuilder recv = new StringBuilder();
					json = check(mRequest.doPostFile(url("statuses/upload.json"), form, "pic", new File(pic), recv), recv);
				}
				TopicInfo ti = new StatusParser().parse(new JSONObject(json));
				// The local time is also copied onto the returned post, so a listener can match it
				// from Content alone.
				ti.localCreateAt = localCreateAt;
				return ti;
			}
		});
	}

	public void delStatus(final long id, NdWeiboListener listener)
	{
		// Deletion is counted against TYPE_HIT, not TYPE_TWEET.
		async(BIZ_DEL_STATUS, LimitManager.TYPE_HIT, listener, new Call()
		{
			@Override
			public Object run() throws Exception
			{
				JSONObject form = new JSONObject();
				form.put("id", id);
				return new StatusParser().parse(new JSONObject(post("statuses/destroy.json", form)));
			}
		});
	}

	// ---------------- 评论 ----------------

	public void refreshCommentList(final long id, NdWeiboListener listener)
	{
		async(BIZ_COMMENT_LIST, LimitManager.TYPE_HIT, listener, new Call()
		{
			@Override
			public Object run() throws Exception
			{
				ReplyInfoList list = comments(get("comments/show.json", "&id=" + id + "&count=" + PAGE_SIZE));
				// The thread's cache is replaced only after a successful fetch and parse.
				mDb.clearCommentByTweetId(id);
				mDb.insertReplyInfoList(list);
				return list;
			}
		});
	}

	/** rid 为已显示的最后一条评论，下一页取比它更早的 */
	public void getOlderCommentList(final long id, final long rid, NdWeiboListener listener)
	{
		async(BIZ_COMMENT_LIST, LimitManager.TYPE_HIT, listener, new Call()
		{
			@Override
			public Object run() throws Exception
			{
				// Older comments are returned without being cached. Example: rid 500 sends max_id
				// 499, so the last shown comment is not repeated; rid 0 sends no max_id.
				return comments(get("comments/show.json", "&id=" + id + "&count=" + PAGE_SIZE
						+ (rid > 0 ? "&max_id=" + (rid - 1) : "")));
			}
		});
	}

	public void postComment(final String content, final long id, final int reflag, NdWeiboListener listener)
	{
		async(BIZ_POST_COMMENT, LimitManager.TYPE_COMMENT, listener, new Call()
		{
			@Override
			public Object run() throws Exception
			{
				JSONObject form = new JSONObject();
				form.put("comment", content);
				form.put("id", id);
				// reflag is passed through unchanged as comment_ori.
				form.put("comment_ori", reflag);
				return new SinaReplyInfoParser().parse(new JSONObject(post("comments/create.json", form)));
			}
		});
	}

	public void delComment(final long cid, NdWeiboListener listener)
	{
		async(BIZ_DEL_COMMENT, LimitManager.TYPE_HIT, listener, new Call()
		{
			@Override
			public Object run() throws Exception
			{
				JSONObject form = new JSONObject();
				form.put("cid", cid);
				return new SinaReplyInfoParser().parse(new JSONObject(post("comments/destroy.json", form)));
			}
		});
	}

	public void replyComment(final long cid, final long id, final String content, final int withoutMention,
			final int reflag, NdWeiboListener listener)
	{
		async(BIZ_REPLY_COMMENT, LimitManager.TYPE_COMMENT, listener, new Call()
		{
			@Override
			public Object run() throws Exception
			{
				JSONObject form = new JSONObject();
				form.put("cid", cid);
				form.put("id", id);
				form.put("comment", content);
				// withoutMention and reflag are forwarded as given; no values are checked here.
				form.put("without_mention", withoutMention);
				form.put("comment_ori", reflag);
				return new SinaReplyInfoParser().parse(new JSONObject(post("comments/reply.json", form)));
			}
		});
	}

	// ---------------- 关注与分组 ----------------

	private static Object checkLocal(int code, StringBuilder recv) throws NdWeiboException
	{
		check(code, recv);
		return Boolean.TRUE;
	}

	public void addSinaFollow(final long uid, final String screenName, NdWeiboListener listener)
	{
		// Following counts against TYPE_FRIEND, while unfollowing counts as TYPE_HIT.
		async(BIZ_FOLLOW, LimitManager.TYPE_FRIEND, listener, new Call()
		{
			@Override
			public Object run() throws Exception
			{
				StringBuilder recv = new StringBuilder();
				return checkLocal(mLocalSdk.sinaFollow(uid, screenName, recv), recv);
			}
		});
	}

	public void sinaUnFollow(final long uid, final String screenName, NdWeiboListener listener)
	{
		async(BIZ_UNFOLLOW, LimitManager.TYPE_HIT, listener, new Call()
		{
			@Override
			public Object run() throws Exception
			{
				StringBuilder recv = new StringBuilder();
				return checkLocal(mLocalSdk.sinaUnFollow(uid, screenName, recv), recv);
			}
		});
	}

	/** 加入本应用的分组 */
	public void addToGroup(final long uid, NdWeiboListener listener)
	{
		async(BIZ_ADD_TO_GROUP, LimitManager.TYPE_HIT, listener, new Call()
		{
			@Override
			public Object run() throws Exception
			{
				// The group is looked up or created on first use, on the worker thread. If
				// refreshGroup throws, async reports the error and skips the add.
				if (mGroupId == 0)
				{
					refreshGroup();
				}
				StringBuilder recv = new StringBuilder();
				return checkLocal(mLocalSdk.addToGroup(mGroupId, uid, recv), recv);
			}
		});
	}

	public void addToGroup(final long listId, final long uid, NdWeiboListener listener)
	{
		// Uses the caller's list id and leaves mGroupId untouched.
		async(BIZ_ADD_TO_GROUP, LimitManager.TYPE_HIT, listener, new Call()
		{
			@Override
			public Object run() throws Exception
			{
				StringBuilder recv = new StringBuilder();
				return checkLocal(mLocalSdk.addToGroup(listId, uid, recv), recv);
			}
		});
	}

	public void addToGroupBatch(final long listId, final long[] uids, NdWeiboListener listener)
	{
		async(BIZ_ADD_TO_GROUP, LimitManager.TYPE_HIT, listener, new Call()
		{
			@Override
			public Object run() throws Exception
			{
				StringBuilder recv = new StringBuilder();
				return checkLocal(mLocalSdk.addToGroupBatch(listId, uids, recv), recv);
			}
		});
	}

	/**
	 * 找到以本应用命名的新浪分组，没有则建立，记下其 id。在调用线程上同步执行。
	 */
	public void refreshGroup() throws NdWeiboException
	{
		// The group is found by exact equality with this localized string.
		String name = mContext.getString(R.string.ixvatra);
		StringBuilder recv = new StringBuilder();
		check(mLocalSdk.getGroup(recv), recv);
		try
		{
			// A null result from the parser is treated the same as finding no matching group.
			ArrayList<SinaGroup> groups = new SinaGroupListParser().parse(recv);
			if (groups != null)
			{
				for (SinaGroup g : groups)
				{
					// The first group with that name wins; any later duplicates are ignored.
					if (name.equals(g.mName))
					{
						mGroupId = g.mId;
						return;
					}
				}
			}
			// recv is reused, so it is emptied first. Otherwise the create response would be
			// appended after the group list and fail to parse.
			recv.setLength(0);
			check(mLocalSdk.createGroup(name, recv), recv);
			// A response without "id" leaves mGroupId 0, so the next addToGroup looks the group up
			// again.
			mGroupId = new JSONObject(recv.toString()).optLong("id");
		}
		catch (JSONException e)
		{
			// JSON errors become NdWeiboException so that callers handle a single exception type.
			throw new NdWeiboException(e.getMessage());
		}
	}
}
