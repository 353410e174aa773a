/*
 * Checked exception of the voucher crypto processor, carrying a message and, optionally, its
 * cause.
 */
package com.pelritix.baselib.crypto.exception;

public class VoucherCryptoProcessorException extends Exception {
	private static final long serialVersionUID = 1L;

	public VoucherCryptoProcessorException(String message) {
		super(message);
	}

	public VoucherCryptoProcessorException(String message, Throwable cause) {
		super(message, cause);
	}
}
