/*
 * One Apache client, cookie store and HTTP context shared by every request of an instance. Each
 * overload builds a request, and execute adds the session cookie header and runs it while holding
 * the client's lock. It then buffers the body and turns any non-2xx status into an exception, so a
 * returned Response always carries a 2xx status. Subclasses supply createMethod and the JSON or
 * file form of httpRequest.
 */
package com.common.http;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * The shared part of the HTTP clients: one Apache client with its cookies and session id, and the
 * mapping of a response's status code to the exceptions that callers catch.
 */
@SuppressWarnings("deprecation")
public abstract class HttpBaseClient {

	protected DefaultHttpClient mClient;
	protected HttpContext localcontext;
	protected String sid;

	public HttpBaseClient() {
		// The pooling manager keeps connections for reuse between requests.
		mClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		mClient.setCookieStore(new BasicCookieStore());
		// This context is shared by all requests of this client.
		localcontext = new BasicHttpContext();
	}

	public void setSid(String sid) {
		// Takes effect from the next request; a null or "" id sends no session cookie.
		this.sid = sid;
	}

	public abstract Response httpRequest(String url, JSONObject jsonobject, String httpMethod, File file,
			ArrayList<BasicNameValuePair> postParams, CookieStore cookieStore)
			throws HttpAuthException, HttpServerException, HttpException;

	protected abstract HttpUriRequest createMethod(String httpMethod, URI uri, JSONObject jsonobject, File file,
			ArrayList<BasicNameValuePair> postParams) throws HttpException;

	public Response httpRequest(String url, JSONObject jsonobject, String httpMethod)
			throws HttpAuthException, HttpServerException, HttpException {
		// Passes no file, form or cookie store.
		return httpRequest(url, jsonobject, httpMethod, null, null, null);
	}

	/** Sends the bytes as the body of a POST (or PUT). */
	public Response httpRequest(String url, byte[] body, CookieStore cookieStore, String httpMethod)
			throws HttpAuthException, HttpServerException, HttpException {
		// Any method name other than "PUT" in any letter case, including null or "GET", gives a
		// POST.
		HttpEntityEnclosingRequestBase method = "PUT".equalsIgnoreCase(httpMethod) ? new HttpPut(createURI(url))
				: new HttpPost(createURI(url));
		// A null body sends the request with no entity.
		if (body != null) {
			method.setEntity(new ByteArrayEntity(body));
		}
		return execute(method, cookieStore);
	}

	/** Sends the values as a url-encoded form. */
	public Response httpRequest(String url, String httpMethod, Map<String, String> values)
			throws HttpAuthException, HttpServerException, HttpException {
		HttpEntityEnclosingRequestBase method = "PUT".equalsIgnoreCase(httpMethod) ? new HttpPut(createURI(url))
				: new HttpPost(createURI(url));
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		// Null values send an empty form.
		if (values != null) {
			for (Map.Entry<String, String> e : values.entrySet()) {
				pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
		}
		try {
			method.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			throw new HttpException(e.getMessage(), e);
		}
		return execute(method, null);
	}

	/** Uploads the bitmap as a JPEG part of a multipart POST. */
	public Response httpUpImageRequest(String url, Bitmap bitmap, String httpMethod)
			throws HttpAuthException, HttpServerException, HttpException {
		// httpMethod is not read, so the upload is always a POST.
		HttpPost post = new HttpPost(createURI(url));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (bitmap != null) {
			// Quality 90; a null bitmap leaves the stream empty, and a zero-byte part is still
			// sent.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		MultipartEntity entity = new MultipartEntity();
		// The server receives the part name "upfile" and the file name "upfile.jpg".
		entity.addPart("upfile", new ByteArrayBody(out.toByteArray(), "image/jpeg", "upfile.jpg"));
		post.setEntity(entity);
		return execute(post, null);
	}

	private Response execute(HttpUriRequest method, CookieStore cookieStore) throws HttpException {
		// A given store replaces the client's and stays in place for every later request of this
		// client; it is not restored.
		if (cookieStore != null) {
			mClient.setCookieStore(cookieStore);
		}
		// Headers are set before execution so the session cookie goes out with this request.
		setupHTTPConnectionParams(method);
		HttpResponse response;
		try {
			// Requests of one client run one at a time, because the client and the context are
			// shared.
			synchronized (mClient) {
				response = mClient.execute(method, localcontext);
			}
		} catch (SocketTimeoutException e) {
			throw new HttpException(e.getMessage(), HttpStatus.SC_CONFLICT);
		} catch (IOException e) {
			throw new HttpException(e.getMessage(), e);
		}
		// Status handling runs only once a response has arrived; network failures were already
		// wrapped above.
		Response res = new Response(response);
		handleResponseStatusCode(response.getStatusLine().getStatusCode(), res);
		return res;
	}

	public URI createURI(String url) throws HttpException {
		try {
			// A null url makes the URI constructor throw NullPointerException, which is caught
			// below so callers see only HttpException.
			return new URI(url);
		} catch (URISyntaxException e) {
			throw new HttpException("Invalid URL: " + url, e);
		} catch (NullPointerException e) {
			throw new HttpException("Invalid URL: null", e);
		}
	}

	/** Sets the headers of a request: the base sends the session id as its cookies. */
	protected void setupHTTPConnectionParams(HttpUriRequest method) {
		// Both cookie names carry the same session id.
		if (sid != null && sid.length() > 0) {
			method.addHeader("Cookie", "OAPSID=" + sid + "; PHPSESSID=" + sid);
		}
	}

	/**
	 * 2xx passes; 401 throws HttpAuthException, 5xx HttpServerException, any other code
	 * HttpException. The message is getCause(statusCode) followed by the body (for 400 the body
	 * alone, which callers parse as JSON).
	 */
	protected void handleResponseStatusCode(int statusCode, Response res)
			throws HttpAuthException, HttpServerException, HttpException {
		// The body is read at once, which hands the connection back to the pool even when the
		// caller never reads it.
		HttpResponse response = res.getHttpResponse();
		if (response != null && response.getEntity() != null) {
			try {
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			} catch (IOException e) {
				throw new HttpException(e.getMessage(), e);
			}
		}
		if (statusCode >= 200 && statusCode < 300) {
			return;
		}
		String body;
		try {
			// When the body cannot be read, the message keeps only the cause prefix.
			body = res.asString();
		} catch (ResponseException e) {
			body = null;
		}
		// For example, 404 with body "x" gives "404:请求的资源不存在:x", while 302, which getCause does
		// not know, gives just "x".
		String msg = getCause(statusCode) + (body == null ? "" : body);
		if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
			throw new HttpAuthException(msg, statusCode);
		}
		// This runs after the 401 check: a 503 gives HttpServerException with "503:服务器繁忙:" plus
		// the body.
		if (statusCode >= 500 && statusCode < 600) {
			throw new HttpServerException(msg, statusCode);
		}
		// Everything else, meaning 1xx, 3xx and every 4xx but 401, becomes a plain HttpException
		// carrying the code.
		throw new HttpException(msg, statusCode);
	}

	/** The reason of a status code, the prefix of the exception messages; "" for unknown codes. */
	public static String getCause(int statusCode) {
		String cause;
		switch (statusCode) {
		case HttpStatus.SC_NOT_MODIFIED:
			cause = "没有新数据";
			break;
		case HttpStatus.SC_UNAUTHORIZED:
			cause = "身份验证失败";
			break;
		case HttpStatus.SC_FORBIDDEN:
			cause = "请求被拒绝";
			break;
		case HttpStatus.SC_NOT_FOUND:
			cause = "请求的资源不存在";
			break;
		case HttpStatus.SC_NOT_ACCEPTABLE:
			cause = "请求格式不被接受";
			break;
		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			cause = "服务器内部错误";
			break;
		case HttpStatus.SC_BAD_GATEWAY:
			cause = "服务器不可用";
			break;
		case HttpStatus.SC_SERVICE_UNAVAILABLE:
			cause = "服务器繁忙";
			break;
		default:
			return "";
		}
		// Known codes give "code:reason:", such as "403:请求被拒绝:", ready to have the body appended.
		return statusCode + ":" + cause + ":";
	}
}
