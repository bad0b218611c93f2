/*
 * Plain holder for one photo-wall user; the constructor sets the three text fields to empty
 * strings rather than null.
 */
package com.nd.android.u.cloud.view.widge.waterfall;

public class PhotoWallItem {
	public long uid;
	public String depNameStr; 
	public String userNameStr;
	public int sysAvatarId;
	public String signStr; 
	public int unitId;
	public int classId;

	public PhotoWallItem(){
		super();
		depNameStr = "";
		userNameStr = "";
		signStr = "";
	}
}
