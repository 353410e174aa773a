/*
 * Checked exception for PKCS#7 signature failures, carrying a message and, optionally, its cause.
 */
package com.pelritix.baselib.crypto.exception;

public class PKCS7SignatureException extends Exception {
	private static final long serialVersionUID = 1L;

	public PKCS7SignatureException(String message) {
		super(message);
	}

	public PKCS7SignatureException(String message, Throwable cause) {
		super(message, cause);
	}
}
