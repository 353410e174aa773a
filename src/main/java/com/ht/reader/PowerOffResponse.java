package com.ht.reader;

import com.ht.reader.exception.ErrorMessage;

/**
 * Result of powerOff: the reader's status as an ErrorMessage.
 */
public class PowerOffResponse {
	private ErrorMessage errorMessage;

	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(ErrorMessage errorMessage) {
		this.errorMessage = errorMessage;
	}
}
