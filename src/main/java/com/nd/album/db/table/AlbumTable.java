/*
 * Defines the SQLite schema for a per-user album cache: the table name, its create statement, and
 * the column-name constants that queries use to read and write rows.
 */
package com.nd.album.db.table;

import android.provider.BaseColumns;

public class AlbumTable implements BaseColumns{
	// 表名
	public static final String TABLE_NAME = "uu_album";

	//建表字段，唯一键（用户ID），（路径）
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " (uid  BIGINT not null ,"
			+ "thumburl text,largeurl text, file_dna text, navcnt integer, imageId  BIGINT, commentcnt integer, praisecnt integer, ismypraise  integer, primary key(uid, file_dna)" + ")";

	/**
	 * Together with file_dna this forms the composite primary key, so a row is unique per user and
	 * file_dna pair.
	 */
	public static final String FIELD_UID = "uid";
	
	public static final String FIELD_FILE_DNA = "file_dna";  //图片ID

	public static final String FIELD_NAV_CNT = "navcnt";       //相册张数
	
	public static final String FIELD_IMAGEID = "imageId";   //bitmap dna

	public static final String FIELD_IMG_THUMB_URL = "thumburl";
	
	public static final String FIELD_IMG_LARGE_URL = "largeurl";
	
	
	public static final String FIELD_COMMENT_CNT = "commentcnt";// 评论次数
	
	public static final String FIELD_PRAISE_CNT = "praisecnt";// 赞次数

	/**
	 * Declared as an integer column because SQLite has no boolean type.
	 */
	public static final String FIELD_IS_MY_PRAISE = "ismypraise";// 是否我赞过
	
}
