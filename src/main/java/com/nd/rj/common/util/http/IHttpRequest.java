/*
 * Contract for an HTTP client offering GET, POST, PUT and DELETE with bodies as strings, JSON, raw
 * bytes or HttpEntity, plus image upload and file download. Each request method returns an int,
 * and most also take a StringBuilder named sDataShow.
 */
package com.nd.rj.common.util.http;

import android.graphics.Bitmap;

import com.nd.rj.common.login.communication.ISetHeadAgent;

import java.io.File;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public interface IHttpRequest {

	public int doGet(final String cmdurl, StringBuilder sDataShow);

	public int doPost(final String cmdurl, final String strRequest, StringBuilder sDataShow);

	public int doPost(final String cmdurl, final JSONObject jsonRequest, StringBuilder sDataShow);

	public int doPut(final String cmdurl, final String strRequest, StringBuilder sDataShow);

	public int doPut(final String cmdurl, final JSONObject jsonRequest, StringBuilder sDataShow);

	public int doPost(String strURL, byte[] bBufIn, StringBuilder sDataShow);

	public int doPost(String strURL, HttpEntity requestEntity, StringBuilder sDataShow);

	/**
	 * Takes the image as a Bitmap together with its MIME type, not as bytes.
	 */
	public int doUploadImage(final String cmdurl, final Bitmap bBufin, final String strMimeType);

	public int doDownFile(String strURL, File file);

	public int doDelete(String strURL, StringBuilder sDataShow);
	public int doDeleteWithEntity(String strURL, HttpEntity requestEntity, StringBuilder sDataShow);

	public void setAgent(ISetHeadAgent agent);

	public int doGetGBK(final String cmdurl, StringBuilder sDataShow);

	public void setSid(String sid);

}
