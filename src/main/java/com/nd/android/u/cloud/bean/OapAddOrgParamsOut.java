/*
 * Holds the units the server offers when joining; the list starts empty and, with no setter,
 * callers fill it through the live list that getUnitlist returns.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.contact.dataStructure.OapUnit;

import java.util.ArrayList;

/**
 * 加入组织时服务器返回的可选单位
 */
public class OapAddOrgParamsOut {
	private ArrayList<OapUnit> unitlist = new ArrayList<OapUnit>();

	public ArrayList<OapUnit> getUnitlist() {
		return unitlist;
	}
}
