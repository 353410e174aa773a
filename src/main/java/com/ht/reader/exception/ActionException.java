package com.ht.reader.exception;

/**
 * Raised by the card actions and transactions when a card command fails or its reply is not
 * usable.
 */
public class ActionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ActionException(String message) {
		super(message);
	}

	public ActionException(String message, Throwable cause) {
		super(message, cause);
	}
}
