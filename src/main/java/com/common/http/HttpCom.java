/*
 * Hands per-verb calls to an HttpBaseClient chosen at construction: HttpClientExt when the flag is
 * true, the plain HttpClient otherwise. Each helper first passes the URL through formatUrl, which
 * appends the class-wide sid, and then names the method as a string.
 */
package com.common.http;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * 
 * @description 调用Http接口
 *
 */
public class HttpCom
{
	/**
	 * Static, so one value is shared by every instance and subclass; formatUrl leaves URLs
	 * unchanged while it is null or empty.
	 */
	protected static String sid = null;

	protected HttpBaseClient httpclient = null;

	public HttpCom()
	{
		initHttpClient(false);

	}

	/**
	 * 初始化Client
	 * @param bNewPro
	 */
	private void initHttpClient(boolean bNewPro)
	{
		if (bNewPro)
		{
			httpclient = new HttpClientExt();
		} else
		{
			httpclient = new HttpClient();
		}

	}

	/**
	 * 初始化连接
	 * @param bNewPro
	 */
	public HttpCom(boolean bNewPro)
	{
		initHttpClient(bNewPro);
	}

	/**
	 * 执行post
	 * @param url
	 * @param BuildStructedStream
	 * @return
	 * @throws HttpAuthException
	 * @throws HttpServerException
	 * @throws HttpException
	 */
	public Response dopost(String url, byte[] BuildStructedStream) throws HttpAuthException, HttpServerException, HttpException
	{

		return httpclient.httpRequest(formatUrl(url), BuildStructedStream, null, "POST");
	}

	public Response post(String url, JSONObject jsonobject) throws HttpAuthException, HttpServerException, HttpException
	{

		return httpclient.httpRequest(formatUrl(url), jsonobject, "POST");
	}

	public Response get(String url) throws HttpAuthException, HttpServerException, HttpException
	{
		return httpclient.httpRequest(formatUrl(url), null, "GET");
	}

	public Response put(String url, JSONObject jsonobject) throws HttpAuthException, HttpServerException,
			HttpException
	{
		return httpclient.httpRequest(formatUrl(url), jsonobject, "PUT");
	}

	public Response delete(String url) throws HttpAuthException, HttpServerException, HttpException
	{
		return httpclient.httpRequest(formatUrl(url), null, "DELETE");
	}

	protected String formatUrl(String url)
	{
		String urltemp = url;

		if (sid != null && !"".equals(sid) && url != null)
		{
			if (urltemp.contains("sid") || urltemp.contains(sid))
			{

			} else if (urltemp.contains("?"))
			{
				urltemp += ("&sid=" + sid);
			} else
			{
				urltemp += ("?sid=" + sid);
			}
			url = urltemp;
		}

		return url;
	}

	/**
	 * 更新头像
	 * @param url
	 * @param bimap
	 * @param httpMetho
	 * @return
	 * @throws HttpException
	 */
	public Response updateImg(String url, Bitmap bimap, String httpMetho) throws HttpException
	{
		// The httpMetho argument is passed through as the request method.
		return httpclient.httpUpImageRequest(formatUrl(url), bimap, httpMetho);
	}
}
