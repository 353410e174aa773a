/*
 * Checked exception DESEncrypt.doEncrypt throws, wrapping the underlying failure as its cause.
 */
package com.pelritix.baselib.crypto.exception;

public class DESException extends Exception {
	private static final long serialVersionUID = 1L;

	public DESException(String message) {
		super(message);
	}

	public DESException(String message, Throwable cause) {
		super(message, cause);
	}
}
