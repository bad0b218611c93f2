/*
 * Tracks transfer progress and a flag value for an item that is found by its generate id.
 */
package com.nd.android.u.chat.business.message;

public interface IState {

	public void  setProgress(long current, long total);
	public void  setExtraflag(int flag);
	public int  getExtraflag();
	public String getGenerateId();
}
