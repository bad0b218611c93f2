/*
 * Maps online status codes to display text, icon ids and a gray-avatar decision. The text comes
 * from the user_status string array, which is loaded once when the class is first used and copied
 * into statusMap on the first getStatusDes call. getStatusList then builds the selectable statuses
 * in a fixed order. The application context must be set before the class loads, because the static
 * array reads its resources.
 */
package com.nd.android.u.contact.util;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.dataStructure.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对在线状态操作的辅助类
 *
 */
public final class ContactStatusUtils {

	private static final String TAG = "StatusUtils";

    public static final int STATUS_OFFLINE = 0;
    public static final int STATUS_ONLINE = 1;
    public static final int STATUS_AWAY = 2;
    public static final int STATUS_INVISIBLE = 3;
    public static final int STATUS_BUSY = 4;
    /**
     * There is no code 5; 6 marks a login in progress.
     */
    public static final int STATUS_LOGINING = 6;
    
	public static Map<Integer, String> descMap;
	public static Map<Integer, String> statusMap = new HashMap<Integer, String>();
	/**
	 * This class never puts entries into imageMap, so getStatusImg returns 0 unless entries are
	 * added from outside.
	 */
	public static Map<Integer, Integer> imageMap = new HashMap<Integer, Integer>();
	private final static String[] statusArray = ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.user_status);
	
    private ContactStatusUtils() {
        /* don't let default constructor be visible */
    }
    
    public static String getStatusDes(int status) {
    	// The fill order decides which array slot each code uses: slot 0 online, 1 away, 2
    	// offline, 3 busy, 4 invisible, 5 logging in. The array therefore needs at least six
    	// entries.
    	if(statusMap.isEmpty()){
    		statusMap.put(STATUS_ONLINE, statusArray[0]);
    		statusMap.put(STATUS_AWAY, statusArray[1]);
    		statusMap.put(STATUS_OFFLINE, statusArray[2]);
    		statusMap.put(STATUS_BUSY, statusArray[3]);
    		statusMap.put(STATUS_INVISIBLE, statusArray[4]);
    		statusMap.put(STATUS_LOGINING, statusArray[5]);
    	}
    	if (statusMap.containsKey(status)) {
			return statusMap.get(status);
		}
		// Codes without a mapping, such as 5, give an empty string.
		return "";
    }

    public static int getStatusImg(int status) {
		if (imageMap.containsKey(status)) {
			return imageMap.get(status);
        }
		return 0;
    }

    public static String[] getStatusArray() {
    	return statusArray;
    }
    
	public static List<Status> getStatusList() {
    	// The order is online, away, busy, invisible, offline; the logging-in state is left out of
    	// the list.
    	List<Status> slist = new ArrayList<Status>();
    	Status status = new Status(STATUS_ONLINE, getStatusImg(STATUS_ONLINE), getStatusDes(STATUS_ONLINE));
    	slist.add(status);
    	status = new Status(STATUS_AWAY, getStatusImg(STATUS_AWAY), getStatusDes(STATUS_AWAY));
    	slist.add(status);
    	status = new Status(STATUS_BUSY, getStatusImg(STATUS_BUSY), getStatusDes(STATUS_BUSY));
    	slist.add(status);
    	status = new Status(STATUS_INVISIBLE, getStatusImg(STATUS_INVISIBLE), getStatusDes(STATUS_INVISIBLE));
    	slist.add(status);
		status = new Status(STATUS_OFFLINE, getStatusImg(STATUS_OFFLINE), getStatusDes(STATUS_OFFLINE));
		slist.add(status);
    	
		return slist;
    }
	
	/**
	 * 根据对方的在线状态判断对方头像是否处于灰色显示
	 * true灰色显示，false正常显示
	 */
    public static boolean toGrayByUser(int status) {
    	boolean tograyimage = true;
    	// Only busy, away and online show a normal avatar; offline, invisible, logging in and any
    	// unknown code show gray.
    	if( status == ContactStatusUtils.STATUS_BUSY || status == ContactStatusUtils.STATUS_AWAY || 
    		status == ContactStatusUtils.STATUS_ONLINE){
			tograyimage = false;
		}
        return tograyimage;
    }
    
	/**
	 * 根据自己的在线状态判断自己头像是否处于灰色显示
	 * true灰色显示，false正常显示
	 */
    public static boolean toGrayByMy() {
    	boolean tograyimage = true;
    	
    	if(IMSStateManager.getInstance().isOnline()) { //在线时头像正常显示
    		tograyimage = false;
    	}

        return tograyimage;
    }
    
}
