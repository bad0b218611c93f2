/*
 * Record linking a user to a praise, holding id, tid, the UserInfo and praise_time.
 */
package com.nd.weibo.buss.type;

public class Praisor implements BaseType
{
	public long id;
	public long tid;
	public UserInfo user;
	public long praise_time;
}
