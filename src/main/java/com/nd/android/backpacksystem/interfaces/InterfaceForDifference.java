/*
 * Declares the values that vary by implementation: coin icon and tab-title resource ids, coin and
 * score info, department users, and a per-user base time.
 */
package com.nd.android.backpacksystem.interfaces;

import android.content.Context;

import com.nd.android.backpacksystem.data.ErpGrowUpInfo;
import com.nd.android.u.cloud.bean.OapUserSimple;

import java.util.List;

public interface InterfaceForDifference {
	public int getCoinIcon();

	public ErpGrowUpInfo getCoinAndScore(Context context);

	public int getSelectPersonForSendTabTitle();

	public List<OapUserSimple> getDepartmentList();
	
	public long getStudentCreateTimeBase(long uid);
}
