/*
 * Groups the chat constants: size limits, a request code, birthday day offsets and the string keys
 * shared by chat code.
 */
package com.nd.android.u.chat;

public class ChatConst {
	/**
	 * 最多显示多少联系人数据
	 */
	public static final int RECENT_CONTACT_MAX_ITEM_COUNTS=50;
	
	/**
	 * 64 * 1024 = 65536.
	 */
	public static final int MAX_MSG_LEN = 64 * 1024;	// 64 k
	
	/**
	 * 200 * 1024 * 1024 = 209715200. It is computed in int arithmetic and then widened to long,
	 * and it fits within int range.
	 */
	public static final long UPLOAD_MAX_SIZE = 200 * 1024 * 1024;	// 200M
	
	public static class REQUEST_CODE {
		public final static int REQUEST_PHOTO_LIBRARY = 3;
	}
	
	/**
	 * These fields are public static but not final, so any code can reassign them. Values run from
	 * 0 for the day before yesterday to 4 for the day after tomorrow, with -1 for no information.
	 */
	public static class BIRTHDAY_TYPE {
		public static int BEFORE_YESTERDAY = 0;
		public static int YESTERDAY = 1;
		public static int TODAY = 2;
		public static int TOMORROW = 3;
		public static int AFTER_TOMORROW = 4;
		public static int NO_info = -1;
	}
	
	/**
	 * Field names are exact-case string keys; "APPID" and "gid" differ in case style, so copy them
	 * as written.
	 */
	public static final class KEY {
		public static final String GID = "gid";
		
		public static final String NAME = "name";
		
		public static final String FID = "fid";
		
		public static final String CLASSTYPE = "classtype";
		
		public static final String GROUPTYPE = "grouptype";
		
		public static final String APPID = "APPID";
		
		public static final String DEPTID = "deptid";
		
		public static final String MESSAGE_TYPE = "MESSAGE_TYPE";
		
		public static final String MAIN_ID = "MAIN_ID";
		
		public static final String SECOND_ID = "SECOND_ID";
		
		public static final String APPCODE = "APPCODE";
		
		public static final String PHPID = "phpid";
		
		public static final String REPOST_TYPE = "repost_type";
		
		public static final String REPOST_FID = "repost_fid";
		
		public static final String REPOST_GID = "repost_gid";
		
		public static final String REPOST_DATA = "repost_data";
		
		public static final String QUICKREPLY = "QUICKREPLY";
		
		public static final String CLASSGID = "classgid";
		
	}
}
