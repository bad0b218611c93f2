/*
 * The base of the client's exceptions. The status code defaults to -1, and only the constructors
 * taking an int set it, so callers can tell a server answer from a local failure such as an
 * unreadable URL.
 */
package com.common.http;

/**
 * A failed HTTP request, with the status code when the server gave one (-1 when not).
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
	private int statusCode = -1;

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(Exception cause) {
		super(cause);
	}

	public HttpException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public HttpException(String msg, Exception cause) {
		super(msg, cause);
	}

	public HttpException(String msg, Exception cause, int statusCode) {
		super(msg, cause);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
