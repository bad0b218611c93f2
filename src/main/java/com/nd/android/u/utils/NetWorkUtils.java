/*
 * Finds the carrier from the APN name of the active mobile connection, then looks up that
 * carrier's gateway host and port in Configuration. A missing connection, Wi-Fi, or an APN name
 * that isn't recognised gives -1. The two lookups then fall to their defaults: null for the host
 * and 0 for the port.
 */
package com.nd.android.u.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nd.android.u.Configuration;

public class NetWorkUtils {
	private static final int CMCC = 1;  
	private static final int CUCC = 2;  
	private static final int CTCC = 3;  

	public static int getAPNType(Context context) {  
	    int netType = -1;  
	    ConnectivityManager connMgr = (ConnectivityManager) 
	            context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();  
	    if (networkInfo == null) {  
	        return netType;  
	    }  
	    int nType = networkInfo.getType();  
	    if (nType == ConnectivityManager.TYPE_MOBILE) {   
	        String extra = networkInfo.getExtraInfo();  
	        // A null extra info becomes "", which matches no carrier. Lowercasing lets "CMWAP"
	        // match "cmwap".
	        String info = extra == null ? "" : extra.toLowerCase();  
	        if (info.equals("cmnet") || info.equals("cmwap")) {  
	            netType = CMCC;  
	        } else if (info.equals("3gwap") || info.equals("3gnet") 
	        		|| info.equals("uniwap") || info.equals("uninet")) {  
	            netType = CUCC;  
	        } else if (info.equals("ctwap") || info.equals("ctnet")) {  
	            netType = CTCC;  
	        }  
	    }  
	    return netType;  
	}
	
	/**
	 * 获取APN所对应的移动网关
	 */
	public static String getIpFromAPN(Context ctx) {
		// Stays null for a null context or an unknown carrier, so callers must check before using
		// it as a gateway host.
		String apnIp = null;
		if (ctx != null) {
			int apn = getAPNType(ctx);
			switch (apn) {
			case CTCC:
				apnIp = Configuration.CTCCIP;
				break;
			case CMCC:
				apnIp = Configuration.CMCCIP;
				break;
			case CUCC:
				apnIp = Configuration.CUCCIP;
				break;

			default:
				break;
			}
		}
		return apnIp;
	}
	
	/**
	 * 获取APN所对应的移动网关端口
	 */
	public static int getPortFromAPN(Context ctx) {
		// A result of 0 means no gateway port applies, for the same cases in which getIpFromAPN
		// returns null.
		int port = 0;
		if (ctx != null) {
			int apn = getAPNType(ctx);
			switch (apn) {
			case CTCC:
				port = Configuration.CTCCPORT;
				break;
			case CMCC:
				port = Configuration.CMCCPORT;
				break;
			case CUCC:
				port = Configuration.CUCCPORT;
				break;

			default:
				break;
			}
		}
		return port;
	}
}
