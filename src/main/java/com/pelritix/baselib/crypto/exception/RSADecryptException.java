/*
 * Checked exception for RSA decryption failures, carrying a message and, optionally, its cause.
 */
package com.pelritix.baselib.crypto.exception;

public class RSADecryptException extends Exception {
	private static final long serialVersionUID = 1L;

	public RSADecryptException(String message) {
		super(message);
	}

	public RSADecryptException(String message, Throwable cause) {
		super(message, cause);
	}
}
