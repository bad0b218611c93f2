/*
 * Holds the SQLite schema of a birthday-reminder history table: its name, its create statement and
 * the column names that queries against it use.
 */
package com.nd.android.u.contact.db.table;

import android.provider.BaseColumns;

/*
 * 生日提醒历史表
 */
public final class BirthdayRemindHistoryTable implements BaseColumns {
	private BirthdayRemindHistoryTable() {}
	public static final String TABLE_NAME = "uu_birthdaymindhistory";
    /**
     * The column names are written as literals rather than built from the FIELD_ constants, so the
     * two must be kept in step by hand. _id autoincrements and fid has no unique constraint, so
     * one fid may have many rows.
     */
    public static final String CREATE_TABLE =
            "create table "+TABLE_NAME +" (_id integer primary key autoincrement, "
            + "fid integer not null "
            + ",usertype integer, username text, workid text, birthday text, "
            + "description text)";
    
    //用户ID
    public static final String FIELD_FID = "fid";
    //用户类型
    public static final String FIELD_USERTYPE = "usertype";
    //用户名
    public static final String FIELD_USERNAME = "username";
    //工号
    public static final String FIELD_WORKID = "workid";
    //生日
    public static final String FIELD_BIRTHDAY = "birthday";
    //描述
    public static final String FIELD_DESCRIPTION = "description";
}
