package com.nd.android.backpacksystem.data;

import android.app.Activity;

import com.nd.android.backpacksystem.listener.DialogCallBack;

/**
 * 规定物品被点使用或则给别人的时候的处理的逻辑
 */
public interface ItemProcess
{
	/**
	 * 点使用按钮之后的处理，每个类型的物品都不相同
	 * 
	 * @param activity
	 * @param object
	 *            参数
	 * @param callBack
	 */
	void doUse(Activity activity, Object object, DialogCallBack callBack);

	/**
	 * 赠送给别人的逻辑<br>
	 * 
	 * @param activity
	 * @param itemId
	 *            物品的id
	 */
	void doGive(Activity activity, long itemId);
}
