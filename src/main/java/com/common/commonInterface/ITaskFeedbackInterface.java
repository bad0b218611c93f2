/*
 * Callback contract that reports the integer result of accepting or finishing the task described
 * by an ErpInfo.
 */
package com.common.commonInterface;

/**
 * 任务操作结果回调
 */
public interface ITaskFeedbackInterface
{
	public  void onAcceptTaskResult(com.common.Entity.ErpInfo _info, int _result);
	public  void onFinishTaskResult(com.common.Entity.ErpInfo _info, int _result);

}
