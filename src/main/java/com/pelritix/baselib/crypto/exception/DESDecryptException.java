/*
 * Checked exception for DES decryption failures, with a message and an optional cause.
 */
package com.pelritix.baselib.crypto.exception;

public class DESDecryptException extends Exception {
	private static final long serialVersionUID = 1L;

	public DESDecryptException(String message) {
		super(message);
	}

	public DESDecryptException(String message, Throwable cause) {
		super(message, cause);
	}
}
