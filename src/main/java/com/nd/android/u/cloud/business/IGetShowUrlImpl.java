/*
 * Builds the photo-wall URL for a user's face image by appending "photowall" plus uid and size
 * query parameters to the configured OAP service URL.
 */
package com.nd.android.u.cloud.business;

import android.text.TextUtils;

import com.nd.android.u.Configuration;
import com.nd.android.u.appAdapter.IGetHeadUrl;

/**
 * 获取应用头像路径
 * com.nd.android.u.cloud.business.IGetShowUrlImpl
 */
public class IGetShowUrlImpl implements IGetHeadUrl
{
	@Override
	public String getFaceUrl(long uid, String size)
	{
		StringBuffer urlStrBuf = new StringBuffer();

		// A null or empty size falls back to "f1", so uid 42 gives the service URL followed by
		// photowall?uid=42&size=f1.
		if (TextUtils.isEmpty(size))
			size = "f1";
		urlStrBuf.append(Configuration.getOAPServiceUrl());

		urlStrBuf.append("photowall");
		urlStrBuf.append("?uid="+uid);
		urlStrBuf.append("&size="+size);
		return urlStrBuf.toString();
	}
}
