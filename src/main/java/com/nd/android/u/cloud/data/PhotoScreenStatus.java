/*
 * Holds the unit id, department id and node name of one photo filter selection. The name field is
 * visible only within this package.
 */
package com.nd.android.u.cloud.data;

public class PhotoScreenStatus {
	public int unitid;
	public int deptid;
	String selectedNodeName;
	
	public int getUnitid() {
		return unitid;
	}
	public int getDeptid() {
		return deptid;
	}
	
	public PhotoScreenStatus(int unitid,int deptid,String selectedNodeName){
		this.unitid= unitid;
		this.deptid = deptid;
		this.selectedNodeName = selectedNodeName;
	}
	

}
