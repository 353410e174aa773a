/*
 * Checked exception for digital envelope failures, carrying a message and, optionally, its cause.
 */
package com.pelritix.baselib.crypto.exception;

public class DigitalEnvelopeException extends Exception {
	private static final long serialVersionUID = 1L;

	public DigitalEnvelopeException(String message) {
		super(message);
	}

	public DigitalEnvelopeException(String message, Throwable cause) {
		super(message, cause);
	}
}
