/*
 * Serves as the default ItemProcess: using does nothing, and giving opens SelectGiftPersonActivity
 * with the item id in the "itemId" extra, which the item subclasses reuse through super.doGive.
 */
package com.nd.android.backpacksystem.data;

import android.app.Activity;
import android.content.Intent;

import com.nd.android.backpacksystem.activity.SelectGiftPersonActivity;
import com.nd.android.backpacksystem.listener.DialogCallBack;

/**
 * 公有的处理逻辑<br>
 * <p>
 * 赠送时打开选择赠送对象的界面
 */
public class BaseProcess implements ItemProcess
{
	@Override
	public void doUse(Activity activity, Object object, DialogCallBack callBack)
	{

	}

	@Override
	public void doGive(Activity activity, long itemId)
	{
		Intent intent = new Intent(activity, SelectGiftPersonActivity.class);
		intent.putExtra("itemId", itemId);
		activity.startActivity(intent);
	}
}
