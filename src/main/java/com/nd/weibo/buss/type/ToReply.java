package com.nd.weibo.buss.type;

/**
 * exists is 1 if the reply is valid and 0 if not.
 */
public class ToReply implements BaseType
{
	public ReplyInfo reply;
	public int exists; //该Reply记录是否有效, 1有效, 0无效
	
}
