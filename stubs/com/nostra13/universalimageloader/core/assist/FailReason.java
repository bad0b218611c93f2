/*
 * Stand-in for Universal Image Loader's FailReason (com.nostra13.universalimageloader), the changed copy
 * that the app calls: why a load failed.
 */
package com.nostra13.universalimageloader.core.assist;

/** Why an image could not be loaded: the kind of failure and its cause. */
public class FailReason {

	/** The kinds of failure. */
	public enum FailType {
		IO_ERROR, DECODING_ERROR, OUT_OF_MEMORY, UNKNOWN
	}

	private final FailType type;
	private final Throwable cause;

	public FailReason(FailType type, Throwable cause) {
		this.type = type;
		this.cause = cause;
	}

	@Override
	public String toString() {
		return type + (cause == null ? "" : ": " + cause);
	}
}
