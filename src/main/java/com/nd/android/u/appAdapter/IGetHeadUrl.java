/*
 * One-method callback that turns an oapId and a face key into a face image URL.
 */
package com.nd.android.u.appAdapter;

public interface IGetHeadUrl
{
	public String getFaceUrl(long oapId, String faceKey);
}
