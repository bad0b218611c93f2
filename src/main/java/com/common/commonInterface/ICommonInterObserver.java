/*
 * Callback that takes an int request ID and a BaseCommonStruct, and returns an int.
 */
package com.common.commonInterface;

public interface ICommonInterObserver {
	public int onCommonInterModelProc(int nRequestId, BaseCommonStruct dataParam);
}
