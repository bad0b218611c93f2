/*
 * Declares the callback that reports a failed history fetch or the added-result count.
 */
package com.nd.android.u.chat.business.message;

public class MessageHistoryFetcher {
	
	
public static interface onHistoryFetchedListener{
		public void onFectchFail(String error);
		public void onFectchSuccess(int addresultCount);
	 }
}
