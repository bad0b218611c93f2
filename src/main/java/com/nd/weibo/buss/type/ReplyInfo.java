/*
 * Record of one reply on a topic: ids, author, timing, content, the reply and topic it targets,
 * and display-only values such as SpannableString forms, a Sina-only flag and composeMore. It
 * holds no behavior.
 */
package com.nd.weibo.buss.type;

import android.text.SpannableString;

public class ReplyInfo implements BaseType
{
	public long rid;
	public long uid;
	public long post_time;
	public String from_string;
	public long to_rid;
	public long to_tid;
	public String birth_place;
	public ToReply to_reply;
	public UserInfo user;
	public RootTopic toTopic;
	public String content;
	public long request_id;
	public int floor_id;
	public int to_floor_id;
	
	public boolean isOnlySina; //用于界面显示时判断是否是创建于非本地的新浪评论
	
	public long localCreateAt;
	
	public SpannableString contentSS;
	public SpannableString sourceToSS;
	
	public boolean composeMore;
	
	public int actionType;
}
