/*
 * Turns a URL, a method name and an optional JSON body, upload file or form fields into an Apache
 * HttpClient request and runs it on the inherited client. httpRequest builds the request through
 * createMethod and installs the caller's cookie store when one is given. It then applies
 * connection settings through setupHTTPConnectionParams, executes under a lock and wraps the
 * result in Response. Transport failures become HttpException, and the status code goes to
 * handleResponseStatusCode before the wrapper is returned.
 */
package com.common.http;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class HttpClient extends HttpBaseClient {
	
	private static final String TAG = "HttpClient";

	@Override
	public Response httpRequest(String url, JSONObject jsonobject,
			String httpMethod, File file,
			ArrayList<BasicNameValuePair> postParams, 
			CookieStore cookieStore)
			throws HttpAuthException, HttpServerException, HttpException {

		URI uri = createURI(url);
		HttpResponse response = null;
		Response res = null;
		HttpUriRequest method = createMethod(httpMethod, uri, jsonobject, file,
				postParams);
		
		// 强制 替换
		if(cookieStore != null ){
			// The caller's store is installed whenever one is given, and the swap stays in place
			// for later requests.
			mClient.setCookieStore(cookieStore);
		}
		
		// Must run before execute so that settings from an overriding subclass, such as the
		// timeouts and headers of HttpClientExt, reach this request.
		setupHTTPConnectionParams(method);
		try {
			// The one client instance serves every call, so execution is serialized by locking on
			// it; only the network call is inside the lock.
			synchronized (mClient) {
				response = mClient.execute(method, localcontext);
			}
			res = new Response(response);
		} catch (SocketTimeoutException nte) {
			// A socket timeout is reported with status 409 (SC_CONFLICT) and no cause, while
			// protocol and other I/O failures keep the original exception as their cause.
			throw new HttpException(nte.getMessage(), HttpStatus.SC_CONFLICT);
		} catch (ClientProtocolException e) {
			throw new HttpException(e.getMessage(), e);
		} catch (IOException ioe) {
			throw new HttpException(ioe.getMessage(), ioe);
		} catch(RuntimeException e){
			
		}

		// Reached when execution ended without a response and without one of the mapped
		// exceptions; that case is still reported as an HttpException.
		if (response == null) {
			throw new HttpException(
					"response is null"
			);
		}
		int statusCode = response.getStatusLine().getStatusCode();
		this.handleResponseStatusCode(statusCode, res);
		
		// 替换成默认的
		if( cookieStore == null || !cookieStore.equals(mClient.getCookieStore()) )
		{
			cookieStore = mClient.getCookieStore();
		}
		return res;
	}

	@Override
	protected HttpUriRequest createMethod(String httpMethod, URI uri,
			JSONObject jsonobject, File file,
			ArrayList<BasicNameValuePair> postParams)
			throws HttpException {
		HttpUriRequest method = null;
		// httpMethod must be non-null. POST and DELETE match ignoring case, but PUT matches only
		// the exact string "PUT"; any other name, such as "get" or "put", builds a GET without a
		// body.
		if (httpMethod.equalsIgnoreCase(HttpPost.METHOD_NAME)) {

			HttpPost post = new HttpPost(uri);
			if (file != null) {
				try {
					HttpEntity entity = this.createMultipartEntity("upfile",
							file, postParams);
					post.setEntity(entity);
				} catch (UnsupportedEncodingException e) {
					// An encoding failure is only printed, leaving the POST without a multipart
					// body.
					e.printStackTrace();
				}
			}
			// When both a file and a JSON object are given, the JSON entity replaces the multipart
			// one, because setEntity keeps only the last body.
			if (jsonobject != null) {
				try {
					StringEntity se;
					se = new StringEntity(jsonobject.toString(), HTTP.UTF_8);
					se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
							"application/json"));
					se.setContentEncoding(new BasicHeader(HTTP.CONTENT_ENCODING,
							HTTP.UTF_8));
					post.setEntity(se);
				} catch (UnsupportedCharsetException ioe) {
					throw new HttpException(ioe.getMessage(),ioe);
				}
			}
			method = post;
			
		} else if (httpMethod.equalsIgnoreCase(HttpDelete.METHOD_NAME)) {
		    method = new HttpDelete(uri);
		} else if( httpMethod.equals("PUT")){
			
			HttpPut put = new HttpPut(uri);
			if (jsonobject != null) {
				try {
				    // Unlike the POST branch, the PUT body gets no explicit JSON content type or
				    // content-encoding header.
				    StringEntity se = new StringEntity(jsonobject.toString(), HTTP.UTF_8);
					put.setEntity(se);
				} catch (UnsupportedCharsetException ioe) {
					throw new HttpException(ioe.getMessage(),ioe);
				}
			}
			method = put;
		}
		else {
			method = new HttpGet(uri);
		}
		return method;
	}

	/**
	 * The file is added as a part named by the first argument, followed by each of postParams as
	 * a UTF-8 text part.
	 */
	private MultipartEntity createMultipartEntity(String filename, File file,
			ArrayList<BasicNameValuePair> postParams)
			throws UnsupportedEncodingException {
		MultipartEntity entity = new MultipartEntity();
		entity.addPart(filename, new FileBody(file));
		if (postParams != null) {
			for (BasicNameValuePair param : postParams) {
				entity.addPart(param.getName(), new StringBody(param.getValue(),
						Charset.forName(HTTP.UTF_8)));
			}
		}

		return entity;
	}
	
	
}
