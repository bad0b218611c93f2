/*
 * Plain holder for the values a user submits when joining an organization: account, contact and
 * identity details, password, specialty, unit name, two verification codes and a flag, each
 * reached through a getter and setter pair. Nothing is checked or defaulted here, so unset strings
 * stay null and flag stays 0 until a caller sets them.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.contact.dataStructure.OapUnit;

import java.util.ArrayList;

/**
 * 加入组织时提交的参数
 */
public class OapAddOrgParamsIn {
	private String account;
	private String email;
	private String idcard;
	private String mobile;
	private String name;
	private String password;
	private String specialty;
	private String unitName;
	private String verifyCode;
	private String verifyCodeforjoin;
	private int flag;
	/**
	 * Public and without accessors, unlike the other fields, so callers read and assign the unit
	 * list directly; it starts as null.
	 */
	public ArrayList<OapUnit> unitlist;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSpecialty() {
		return specialty;
	}

	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public String getVerifyCodeforjoin() {
		return verifyCodeforjoin;
	}

	public void setVerifyCodeforjoin(String verifyCodeforjoin) {
		this.verifyCodeforjoin = verifyCodeforjoin;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
