package com.zenrevan.wallet.core.http.exception;

/**
 * Thrown when a reply's result code is not 0; the message is split into title and text.
 */
public class ResNotOKException extends Exception {
	private int code;
	private String title;

	public ResNotOKException(int code, String title, String msg) {
		super(msg);
		this.code = code;
		this.title = title;
	}

	public int getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}
}
