/*
 * Checked exception for triple-DES failures, carrying a message and, optionally, its cause.
 */
package com.pelritix.baselib.crypto.exception;

public class DESedeException extends Exception {
	private static final long serialVersionUID = 1L;

	public DESedeException(String message) {
		super(message);
	}

	public DESedeException(String message, Throwable cause) {
		super(message, cause);
	}
}
