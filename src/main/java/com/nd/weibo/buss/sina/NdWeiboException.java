/*
 * Checked exception carrying only a message, delivered to NdWeiboListener.onError when a business
 * call fails.
 */
package com.nd.weibo.buss.sina;

/**
 * 微博业务失败，消息为显示给用户的原因（新浪接口失败时为其返回的 JSON）。
 */
public class NdWeiboException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NdWeiboException()
	{
		super();
	}

	public NdWeiboException(String message)
	{
		super(message);
	}
}
