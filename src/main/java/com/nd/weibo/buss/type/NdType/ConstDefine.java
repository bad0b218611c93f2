/*
 * Groups constants shared across the client: relation and follow codes, user-profile field keys,
 * request parameter names and content category labels. Each group is a nested class that holds
 * only static final compile-time constants, so callers read them as
 * ConstDefine.RelationConst.TYPE_FAN and so on without creating an instance.
 */
package com.nd.weibo.buss.type.NdType;

public class ConstDefine {

	public static final String NULL_BIRTHDAY = "0000-00-00"; // 生日表示为空时的默认格式
	
	/**
	 * Relation codes between the current user and another user. Values 0 to 3 form one set,
	 * separate from the follow-status pair below.
	 */
	public class RelationConst{
		public static final int TYPE_NOTHING = 0; 					//没有任何关系
        public static final int TYPE_IDOL  = 1;		   				//当前为粉丝
        public static final int TYPE_FAN = 2;					 	// 当前为偶像
        public static final int TYPE_EACHOGHER_IDOL = 3;      		// 互为偶像
        
        /**
         * Follow status uses 1 and 2, the same numbers as TYPE_IDOL and TYPE_FAN, so a stored int
         * means nothing unless you know which set it came from. UserPageInfo.setFollowing treats
         * only 1 as following.
         */
        public static final int TYPE_IS_FOLLOWING = 1;    // 已经关注
        public static final int TYPE_IS_NOT_FOLLOWING = 2;// 没有关注
        
	}
	/**
	 * Key names for user profile fields such as gender, city or birthday.
	 */
	public class OapUserConst{

		public static final String KEY_GENDER = "gender";
		public static final String KEY_PROVINCE = "province";
		public static final String KEY_CITY = "city";
		public static final String KEY_BDAY = "birthday";
		public static final String KEY_SIGNATURE = "signature";
		public static final String KEY_EMAIL = "email";
		public static final String KEY_CONTACT_OPEN = "contact_open";
		public static final String KEY_MOBILEPHONE = "mobilephone";
	}
	public class RequestParams{
		/**
		 * KEY_SEPARATOR holds a slash rather than a parameter name like the other keys in this
		 * group.
		 */
		public static final String KEY_SEPARATOR = "/";  
		public static final String KEY_RID = "rid";
		public static final String KEY_TID = "tid";
		public static final String KEY_TIDS = "tids";
		public static final String KEY_UID = "uid";
		public static final String KEY_TYPE = "type";
		public static final String KEY_MAX_TS = "max_ts";
		public static final String KEY_MIN_TS = "min_ts";
		public static final String KEY_PUB_TS = "pub_ts";
		public static final String KEY_TS = "ts";
		public static final String KEY_PAGE = "page";
		public static final String KEY_PAGE_SIZE = "page_size";
		public static final String KEY_FRD_TID = "frd_tid";
		public static final String KEY_KEYWORD = "keyword";
		public static final String KEY_MAX = "max";
		public static final String KEY_ID_MAX = "id_max";
		public static final String KEY_ID_MIN = "id_min";
		public static final String KEY_GROUP_ID = "group_id";
	}
	
    public class WeiboContentCategory{
        public static final String TEXT = "text";
        public static final String IMAGE = "image";
        public static final String ATTACH = "attach";
        public static final String LONG_TEXT = "longtext";  
        public static final String SCHEDULE = "schedule"; // 日历
    }
}
