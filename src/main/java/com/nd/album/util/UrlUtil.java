/*
 * Adds sid to a URL as a query parameter, or returns null when sid is null or empty or url is
 * null.
 */
package com.nd.album.util;

import com.nd.android.u.Configuration;

public class UrlUtil {
	public static String appendSid2Url(String url,String sid){
		String urltemp = null;
		if (sid == null || "".equals(sid) || url == null) {
			urltemp = null;
		} else {
			urltemp = url;
			if (urltemp.contains("?")){ 
				urltemp = urltemp + "&sid=" + sid;
			} else{
				urltemp = urltemp + "?NullPic=1&app="+Configuration.ALBUMAPPNAME+ "&sid=" + sid;
			}
		}
		return urltemp;
	}
}
