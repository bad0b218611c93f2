/*
 * Stores one row per recent conversation in uu_recentcontactrecord, keyed by the pair extra_id and
 * type, and offers static reads and writes on it. Rows are written whole with replace and read
 * back newest first by time. Each row's type picks a RecentContactItem subclass, which fills
 * itself from the cursor. Batch updates and deletes run inside one transaction, and every method
 * except deleteSpecificAppMsg gets its database from UDatabase.getInstance().
 */
package com.nd.android.u.chat.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.chat.bean.AppContactItem;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * 最近联系人表(uu_recentcontactrecord)
 */
public class RecentContactRecordTable {
    /**
     * Default that the table definition stores in sub_type when an insert leaves that column out.
     */
    public static final int INVALID_SUBTYPE = -1;

    public static final String TABLE_NAME = "uu_recentcontactrecord";

    /**
     * 最近联系人标识 TEXT
     */
    public static final String COLUMN_EXTRA_ID = "extra_id";

    /**
     * 最近联系人标识对应的联系人类型  INTEGER
     */
    public static final String COLUMN_TYPE = "type";

    /**
     * 最近联系人标识对应的子联系人类型  INTEGER
     */
    public static final String COLUMN_SUB_TYPE = "sub_type";

    /**
     * 最近联系人未读消息数  INTEGER
     */
    public static final String COLUMN_COUNT = "count";

    /**
     * 最近联系人时间  INTEGER
     */
    public static final String COLUMN_TIME = "time";

    /**
     * 最近联系人群发标识  INTEGER
     */
    public static final String COLUMN_Multiple_ID = "multiple_id";

    /**
     * 最近联系人最后一条消息 TEXT
     */
    public static final String COLUMN_LAST_MSG = "last_msg";

    /**
     * 最近联系人最后一条消息的状态 INTEGER
     */
    public static final String COLUMN_LAST_STATE = "last_state";

    /**
     * 最近联系人最后一条消息id TEXT
     */
    public static final String COLUMN_LAST_MSG_ID = "last_msg_id";

    /**
     * 最近联系人最后一条消息多终端时的服务端消息id INTEGER
     */
    public static final String COLUMN_LAST_MSG_SERVER_ID = "last_msg_server_id";

    /**
     * 最近联系人最后一条消息的消息类型id INTEGER
     */
    public static final String COLUMN_LAST_MSG_TYPE = "last_msg_type";

    /**
     * 最近联系人视频或语音聊天的时长 INTEGER
     */
    public static final String COLUMN_DURATION = "duration";

    /**
     * Every column is NOT NULL, so only sub_type (default -1) and count (default 0) may be omitted
     * from an insert. The composite primary key allows one row per id and type pair: the same
     * extra_id under two types gives two rows. There is no IF NOT EXISTS guard.
     */
    public static String getCreateSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TABLE_NAME).append("(")

            .append(COLUMN_EXTRA_ID).append(" TEXT NOT NULL").append(", ")
            .append(COLUMN_TYPE).append(" INTEGER NOT NULL").append(", ")

            .append(COLUMN_SUB_TYPE).append(" INTEGER NOT NULL DEFAULT ").append(RecentContactRecordTable.INVALID_SUBTYPE).append(", ")

            .append(COLUMN_COUNT).append(" INTEGER NOT NULL DEFAULT 0").append(", ")
            .append(COLUMN_TIME).append(" INTEGER NOT NULL").append(", ")

            .append(COLUMN_Multiple_ID).append(" INTEGER NOT NULL").append(", ")
            .append(COLUMN_LAST_MSG).append(" TEXT NOT NULL").append(", ")
            .append(COLUMN_LAST_STATE).append(" INTEGER NOT NULL").append(", ")
            .append(COLUMN_LAST_MSG_ID).append(" TEXT NOT NULL").append(", ")
            .append(COLUMN_LAST_MSG_SERVER_ID).append(" INTEGER NOT NULL").append(", ")
            .append(COLUMN_LAST_MSG_TYPE).append(" INTEGER NOT NULL").append(", ")
            .append(COLUMN_DURATION).append(" INTEGER NOT NULL")

            .append(", ") .append(" PRIMARY KEY(").append(COLUMN_EXTRA_ID).append(", ").append(COLUMN_TYPE).append("));");
        return sb.toString();
    }

    /*
     * 查出最近联系人记录
     * @return List<RecentContactItem>
     */
    public static List<RecentContactItem> query(final int count) {
        List<RecentContactItem> tempList = new ArrayList<>();
        final SQLiteDatabase db = UDatabase.getInstance().getDb();
        final String table = TABLE_NAME;
        final String[] columns = new String[]{
            COLUMN_EXTRA_ID,
            COLUMN_TYPE,
            COLUMN_SUB_TYPE,
            COLUMN_COUNT,
            COLUMN_TIME,
            COLUMN_Multiple_ID,
            COLUMN_LAST_MSG,
            COLUMN_LAST_STATE,
            COLUMN_LAST_MSG_ID,
            COLUMN_LAST_MSG_SERVER_ID,
            COLUMN_LAST_MSG_TYPE,
            COLUMN_DURATION};
        final String selection = null;
        final String[] selectionArgs = null;
        final String groupBy = null;
        final String having = null;
        final String orderBy = COLUMN_TIME + " DESC";

        // Sorts by time descending and passes count as the LIMIT text, so a count of 20 returns at
        // most the 20 newest rows, and a count of 0 returns none. Rows dropped below are removed
        // after the limit is applied, so the list can come back shorter than count.
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, String.valueOf(count));
        // An empty table makes moveToFirst return false, giving an empty list. Rows with an
        // unknown type, or whose item fails isObjectValid, are skipped.
        if (cursor.moveToFirst()) {
            do {
                RecentContactItem item = cursorToItem(cursor);
                if (item != null && item.isObjectValid()) {
                    tempList.add(item);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tempList;
    }

    /**
     * Reads the type column first. Returns null when value2Type has no type for that value or
     * getSpecificItem gives no item for it; otherwise the chosen item reads its own fields from
     * the current cursor row.
     */
    private static RecentContactItem cursorToItem(final Cursor cursor) {
        final int type_value = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
        final RecentContactItem.MessageType type = RecentContactItem.MessageType.value2Type(type_value);
        if (type == null) {
            return null;
        }
        RecentContactItem contactItem = RecentContactItem.getSpecificItem(type);
        if (contactItem != null) {
            contactItem.cursor2Item(cursor);
        }
        return contactItem;
    }

    /**
     * SQLite replace means an item whose extra_id and type already exist overwrites the whole old
     * row, count included. Returns the row id, or -1 on error.
     */
    public static long replace(RecentContactItem item) {
        SQLiteDatabase db = UDatabase.getInstance().getDb();
        return db.replace(TABLE_NAME, null, item.toContentValues());
    }

    /**
     * Returns at once for an empty collection, so no transaction is opened. Otherwise it updates
     * each item's row, matched on identity and type value, with the values from
     * getClearUnreadCountValue. All updates commit together or not at all.
     */
    public static void clearUnreadCount(Collection<? extends RecentContactItem> list) {
        if (list.isEmpty()) {
            return;
        }
        final String format = "%s = ? AND %s = ?";
        // Expands to "extra_id = ? AND type = ?". The values are bound through whereArgs, not
        // written into the SQL.
        final String whereClause = String.format(Locale.getDefault(), format, COLUMN_EXTRA_ID, COLUMN_TYPE);

        SQLiteDatabase db = UDatabase.getInstance().getDb();
        db.beginTransaction();
        try {
            for (RecentContactItem item : list) {
                String[] whereArgs = {item.getIdentity(), String.valueOf(item.getMessageType().getValue())};
                db.update(TABLE_NAME, item.getClearUnreadCountValue(), whereClause, whereArgs);
            }
            // Without this mark, endTransaction rolls back every update made in the loop.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets last_state on every row whose last_msg_id equals msdId and returns how many rows
     * changed. That can be several rows, or 0 when no row holds that message as its last one.
     */
    public static int updateMsgState(String msdId, int msgNewState) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_LAST_STATE, msgNewState);
        String format = "%s = ?";
        String whereClause = String.format(Locale.getDefault(), format, COLUMN_LAST_MSG_ID);

        String[] whereArgs = new String[]{msdId};
        SQLiteDatabase db = UDatabase.getInstance().getDb();

        int result = db.update(TABLE_NAME, values, whereClause, whereArgs);

        Log.d("sendmessage trace", "updateMsgState:" + msdId + ",msgNewState=" + msgNewState + ",updateresult=" + result);
        return result;
    }

    /**
     * Removes the row with the item's identity and type value. When no such row exists, SQLite
     * deletes nothing and reports no error.
     */
    public static void delete(RecentContactItem item) {
        final String format = "%s = ? AND %s = ?";
        final String whereClause = String.format(Locale.getDefault(), format, COLUMN_EXTRA_ID, COLUMN_TYPE);
        String[] whereArgs = {item.getIdentity(), String.valueOf(item.getMessageType().getValue())};
        SQLiteDatabase db = UDatabase.getInstance().getDb();
        db.delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * A null where clause deletes every row in the table.
     */
    public static void deleteAll() {
        SQLiteDatabase db = UDatabase.getInstance().getDb();
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Deletes every row of the given type, whatever its extra_id.
     */
    public static void deleteAllSpecificType(RecentContactItem.MessageType type) {
        final String format = "%s = ?";
        final String whereClause = String.format(Locale.getDefault(), format, COLUMN_TYPE);
        String[] whereArgs = {String.valueOf(type.getValue())};
        SQLiteDatabase db = UDatabase.getInstance().getDb();
        db.delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * Uses the database the caller passes in rather than UDatabase. For each app identity, it
     * deletes the row whose key is toDBStr() paired with the APP type value. All deletes run in
     * one transaction, so the batch is removed together or not at all; an empty list commits an
     * empty transaction.
     */
    public static void deleteSpecificAppMsg(SQLiteDatabase db, List<AppContactItem.AppIdentity> listForDelete) {
        db.beginTransaction();
        try {
            for (AppContactItem.AppIdentity item : listForDelete) {
                final String format = "%s = ? AND %s = ?";
                final String whereClause = String.format(Locale.getDefault(), format, COLUMN_EXTRA_ID, COLUMN_TYPE);
                String[] whereArgs = {item.toDBStr(), String.valueOf(RecentContactItem.MessageType.APP.getValue())};
                db.delete(TABLE_NAME, whereClause, whereArgs);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
