/*
 * A body that could not be read; the status code stays -1.
 */
package com.common.http;

/**
 * The response body could not be read or parsed.
 */
public class ResponseException extends HttpException {
	private static final long serialVersionUID = 1L;

	public ResponseException(String msg) {
		super(msg);
	}

	public ResponseException(String msg, Throwable cause) {
		// An Error or other cause that is not an Exception is wrapped first, because the
		// superclass accepts only Exception.
		super(msg, cause instanceof Exception ? (Exception) cause : new Exception(cause));
	}
}
