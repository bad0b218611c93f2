/*
 * Pairs a mentioned name with its user id. atName starts empty rather than null.
 */
package com.nd.weibo.buss.type;

/**
 * 我的消息中，评论或者转发前面的名称
 */
public class WbAtInfo {
	
	public String atName = "";
	
	public long atUid;
}
