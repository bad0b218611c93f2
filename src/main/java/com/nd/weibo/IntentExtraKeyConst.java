/*
 * Keys for Intent extras. PostTweetService reads the action type, target id, content, image paths,
 * flags, category, rid and LOCAL_CREATE_AT from its start intent, and writes TOPIC_INFO, RETWEET,
 * COMMENT, CREATE_AT and LOCAL_CREATE_AT into the broadcasts it sends.
 */
package com.nd.weibo;

public class IntentExtraKeyConst {
	public static final String CREATE_AT = "createAt";
	public static final String LOCAL_CREATE_AT = "localCreateAt";
	public static final String WEIBO_TYPE = "weibo_type";
	public static final String CATEGORY = "category";
	public static final String IMG_PATHS = "img_paths";
	public static final String CONTENT = "content";
	public static final String OWNER = "owner";
	public static final String TOPIC_INFO = "topicinfo";
	public static final String REFLAG = "reflag";
	
	public static final String COMPOSE_MORE = "compose_more";
	public static final String RETWEET = "retweet";
	/**
	 * Read as the target id for all four action types, not only for reposts.
	 */
	public static final String RETWEET_ID = "retweet_id";
	public static final String COMMENT = "comment";
	public static final String RELAY = "relay";
	public static final String CAN_SEND = "can_send";
	public static final String TWEET_ID = "tweet_id";
	public static final String SINA_TWEET_ID = "sina_tweet_id";
	/**
	 * For REPLY_COMMENT this holds the id of the comment being replied to.
	 */
	public static final String RID = "rid";
	public static final String WEIBO_ACTION_TYPE = "weiboActionType";
	public static final String IS_FROM_OUTSIDE = "isFromOutside";
	public static final String IS_ONLY_SINA = "is_only_sina";
	
}
