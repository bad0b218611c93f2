/*
 * Keeps quick replies in display order: exchange moves one entry, and resort then copies each
 * position into its order field.
 */
package com.nd.android.u.chat.bean;

import java.util.ArrayList;

public class QuickReplyList extends ArrayList<QuickReply> {
	private static final long serialVersionUID = 1L;

	/**
	 * Moves rather than swaps: for [A, B, C], exchange(0, 2) removes A and inserts it at 2, giving
	 * [B, C, A].
	 */
	public boolean exchange(int indexFrom, int indexTo) {
		int size = size();
		if (size > indexFrom && size > indexTo && indexFrom * indexTo >= 0) {
			QuickReply quickReply = get(indexFrom);
			remove(indexFrom);
			if (indexTo >= size) {
				add(quickReply);
			} else {
				add(indexTo, quickReply);
			}
			return true;
		}
		return false;
	}

	public void resort() {
		int size = size();
		for (int i = 0; i < size; i++) {
			QuickReply quickReply = get(i);
			quickReply.setOrder(i);
		}
	}
	
	public boolean isExist(String text){
		for (QuickReply quickReply : this) {
			if(quickReply.getText().equals(text)){
				return true;
			}
		}
		return false;
	}
}
