/*
 * Declares callbacks giving an initial FlowTag list, a next-page check, and a next-page load over
 * an index range.
 */
package com.nd.android.u.tast.birthday.view;

import com.nd.android.u.cloud.view.widge.waterfall.FlowTag;

import java.util.ArrayList;

public interface IGetWaterFallUserListListener {

	
	public ArrayList<FlowTag> initData();
	
	public boolean isNextPage(int nextPageCount);
	
	
	public int onNextPageExecute(int firstIndex, int endIndex);
}
