package com.nd.weibo.buss.type;

import java.io.Serializable;

/**
 * Counters for one topic; exists is 1 for valid and 0 for invalid.
 */
public class Tally implements Serializable, BaseType
{
	private static final long serialVersionUID = -7988665998937375299L;

	public long tid; //微博ID
	public int replys; //总回应数
	public int forwards; //总被转发数
	public int praised; //当前用户是否已经赞过此微博
	public int praises; //被赞次数
	public int exists; //该Topic记录是否有效, 1有效, 0无效
	public int glances;
}
