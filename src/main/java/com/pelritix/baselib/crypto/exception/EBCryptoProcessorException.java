/*
 * Checked exception of the EB crypto processor, carrying a message and, optionally, its cause.
 */
package com.pelritix.baselib.crypto.exception;

public class EBCryptoProcessorException extends Exception {
	private static final long serialVersionUID = 1L;

	public EBCryptoProcessorException(String message) {
		super(message);
	}

	public EBCryptoProcessorException(String message, Throwable cause) {
		super(message, cause);
	}
}
