/*
 * Action names for the local broadcasts sent by PostTweetService and other weibo screens, plus int
 * values used with them.
 */
package com.nd.weibo;

public class IntentActionConst {
	public static final String BROADCAST_REFRESH_DATA = "refresh_data";
	public static final String BROADCAST_MSG_DELETE_TWEET = "wb_wsg_delete_tweet";
	public static final String BROADCAST_REFRESH_LOCAL_TWEET = "refresh-local-tweet";
	public static final String BROADCAST_REFRESH_LOCAL_COMMENT = "refresh-local-comment";
	public static final String BROADCAST_WB_UNREAD_MSG = "wb_unread_msg";
	
	public static final String BROADCAST_ADD_LOCAL_TWEET = "add-local-tweet";
	public static final String BROADCAST_LIKE_EVENT = "like-event";
	public static final String BROADCAST_REFRESH_FORWARD = "refresh-forward-tweet";
	
	/**
	 * PostTweetService passes the literals -1 and -2 to Utils.sendRefreshDataBroadCast, the same
	 * numbers as VALUE_ADD and VALUE_DEFAULT.
	 */
	public static final int VALUE_REFRESH_ERROR = 0;
	public static final int VALUE_ADD = -1;
	public static final int VALUE_DEFAULT = -2;
}
