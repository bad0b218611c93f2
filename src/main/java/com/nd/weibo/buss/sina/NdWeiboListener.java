/*
 * Callback pair for asynchronous business calls; StatusManager invokes exactly one of them per
 * request.
 */
package com.nd.weibo.buss.sina;

/**
 * 微博业务的异步结果回调：BusinessID 标明是哪一项业务。
 */
public interface NdWeiboListener
{
	void onComplete(int BusinessID, Object Content, String message);

	void onError(int BusinessID, NdWeiboException e);
}
