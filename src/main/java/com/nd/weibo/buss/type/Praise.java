/*
 * Record of one praise on a topic with its user, time and read flag; the constructor starts it
 * unread with no user.
 */
package com.nd.weibo.buss.type;

public class Praise implements BaseType
{
	//是否已经被查看过，用于计算未读数目
	public boolean mIsRead;
	//微博
	public TopicInfo mTopic;
	//创建时间
	public long praise_time;
	//赞的用户
	public UserInfo mUser;
	public long id;
	
	
	public Praise()
	{
		mUser=null;
		mIsRead=false;
	}
}
