/*
 * Checked exception for time stamp failures, carrying a message and, optionally, its cause.
 */
package com.pelritix.baselib.crypto.exception;

public class TimeStampException extends Exception {
	private static final long serialVersionUID = 1L;

	public TimeStampException(String message) {
		super(message);
	}

	public TimeStampException(String message, Throwable cause) {
		super(message, cause);
	}
}
