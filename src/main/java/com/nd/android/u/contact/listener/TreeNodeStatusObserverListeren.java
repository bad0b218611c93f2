/*
 * Tracks selected ids in one static list shared by every instance, so creating an instance clears
 * the selection for all. upadate adds an id for status 1 and removes it for status 0.
 */
package com.nd.android.u.contact.listener;

import java.util.ArrayList;

public class TreeNodeStatusObserverListeren {
	public static ArrayList<Long> selectedList = new ArrayList<Long>();

   public TreeNodeStatusObserverListeren(){
	   selectedList.clear();
   }
   public final void updateAddSelected(long fid){
	   // Id 0 is never added, and the contains check keeps duplicates out.
	   if(fid != 0){
		   if(!selectedList.contains(fid)){
			   selectedList.add(fid);
		   }
	   }
   }
   
   public static boolean contains(long fid){
	   return selectedList.contains(fid);
   }
   
   public final void updateDeleteSelected(long fid){
	   if(selectedList.contains(fid)){
		   // Long.valueOf makes remove(Object) drop the value rather than the element at an index.
		   selectedList.remove(Long.valueOf(fid));
	   }
   }
	// status: 1 选中, 0 未选中
	public final void upadate(long fid,int status) {
		if (status == 1) {
			updateAddSelected(fid);
		} else if (status == 0) {
			updateDeleteSelected(fid);
		}
	}
}
