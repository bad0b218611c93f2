/*
 * A checked exception that carries a numeric status beside its message, so callers can branch on
 * getCode without parsing the text.
 */
package com.nd.teamfile.exception;

/**
 * A failed group-file call: the HTTP status (0 for a local precondition, -1 when nothing was
 * posted) and the server's error text.
 */
public class TeamFileException extends Exception {
	private static final long serialVersionUID = 1L;
	private int code;

	public TeamFileException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
