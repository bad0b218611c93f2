/*
 * Holds the SQLite schema of the birthday-reminder table: its name, its create statement and the
 * column names that queries use.
 */
package com.nd.android.u.contact.db.table;

import android.provider.BaseColumns;

/*
 * 生日提醒表
 */
public final class BirthdayRemindTable implements BaseColumns{
	private BirthdayRemindTable() {}
	public static final String TABLE_NAME = "uu_birthdaymind";
    /**
     * fid is the primary key, so each fid has at most one row. mind is 0 when an insert omits it.
     * The column names are literals and must match the FIELD_ constants by hand.
     */
    public static final String CREATE_TABLE =
            "create table "+TABLE_NAME +" (fid integer not null "
    		+ ",usertype integer, username text, workid text, birthday text,"
    		+ " mind integer default 0"
    		+ ",primary key(fid))"
    ; 
    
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
    //是否提醒
    public static final String FIELD_MIND = "mind";
}
