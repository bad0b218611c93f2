/*
 * Local SQLite store for one signed-in user's weibo data. getInstance keeps a single instance and
 * opens a new database through NdWeiboDataHelper whenever GlobalSetting reports a different uid or
 * the current handle has been closed. Most list tables follow one pattern: a set...List method
 * runs in a transaction that first clears the matching rows (mostly through clearTableByTableName)
 * and then upserts each item, and the matching get...List reads back at most 20 rows, newest
 * first. Topic and reply rows keep scalar fields in their own columns and nested objects (author,
 * attachments, images, root topic, replied-to reply) as JSON text, written by setValuesBy... and
 * parsed back by get...FromCursor with the parser classes. Saving a topic or reply also upserts
 * its author into the user table. Further small read/write pairs cover followed users (with
 * incremental updates), the sina_bind token, flower messages, sync timestamps, last location and
 * weather.
 */
package com.nd.weibo.buss.nd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.common.commonInterface.weibo.FlowerMessageInfo;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.buss.nd.parser.json.AttachListParser;
import com.nd.weibo.buss.nd.parser.json.ImageListparser;
import com.nd.weibo.buss.nd.parser.json.ReplyInfoListParser;
import com.nd.weibo.buss.nd.parser.json.RootTopicParser;
import com.nd.weibo.buss.nd.parser.json.ToReplyParser;
import com.nd.weibo.buss.nd.parser.json.TopicInfoParser;
import com.nd.weibo.buss.nd.parser.json.UserInfoParser;
import com.nd.weibo.buss.type.Idol;
import com.nd.weibo.buss.type.IdolList;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nd.weibo.buss.type.Praise;
import com.nd.weibo.buss.type.PraiseList;
import com.nd.weibo.buss.type.Praisor;
import com.nd.weibo.buss.type.PraisorList;
import com.nd.weibo.buss.type.ReplyInfo;
import com.nd.weibo.buss.type.ReplyInfoList;
import com.nd.weibo.buss.type.TopicIncludeNames;
import com.nd.weibo.buss.type.TopicIncludeNamesList;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;
import com.nd.weibo.buss.type.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method works on the mDb of the instance getInstance returned. A uid change closes the old
 * instance's database, so callers should ask getInstance for the instance each time rather than
 * hold on to it.
 */
public class NdWeiboDatabase
{
    /**
     * The shared instance. It is replaced when the uid changes or when its database is found
     * closed.
     */
    private static NdWeiboDatabase _instance;

    /**
     * Uid the current instance was opened for. The value 0 means none yet; in that case the
     * constructor reads the uid from GlobalSetting.
     */
    private static long preUid = 0;
    private SQLiteDatabase mDb;

    private NdWeiboDatabase(Context context)
    {
        // getInstance normally sets preUid before calling here. This check re-reads GlobalSetting
        // only while preUid is still 0, as on a first call made while the uid is 0.
        if (preUid == 0)
        {
            preUid = GlobalSetting.getUid();
        }
        // The helper is built with the uid, so the database opened here is tied to that uid. The
        // writable handle serves reads and writes alike.
        NdWeiboDataHelper helper = new NdWeiboDataHelper(context, preUid);
        mDb = helper.getWritableDatabase();
    }

    /**
     * Example: the instance is open for uid 5 and GlobalSetting now reports 8. The old database is
     * closed, preUid becomes 8, and a new instance opens for 8. While the uid stays 5, a new
     * instance is built only if none exists, closeDB has run, or the handle is no longer open.
     * synchronized stops two threads from building two instances at once.
     */
    public static synchronized NdWeiboDatabase getInstance(Context context)
    {
        long curuid = GlobalSetting.getUid();
        //uid切换时
        if (preUid != curuid)
        {
            //关闭原有的DB
            preUid = curuid;

            // preUid already holds the new uid at this point, so the constructor below opens the
            // database for that uid. The old instance is closed first so its handle does not stay
            // open.
            if (_instance != null)
            {
                _instance.closeDB();
            }
            //重新生成DB
            _instance = new NdWeiboDatabase(context);
        }
        else
        {
            // closeDB leaves mDb null, so this test catches an instance closed through closeDB as
            // well as a handle closed some other way.
            if (null == _instance || null == _instance.mDb || !_instance.mDb.isOpen())
            {
                _instance = new NdWeiboDatabase(context);
            }

        }
        return _instance;
    }

    public void closeDB()
    {
        // Setting mDb to null after closing is what makes the next getInstance call build a new
        // instance. A second call here does nothing because it finds null.
        if (null != mDb && mDb.isOpen())
        {
            mDb.close();
            mDb = null;
        }
    }

    // 新鲜事列表
    public TopicInfoList getFriendsTopicInfoList()
    {
        TopicInfoList tweetList = new TopicInfoList();
        // The LIMIT rides inside the order-by string. query places it after ORDER BY, giving
        // "ORDER BY post_time DESC LIMIT 20", which selects the 20 newest topics.
        String orderBy = "post_time DESC LIMIT 20";
        Cursor cursor = mDb.query("friend_topic", null, null,
                null, null, null, orderBy);
        if (cursor != null)
        {
            try
            {
                while (cursor.moveToNext())
                {
                    TopicInfo tweet = getTopicInfoFromCursor(cursor);
                    tweetList.add(tweet);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        // Never null: the list is empty when the table has no rows or query returned no cursor.
        return tweetList;
    }

    // 公共微博列表
    public TopicInfoList getPublicTopicInfoList()
    {
        // This is the same newest-20 read as the friend feed, taken from public_topic; the result
        // is likewise never null.
        TopicInfoList tweetList = new TopicInfoList();
        Cursor cursor = mDb.query("public_topic", null, null, null, null, null,
        //arg:desc:降序 asc:升序
                "post_time DESC LIMIT 20");
        if (cursor != null)
        {
            try
            {
                while (cursor.moveToNext())
                {
                    TopicInfo tweet = getTopicInfoFromCursor(cursor);
                    tweetList.add(tweet);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return tweetList;
    }

    /**
     * order is pasted into the SQL, so it must be "ASC" for the oldest row or "DESC" for the
     * newest. Returns null when the table is empty.
     */
    private TopicInfo getLastOrOldestTopicInfo(String order, String table)
    {
        TopicInfo tweet = null;

        String orderBy = "post_time " + order + " LIMIT 1";
        Cursor cursor = mDb.query(table, null, null, null, null, null, orderBy);

        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    tweet = getTopicInfoFromCursor(cursor);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return tweet;
    }

    /**
     * Gives the tid of the newest topic in the named table, or 0 when the table is empty.
     */
    public long getLastTopicId(String table)
    {
        TopicInfo tweet = getLastOrOldestTopicInfo("DESC", table);
        if (tweet == null)
        {
            return 0;
        }
        else
        {
            return tweet.tid;
        }
    }

    public TopicInfo getPublicTopicInfoById(long id)
    {
        return getTopicInfoById(id, "public_topic");
    }

    /**
     * Matches the id column exactly and reads only the first matching row. Returns null when no
     * row matches. updateTopicInfo and updateLikeInfo also use this to test whether a topic exists
     * in a table.
     */
    private TopicInfo getTopicInfoById(long id, String table)
    {
        TopicInfo tweet = null;

        String selection = "id=" + id;
        Cursor cursor = mDb.query(table, null, selection, null, null, null, null);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    tweet = getTopicInfoFromCursor(cursor);
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return tweet;
    }

    // 删除微博
    public void deleteTopicInfo(long id)
    {
        // Removes the topic from the public, user and friend tables. Rows with this id in
        // at_topic, repost_topic and tag_topic stay as they are.
        String whereClause = "id=" + id;
        mDb.delete("public_topic", whereClause, null);
        mDb.delete("user_topic", whereClause, null);
        mDb.delete("friend_topic", whereClause, null);
    }

    // 公共微博
    public void setPublicTopicInfoList(TopicInfoList tweetList)
    {
        // A null keyword and uid 0 mean setTopicInfo writes neither column for these rows.
        setTopicInfoList(null, 0, tweetList, "public_topic");
    }

    // 新鲜事
    public void setFriendTopicInfoList(TopicInfoList tweetList)
    {
        setTopicInfoList(null, 0, tweetList, "friend_topic");
    }

    /**
     * Maps a table name to its clear step. For user_topic and reply, only the rows for uid go; for
     * reply, uid is the tweet id that setReplyInfoList passes. Every other listed name empties its
     * whole table. An unknown name clears nothing.
     */
    private void clearTableByTableName(String table, long uid)
    {
        if (table.equals("public_topic"))
        {
            clearPublicTopicInfos();
        }
        else if (table.equals("user_topic"))
        {
            clearUserTopicInfoListById(uid);
        }
        else if (table.equals("at_topic"))
        {
            clearAtTopicInfos();
        }
        else if (table.equals("friend_topic"))
        {
            clearFriendTopicInfos();
        }
        else if (table.equals("repost_topic"))
        {
            clearReTopicInfos();
        }
        else if (table.equals("at_reply"))
        {
            clearAtReplyInfos();
        }
        else if (table.equals("reply"))
        {
            clearReplyInfos(uid);
        }
        else if (table.equals("reply_me"))
        {
            clearReplyMe();
        }
        else if (table.equals("praise_user"))
        {
            clearPraisors();
        }
        else if (table.equals("my_praised_topic"))
        {
            clearPraises();
        }
        else if (table.equals("tag_topic"))
        {
            clearTagTopicInfos();
        }
    }

    /**
     * Replaces a whole list in one transaction: clear, then upsert each topic. endTransaction
     * commits only if setTransactionSuccessful was reached, so an exception part way leaves the
     * previous rows in place. A null or empty list only clears.
     */
    private void setTopicInfoList(String keyword, long uid, TopicInfoList tweetList, String table)
    {
        mDb.beginTransaction();

        try
        {
            // Clearing first means topics missing from the new list vanish. For user_topic only
            // this uid's rows are touched, so other users' timelines survive.
            clearTableByTableName(table, uid);

            int size = tweetList == null ? 0 : tweetList.size();

            if (size != 0)
            {
                for (TopicInfo tweet : tweetList)
                {
                    // Each call also upserts the author into the user table, inside this same
                    // transaction.
                    setTopicInfo(keyword, uid, tweet, table);
                }
            }

            mDb.setTransactionSuccessful();
        }
        finally
        {

            mDb.endTransaction();
        }
    }

    // 删除评论
    public void deleteReplysByTid(long id)
    {
        // Removes every reply to the topic from both reply and reply_me. deleteReplyByRid below
        // removes a single reply by its own id instead.
        String whereClause = "to_tid=" + id;
        mDb.delete("reply", whereClause, null);
        mDb.delete("reply_me", whereClause, null);
    }

    public void deleteReplyByRid(long id)
    {
        String whereClause = "id=" + id;
        mDb.delete("reply", whereClause, null);
        mDb.delete("reply_me", whereClause, null);
    }

    // 公共微博
    public void setPublicTopicInfo(TopicInfo tweet)
    {
        setTopicInfo(null, 0, tweet, "public_topic");
    }

    /**
     * Null topics are skipped without error. uid 0 and a null keyword are left out of the row, so
     * only user_topic gets a uid and only tag_topic gets a keyword.
     */
    private void setTopicInfo(String keyword, long uid, TopicInfo tweet, String table)
    {
        if (tweet == null)
        {
            return;
        }

        ContentValues values = new ContentValues();
        // setValuesByTopicInfo clears values before filling them, so uid and keyword must be added
        // after this call, not before.
        setValuesByTopicInfo(values, tweet);
        if(uid!=0&&values!=null){
            values.put("uid", uid);
        }
        if(keyword!=null&&values!=null){
            values.put("keyword", keyword);
        }
        // replace inserts the row, or removes any row that conflicts with it on a unique key and
        // then inserts. Saving the same topic again therefore overwrites it rather than adding a
        // copy.
        mDb.replace(table, null, values);
        // The author goes into the user table separately, which is where getUserInfoByUid looks.
        setUser(tweet.user);
    }

    /**
     * Fills values from a topic, for both replace and update. Scalar fields go in their own
     * columns. The user, attachments, images and root topic are stored as JSON text, which
     * getTopicInfoFromCursor parses back. request_id is written only when nonzero, and the three
     * optional JSON columns only when present. Under update, the stored values of any omitted
     * columns are kept.
     */
    static public void setValuesByTopicInfo(ContentValues values, TopicInfo tweet)
    {

        if (null == values)
        {
            values = new ContentValues();
        }
        // Clearing drops keys left over from an earlier use of the same values object.
        values.clear();
        values.put("id", tweet.tid);
        values.put("weibo_tid", tweet.weibo_tid);
        values.put("content", tweet.content);
        values.put("article", tweet.article);
        values.put("category", tweet.category);
        values.put("type", tweet.type);
        values.put("forwards", tweet.forwards);
        values.put("from_string", tweet.from_string);
        values.put("post_time", tweet.post_time);

        values.put("glances", tweet.glances);
        values.put("praised", tweet.praised);
        values.put("praises", tweet.praises);
        values.put("replys", tweet.replys);
        values.put("root_tid", tweet.root_tid);
        if (tweet.request_id != 0)
        {
            values.put("request_id", tweet.request_id);
        }
        UserInfo user = tweet.user;
        // A JSONException stops at the field that failed. Fields already put stay in values, and
        // the caller still writes the row, with the later JSON columns missing.
        try
        {
            values.put("user", new UserInfoParser().toJSONObject(user).toString());

            if (tweet.attach != null)
            {
                values.put("attach", new AttachListParser().toJSONArray(
                        tweet.attach).toString());
            }

            if (tweet.image != null)
            {
                values.put("image", new ImageListparser()
                        .toJSONArray(tweet.image).toString());
            }

            if (tweet.root_topic != null)
            {
                values.put("root_topic", new RootTopicParser().toJSONObject(
                        tweet.root_topic).toString());
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void clearPublicTopicInfos()
    {
        mDb.delete("public_topic", null, null);
    }

    private void clearFriendTopicInfos()
    {
        mDb.delete("friend_topic", null, null);
    }

    /**
     * Replaces only this uid's rows in user_topic and stamps each new row with the uid.
     */
    public void setUserTopicInfoList(long uid, TopicInfoList tweetList)
    {
        setTopicInfoList(null, uid, tweetList, "user_topic");
    }

    public void setUserTopicInfo(long uid, TopicInfo tweet)
    {
        setTopicInfo(null, uid, tweet, "user_topic");
    }

    /**
     * Deletes only this uid's rows, leaving other users' timelines in user_topic.
     */
    private void clearUserTopicInfoListById(long uid)
    {
        String whereClause = "uid=" + uid;
        mDb.delete("user_topic", whereClause, null);
    }

    /**
     * Returns the oldest stored topic for this uid by post_time, or null when it has none. On a
     * fresh cursor, moveToNext lands on the first row just as moveToFirst would.
     */
    public TopicInfo getOldestUserTopicInfo(long uid)
    {
        TopicInfo rt = null;

        String selection = "uid=" + uid;
        String orderBy = "post_time ASC limit 1";
        Cursor cursor = mDb.query("user_topic", null, selection, null, null, null,
                orderBy);

        if (cursor != null)
        {
            try
            {
                if (cursor.moveToNext())
                {
                    rt = getTopicInfoFromCursor(cursor);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return rt;
    }

    /**
     * Reads the user table that setUser fills whenever topics and replies are saved. Only id, name
     * and gender come back. Returns null when the uid was never stored.
     */
    public UserInfo getUserInfoByUid(long id)
    {
        UserInfo tag = null;

        String selection = "id=" + id;
        Cursor cursor = mDb.query("user", null, selection, null, null, null, null);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToNext())
                {
                    tag = getUserFromCursor(cursor);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return tag;
    }

    /**
     * Upserts only the id, nickname and gender; null users are ignored. The full user is kept
     * elsewhere, as JSON in the user column of each topic, reply or praise row.
     */
    public void setUser(UserInfo user)
    {
        ContentValues values;
        if (user == null)
        {
            return;
        }
        else
        {
            values = new ContentValues();
            values.put("id", user.uid);
            values.put("name", user.nickname);
            values.put("gender", user.gender);
        }
        mDb.replace("user", null, values);
    }

    /**
     * Returns the oldest stored reply to the given topic by post_time, or null when there is none.
     */
    public ReplyInfo getOldestReplyInfo(long tweetId)
    {
        ReplyInfo replyInfo = null;

        String selection = "to_tid=" + tweetId;
        String orderBy = "post_time ASC LIMIT 1";
        Cursor cursor = mDb.query("reply", null, selection, null, null, null,
                orderBy);

        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    replyInfo = getReplyInfoFromCursor(cursor);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return replyInfo;
    }

    /**
     * Repost rows are matched by root_tid, the topic they repost. Returns the oldest one, or null.
     */
    public TopicInfo getOldestReTopicInfo(long tweetId)
    {
        TopicInfo topicInfo = null;

        String selection = "root_tid=" + tweetId;
        String orderBy = "post_time ASC LIMIT 1";
        Cursor cursor = mDb.query("repost_topic", null, selection, null, null, null,
                orderBy);

        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    topicInfo = getTopicInfoFromCursor(cursor);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return topicInfo;
    }

    /**
     * Unlike the feed readers, this returns null when query yields no cursor. Otherwise it returns
     * a list, possibly empty, of the 20 newest replies to the topic.
     */
    public ReplyInfoList getReplyInfoList(long tweetId)
    {
        ReplyInfoList commentList = null;

        String selection = "to_tid=" + tweetId;
        Cursor cursor = mDb.query("reply", null, selection, null, null, null,
                "post_time DESC LIMIT 20");

        if (cursor != null)
        {
            commentList = new ReplyInfoList();

            try
            {
                while (cursor.moveToNext())
                {
                    ReplyInfo comment = getReplyInfoFromCursor(cursor);
                    commentList.add(comment);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return commentList;
    }

    /**
     * Gives the 20 newest reposts of a topic. Returns null only when there is no cursor; otherwise
     * a list, possibly empty.
     */
    public TopicInfoList getReTopicInfoList(long tweetId)
    {
        TopicInfoList rtList = null;

        String selection = "root_tid=" + tweetId;
        Cursor cursor = mDb.query("repost_topic", null, selection, null, null, null,
                "post_time DESC LIMIT 20");

        if (cursor != null)
        {
            rtList = new TopicInfoList();
            try
            {
                while (cursor.moveToNext())
                {
                    TopicInfo tweet = getTopicInfoFromCursor(cursor);
                    rtList.add(tweet);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return rtList;
    }

    /**
     * Gives the praisers of a topic, newest praise first, at most 20. Returns null only when there
     * is no cursor.
     */
    public PraisorList getPraisorList(long tweetId)
    {
        PraisorList praiseList = null;

        String selection = "tid=" + tweetId;
        Cursor cursor = mDb.query("praise_user", null, selection, null, null, null,
                "praise_time DESC LIMIT 20");

        if (cursor != null)
        {
            praiseList = new PraisorList();
            try
            {
                while (cursor.moveToNext())
                {
                    Praisor praise = getPraisorFromCursor(cursor);
                    praiseList.add(praise);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return praiseList;
    }

    /**
     * Replaces the stored replies for tweetId only; replies to other topics stay.
     */
    public void setReplyInfoList(ReplyInfoList commentList, long tweetId)
    {
        setReplyInfoList(commentList, tweetId, "reply");
    }

    /**
     * Upserts a single reply into reply without clearing anything.
     */
    public void setReplyInfo(ReplyInfo comment)
    {
        setReplyInfo(comment, "reply");
    }

    private void clearReplyInfos(long tweetId)
    {
        String whereClause = "to_tid=" + tweetId;
        mDb.delete("reply", whereClause, null);
    }

    /**
     * Unlike user topics, this clear is not scoped: clearTableByTableName empties repost_topic for
     * all topics before the new list is written.
     */
    public void setReTopicInfoList(TopicInfoList rtList)
    {
        setTopicInfoList(null, 0, rtList, "repost_topic");
    }

    public void setReTopicInfo(TopicInfo retweet)
    {
        setTopicInfo(null, 0, retweet, "repost_topic");
    }

    private void clearReTopicInfos()
    {
        mDb.delete("repost_topic", null, null);
    }

    /**
     * In one transaction, clears the praise_user rows whose tid equals tweetId and inserts the new
     * list. The inserted rows carry each praisor's own tid, so tweetId only decides which rows are
     * removed.
     */
    public void setPraisorList(PraisorList userList, long tweetId)
    {
        mDb.beginTransaction();

        try
        {
            String whereClause = "tid=" + tweetId;
            mDb.delete("praise_user", whereClause, null);

            int size = userList == null ? 0 : userList.size();

            if (size != 0)
            {
                for (Praisor praisor : userList)
                {
                    setPraisor(praisor);
                }
            }

            mDb.setTransactionSuccessful();
        }
        finally
        {
            mDb.endTransaction();
        }
    }

    /**
     * The user is stored as JSON. If serialising it fails, the row is still written, just without
     * that column.
     */
    public void setPraisor(Praisor praisor)
    {
        if (praisor == null)
        {
            return;
        }

        ContentValues values = new ContentValues();

        values.put("id", praisor.id);
        values.put("tid", praisor.tid);
        values.put("praise_time", praisor.praise_time);

        try
        {
            values.put("user", new UserInfoParser().toJSONObject(praisor.user)
                    .toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        mDb.replace("praise_user", null, values);
    }

    private void clearPraisors()
    {
        mDb.delete("praise_user", null, null);
    }
    // 与我相关微博
    public void setAtTopicInfoList(TopicInfoList atList)
    {
        // The whole at_topic table is replaced by this list.
        setTopicInfoList(null, 0, atList, "at_topic");
    }
    // 与我相关评论
    public void setAtReplyInfoList(ReplyInfoList replyList)
    {
        // The 0 passed here is ignored for at_reply: clearTableByTableName empties the whole
        // table.
        setReplyInfoList(replyList, 0, "at_reply");
    }

    /**
     * Gives the 20 newest mentions; the trailing space in the order string is harmless. Returns
     * null only when there is no cursor.
     */
    public TopicInfoList getAtTopicInfoList()
    {
        TopicInfoList atList = null;
        String orderBy = "post_time DESC LIMIT 20 ";
        Cursor cursor = mDb.query("at_topic", null, null, null, null, null, orderBy);

        if (cursor != null)
        {
            atList = new TopicInfoList();
            try
            {
                while (cursor.moveToNext())
                {
                    atList.add(getTopicInfoFromCursor(cursor));
                }
            }
            finally
            {
                cursor.close();
            }

        }

        return atList;
    }

    public ReplyInfoList getAtReplyInfoList()
    {
        ReplyInfoList atList = null;
        String orderBy = "post_time DESC LIMIT 20 ";
        Cursor cursor = mDb.query("at_reply", null, null, null, null, null, orderBy);

        if (cursor != null)
        {

            atList = new ReplyInfoList();
            try
            {
                while (cursor.moveToNext())
                {
                    atList.add(getReplyInfoFromCursor(cursor));
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return atList;
    }

    /**
     * order must be "ASC" or "DESC" because it is pasted into the SQL. Returns null when at_reply
     * is empty.
     */
    public ReplyInfo getLastOrOldestAtReplyInfo(String order)
    {
        ReplyInfo rt = null;
        String orderBy = "post_time " + order + " limit 1";
        Cursor cursor = mDb.query("at_reply", null, null, null, null, null, orderBy);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToNext())
                {
                    rt = getReplyInfoFromCursor(cursor);
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return rt;
    }

    /**
     * This is the at_topic version of the reply lookup above; order is pasted in the same way.
     */
    public TopicInfo getLastOrOldestAtTopicInfo(String order)
    {
        TopicInfo rt = null;
        String orderBy = "post_time " + order + " limit 1";
        Cursor cursor = mDb.query("at_topic", null, null, null, null, null, orderBy);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToNext())
                {
                    rt = getTopicInfoFromCursor(cursor);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return rt;
    }

    private void clearAtTopicInfos()
    {
        mDb.delete("at_topic", null, null);
    }

    private void clearAtReplyInfos()
    {
        mDb.delete("at_reply", null, null);
    }

    // 回复我的
    public void setReplyMeList(ReplyInfoList replyInfoList)
    {
        // reply_me is cleared completely, because the 0 passed as the tweet id is not used for
        // this table.
        setReplyInfoList(replyInfoList, 0, "reply_me");
    }

    /**
     * Shared by reply, at_reply and reply_me. In one transaction it clears through
     * clearTableByTableName and then upserts each reply. tweetId limits the clear only for the
     * reply table.
     */
    private void setReplyInfoList(ReplyInfoList replyInfoList, long tweetId, String table)
    {
        mDb.beginTransaction();

        try
        {
            clearTableByTableName(table, tweetId);

            int size = replyInfoList == null ? 0 : replyInfoList.size();

            if (size != 0)
            {
                for (ReplyInfo replyInfo : replyInfoList)
                {
                    setReplyInfo(replyInfo, table);
                }
            }

            mDb.setTransactionSuccessful();
        }
        finally
        {
            mDb.endTransaction();
        }
    }

    // 回复我的微博列表
    public ReplyInfoList getReplyMeList()
    {
        // Gives the 20 newest replies addressed to the user. Returns null only when query yields
        // no cursor; otherwise a list, possibly empty.
        ReplyInfoList replyInfoList = null;
        String orderBy = "post_time DESC LIMIT 20";
        Cursor cursor = mDb.query("reply_me", null, null, null, null, null, orderBy);

        if (cursor != null)
        {
            replyInfoList = new ReplyInfoList();
            if (cursor != null)
            {
                try
                {
                    while (cursor.moveToNext())
                    {
                        replyInfoList.add(getReplyInfoFromCursor(cursor));
                    }
                }
                finally
                {
                    cursor.close();
                }
            }
        }

        return replyInfoList;
    }

    /**
     * Upserts one reply into the given table, then its author into the user table.
     */
    private void setReplyInfo(ReplyInfo replyInfo, String table)
    {
        if (replyInfo == null)
        {
            return;
        }

        ContentValues values = new ContentValues();
        setValuesByReplyInfo(replyInfo, values);

        //arg:调用相应的设置函数,添加用户信息
        mDb.replace(table, null, values);
        setUser(replyInfo.user);
    }

    /**
     * Unlike setValuesByTopicInfo, this rejects null values with a NullPointerException. The
     * replied-to topic goes into the root_topic column, and getReplyInfoFromCursor reads that
     * column back into toTopic. request_id is written only when nonzero, and each JSON column only
     * when its source object is present.
     */
    public static void setValuesByReplyInfo(ReplyInfo replyInfo, ContentValues values)
    {
        if (values == null)
        {
            throw new NullPointerException("ContentValues Null");
        }
        values.clear();

        values.put("id", replyInfo.rid);
        values.put("content", replyInfo.content);
        values.put("post_time", replyInfo.post_time);
        values.put("from_string", replyInfo.from_string);
        values.put("to_rid", replyInfo.to_rid);
        values.put("to_tid", replyInfo.to_tid);
        values.put("uid", replyInfo.uid);
        if (replyInfo.request_id != 0)
        {
            values.put("request_id", replyInfo.request_id);
        }
        try
        {
            if (replyInfo.to_reply != null)
            {
                values.put("to_reply", new ToReplyParser().toJSONObject(replyInfo
                        .to_reply).toString());
            }
            if (replyInfo.toTopic != null)
            {
                values.put("root_topic", new RootTopicParser()
                        .toJSONObject(replyInfo.toTopic).toString());
            }
            if (replyInfo.user != null)
            {
                values.put("user", new UserInfoParser().toJSONObject(replyInfo.user)
                        .toString());
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * type is the sort direction, "ASC" or "DESC", pasted into the SQL. Returns null when reply_me
     * is empty.
     */
    public ReplyInfo getLastOrOldestReplyMe(String type)
    {
        ReplyInfo replyInfo = null;

        String orderBy = "post_time " + type + " limit 1";
        Cursor cursor = mDb.query("reply_me", null, null, null, null, null, orderBy);

        if (cursor != null)
        {
            try
            {
                if (cursor.moveToNext())
                {
                    replyInfo = getReplyInfoFromCursor(cursor);
                }
            }
            finally
            {
                cursor.close();
            }

        }
        return replyInfo;
    }

    private void clearReplyMe()
    {
        mDb.delete("reply_me", null, null);
    }

    // 标签关联微博列表
    public void setTagTopicInfoList(String tagName, TopicInfoList list)
    {
        // The tag name is saved as the keyword of every row. The clear step empties tag_topic for
        // all tags, not just this one.
        setTopicInfoList(tagName, 0, list, "tag_topic");
    }

    private void clearTagTopicInfos()
    {
        mDb.delete("tag_topic", null, null);
    }

    public void setTagTopicInfo(String keyword, TopicInfo retweet)
    {
        // Upserts one topic under the given keyword without clearing the table.
        setTopicInfo(keyword, 0, retweet, "tag_topic");
    }

    /**
     * Gives the rows for one tag, the 20 highest ids first. They are ordered by id, not post_time.
     * The tag is passed as a bound argument, not pasted into the SQL.
     */
    public TopicInfoList getTagTopicInfoList(String tagName)
    {
        TopicInfoList tweetList = null;

        Cursor cursor = mDb.query("tag_topic", null, "keyword=?",
                new String[] {String.valueOf(tagName)}, null, null,
                "id desc LIMIT 20");
        
        if (cursor != null)
        {
            tweetList = new TopicInfoList();
            try
            {
                while (cursor.moveToNext())
                {
                    tweetList.add(getTopicInfoFromCursor(cursor));
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return tweetList;
    }

    public static TopicInfo getTopicInfoFromCursor(Cursor cursor)
    {
        TopicInfo tweetInfo = new TopicInfo();
        // This reverses setValuesByTopicInfo. unit_id and group_id are read here although
        // setValuesByTopicInfo never writes them. Only request_id is checked for a -1 column
        // index, so tables without that column can be read; every other column is read without
        // that check.
        tweetInfo.tid = cursor.getLong(cursor.getColumnIndex("id"));

        tweetInfo.unit_id = cursor.getLong(cursor.getColumnIndex("unit_id"));
        tweetInfo.group_id = cursor.getLong(cursor.getColumnIndex("group_id"));

        tweetInfo.weibo_tid = cursor.getLong(cursor.getColumnIndex("weibo_tid"));
        tweetInfo.root_tid = cursor.getLong(cursor.getColumnIndex("root_tid"));
        tweetInfo.replys = cursor.getInt(cursor.getColumnIndex("replys"));
        tweetInfo.glances = cursor.getInt(cursor.getColumnIndex("glances"));
        tweetInfo.setPraised(cursor.getInt(cursor.getColumnIndex("praised")));
        tweetInfo.praises = cursor.getInt(cursor.getColumnIndex("praises"));
        tweetInfo.forwards = cursor.getInt(cursor.getColumnIndex("forwards"));
        tweetInfo.content = cursor.getString(cursor.getColumnIndex("content"));
        tweetInfo.category = cursor.getString(cursor.getColumnIndex("category"));
        tweetInfo.from_string = cursor.getString(cursor.getColumnIndex("from_string"));
        tweetInfo.article = cursor.getString(cursor.getColumnIndex("article"));
        tweetInfo.type = cursor.getString(cursor.getColumnIndex("type"));
        tweetInfo.post_time = cursor.getLong(cursor.getColumnIndex("post_time"));

        String userStr = cursor.getString(cursor.getColumnIndex("user"));
        String attachStr = cursor.getString(cursor.getColumnIndex("attach"));
        String imageStr = cursor.getString(cursor.getColumnIndex("image"));
        int idIndex = cursor.getColumnIndex("request_id");
        if (idIndex != -1)
        {
            tweetInfo.request_id = cursor.getLong(idIndex);
        }
        String rootStr = cursor.getString(cursor.getColumnIndex("root_topic"));

        // One try block covers all four JSON fields. A malformed value leaves its own field and
        // the fields after it unset, while the topic is still returned with its scalar fields.
        try
        {
            // An empty or NULL user column hands the parser null instead of failing to parse an
            // empty string.
            JSONObject userJson = TextUtils.isEmpty(userStr) ? null : new JSONObject(userStr);
            tweetInfo.user = new UserInfoParser().parse(userJson);

            if (!TextUtils.isEmpty(attachStr))
            {
                tweetInfo.attach = new AttachListParser().parse(new JSONArray(attachStr));
            }

            if (!TextUtils.isEmpty(imageStr))
            {
                tweetInfo.image = new ImageListparser().parse(new JSONArray(imageStr));
            }
            if (!TextUtils.isEmpty(rootStr))
            {
                tweetInfo.root_topic = new RootTopicParser().parse(new JSONObject(rootStr));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return tweetInfo;
    }

    /**
     * This reverses setValuesByReplyInfo. toTopic comes from the root_topic column. As with
     * topics, bad JSON leaves the later nested fields unset and the partly filled reply is still
     * returned.
     */
    public static ReplyInfo getReplyInfoFromCursor(Cursor cursor)
    {
        ReplyInfo tempReplyInfo = new ReplyInfo();
        tempReplyInfo.rid = cursor.getLong(cursor.getColumnIndex("id"));
        tempReplyInfo.content = cursor.getString(cursor.getColumnIndex("content"));
        tempReplyInfo.post_time = cursor.getLong(cursor.getColumnIndex("post_time"));
        tempReplyInfo.from_string = cursor.getString(cursor.getColumnIndex("from_string"));
        tempReplyInfo.uid = cursor.getLong(cursor.getColumnIndex("uid"));
        tempReplyInfo.to_rid = cursor.getLong(cursor.getColumnIndex("to_rid"));
        tempReplyInfo.to_tid = cursor.getLong(cursor.getColumnIndex("to_tid"));

        int idIndex = cursor.getColumnIndex("request_id");
        if (idIndex != -1)
        {
            tempReplyInfo.request_id = cursor.getLong(idIndex);
        }
        try
        {
            String userStr = cursor.getString(cursor.getColumnIndex("user"));
            String toTopicStr = cursor.getString(cursor.getColumnIndex("root_topic"));
            String toReplyStr = cursor.getString(cursor.getColumnIndex("to_reply"));

            tempReplyInfo.user = new UserInfoParser().parse(TextUtils.isEmpty(userStr) ? null
                    : new JSONObject(userStr));
            if (!TextUtils.isEmpty(toTopicStr))
            {
                tempReplyInfo.toTopic = new RootTopicParser().parse(new JSONObject(toTopicStr));
            }
            if (!TextUtils.isEmpty(toReplyStr))
            {
                tempReplyInfo.to_reply = new ToReplyParser()
                        .parse(new JSONObject(toReplyStr));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return tempReplyInfo;
    }

    /**
     * Builds a Praisor from a praise_user row. An empty user column gives the parser null.
     */
    public static Praisor getPraisorFromCursor(Cursor cursor)
    {
        Praisor praisor = new Praisor();
        praisor.tid = cursor.getLong(cursor.getColumnIndex("tid"));
        praisor.id = cursor.getLong(cursor.getColumnIndex("id"));
        praisor.praise_time = cursor.getLong(cursor.getColumnIndex("praise_time"));
        String userStr = cursor.getString(cursor.getColumnIndex("user"));
        try
        {
            praisor.user = new UserInfoParser().parse(TextUtils.isEmpty(userStr) ? null
                    : new JSONObject(userStr));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return praisor;
    }

    /**
     * Reads the my_praised_topic rows written by setPraiseList. The praised topic is kept as JSON
     * in the topic_info column.
     */
    private Praise getPraiseFromCursor(Cursor cursor)
    {
        Praise praise = new Praise();

        praise.id = cursor.getLong(cursor.getColumnIndex("id"));
        praise.praise_time = cursor.getLong(cursor.getColumnIndex("praise_time"));

        String userStr = cursor.getString(cursor.getColumnIndex("user"));
        String tagStr = cursor.getString(cursor.getColumnIndex("topic_info"));
        try
        {
            praise.mUser = new UserInfoParser().parse(TextUtils.isEmpty(userStr) ? null
                    : new JSONObject(userStr));
            if (!TextUtils.isEmpty(tagStr))
            {
                praise.mTopic = new TopicInfoParser().parse(new JSONObject(tagStr));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return praise;
    }

    /**
     * Reads back only the three columns that setUser writes.
     */
    private UserInfo getUserFromCursor(Cursor cursor)
    {
        UserInfo user = new UserInfo();
        user.uid = cursor.getLong(cursor.getColumnIndex("id"));
        user.nickname = cursor.getString(cursor.getColumnIndex("name"));
        user.gender = cursor.getInt(cursor.getColumnIndex("gender"));
        return user;
    }

    /**
     * Pages through the followed-user list. limit 0 means no limit. Otherwise "offset,limit" is
     * SQLite's LIMIT skip,count form: offset 20 and limit 10 give "20,10", which is rows 21 to 30.
     * brand true replaces the id-descending order with random(), giving a random sample. The
     * result is never null.
     */
    public IdolList getAttentionUserList(boolean brand, int limit, int offset)
    {
        String limitoffset = null;
        if (limit != 0)
        {
            limitoffset = new StringBuilder().append(offset).append(',').append(limit).toString();
        }
        String orderby = "id desc ";
        if (brand)
        {
            orderby = "random()";
        }
        Cursor cursor =
                mDb.query("idol_list", null, null, null, null, null,
                        orderby, limitoffset);

        IdolList list = new IdolList();

        if (cursor != null)
        {
            try
            {
                // On an empty cursor, moveToFirst leaves the position after the last row, so the
                // loop body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    Idol info = getIdolFromCursor(cursor);
                    list.add(info);
                    cursor.moveToNext();
                }
            }
            finally
            {
                cursor.close();
            }

        }

        return list;
    }
    public ArrayList<Idol> searchAttentionUserList(String namePre, int limit, int offset)
    {
        String where ="";
        String[] whereArgs = null;
        // A null or empty namePre leaves the selection empty, which query treats as having no
        // WHERE clause, so every row matches. Otherwise "li" becomes LIKE '%li%', a match on any
        // part of the nickname.
        if (namePre!=null&&!namePre.equals(""))
        {
            where="nickname like ?";
            whereArgs = new String[] {"%" + namePre + "%"};
        }
        // Paging works as in getAttentionUserList, but the order is always by id, highest first.
        String limitoffset = null;
        if (limit != 0)
        {
            limitoffset = new StringBuilder().append(offset).append(',').append(limit).toString();
        }
        String orderby = "id desc ";
       
        ArrayList<Idol> list = new ArrayList<Idol>();
        Cursor cursor =
                mDb.query("idol_list", null, where, whereArgs, null, null,
                        orderby, limitoffset);
        if (cursor != null)
        {
            try
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    Idol info = getIdolFromCursor(cursor);
                    list.add(info);
                    cursor.moveToNext();
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Builds an Idol from an idol_list row. Its UserInfo holds only uid and nickname.
     */
    public Idol getIdolFromCursor(Cursor cursor)
    {
        Idol info = new Idol();
        info.setIsFollowing(cursor.getInt(cursor.getColumnIndex("is_following")));
        info.id = cursor.getInt(cursor.getColumnIndex("id"));

        info.user = new UserInfo();
        info.user.uid = cursor.getLong(cursor.getColumnIndex("uid"));
        info.user.nickname = cursor.getString(cursor.getColumnIndex("nickname"));

        info.fans = cursor.getInt(cursor.getColumnIndex("fans"));
        info.idols = cursor.getInt(cursor.getColumnIndex("idols"));
        info.sinaUid=cursor.getLong(cursor.getColumnIndex("sina_uid"));
        return info;
    }

    /**
     * The aggregate query returns a single row, whose first column is the largest id in idol_list.
     */
    public int getAttentionUserListMaxID()
    {
        int maxID = 0;
        String[] columns = {"max(id)"};
        Cursor cursor = mDb.query("idol_list", columns,
                null, null, null, null, null);

        if (cursor != null)
        {
            try
            {
                cursor.moveToFirst();
                maxID = cursor.getInt(0);
            }
            finally
            {
                cursor.close();
            }
        }
        return maxID;
    }

    /**
     * Same as the max query above, using min(id).
     */
    public int getAttentionUserListMinID()
    {
        int minID = 0;
        String[] columns = {"min(id)"};
        Cursor cursor = mDb.query("idol_list", columns,
                null, null, null, null, null);

        if (cursor != null)
        {
            try
            {
                cursor.moveToFirst();
                minID = cursor.getInt(0);
            }
            finally
            {
                cursor.close();
            }
        }
        return minID;
    }

    /**
     * delall true rebuilds the table from list. false merges by replace and keeps rows not in
     * list. Any exception, a null list included, is swallowed and rolls back everything, including
     * the delete.
     */
    public void setIdolList(IdolList list, boolean delall)
    {
        mDb.beginTransaction();
        try
        {
            if (delall)
            {
                mDb.delete("idol_list", null, null);
            }
            for (Idol info : list)
                this.setIdolInfo(info);
            mDb.setTransactionSuccessful();
        }
        catch (Exception e)
        {
        }
        finally
        {
            mDb.endTransaction();
        }
    }

    /**
     * Applies a batch of changes. filterIdolList first reduces duplicates to the newest entry per
     * uid. Then change_type 1 upserts the entry, and any other value deletes by uid. Returns the
     * largest ts seen: ts 100, 250 and 180 give 250. An empty batch gives 0.
     */
    public long incrUpdateIdolList(IdolList iList)
    {
        IdolList newList = filterIdolList(iList);
        long ts = 0;

        mDb.beginTransaction();
        try
        {
            for (Idol info : newList)
            {
                // ts is updated before the write. A failed batch resets it to 0 below, because
                // the rollback undid the writes.
                if (info.ts > ts)
                    ts = info.ts;
                if (info.change_type == 1)
                    this.setIdolInfo(info);
                else
                    this.delIdol(info.user.uid);
            }
            mDb.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            ts = 0;
        }
        finally
        {
            mDb.endTransaction();
        }

        return ts;
    }

  //update列表去重
    private IdolList filterIdolList(IdolList idolList)
    {
        // Keeps one entry per uid: the one with the greatest ts, the first of equal ts winning,
        // placed where that uid first appeared. Example: A(ts5), B(ts3), A(ts7), A(ts7). A5 is
        // replaced in place by the first A7, the second A7 is dropped, and the result is [A7, B3].
        IdolList filteredList = new IdolList();

        for (Idol idol1 : idolList)
        {
            boolean isInsert = true;
            int pos = 0;
            int size = filteredList.size();
            for (; pos < size; pos++)
            {
                Idol idol2 = filteredList.get(pos);
                // A newer entry for a uid already kept stops the scan, with pos at the old entry
                // so it can be swapped in place.
                if (idol1.user.uid == idol2.user.uid && idol1.ts > idol2.ts)
                {
                    break;
                }
                else
                {
                    // An entry no newer than the one already kept is dropped.
                    if (idol1.user.uid == idol2.user.uid && idol1.ts <= idol2.ts)
                    {
                        isInsert = false;
                        break;
                    }
                }
            }
            if (isInsert)
            {
                // pos equals the size when no kept entry had this uid, so the new entry is
                // appended. Otherwise the older entry is removed and the new one takes its index.
                if (pos < filteredList.size())
                {
                    filteredList.remove(pos);
                }

                filteredList.add(pos, idol1);
            }

        }

        return filteredList;
    }

    /**
     * Upserts one followed user; info.user must not be null because its uid and nickname are read.
     */
    public void setIdolInfo(Idol info)
    {
        ContentValues values = new ContentValues();

        values.put("uid", info.user.uid);
        values.put("nickname", info.user.nickname);
        values.put("fans", info.fans);
        values.put("id", info.id);
        values.put("is_following", info.is_following);
        values.put("idols", info.idols);
        values.put("sina_uid", info.sinaUid);

        mDb.replace("idol_list", null, values);
    }

    /**
     * Deletes by the uid column, not by the id column used for ordering and paging.
     */
    public void delIdol(long uid)
    {
        String whereClause = "uid=" + uid;
        mDb.delete("idol_list", whereClause, null);
    }

    public void delIdolList(IdolList list)
    {
        // A null or empty list returns before any transaction is opened.
        if (list == null || list.size() == 0)
            return;

        // All deletes commit together; an exception rolls all of them back without being reported.
        mDb.beginTransaction();
        try
        {
            for (Idol info : list)
            {
                this.delIdol(info.user.uid);
            }
            mDb.setTransactionSuccessful();
        }
        catch (Exception e)
        {
        }
        finally
        {
            mDb.endTransaction();
        }
    }

    /**
     * True when at least one idol_list row has this uid; the cursor's row count decides.
     */
    public boolean checkUidIsInAttention(long uid)
    {
        boolean bret = false;

        Cursor cursor =
                mDb.query("idol_list", null, "uid=" + uid, null, null,
                        null, null);
        if (cursor != null)
        {
            try
            {
                int count = cursor.getCount();
                if (count > 0)
                {
                    bret = true;
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return bret;
    }

    /**
     * Reads the first sina_bind row into a token. Returns null when the table is empty.
     */
    public Oauth2AccessTokenEx getSinaBind()
    {
        Oauth2AccessTokenEx token = null;
        Cursor cursor = mDb.query("sina_bind", null, null, null, null, null,
                null, null);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    token = new Oauth2AccessTokenEx();
                    token.setRefreshToken(cursor.getString(cursor.getColumnIndex("refresh_token")));
                    token.setToken(cursor.getString(cursor.getColumnIndex("access_token")));
                    token.setSinaUid(cursor.getString(cursor.getColumnIndex("sina_uid")));
                    token.setExpiresTime(cursor.getLong(cursor.getColumnIndex("expires_time")));
                    token.setNickName(cursor.getString(cursor.getColumnIndex("nick_name")));
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return token;
    }

    /**
     * Keeps a single binding: every existing row is deleted before the insert. A null token
     * changes nothing.
     */
    public void setSinaBind(Oauth2AccessTokenEx token)
    {
        if (token != null)
        {
            mDb.delete("sina_bind", null, null);
            ContentValues values = new ContentValues();
            values.put("access_token", token.getToken());
            values.put("sina_uid", token.getSinaUid());
            values.put("refresh_token", token.getRefreshToken());
            values.put("expires_time", token.getExpiresTime());
            values.put("nick_name", token.mnickName);

            mDb.insert("sina_bind", null, values);
        }
    }

    /**
     * Deletes only the row whose access token and uid both match the given token's.
     */
    public void deleteSinaToken(Oauth2AccessTokenEx token)
    {
        if (token != null)
        {
            String whereClause = "access_token = ? and sina_uid = ?";
            String[] whereArgs = new String[] {String.valueOf(token.getToken()),
                    String.valueOf(token.getSinaUid())};
            mDb.delete("sina_bind", whereClause, whereArgs);
        }
    }

    // 更新各表中的Topic
    public void updateTopicInfo(TopicInfo topic)
    {
        // Updates the topic in each of these four tables where it already exists, all in one
        // transaction. An SQLException rolls back and is swallowed. repost_topic and tag_topic are
        // left out.
        mDb.beginTransaction();
        try
        {
            this.updateTopicInfo(topic, "public_topic");
            this.updateTopicInfo(topic, "user_topic");
            this.updateTopicInfo(topic, "friend_topic");
            this.updateTopicInfo(topic, "at_topic");
            mDb.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
        }
        finally
        {
            mDb.endTransaction();
        }
    }

    /**
     * Only rows that already exist are updated, so this never adds a topic to a table. update
     * writes just the columns in values, so the uid of user_topic rows and any omitted optional
     * column keep their stored values.
     */
    private void updateTopicInfo(TopicInfo topic, String topicTable)
    {
        TopicInfo ti = this.getTopicInfoById(topic.tid, topicTable);
        if (ti != null)
        {
            ContentValues values = new ContentValues();
            setValuesByTopicInfo(values, topic);
            mDb.update(topicTable, values, "id = " + topic.tid, null);
        }
    }

    // 更改赞的状态
    public void setLikeAttitudeInfo(long id, boolean isAttitude)
    {
        mDb.beginTransaction();
        try
        {
            // One values object serves all four tables. praised is set once, while praises is
            // overwritten per table, from that table's own count, before each update.
            ContentValues values = new ContentValues();
            values.put("praised", isAttitude ? 1 : 0);
            this.updateLikeInfo(values, id, isAttitude, "public_topic");
            this.updateLikeInfo(values, id, isAttitude, "user_topic");
            this.updateLikeInfo(values, id, isAttitude, "friend_topic");
            this.updateLikeInfo(values, id, isAttitude, "at_topic");
            mDb.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
        }
        finally
        {
            mDb.endTransaction();
        }
    }

    /**
     * Recomputes the count from the stored row: a like adds one and an unlike takes one away, with
     * 0 as the floor. Stored 3 becomes 4 on a like; stored 0 becomes -1 and then 0 on an unlike.
     * Tables that lack the topic are skipped.
     */
    private void updateLikeInfo(ContentValues values, long id, boolean isAttitude, String topicTable)
    {
        TopicInfo ti = this.getTopicInfoById(id, topicTable);
        if (ti != null)
        {
            int attitudeCount = ti.praises;
            if (isAttitude)
            {
                attitudeCount++;
            }
            else
            {
                attitudeCount--;
            }
            attitudeCount = (attitudeCount < 0) ? 0 : attitudeCount;
            values.put("praises", attitudeCount);
            mDb.update(topicTable, values, "id = " + id, null);
        }
    }

    public void setFlowerMessageInfo(FlowerMessageInfo flowerMessage)
    {
        // Upserts a flower message; a null message is ignored.
        if (flowerMessage != null)
        {
            ContentValues values = new ContentValues();
            values.put("uid", flowerMessage.uid);
            values.put("msg_text", flowerMessage.msg_text);
            values.put("msg_voice", flowerMessage.msg_voice);
            values.put("msg_voice_local", flowerMessage.getMsgVoiceLocal());
            values.put("msg_type", flowerMessage.type);
            values.put("msg_state", flowerMessage.state);
            values.put("msg_content_type", flowerMessage.contentType);
            mDb.replace("flower_msg", null, values);
        }
    }

    public void delFlowerMessageInfo(long uid, int type)
    {
        // Removes the messages with this uid and msg_type.
        String whereClause = "uid=" + uid
                + " and msg_type=" + type;
        mDb.delete("flower_msg", whereClause, null);
    }

    /**
     * Returns the first message with this uid and type, or null. The cursor is closed on both
     * paths.
     */
    public FlowerMessageInfo getFlowerMessageInfo(long uid, int type)
    {
        String selection = "uid=" + uid
                + " and msg_type=" + type;
        Cursor cursor = mDb.query("flower_msg", null, selection, null, null, null,
                null);
        if (cursor.moveToNext())
        {
            try
            {
                return getFlowerMsgFromCursor(cursor);
            }
            finally
            {
                cursor.close();
            }
        }
        else
        {
            cursor.close();
        }
        return null;
    }

    private FlowerMessageInfo getFlowerMsgFromCursor(Cursor cursor)
    {
        FlowerMessageInfo fmsg = new FlowerMessageInfo();
        fmsg.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
        fmsg.setMsgText(cursor.getString(cursor.getColumnIndex("msg_text")));
        fmsg.setMsgVoice(cursor.getString(cursor.getColumnIndex("msg_voice")));
        fmsg.setMsgVoiceLocal(cursor.getString(cursor.getColumnIndex("msg_voice_local")));
        fmsg.setContentType(cursor.getInt(cursor.getColumnIndex("msg_content_type")));
        fmsg.setType(cursor.getInt(cursor.getColumnIndex("msg_type")));
        fmsg.setState(cursor.getInt(cursor.getColumnIndex("msg_state")));
        return fmsg;
    }

    /**
     * type sets the direction of the praise_time sort. The limit goes in as its own argument, so
     * exactly one row is read. Returns null when the table is empty.
     */
    public Praise getLastOrOldestPraise(String type)
    {
        Praise praise = null;

        String orderBy = "praise_time " + type;
        String limit = " 1 ";
        Cursor cursor = mDb.query("my_praised_topic", null, null, null, null, null,
                orderBy, limit);

        if (cursor != null)
        {
            try
            {
                if (cursor.moveToNext())
                {
                    praise = getPraiseFromCursor(cursor);
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return praise;
    }

    private void clearPraises()
    {
        mDb.delete("my_praised_topic", null, null);
    }

    /**
     * Gives the 20 most recent praises by praise_time. The list is never null.
     */
    public PraiseList getPraiseList()
    {
        String orderBy = "praise_time DESC LIMIT 20";
        Cursor cursor = mDb.query("my_praised_topic", null, null, null, null, null,
                orderBy);

        PraiseList praiseList = new PraiseList();

        if (cursor != null)
        {
            try
            {
                while (cursor.moveToNext())
                {
                    Praise praise = getPraiseFromCursor(cursor);
                    praiseList.add(praise);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return praiseList;
    }

    /**
     * Replaces my_praised_topic in one transaction. A JSONException while serialising any entry
     * skips setTransactionSuccessful, so the clear and every insert roll back and the previous
     * list stays.
     */
    public void setPraiseList(PraiseList praiseList)
    {
        mDb.beginTransaction();
        try
        {
            clearPraises();
            int size = praiseList == null ? 0 : praiseList.size();

            if (size != 0)
            {
                UserInfoParser userParser = new UserInfoParser();
                TopicInfoParser topicInfoParser = new TopicInfoParser();
                // The same values object is used for every entry; clear() at the top of each pass
                // drops the previous entry's keys.
                ContentValues values = new ContentValues();
                for (Praise praise : praiseList)
                {
                    values.clear();

                    values.put("id", praise.id);
                    values.put("praise_time", praise.praise_time);
                    values.put("user", userParser.toJSONObject(praise.mUser)
                            .toString());
                    values.put("topic_info", topicInfoParser.toJSONObject(praise.mTopic)
                            .toString());
                    mDb.replace("my_praised_topic", null, values);
                }
            }

            mDb.setTransactionSuccessful();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        finally
        {
            mDb.endTransaction();
        }
    }

    public void setTimeStampTable(String tableName, long ts)
    {
        // Upserts one timestamp per table name. An empty name or a ts of 0 is not stored, so the 0
        // that incrUpdateIdolList returns after a failure never overwrites a saved value.
        if (!TextUtils.isEmpty(tableName) && ts != 0)
        {
            ContentValues values = new ContentValues();
            values.put("table_name", tableName);
            values.put("ts", ts);
            mDb.replace("time_stamp", null, values);
        }
    }

    public long getTSFromTimeStampTable(String tableName)
    {
        // Returns 0 when the name is empty or no row exists for it.
        long ts = 0;
        if (!TextUtils.isEmpty(tableName))
        {
            Cursor cursor = mDb.query("time_stamp", null, "table_name=?",
                    new String[] {tableName}, null, null, null);
            if (cursor != null && cursor.moveToNext())
            {
                try
                {
                    ts = cursor.getLong(cursor
                            .getColumnIndex("ts"));
                }
                finally
                {
                    cursor.close();
                }
            }
        }
        return ts;
    }

    // 当前用户发布的话题列表
    public TopicIncludeNamesList getUserTopicIncludeNamesListFromDB(long uid, long id_max)
    {
        // Gives this uid's stored topics, newest by post_time, at most 20. An id_max above 0 keeps
        // only tids below it: uid 7 with id_max 500 selects "uid=7 and tid<500".
        TopicIncludeNamesList list = new TopicIncludeNamesList();
        String selection = "uid=" + uid;
        if (id_max > 0)
        {
            selection = selection + " and " + "tid" + "<" + id_max;
        }
        Cursor cursor = mDb.query("user_topic_include_name", null, selection, null,
                null, null, "post_time DESC LIMIT 20");

        if (cursor != null)
        {
            try
            {
                while (cursor.moveToNext())
                {
                    list.add(getUserTopicIncludeNamesFromCursor(cursor));
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return list;
    }

    public void setUserTopicIncludeNamesList(TopicIncludeNamesList tinList, long uid)
    {
        // Replaces only this uid's rows, in one transaction; a null or empty list just clears
        // them.
        mDb.beginTransaction();
        try
        {
            this.clearUserTopicIncludeNamesBy(uid);
            if (null != tinList && !tinList.isEmpty())
            {
                for (TopicIncludeNames tin : tinList)
                {
                    setTopicIncludeNames(tin, uid);
                }
            }
            mDb.setTransactionSuccessful();
        }
        finally
        {
            mDb.endTransaction();
        }
    }

    public void setTopicIncludeNames(TopicIncludeNames tin, long uid)
    {
        if (tin == null)
        {
            return;
        }

        // tid and uid are always written. post_time and the topic JSON are written only when there
        // is a topic, and the replys JSON array only when there are replies. A JSONException still
        // lets the row be written with whatever was put.
        ContentValues values = new ContentValues();

        values.put("tid", tin.id);
        values.put("uid", uid);
        try
        {
            if (tin.topic != null)
            {
                values.put("post_time", tin.topic.post_time);
                values.put("topic", new TopicInfoParser().toJSONObject(tin.topic)
                        .toString());
            }

            if (tin.replys != null)
            {
                values.put("replys", new ReplyInfoListParser()
                        .toJSONArray(tin.replys).toString());
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        mDb.replace("user_topic_include_name", null, values);
    }

    public void clearUserTopicIncludeNamesBy(long uid)
    {
        String whereClause = "uid=" + uid;
        mDb.delete("user_topic_include_name", whereClause, null);
    }

    private TopicIncludeNames getUserTopicIncludeNamesFromCursor(Cursor cursor)
    {
        // Empty topic or replys columns give the parsers null rather than an empty string to
        // parse.
        TopicIncludeNames tin = new TopicIncludeNames();
        tin.id = cursor.getLong(cursor.getColumnIndex("tid"));

        String topic = cursor.getString(cursor.getColumnIndex("topic"));
        String replysarry = cursor.getString(cursor.getColumnIndex("replys"));
        try
        {
            tin.topic = new TopicInfoParser().parse(TextUtils.isEmpty(topic) ? null
                    : new JSONObject(topic));
            tin.replys = new ReplyInfoListParser().parse(TextUtils.isEmpty(replysarry) ? null 
                    : new JSONArray(replysarry));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return tin;
    }

    public String getCityCode(String longitude, String latitude, boolean isAbsLocation)
    {
        // With isAbsLocation true, the coordinate filter is skipped: the empty selection means no
        // WHERE clause, and the first stored row's citycode is returned. With false, both
        // coordinates must match as exact strings. Returns null when nothing matches.
        String citycode = null;
        StringBuffer selection = new StringBuffer();
        String[] selectionArgs = null;
        if (!isAbsLocation)
        {
            selection.append("longitude").append("=? and ")
                    .append("latitude").append("=?");
            selectionArgs = new String[] {String.valueOf(longitude),
                    String.valueOf(latitude)};
        }
        Cursor cursor = mDb.query("user_last_location", null, selection.toString(),
                selectionArgs, null, null, null);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToNext())
                {
                    citycode = getCitycodeFromCursor(cursor);
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return citycode;
    }

    public void setCityCode(String citycode, String longitude, String latitude)
    {
        // Keeps a single location: every row is deleted before the insert.
        mDb.delete("user_last_location", null, null);
        ContentValues values = new ContentValues();
        values.put("citycode", citycode);
        values.put("longitude", longitude);
        values.put("latitude", latitude);
        mDb.insert("user_last_location", null, values);

    }

    private String getCitycodeFromCursor(Cursor cursor)
    {
        return cursor.getString(cursor.getColumnIndex("citycode"));
    }

    // 天气 
    public void setWeatherInfo(String citycode, String weatherjson)
    {
        // Keeps a single weather entry: the previous one is deleted before the insert, whatever
        // citycode it had.
        this.deleteWeather();
        ContentValues values = new ContentValues();
        values.put("citycode", citycode);
        values.put("weather", weatherjson);
        mDb.insert("user_last_weather", null, values);
    }

    public String getWeatherJsonByCitycode(String citycode)
    {
        String weatherjson = null;
        // Returns the stored weather JSON only if it was saved for this citycode. An empty code or
        // a different stored code gives null.
        if (!TextUtils.isEmpty(citycode))
        {
            StringBuffer selection = new StringBuffer();
            selection.append("citycode").append("=?");
            Cursor cursor = mDb.query("user_last_weather", null, selection.toString(),
                    new String[] {citycode}, null, null, null);
            if (cursor != null)
            {
                try
                {
                    if (cursor.moveToNext())
                    {
                        weatherjson = getWeatherJsonFromCursor(cursor);
                    }
                }
                finally
                {
                    cursor.close();
                }
            }
        }
        return weatherjson;
    }

    public void deleteWeather()
    {
        mDb.delete("user_last_weather", null, null);
    }
    
    private String getWeatherJsonFromCursor(Cursor cursor)
    {
        return cursor.getString(cursor.getColumnIndex("weather"));
    }
}
