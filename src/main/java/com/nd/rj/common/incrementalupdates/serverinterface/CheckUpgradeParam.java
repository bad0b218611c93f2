/*
 * Carries the values needed to build an upgrade-check request: app id, product, app name, current
 * version code, an optional md5 of the installed package and a flag that picks the outer or inner
 * network address. Only the md5 can change after construction, and validity needs just a non-empty
 * product and app name.
 */
package com.nd.rj.common.incrementalupdates.serverinterface;

import com.nd.rj.common.interfaces.VerifyObject;

import android.text.TextUtils;

/**
 * 用于提供升级检测所需要数据
 */
public class CheckUpgradeParam implements VerifyObject
{
	private int mAppId;
	private String mProduct;
	private String mAppName;
	private int mCurVer;
	private String mCurMd5;
	/**
	 * The initial true is always overwritten by the constructor argument.
	 */
	private boolean mIsOuterNet = true;
	
	public CheckUpgradeParam(int appId, String product, String appName, int curVer, String curMd5, boolean outerNet)
	{
		mAppId = appId;
		mProduct = product;
		mAppName = appName;
		mCurVer = curVer;
		mCurMd5 = curMd5;
		mIsOuterNet = outerNet;
	}

	public int getAppId()
	{
		return mAppId;
	}

	public String getProduct()
	{
		return mProduct;
	}

	public String getAppName()
	{
		return mAppName;
	}

	public int getCurVer()
	{
		return mCurVer;
	}

	/**
	 * 设置当前md5
	 * 主要用于旧apk没有md5，需要计算后传入代码新需要的字段中
	 * @param curMd5 传入的md5
	 */
	public void setCurMd5(String curMd5)
	{
		mCurMd5 = curMd5;
	}

	public String getCurMd5()
	{
		return mCurMd5;
	}

	public boolean isOuterNet()
	{
		return mIsOuterNet;
	}

	@Override
	public boolean isObjectValid()
	{
		// App id, version code and md5 are not checked; an empty md5 is allowed because the
		// request URL leaves it out in that case.
		return (!TextUtils.isEmpty(mProduct)) && (!TextUtils.isEmpty(mAppName));
	}
}
