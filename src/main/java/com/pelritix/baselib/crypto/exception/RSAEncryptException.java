/*
 * Checked exception for RSA encryption failures, carrying a message and, optionally, its cause.
 */
package com.pelritix.baselib.crypto.exception;

public class RSAEncryptException extends Exception {
	private static final long serialVersionUID = 1L;

	public RSAEncryptException(String message) {
		super(message);
	}

	public RSAEncryptException(String message, Throwable cause) {
		super(message, cause);
	}
}
