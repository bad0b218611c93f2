/*
 * Stand-in for the Sina Weibo Android SDK's RequestListener (com.weibo.sdk.android.net): hears the answer
 * to an API request.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** The answer to an API request: JSON text, binary data, or an error. */
public interface RequestListener {

	void onComplete(String response);

	void onComplete4binary(ByteArrayOutputStream responseOS);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
