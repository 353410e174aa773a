/*
 * Checked exception for key store failures, carrying a message and, optionally, its cause.
 */
package com.pelritix.baselib.crypto.exception;

public class StoreUtilException extends Exception {
	private static final long serialVersionUID = 1L;

	public StoreUtilException(String message) {
		super(message);
	}

	public StoreUtilException(String message, Throwable cause) {
		super(message, cause);
	}
}
