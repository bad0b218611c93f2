/*
 * Integer constants named as request codes for the weibo screens' actions, from avatar and profile
 * edits to writing comments and replies. The values run consecutively from 1000 to 1013 with no
 * repeats, so code that switches on them can tell each flow apart; a new code needs a value not
 * already used here.
 */
package com.nd.weibo.util;

public class RequestCode
{

	/** 修改头像 */
	public static final int REQUEST_MODIFY_AVARTAR = 1000;
	
	/** 修改自己信息 */
	public static final int REQUEST_MODIFY_MY_INFO = 1001;
	
	/** coin*/
	public static final int REQUEST_COIN = 1002;

	/** 花*/
	public static final int REQUEST_FLOWER = 1003;
	
	/** 粉丝*/
	public static final int REQUEST_FOLLOWER = 1004;
	
	/** 关注*/
	public static final int REQUEST_FOLLOWING = 1005;
	
	/** 相册*/
	public static final int REQUEST_ALBUM = 1006;
	
	/** 黑名单*/
	public static final int REQUEST_BLACKLIST = 1007;
	
	/** 个性标签*/
	public static final int REQUEST_PERSONALITYTAG = 1008;
	
	/** 修改别人信息，修改备注*/
	public static final int REQUEST_MODIFY_OTHER_INFO = 1009;
	
	/** 加入公司或组织*/
	public static final int REQUEST_JOIN_ORG = 1010;
	
	/** 写评论 */
	public static final int WRITE_COMMENT = 1011;
	
	/** 评论图片 */
	public static final int COMMENT_TO_IMAGE = 1012;
	
	/** 写回复评论 */
	public static final int WRITE_REPLY_COMMENT = 1013;
}
