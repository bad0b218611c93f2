package com.common.http;

/**
 * Thin subtype that only forwards to the HttpException constructors, so callers can catch request
 * errors separately.
 */
public class HttpRequestException extends HttpException {

	public HttpRequestException(Exception cause) {
		super(cause);
	}


	/**
	 * Creates an HttpRequestException with the given message, Throwable
	 * (cause) and status code.
	 * 
	 * @param msg
	 *            the detailed message.
	 * @param cause
	 *            the Throwable to be associated with this
	 *            HttpRequestException.
	 */
	public HttpRequestException(String msg,Exception cause,int statusCode){
	    super(msg,cause,statusCode);
	}
	
	public HttpRequestException(String msg,Exception cause){
		super(msg,cause);
	}

	public HttpRequestException(String msg,int statusCode){
		// The status code is stored by the superclass.
		super(msg,statusCode);
	}

	public HttpRequestException(String msg){
		super(msg);
	}
	
}
