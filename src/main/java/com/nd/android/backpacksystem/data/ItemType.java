package com.nd.android.backpacksystem.data;

/**
 * 根据{@code mItemType}的范围值区分物品的类型
 */
public enum ItemType
{
	/**
	 * 鲜花
	 */
	FLOWERS,
	
	/**
	 * 礼物
	 */
	GIFTS,
	
	/**
	 * 抽奖券
	 */
	RAFFLE_TICKETS;
	
	/**
	 * 转化为枚举类型<p>
	 * 如果tpye的值不在范围内，会返回null
	 * 
	 * @param typeValue value值
	 * @return 枚举类型
	 */
	public static ItemType valueToType(long typeValue)
	{
		// Ranges are inclusive: 10000 to 19999 raffle tickets, 20000 to 29999 flowers, 30000 to
		// 39999 gifts; anything else gives null.
		return isBetween(10000, 19999, typeValue) ? RAFFLE_TICKETS : //
			isBetween(20000, 29999, typeValue) ? FLOWERS : //
				isBetween(30000, 39999, typeValue) ? GIFTS : null;
	}
	
	private static boolean isBetween(long left, long right, long v)
	{
		return v >= left && v <= right;
	}
}
