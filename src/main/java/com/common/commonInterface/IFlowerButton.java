/*
 * Three actions that each need a Context: gotoRetrieve, fetching a user's info, and sending a
 * flower.
 */
package com.common.commonInterface;

import android.content.Context;

public interface IFlowerButton {

	public void gotoRetrieve(Context context);
	public void getUserInfo(Context context, long userId);
	public void sendFlower(Context context, long t_nSendTargetUid);
}
