/*
 * Holds two public int balances, which the no-argument constructor sets to zero and the other
 * constructor sets directly.
 */
package com.nd.android.backpacksystem.data;

/**
 * 成长值和币值信息
 */
public class ErpGrowUpInfo
{
	/**
	 * 可用成长值
	 */
	public int mAvailableJF;
	/**
	 * U币
	 */
	public int mNdCoin;
	
	public ErpGrowUpInfo()
	{
		mAvailableJF = 0;
		mNdCoin = 0;
	}
	
	public ErpGrowUpInfo(int availableJF, int ndCoin)
	{
		mAvailableJF = availableJF;
		mNdCoin = ndCoin;
	}
}
