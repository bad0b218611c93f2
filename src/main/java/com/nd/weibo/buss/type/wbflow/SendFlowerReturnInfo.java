/*
 * Holds the outcome of one flower send: loadFromJson fills the receiver uid and the count from a
 * JSON object, while backPackList is set separately by the caller.
 */
package com.nd.weibo.buss.type.wbflow;

import com.nd.android.u.cloud.bean.BackPackItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 送花的结果：送给谁、送了几朵，以及送花后背包里相关物品的剩余（NdFlowerSdk 填入 backPackList）。
 */
public class SendFlowerReturnInfo
{
	public long tuid;
	public int amount;
	public ArrayList<BackPackItem> backPackList;

	/**
	 * 读应答里的 sendflower 对象 {tuid, amount}；数字可能以字符串给出。
	 */
	public void loadFromJson(JSONObject jo)
	{
		if (jo == null)
		{
			return;
		}
		// Missing keys leave 0 rather than throwing, because optLong and optInt return a default.
		tuid = jo.optLong("tuid");
		amount = jo.optInt("amount");
	}
}
