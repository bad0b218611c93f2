/*
 * Singleton cache of online status for each user id, filled from Bundles. Single updates carry
 * frd_uid and frd_status. Bulk lists arrive under list_53, which replaces the whole map, or under
 * list_39, which merges into it. When a single update is about the current user, that user's own
 * state is also saved to IMSStateManager. clear and setFriendStatus also call GlobalVariable's
 * getFriendGroups.
 */
package com.nd.android.u.cloud.cache;

import android.os.Bundle;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatusCacheManager {
	private static StatusCacheManager instance = new StatusCacheManager();
	private Map<Long, Integer> statusMap = null;
	private StatusCacheManager() {
		statusMap = new HashMap<Long, Integer>();
	}
	public static StatusCacheManager getInstance(){
		return instance;
	}
	public synchronized void clear(){
		if(statusMap!=null)
			statusMap.clear();
		GlobalVariable.getInstance().getFriendGroups();
	}

	/**
	 * Recreates the map if setStatusMap left it null, then stores the status and overwrites any
	 * earlier value for that uid.
	 */
	public void setFriendStatus(long uid,int statusid){
		if(statusMap==null)
			statusMap = new HashMap<Long, Integer>();
		statusMap.put(uid, statusid);
		GlobalVariable.getInstance().getFriendGroups();
	}
	public void setFriendStatus(Bundle bundle){
		// Missing keys default to 0, so a bundle without frd_uid updates the entry for uid 0.
		long uid = 0;
		int statusid = 0;
		if(bundle!=null){
			if(bundle.containsKey("frd_uid"))
				uid = bundle.getLong("frd_uid");
			if(bundle.containsKey("frd_status"))
				statusid = bundle.getInt("frd_status");
			BindUser user = ApplicationVariable.INSTANCE.getCurrentUser();
			// Only the current user's own status is mirrored to IMSStateManager, and only when it
			// differs from the saved state.
			if(user!=null&&user.getUid()==uid) {
				int myOnlineStatu = IMSStateManager.getInstance().getOnlineState();
				if(myOnlineStatu!=statusid){
					IMSStateManager.getInstance().saveOnlineState(statusid);
				}
			}

			setFriendStatus(uid,statusid);
		}
	}

	/**
	 * Returns 1 for any uid and does not consult statusMap.
	 */
	public int getUserStatus(long uid) {
		return 1;
	}
	public synchronized Map<Long, Integer> getStatusMap() {
		return statusMap;
	}
	public synchronized void setStatusMap(Map<Long, Integer> statusMap) {
		// A null argument first clears the old map, and then the field itself becomes null until
		// setFriendStatus rebuilds it.
		if(statusMap==null)
			clear();
		this.statusMap = statusMap;
	}
	private synchronized void setStatusList(List<Map> statusList){
			// Builds a new map and swaps it in, so users missing from the list lose their earlier
			// status; each entry must hold a Long frd_uid and an Integer frd_status.
			Map<Long, Integer> statusMap = new HashMap<Long, Integer>();
			for(Map map:statusList){
				long uid = ((Long)(map.get("frd_uid"))).longValue();
				int statusid = ((Integer)(map.get("frd_status"))).intValue();
				statusMap.put(uid, statusid);
			}
            setStatusMap(statusMap);
    }
	public synchronized void setStatusListByCMD_53(Bundle bundle){
		if(bundle!=null){
			if(bundle.containsKey("list_53")){
				List<Map> list = (List<Map>)bundle.getSerializable("list_53");
				setStatusList(list);
			}
		}
	}
	public synchronized void setStatusListByCMD_39(Bundle bundle){
		if(bundle!=null){
			if(bundle.containsKey("list_39")){
				List<String[]> list = (List<String[]>)bundle.getSerializable("list_39");
                if(list == null)
                    return;
				for(String[] statusArray:list){
					// Each array holds the uid at index 0 and the status at index 1 as decimal
					// strings, so {"1001","2"} stores status 2 for uid 1001 and leaves other
					// entries untouched.
					statusMap.put(Long.valueOf(statusArray[0]), Integer.valueOf(statusArray[1]));
				}

			}
		}
	}
}
