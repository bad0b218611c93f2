/*
 * Caches Sina Weibo posts, reposts and comments in a per-account SQLite database. Each item is
 * stored as a JSON string in the data column, keyed by its id. Writers turn TopicInfo into JSON
 * through StatusParser and ReplyInfo through SinaReplyInfoParser, then upsert the rows with
 * replace inside one transaction per batch. Readers run a raw query ordered by createAt, newest
 * first, and parse each row's JSON back through the same parser. A single process-wide instance
 * holds the writable database opened by SinaWeiboDbHelper, so getInstance(context, uid, sina_uid)
 * must run before the no-argument getInstance, which otherwise returns null.
 */
package com.nd.weibo.buss.sina.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.nd.weibo.buss.sina.db.SinaWeiboDbHelper.TweetColumnNames;
import com.nd.weibo.buss.sina.parser.json.SinaReplyInfoParser;
import com.nd.weibo.buss.sina.parser.json.StatusParser;
import com.nd.weibo.buss.type.ReplyInfo;
import com.nd.weibo.buss.type.ReplyInfoList;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeiboDatabase {
	/**
	 * Created by the first getInstance call that has arguments. Later calls return it unchanged
	 * even when uid or sina_uid differ, so the first account's database stays open for the whole
	 * process.
	 */
	private static SinaWeiboDatabase INSTANCE = null;
	private SQLiteDatabase mDatabase;
	private SinaWeiboDbHelper mDbHelper;
	public static SinaWeiboDatabase getInstance(Context context, long uid,
			String sina_uid) {
		if (null == INSTANCE) {
			INSTANCE = new SinaWeiboDatabase(context, uid, sina_uid);
		}
		return INSTANCE;
	}
	public static SinaWeiboDatabase getInstance() {
		return SinaWeiboDatabase.INSTANCE;
	}
	/**
	 * Opens or creates this account's file, then runs createDb. Its CREATE TABLE IF NOT EXISTS
	 * statements add only the missing tables, so all four tables exist even if the file lacks one
	 * of them.
	 */
	public SinaWeiboDatabase(Context context, long uid, String sina_uid) {
		mDbHelper = new SinaWeiboDbHelper(context, uid, sina_uid);
		mDatabase = mDbHelper.getWritableDatabase();
		mDbHelper.createDb(mDatabase);
	}
	/**
	 * Writes the list in one transaction. Returns -1 when every item was written or the list is
	 * null, and otherwise the index of the first item that failed. The transaction then ends
	 * without being marked successful, so the whole batch is rolled back: with three items where
	 * the second fails, it returns 1 and stores none.
	 */
	public int insertTopicInfoList(TopicInfoList topicInfoList, String table,
			long uid) {
		if (topicInfoList != null) {
			mDatabase.beginTransaction();
			for (int i = 0, len = topicInfoList.size(); i < len; ++i) {
				TopicInfo topicInfo = topicInfoList.get(i);
				if (!insertTopicInfo(topicInfo, table, uid)) {
					mDatabase.endTransaction();
					return i;
				}
			}
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
			return -1;
		}
		return -1;
	}
	/**
	 * Upserts one post. Because id is the primary key, replace removes any row with the same id,
	 * so downloading a post again overwrites it. Returns false when the item is null, when
	 * serialization fails or yields empty text, or when replace reports -1.
	 */
	private boolean insertTopicInfo(TopicInfo topicInfo, String table, long uid) {
		boolean r = false;
		if (topicInfo != null) {
			String data = null;
			try {
				JSONObject jsonObject = (new StatusParser())
						.toJSONObject(topicInfo);
				data = jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(data)) {
				ContentValues values = new ContentValues();
				values.put(TweetColumnNames.id, topicInfo.tid);
				// A uid of 0 leaves the column out. Reposts rely on this, since only the user
				// table has a uid column.
				if (uid != 0) {
					values.put(TweetColumnNames.uid, uid);
				}
				values.put(TweetColumnNames.createAt, topicInfo.post_time);
				values.put(TweetColumnNames.data, data);
				// The extData columns are always written empty, so a replaced row never keeps
				// earlier values there.
				values.put(TweetColumnNames.extData1, "");
				values.put(TweetColumnNames.extData2, "");
				values.put(TweetColumnNames.extData3, "");
				values.put(TweetColumnNames.extData4, "");
				values.put(TweetColumnNames.extData5, "");
				r = (mDatabase.replace(table, null, values) >= 0);
			}
		}
		return r;
	}
	/**
	 * Writes comments to the comment table in one transaction. A null or empty list returns -1
	 * without opening a transaction, and a fully successful batch also returns -1, because r is
	 * never changed.
	 */
	public int insertReplyInfoList(ReplyInfoList replyInfoList) {
		if (null != replyInfoList && replyInfoList.size() != 0) {
			int r = -1;
			mDatabase.beginTransaction();
			try {
				for (int i = 0, len = replyInfoList.size(); i < len; ++i) {
					ReplyInfo replyInfo = replyInfoList.get(i);
					if (!insertReplyInfo(replyInfo)) {
						mDatabase.endTransaction();
						return i;
					}
				}
				mDatabase.setTransactionSuccessful();
			} finally {
				mDatabase.endTransaction();
			}
			return r;
		}
		return -1;
	}
	/**
	 * Unlike insertTopicInfo, a JSON failure returns false at once, and no uid is ever stored. The
	 * reply's rid becomes the row id.
	 */
	private boolean insertReplyInfo(ReplyInfo replyInfo) {
		boolean r = false;
		if (replyInfo != null) {
			String data = null;
			try {
				JSONObject jsonObject = (new SinaReplyInfoParser())
						.toJSONObject(replyInfo);
				data = jsonObject.toString();
			} catch (JSONException e) {
				return r;
			}
			if (!TextUtils.isEmpty(data)) {
				ContentValues values = new ContentValues();
				values.put(TweetColumnNames.id, replyInfo.rid);
				values.put(TweetColumnNames.createAt, replyInfo.post_time);
				values.put(TweetColumnNames.data, data);
				values.put(TweetColumnNames.extData1, "");
				values.put(TweetColumnNames.extData2, "");
				values.put(TweetColumnNames.extData3, "");
				values.put(TweetColumnNames.extData4, "");
				values.put(TweetColumnNames.extData5, "");
				r = (mDatabase.replace(SinaWeiboDbHelper.COMMENT_TABLE, null,
						values) >= 0);
			}
		}
		return r;
	}
	/**
	 * Looks up one post by its primary key. Returns null when no row matches or when the row's
	 * JSON cannot be parsed.
	 */
	public TopicInfo getTopicInfo(long tweetId, String table) {
		TopicInfo topicInfo = null;
		String sql = "select * from " + table + " where id=" + tweetId;
		debug(sql);
		Cursor c = mDatabase.rawQuery(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					topicInfo = getTopicInfoFromCursor(c);
				}
			} finally {
				c.close();
			}
		}
		return topicInfo;
	}
	/**
	 * Reads the cursor's current row, so the caller must position it first. Returns null for empty
	 * data or for JSON that StatusParser cannot read; the list readers below add such nulls to
	 * their results as they are.
	 */
	private TopicInfo getTopicInfoFromCursor(Cursor cursor) {
		TopicInfo result = null;
		String data = cursor.getString(cursor
				.getColumnIndex(TweetColumnNames.data));
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				result = (new StatusParser()).parse(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	private ReplyInfo getReplyInfoFromCursor(Cursor cursor) {
		ReplyInfo result = null;
		String data = cursor.getString(cursor
				.getColumnIndex(TweetColumnNames.data));
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				result = (new SinaReplyInfoParser()).parse(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * Returns the row with the largest createAt, which is the newest post in the table, or null
	 * when the table is empty.
	 */
	public TopicInfo getLatestOrOldestTopicinfo(String table, String tweetType) {
		TopicInfo info = null;
		String sql = "select * from " + table + " order by "
				+ TweetColumnNames.createAt + " DESC LIMIT 1";
		debug(sql);
		Cursor c = mDatabase.rawQuery(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					info = getTopicInfoFromCursor(c);
				}
			} finally {
				c.close();
			}
		}
		return info;
	}
	/**
	 * Returns null only when rawQuery gives no cursor; an empty table gives an empty list. Rows
	 * are visited by position from 0 to count-1, so the list keeps the newest-first order of the
	 * query.
	 */
	public TopicInfoList getTopicInfoList(String table) {
		TopicInfoList topicInfoList = null;
		String sql = "select * from " + table + " order by "
				+ TweetColumnNames.createAt + " DESC ";
		debug(sql);
		Cursor c = mDatabase.rawQuery(sql, null);
		if (c != null) {
			topicInfoList = new TopicInfoList();
			try {
				int size = c.getCount();
				if (size > 0) {
					for (int i = 0; i < size; ++i) {
						c.moveToPosition(i);
						TopicInfo info = getTopicInfoFromCursor(c);
						topicInfoList.add(info);
					}
				}
			} finally {
				c.close();
			}
		}
		return topicInfoList;
	}
	/**
	 * Works like getTopicInfoList but keeps only the user-table rows carrying this uid. That
	 * column is written only when insertTopicInfo was given a non-zero uid.
	 */
	public TopicInfoList getUserTopicInfoList(long uid) {
		TopicInfoList topicInfoList = null;
		String sql = "select * from " + SinaWeiboDbHelper.TWEET_TABLE_USER
				+ " where " + TweetColumnNames.uid + "=" + uid + " order by "
				+ TweetColumnNames.createAt + " DESC ";
		debug(sql);
		Cursor c = mDatabase.rawQuery(sql, null);
		if (c != null) {
			topicInfoList = new TopicInfoList();
			try {
				int size = c.getCount();
				if (size > 0) {
					for (int i = 0; i < size; ++i) {
						c.moveToPosition(i);
						TopicInfo info = getTopicInfoFromCursor(c);
						topicInfoList.add(info);
					}
				}
			} finally {
				c.close();
			}
		}
		return topicInfoList;
	}
	/**
	 * Parses the matching comment rows with SinaReplyInfoParser, newest first. Gives an empty list
	 * when nothing matches and null only when there is no cursor.
	 */
	public ReplyInfoList getReplyInfoList(long tweetId) {
		ReplyInfoList replyInfoList = null;
		String sql = "select * from " + SinaWeiboDbHelper.COMMENT_TABLE
				+ " where " + TweetColumnNames.id + "=" + tweetId + " order by "
				+ TweetColumnNames.createAt + " DESC ";
		debug(sql);
		Cursor c = mDatabase.rawQuery(sql, null);
		if (c != null) {
			replyInfoList = new ReplyInfoList();
			try {
				int size = c.getCount();
				if (size > 0) {
					for (int i = 0; i < size; ++i) {
						c.moveToPosition(i);
						ReplyInfo info = getReplyInfoFromCursor(c);
						replyInfoList.add(info);
					}
				}
			} finally {
				c.close();
			}
		}
		return replyInfoList;
	}
	/**
	 * Reads rows from the retweet table whose id equals tweetId, newest first, with the same null
	 * and empty rules as getTopicInfoList.
	 */
	public TopicInfoList getRepostTopicInfoList(long tweetId) {
		TopicInfoList topicInfoList = null;
		String sql = "select * from " + SinaWeiboDbHelper.RETWEET_TABLE
				+ " where " + TweetColumnNames.id + "=" + tweetId + " order by "
				+ TweetColumnNames.createAt + " DESC ";
		debug(sql);
		Cursor c = mDatabase.rawQuery(sql, null);
		if (c != null) {
			topicInfoList = new TopicInfoList();
			try {
				int size = c.getCount();
				if (size > 0) {
					for (int i = 0; i < size; ++i) {
						c.moveToPosition(i);
						TopicInfo info = getTopicInfoFromCursor(c);
						topicInfoList.add(info);
					}
				}
			} finally {
				c.close();
			}
		}
		return topicInfoList;
	}
	/**
	 * Delegates to insertTopicInfoList, so the return value follows the same rule: -1 on success,
	 * or the index of the first failing item.
	 */
	public int insertRepostTopicInfoList(TopicInfoList topicInfoList) {
		return insertTopicInfoList(topicInfoList, SinaWeiboDbHelper.RETWEET_TABLE,
				0);
	}
	/**
	 * Deletes every row of the named table. The name goes into the SQL text unquoted, so it has to
	 * be an existing table name such as one of the helper's constants.
	 */
	public void clear(String table) {
		String sql = new StringBuilder().append("delete from ").append(table)
				.toString();
		mDatabase.execSQL(sql);
	}
	/**
	 * Removes this uid's posts from the user table and leaves other users' rows in place.
	 */
	public void clearUserTweetlistByUid(long uid) {
		String sql = new StringBuilder().append("delete from ")
				.append(SinaWeiboDbHelper.TWEET_TABLE_USER).append(" where uid=").append(uid)
				.toString();
		mDatabase.execSQL(sql);
	}
	/**
	 * Deletes the comment rows whose id column equals the given id.
	 */
	public void clearCommentByTweetId(long id) {
		String sql = new StringBuilder().append("delete from ")
				.append(SinaWeiboDbHelper.COMMENT_TABLE).append(" where id=").append(id)
				.toString();
		mDatabase.execSQL(sql);
	}
	public void clearFriendTweetlistByUid(long uid) {
		String sql = new StringBuilder().append("delete from ")
				.append(SinaWeiboDbHelper.TWEET_TABLE_FOLLOWING).append(" where uid=").append(uid)
				.toString();
		mDatabase.execSQL(sql);
	}
	/**
	 * Deletes the retweet rows whose id column equals the given id.
	 */
	public void clearRetweetByTweetId(long id) {
		String sql = new StringBuilder().append("delete from ")
				.append(SinaWeiboDbHelper.RETWEET_TABLE).append(" where id=").append(id).toString();
		mDatabase.execSQL(sql);
	}
	/**
	 * Logs each generated SQL string at debug level under the tag "debug".
	 */
	private void debug(String s) {
		Log.d("debug", s);
	}
}
