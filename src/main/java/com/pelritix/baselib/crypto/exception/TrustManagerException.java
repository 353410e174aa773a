/*
 * Checked exception for trust manager failures, carrying a message and, optionally, its cause.
 */
package com.pelritix.baselib.crypto.exception;

public class TrustManagerException extends Exception {
	private static final long serialVersionUID = 1L;

	public TrustManagerException(String message) {
		super(message);
	}

	public TrustManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
