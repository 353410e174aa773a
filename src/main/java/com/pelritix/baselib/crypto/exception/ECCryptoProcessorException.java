/*
 * Checked exception of the EC crypto processor, carrying a message and, optionally, its cause.
 */
package com.pelritix.baselib.crypto.exception;

public class ECCryptoProcessorException extends Exception {
	private static final long serialVersionUID = 1L;

	public ECCryptoProcessorException(String message) {
		super(message);
	}

	public ECCryptoProcessorException(String message, Throwable cause) {
		super(message, cause);
	}
}
