/*
 * Holds mutable static chat settings: share-file and LBS endpoints, feature flags and image
 * display options. setConfigIn, setConfigOut and setConfigSim each overwrite the same three
 * fields, so the last one called wins. getShareFileServiceUrl prefers SFSLBS over those presets
 * whenever SFSLBS is set.
 */
package com.nd.android.u.chat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ChatConfiguration {
	
	public static String PSP_URL;
	
	public static String SHARE_FILE_SERVICE_URL;
	
	public static String LBS_URL;
	
	public static int LBS_PORT;
	
	public static String LBS_IP;
	
	public static int LBS_IP_PORT;
	
	public static DisplayImageOptions chinaPartnerOptions = null;

	public static DisplayImageOptions chatOptions = null;
	
	public static boolean isShowNewPspFunction = true; 
	
	public static boolean HAS_ND_COIN = false;
	
	public static int ND_COIN_APPID = -1;
	
	public static void setConfigIn(){	
		SHARE_FILE_SERVICE_URL = "http://192.168.9.76/sfs76oap/";
		LBS_URL = "lbs-in.example";
		LBS_PORT = 4502; 
	}
	
	public static void setConfigOut(){
		SHARE_FILE_SERVICE_URL = "http://sharefile.example/sharefile-service/";
		LBS_URL = "lbs-out.example";
		LBS_PORT = 4502; 
	}
	
	public static void setConfigSim(){		
		SHARE_FILE_SERVICE_URL = "http://sharefile-test.example/";
		LBS_URL = "lbs-sim.example";
		LBS_PORT = 4512; 
	}	
	
	public static String SFSLBS;
	
	public static String getShareFileServiceUrl(){
		if (SFSLBS != null) {
			if (SFSLBS.endsWith("/"))
				return SFSLBS;
			else 
				return SFSLBS+"/";
		}else{
			return SHARE_FILE_SERVICE_URL;	
		}
	}
}
