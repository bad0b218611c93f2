/*
 * Defines the SQLite schema of the per-user weibo cache. The constructor picks the database file
 * from the user id. SQLiteOpenHelper runs onCreate only when that file does not yet exist, and
 * onCreate builds every table in one pass. Topic-style tables share one column list and
 * reply-style tables share another, so a column added to a list reaches every table built from it.
 * The tables differ only in their extra key columns and UNIQUE constraints, and those constraints
 * decide which rows count as the same entry.
 */
package com.nd.weibo.buss.nd.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 微博本地缓存库，每个用户一个库，表与列即 NdWeiboDatabase 读写的那些。
 */
public class NdWeiboDataHelper extends SQLiteOpenHelper
{
    private static final int DB_VERSION = 1;

    /**
     * Used by public_topic, friend_topic, at_topic, repost_topic, user_topic and tag_topic.
     * Editing this string changes all six tables at once, but only in databases created
     * afterwards, because onCreate does not run again on an existing file.
     */
    private static final String TOPIC_COLUMNS = "id INTEGER, weibo_tid INTEGER, content TEXT, article TEXT, "
            + "category TEXT, type TEXT, forwards INTEGER, from_string TEXT, post_time INTEGER, glances INTEGER, "
            + "praised INTEGER, praises INTEGER, replys INTEGER, root_tid INTEGER, request_id INTEGER, "
            + "unit_id INTEGER, group_id INTEGER, user TEXT, attach TEXT, image TEXT, root_topic TEXT";

    private static final String REPLY_COLUMNS = "id INTEGER UNIQUE, content TEXT, post_time INTEGER, from_string TEXT, "
            + "to_rid INTEGER, to_tid INTEGER, uid INTEGER, request_id INTEGER, user TEXT, root_topic TEXT, to_reply TEXT";

    public NdWeiboDataHelper(Context context, long uid)
    {
        // Each uid gets its own file, so the caches of different users live in separate databases;
        // for example, uid 1001 opens nd_weibo_1001.db.
        super(context, "nd_weibo_" + uid + ".db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        for (String table : new String[] {"public_topic", "friend_topic", "at_topic", "repost_topic"})
        {
            // UNIQUE(id) allows at most one row per topic id in each of these four timeline
            // tables.
            db.execSQL("CREATE TABLE " + table + " (" + TOPIC_COLUMNS + ", UNIQUE(id))");
        }
        // The extra uid or keyword column joins the key, so the same topic can sit in user_topic
        // once per user and in tag_topic once per keyword without clashing.
        db.execSQL("CREATE TABLE user_topic (" + TOPIC_COLUMNS + ", uid INTEGER, UNIQUE(id, uid))");
        db.execSQL("CREATE TABLE tag_topic (" + TOPIC_COLUMNS + ", keyword TEXT, UNIQUE(id, keyword))");
        for (String table : new String[] {"reply", "reply_me", "at_reply"})
        {
            // These reply tables take their uniqueness from the UNIQUE on id inside REPLY_COLUMNS.
            db.execSQL("CREATE TABLE " + table + " (" + REPLY_COLUMNS + ")");
        }
        db.execSQL("CREATE TABLE praise_user (id INTEGER, tid INTEGER, praise_time INTEGER, user TEXT, UNIQUE(id, tid))");
        db.execSQL("CREATE TABLE my_praised_topic (id INTEGER UNIQUE, praise_time INTEGER, user TEXT, topic_info TEXT)");
        db.execSQL("CREATE TABLE user (id INTEGER UNIQUE, name TEXT, gender INTEGER)");
        db.execSQL("CREATE TABLE idol_list (id INTEGER, uid INTEGER UNIQUE, nickname TEXT, sina_uid INTEGER, "
                + "fans INTEGER, idols INTEGER, is_following INTEGER)");
        db.execSQL("CREATE TABLE sina_bind (access_token TEXT, sina_uid TEXT, refresh_token TEXT, "
                + "expires_time INTEGER, nick_name TEXT)");
        db.execSQL("CREATE TABLE flower_msg (uid INTEGER, msg_type INTEGER, msg_content_type INTEGER, msg_text TEXT, "
                + "msg_voice TEXT, msg_voice_local TEXT, msg_state INTEGER, UNIQUE(uid, msg_type))");
        // One row per table name, because table_name is UNIQUE; NdWeiboManager keeps the idol_list
        // sync point here.
        db.execSQL("CREATE TABLE time_stamp (table_name TEXT UNIQUE, ts INTEGER)");
        db.execSQL("CREATE TABLE user_topic_include_name (uid INTEGER, tid INTEGER, post_time INTEGER, replys TEXT, "
                + "topic TEXT, UNIQUE(uid, tid))");
        db.execSQL("CREATE TABLE user_last_location (citycode TEXT, latitude TEXT, longitude TEXT)");
        db.execSQL("CREATE TABLE user_last_weather (citycode TEXT, time INTEGER, weather TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
