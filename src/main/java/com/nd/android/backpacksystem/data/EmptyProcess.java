/*
 * Implements an ItemProcess whose use and give both do nothing, for items that allow neither
 * action.
 */
package com.nd.android.backpacksystem.data;

import android.app.Activity;

import com.nd.android.backpacksystem.listener.DialogCallBack;

/**
 * 不做任何处理的ItemProcess
 */
public class EmptyProcess implements ItemProcess
{

	@Override
	public void doUse(Activity activity, Object object, DialogCallBack callBack)
	{
		
	}

	@Override
	public void doGive(Activity activity, long itemId)
	{

	}
}
