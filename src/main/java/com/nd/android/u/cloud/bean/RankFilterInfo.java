/*
 * Carries the filter for a ranking query: organisation, department, gender and time range, plus
 * the organisation name shown for it. A new instance starts with every filter at 0, which means
 * everything. It takes its name from the current user when one is logged in.
 */
package com.nd.android.u.cloud.bean;

import com.common.ApplicationVariable;

import java.io.Serializable;

public class RankFilterInfo implements Serializable {

	//查询的组织
	private int unitid;
	//查询的部门
	private int departid = 0; //默认全公司
	
	private String orgSelectName = "";
	
	private int genderSelect = 0; //默认全部
	
	private int timeSelect = 0; //默认全部
	
	/**
	 * These are the values for genderSelect; TimeCondition below gives the values for timeSelect.
	 */
	public class Gender {
		public static final int ALL = 0;
		public static final int MALE = 1;
		public static final int FEMALE = 2;
	}
	
	public class TimeCondition {
		public static final int ALL = 0;
		public static final int LAST_WEEK = 1;
	}
	
	/**
	 * When no user is logged in, the name falls back to the literal 全公司 (whole company) label.
	 */
	public RankFilterInfo() {
		if (ApplicationVariable.INSTANCE.getCurrentUser() != null) {
			//初始化我的组织名称
			this.orgSelectName = ApplicationVariable.INSTANCE.getCurrentUser().getUnitname();
		} else {
			this.orgSelectName = "全公司";
		}
	}

	private static final long serialVersionUID = 5233156540343771586L;

	public int getUnitid() {
		return unitid;
	}

	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}

	public int getDepartid() {
		return departid;
	}

	public void setDepartid(int departid) {
		this.departid = departid;
	}

	public String getOrgSelectName() {
		return orgSelectName;
	}

	public void setOrgSelectName(String orgSelectName) {
		this.orgSelectName = orgSelectName;
	}

	public int getGenderSelect() {
		return genderSelect;
	}

	public void setGenderSelect(int genderSelect) {
		this.genderSelect = genderSelect;
	}

	public int getTimeSelect() {
		return timeSelect;
	}

	public void setTimeSelect(int timeSelect) {
		this.timeSelect = timeSelect;
	}
	
	/**
	 * Only departid, genderSelect and timeSelect are checked; unitid and orgSelectName do not
	 * count.
	 */
	public boolean isDefault() {
		if (departid == 0 && genderSelect == 0 && timeSelect == 0) {
			return true;
		}
		return false;
	}
}
