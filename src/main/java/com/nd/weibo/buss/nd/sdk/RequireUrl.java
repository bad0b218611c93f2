/*
 * Holds every server endpoint as a static final string built from one of two bases taken from
 * Configuration. BASE_URL serves posts, replies, praises, relations, users and reminders, and
 * FLOWER_URL serves the flower functions. Paths are joined to the base with no separator added
 * here, so each base must already end with the delimiter these paths expect. Several operations
 * share one address and differ only in how callers send the request.
 */
package com.nd.weibo.buss.nd.sdk;

import com.nd.android.u.Configuration;

/**
 * 微博与鲜花服务器的接口地址。参数以 /key/value 形式接在地址后面；
 * 直接接上一个值的常量（DEL_IDOL、GET_IDOLS、GET_FANS、GET_RELATION_OTHER、ADD_IDOL_BATCH）以 "/" 结尾。
 * Like XYWeiboRequireUrl, read once when the class is initialised.
 */
public class RequireUrl {

	/**
	 * Configuration is queried during class initialisation, so it must be ready before any
	 * constant here is first read.
	 */
	public static final String BASE_URL = Configuration.getTweetServerURL();
	public static final String FLOWER_URL = Configuration.getFlowerServerUrl();

	/**微博*/
	public static final String GET_PUBLIC_TWEET_LIST = BASE_URL + "topic_api/public_timeline";
	public static final String GET_TWEET_LIST = BASE_URL + "topic_api/friends_timeline";
	public static final String GET_USER_TWEET_LIST = BASE_URL + "topic_api/user_timeline";
	public static final String GET_USER_TWEET_LIST_INCLUDE_NAME = BASE_URL + "topic_api/user_timeline_names";
	/**
	 * POST_TOPIC and DELETE_TWEET are the same string, so the caller's request, not the URL,
	 * decides whether a post is created or deleted.
	 */
	public static final String POST_TOPIC = BASE_URL + "topic_api/topic";
	public static final String REPOST_TOPIC = BASE_URL + "topic_api/repost";
	public static final String DELETE_TWEET = BASE_URL + "topic_api/topic";
	public static final String GET_AT_ME_TWEET_LIST = BASE_URL + "topic_api/at_me";
	public static final String ADD_GLANCE_COUNT = BASE_URL + "topic_api/glances";
	public static final String GET_RETWEET_LIST = BASE_URL + "topic_api/reposts";
	public static final String GET_TALLYS = BASE_URL + "topic_api/tallys";

	/**评论*/
	public static final String GET_COMMENT_LIST = BASE_URL + "reply_api/replys";
	public static final String GET_AT_ME_REPLY_LIST = BASE_URL + "reply_api/at_me";
	/**
	 * DELETE_COMMENT, COMMENT_TOPIC and REPLY_COMMENT all point to the same reply_api/reply
	 * address.
	 */
	public static final String DELETE_COMMENT = BASE_URL + "reply_api/reply";
	public static final String COMMENT_TOPIC = BASE_URL + "reply_api/reply";
	public static final String REPLY_COMMENT = BASE_URL + "reply_api/reply";
	public static final String GET_COMMENT_LIST_TO_ME = BASE_URL + "reply_api/to_me";

	/**赞*/
	public static final String LIKE_WEIBO = BASE_URL + "praise_api/praise";
	/**
	 * References must use this exact lowercase spelling, unlike the other constants.
	 */
	public static final String get_praise_userlit = BASE_URL + "praise_api/praisors";
	public static final String GET_PRAISE_TWEET_LIST = BASE_URL + "praise_api/my_praised";

	/**话题与上传*/
	public static final String GET_HASHTAGS_LIST = BASE_URL + "topic_api/hashtags";
	public static final String UPLOAD_IMAGE = BASE_URL + "image_api/upload";

	/**关系*/
	public static final String ADD_IDOL = BASE_URL + "relation_api/idol";
	/**
	 * Worked example: DEL_IDOL + 42 gives BASE_URL + "relation_api/idol/idol_uid/42", with the
	 * value placed directly after the trailing slash.
	 */
	public static final String ADD_IDOL_BATCH = BASE_URL + "relation_api/idols/idol_uids/";
	public static final String DEL_IDOL = BASE_URL + "relation_api/idol/idol_uid/";
	public static final String GET_IDOLS = BASE_URL + "relation_api/idols/uid/";
	public static final String GET_FANS = BASE_URL + "relation_api/fans/uid/";
	public static final String GET_RELATION_OTHER = BASE_URL + "relation_api/relation/uid/";
	public static final String GET_IDOLS_CHANGE = BASE_URL + "relation_api/idols_change";
	public static final String GET_RECOMMEND = BASE_URL + "relation_api/recommend";
	public static final String GET_JIMEIRECOMMEND = BASE_URL + "relation_api/recommend_jm";

	/**用户*/
	public static final String GET_USER_PAGE_INFO = BASE_URL + "user_api/page/uid/";
	public static final String SET_SINA_UID = BASE_URL + "user_api/weibo_uid";
	public static final String GET_UNREAD_MSG = BASE_URL + "remind_api/unread";

	/**鲜花*/
	public static final String SEND_BATCH_FLOWER = FLOWER_URL + "flower_api/send_batch";
	public static final String USER_FLOWERS_RANK = FLOWER_URL + "flower_api/rank";
	public static final String SET_FLOWER_MESSAGE = FLOWER_URL + "flower_api/set_message";
	public static final String GET_FLOWER_MESSAGE = FLOWER_URL + "flower_api/get_message";
	public static final String DELETE_FLOWER_MESSAGE = FLOWER_URL + "flower_api/del_message";
	public static final String RANK_AD = FLOWER_URL + "flower_api/rank_ad";
	public static final String FRIEND_FLOWER_DESC = FLOWER_URL + "flower_api/friend_rank";
	public static final String FLOWERLEFT = FLOWER_URL + "flower_api/left";
	public static final String FLOWER_INFO_RECV = FLOWER_URL + "flower_api/recv";
	public static final String FLOWER_INFO_SEND = FLOWER_URL + "flower_api/send";
	public static final String GET_USER_FLOWER_INFO = FLOWER_URL + "flower_api/user_info";
}
