/*
 * Defines the SQLite schema for a group album cache: the table name, its create statement, and the
 * column-name constants for reading and writing its rows.
 */
package com.nd.album.db.table;

import android.provider.BaseColumns;

public class GroupAlbumTable implements BaseColumns {
	public static final String TABLE_NAME = "uu_group_album";

	/**
	 * Rows are keyed by (gid, file_dna) rather than by user, and gid is the only column declared
	 * not null.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ( imageId BIGINT , creator_uid integer, gid integer not null, thumburl text, "
	        + "largeurl text, file_dna text, navcnt integer, create_time text, update_time text, "
	        + "commentcnt integer, praisecnt integer, ismypraise  integer, " + "primary key(gid, file_dna) " + ") ";

	public static final String FIELD_CREATEUID = "creator_uid";

	public static final String FIELD_GID = "gid";

	public static final String FIELD_FILE_DNA = "file_dna"; // 图片ID

	public static final String FIELD_NAV_CNT = "navcnt"; // 相册张数

	public static final String FIELD_IMAGEID = "imageId"; // bitmap dna

	/**
	 * Both times are stored as text columns, so sorting by them compares strings, not numbers.
	 */
	public static final String FIELD_CREATETIME = "create_time";
	public static final String FIELD_UPDATETIME = "update_time";
	public static final String FIELD_IMG_THUMB_URL = "thumburl";

	public static final String FIELD_IMG_LARGE_URL = "largeurl";

	public static final String FIELD_COMMENT_CNT = "commentcnt";// 评论次数

	public static final String FIELD_PRAISE_CNT = "praisecnt";// 赞次数

	public static final String FIELD_IS_MY_PRAISE = "ismypraise";// 是否我赞过
}
