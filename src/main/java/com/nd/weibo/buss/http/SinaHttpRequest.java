/*
 * Sends GET and POST requests with HttpURLConnection and always reports back the same way: the
 * status code as the return value, and the body appended to recv. The public methods only build a
 * byte body and a content type; the private byte[] request opens the connection, applies timeouts,
 * reads the reply and maps errors. An IOException never leaves the class and becomes a string
 * resource id in place of a status.
 */
package com.nd.weibo.buss.http;

import android.content.Context;

import com.nd.weibo.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 访问新浪微博开放接口的 HTTP 请求。返回 HTTP 状态码，应答正文写入 recv；
 * 连不上时返回字符串资源 id（error_unknowhost、error_unable_to_connect_server_99），与 NdHttpToolkit 一致。
 */
public class SinaHttpRequest
{
	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 30000;

	private final Context mContext;

	public SinaHttpRequest(Context context)
	{
		mContext = context;
	}

	public int doGet(String url, StringBuilder recv)
	{
		return request("GET", url, (byte[]) null, null, recv);
	}

	/**
	 * 无 contentType 时正文为 JSON。
	 */
	public int doPost(String url, JSONObject json, StringBuilder recv)
	{
		return request("POST", url, json == null ? (String) null : json.toString(), "application/json; charset=UTF-8", recv);
	}

	/**
	 * contentType 为 application/x-www-form-urlencoded 时，json 的各项作为表单字段发出。
	 */
	public int doPost(String url, JSONObject json, String contentType, StringBuilder recv)
	{
		String body = null;
		if (json != null)
		{
			// startsWith also accepts the type with a charset suffix.
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
			{
				StringBuilder form = new StringBuilder();
				try
				{
					for (Iterator<String> it = json.keys(); it.hasNext();)
					{
						String key = it.next();
						if (form.length() > 0)
						{
							form.append('&');
						}
						// Each key and value is URL-encoded, so {"q":"a b"} becomes q=a+b; field
						// order follows json.keys().
						form.append(URLEncoder.encode(key, "UTF-8")).append('=')
								.append(URLEncoder.encode(json.optString(key), "UTF-8"));
					}
				}
				catch (IOException e)
				{
					// URLEncoder's UnsupportedEncodingException is an IOException, which is why
					// this catch exists.
					return R.string.error_json;
				}
				body = form.toString();
			}
			else
			{
				body = json.toString();
			}
		}
		// A null json leaves body null, so this POST goes out with no body and no Content-Type.
		return request("POST", url, body, contentType, recv);
	}

	/**
	 * multipart/form-data 上传：fields 为普通字段，file 以 fileField 为名附上。
	 */
	public int doPostFile(String url, JSONObject fields, String fileField, java.io.File file, StringBuilder recv)
	{
		String boundary = "----SinaBoundary" + System.currentTimeMillis();
		try
		{
			// The whole multipart body, file included, is built in memory before sending, so
			// memory use grows with the file size.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// fields must not be null, because keys() is called on it directly.
			for (Iterator<String> it = fields.keys(); it.hasNext();)
			{
				String key = it.next();
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
						+ fields.optString(key) + "\r\n").getBytes("UTF-8"));
			}
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			java.io.FileInputStream in = new java.io.FileInputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
			{
				body.write(buf, 0, n);
			}
			in.close();
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			return request("POST", url, body.toByteArray(), "multipart/form-data; boundary=" + boundary, recv);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return R.string.error_unable_to_connect_server_99;
		}
	}

	private int request(String method, String url, String body, String contentType, StringBuilder recv)
	{
		try
		{
			// The string body is sent as UTF-8 bytes; a null body stays null.
			return request(method, url, body == null ? null : body.getBytes("UTF-8"), contentType, recv);
		}
		catch (IOException e)
		{
			return R.string.error_json;
		}
	}

	private int request(String method, String url, byte[] body, String contentType, StringBuilder recv)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			if (body != null)
			{
				conn.setDoOutput(true);
				if (contentType != null)
				{
					conn.setRequestProperty("Content-Type", contentType);
				}
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			// Statuses of 400 and above come with the error stream, so the server's error text
			// still reaches recv.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null && recv != null)
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1)
				{
					bytes.write(buf, 0, n);
				}
				in.close();
				// Appended rather than replaced, so recv should be empty when passed in.
				recv.append(bytes.toString("UTF-8"));
			}
			return code;
		}
		catch (UnknownHostException e)
		{
			// UnknownHostException must be caught before IOException, its superclass, to get its
			// own resource id.
			return R.string.error_unknowhost;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return R.string.error_unable_to_connect_server_99;
		}
		finally
		{
			if (conn != null)
			{
				// Releases the connection on every path, including the error returns.
				conn.disconnect();
			}
		}
	}
}
