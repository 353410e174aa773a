/*
 * Checked exception for general RSA failures, carrying a message and optional cause.
 */
package com.pelritix.baselib.crypto.exception;

public class RSAException extends Exception {
	private static final long serialVersionUID = 1L;

	public RSAException(String message) {
		super(message);
	}

	public RSAException(String message, Throwable cause) {
		super(message, cause);
	}
}
