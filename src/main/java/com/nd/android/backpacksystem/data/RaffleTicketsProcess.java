/*
 * Handles raffle-ticket items: use does nothing, and give defers to BaseProcess, which opens the
 * recipient-selection screen with the item id.
 */
package com.nd.android.backpacksystem.data;

import android.app.Activity;

import com.nd.android.backpacksystem.listener.DialogCallBack;

/**
 * 抽奖券的处理逻辑<br>
 * <p>
 * 可以送给别人，但是无法使用
 */
public class RaffleTicketsProcess extends BaseProcess
{
	@Override
	public void doUse(Activity activity, Object object, DialogCallBack callBack)
	{

	}

	@Override
	public void doGive(Activity activity, long itemId)
	{
		super.doGive(activity, itemId);
	}
}
