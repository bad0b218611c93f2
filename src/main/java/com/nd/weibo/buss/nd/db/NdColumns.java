/*
 * Gathers string constants into static nested classes, one class per group of named fields, with
 * no code that runs, so the values are the only behaviour here. Callers can refer to a field such
 * as TopicInfoColumns.CONTENT instead of writing the literal, so changing a value takes one edit
 * here. Each field is a static final String set from a literal, which makes it a compile-time
 * constant that Java copies into callers' class files. A changed value therefore takes effect only
 * after every class that uses it is recompiled.
 */
package com.nd.weibo.buss.nd.db;

/**
 * Only nested classes are declared here, and the outer class has no fields or methods of its own,
 * so no instance is needed to reach any constant.
 */
public class NdColumns {

	public static final class VersionColumns {
		
		/**
		 * The literal "key" also appears as WallColumns.KEY, and equal string literals are
		 * interned as one String, so the two fields compare equal even with ==.
		 */
		public static final String KEY = "key";
		public static final String VERSION = "version";
		
	}

	public static final class TimeStampColumns {
		
		public static final String TABLE_NAME = "table_name";
		public static final String TS = "ts";
	}

	public static final class UserColumns {
		
		/**
		 * "id" is reused as ID in several groups, but each group's fields are independent, so
		 * editing one group's value leaves the same literal unchanged in the others.
		 */
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String GENDER = "gender";
	}
	
	public static final class ReplyColumns {

		public static final String ID = "id";

		public static final String FLOOR_ID = "floor_id";

		public static final String POST_TIME = "post_time";

		public static final String USER = "user";

		public static final String CONTENT = "content";

		public static final String ROOT_TOPIC = "root_topic";

		public static final String BIRTH_PLACE = "birth_place";

		public static final String FROM_STRING = "from_string";
		
		public static final String UID = "uid";
		
		public static final String TO_RID = "to_rid";
		
		public static final String TO_TID = "to_tid";

		public static final String TO_REPLY = "to_reply";
		
		/**
		 * REQUEST_ID has the value "request_id" both here and in TopicInfoColumns, so a change to
		 * one must be copied to the other wherever the two are expected to match.
		 */
		public static final String REQUEST_ID="request_id";
	}
	


	public static final class TopicInfoColumns {

		public static final String ID = "id";
		
		/**
		 * The field name and its value differ: SINA_ID holds "weibo_tid", so any code that writes
		 * the key as text based on the field's name will not match it.
		 */
		public static final String SINA_ID = "weibo_tid";

		public static final String POST_TIME = "post_time";

		public static final String USER = "user";

		public static final String CONTENT = "content";

		public static final String GEO = "geo";

		public static final String IMAGE = "image";

		public static final String FROM_STRING = "from_string";

		public static final String ROOT_TOPIC = "root_topic";

		public static final String FLOWER_COUNT = "flower_count";

		public static final String CATEGORY = "category";

		public static final String STAMP = "stamp";
		
		public static final String KEY_WORD="keyword";
		
		public static final String ROOT_TID = "root_tid";
		
		public static final String PRAISED = "praised";

		public static final String UID = "uid";
		
		public static final String PRAISES = "praises";

		public static final String FAVORITED = "favorited";
		
		public static final String ATTACH = "attach";
		
		public static final String GROUP_ID="group_id";
		
		public static final String TYPE="type";
		
		public static final String SCOPE="scope";
		
		public static final String MENTIONS="mentions";
		
		public static final String REPLYS="replys";
		
		public static final String PICKED="picked";
		
		public static final String GLANCES="glances";
		
		public static final String FORWARDS="forwards";
		
		public static final String REQUEST_ID="request_id";
		
		public static final String ARTICLE="article";
		
		public static final String UNIT_ID="unit_id";
	}
	
	public static final class PraiseColumns {

		public static final String ID = "id";
		
		public static final String PRAISE_TIME = "praise_time";

		public static final String USER = "user";
		
		public static final String TOPIC_INFO = "topic_info";

	}
	
	public static final class PraiseUserColumns {

		public static final String ID = "id";
		
		public static final String PRAISE_TIME = "praise_time";

		/**
		 * TWEET_ID holds "tid", the same text as UserTopicIncludeNamesColumns.TID, and not a value
		 * spelled like its field name.
		 */
		public static final String TWEET_ID = "tid";
		
		public static final String USER = "user";

	}
	
	public static final class WallColumns {
		
		public static final String KEY = "key";
		public static final String CONTENT = "content";	
		public static final String FLOWERS = "flowers";
		
	}
	
	public static final class IdolListColumns {
		public static final String ID = "id";
		public static final String UID = "uid";
		public static final String NICKNAME = "nickname";
		public static final String SINA_UID = "sina_uid";
		public static final String FANS = "fans";
		public static final String IDOLS = "idols";
		public static final String IS_FOLLOWING = "is_following";
	}
	
	public static final class SinaBindColumns {
		public static final String SINA_UID = "sina_uid";
		public static final String NickName = "nick_name";
		/**
		 * TOKEN holds "access_token" while REFRESH_TOKEN holds "refresh_token", and the two must
		 * stay distinct, since equal values would make both fields name the same key.
		 */
		public static final String TOKEN = "access_token";
		public static final String ExpiresTime = "expires_time";
		public static final String REFRESH_TOKEN = "refresh_token";
	}
	
	public static final class HeadlineImageColumns {
		public static final String IMAGE_URL = "image_url";
		public static final String IMAGE_TS = "image_ts";
	}
	
	public static final class UserLastLocationColumns {
		/**
		 * CITYCODE is declared separately here and in UserLastWeatherColumns, both with the value
		 * "citycode", so each must be edited on its own.
		 */
		public static final String CITYCODE = "citycode";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
	}
	
	public static final class UserLastWeatherColumns {
		public static final String CITYCODE = "citycode";
		public static final String TIME = "time";
		public static final String WEATHER = "weather";
	}
	
	public static final class UserTopicIncludeNamesColumns {
		public static final String UID = "uid";
		public static final String TID = "tid";
		public static final String POST_TIME = "post_time";
		public static final String REPLYS = "replys";
		public static final String TOPIC = "topic";
	}
	
	public static final class FlowerMsgColumns {
		public static final String UID = "uid";
		public static final String MSG_TYPE = "msg_type";
		public static final String MSG_CONTENT_TYPE = "msg_content_type";
		public static final String MSG_TEXT = "msg_text";
		public static final String MSG_VOICE_LOCAL = "msg_voice_local";
		public static final String MSG_VOICE = "msg_voice";
		public static final String MSG_STATE = "msg_state";
	}
}
