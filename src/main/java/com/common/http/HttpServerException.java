/*
 * Thrown by HttpBaseClient for any status from 500 to 599, carrying that code.
 */
package com.common.http;

/**
 * The server failed (5xx).
 */
public class HttpServerException extends HttpException {
	private static final long serialVersionUID = 1L;

	public HttpServerException(String msg, int statusCode) {
		super(msg, statusCode);
	}
}
