/*
 * Adapts NdWeiboListener to callbacks that also carry the local creation time. Subclasses
 * implement the two extended abstract methods. The interface's own methods forward to them with
 * localCreateAt 0, so every call reaches the same handlers.
 */
package com.nd.weibo.buss.sina;

/**
 * 发布、转发、评论的回调，多带发起时的本地时间 localCreateAt，用以找回界面上那条待发的内容。
 */
public abstract class NdPostOrReTweetListener implements NdWeiboListener
{
	public abstract void onComplete(int BusinessID, Object Content, String message, long localCreateAt);

	public abstract void onError(int BusinessID, NdWeiboException e, long localCreateAt);

	@Override
	public void onComplete(int BusinessID, Object Content, String message)
	{
		onComplete(BusinessID, Content, message, 0);
	}

	@Override
	public void onError(int BusinessID, NdWeiboException e)
	{
		onError(BusinessID, e, 0);
	}
}
