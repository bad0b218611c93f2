/*
 * Plain holder that links a user, by fid and uid, to one unit and department, with the update time
 * kept as text; OapUser.getOapUnitRelations builds one of these per department.
 */
package com.nd.android.u.cloud.bean;

public class OapUnitRelation {
	private long fid;
	private long uid;
	private int unitid;
	private int deptid;
	private String updatetime;

	public long getFid() {
		return fid;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getDeptid() {
		return deptid;
	}

	public void setDeptid(int deptidid) {
		this.deptid = deptidid;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public int getUnitid() {
		return unitid;
	}

	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}

}
