/*
 * Holds one user's unread-message fields, one int per category: new posts, new fans, new comments,
 * mentions in posts and comments, and likes.
 */
package com.nd.weibo.buss.type;

import java.io.Serializable;

/**
 * 未读消息
 */
public class WbUnreadMsgInfo implements BaseType, Serializable{
	private static final long serialVersionUID = 1L;
	
	public int uid;
	public int unread_t;			// 未读微博数
	public int fans;                // 新粉丝数
	public int cmt;                 // 新评论数
	public int t_at;                // 微博@类型
	public int cmt_at;              // 评论@类型
	public int t_praise;            // 赞类型
}
