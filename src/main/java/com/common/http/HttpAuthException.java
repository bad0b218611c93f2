/*
 * Thrown by HttpBaseClient for status 401, so callers can catch a refused session apart from other
 * failures.
 */
package com.common.http;

/**
 * The server refused the session (401).
 */
public class HttpAuthException extends HttpException {
	private static final long serialVersionUID = 1L;

	public HttpAuthException(String msg) {
		super(msg);
	}

	public HttpAuthException(String msg, int statusCode) {
		super(msg, statusCode);
	}
}
