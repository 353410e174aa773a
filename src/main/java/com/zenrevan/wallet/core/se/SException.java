/*
 * Checked exception for secure element operations. The int constructor wraps the code in a new
 * SExceptionInfo, while the no-argument and message constructors leave getInformation returning
 * null.
 */
package com.zenrevan.wallet.core.se;

/**
 * Exception raised by secure element operations.
 * */
public class SException extends Exception {
	private static final long serialVersionUID = -7835821509359725817L;

	// exception info
	private SExceptionInfo info = null;

	public SException() {
	}

	public SException(int code) {
		info = new SExceptionInfo();
		info.errCode = code;
	}

	public void setInfo(SExceptionInfo info){
	}

	public SException(SExceptionInfo info) {
		this.info = info;
	}

	public SException(String message) {
		super(message);
	}

	public SExceptionInfo getInformation(){
		return info;
	}
}
