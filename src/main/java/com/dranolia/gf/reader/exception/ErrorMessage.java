/*
 * Turns an integer status code into a fixed English description in the constructor, then keeps
 * both in plain mutable fields that toString prints. Code 0 gives "success", 1 to 5 give "Internal
 * Error", 80 to 111 give "DLL ERROR", and 112 to 118 each have their own text. Every other value,
 * negatives included, gives "unknown  error".
 */
package com.dranolia.gf.reader.exception;

/**
 * <p>ErrorMessage.java</p>
 * 
 * <p>
 * DESCRIPTIONS:错误信息类
 * </p>
 */
public class ErrorMessage {
	private int errCode = 0;
	private String description;

	public ErrorMessage(int errorCode) {
		if (errorCode == 0) {

			setDescription("success");

		} else if ((errorCode < 1) || (errorCode > 5)) {

			// Reached only for nonzero codes outside 1 to 5. For example, 90 falls to the else
			// below, while 112 goes on to the exact-match chain.
			if ((errorCode < 80) || (errorCode > 111)) {

				if (errorCode == 112) {
					setDescription("Don’t do initial");
				} else if (errorCode == 113) {
					setDescription("Write card fail");
				} else if (errorCode == 114) {
					setDescription("Read card fail");
				} else if (errorCode == 115) {
					setDescription("pps index error");
				} else if (errorCode == 116) {
					setDescription("DLL setting time out");
				} else if (errorCode == 117) {
					setDescription("Default time out");
				} else if (errorCode == 118) {
					setDescription("Response length error");
				} else {
					setDescription("unknown  error");
				}

			} else {
				setDescription("DLL ERROR");

			}

		} else {

			setDescription("Internal Error");

		}
		// The code is stored after whichever description branch ran, so getErrCode returns the
		// constructor argument unchanged.
		setErrCode(errorCode);

	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String toString() {
		return "ErrorMessage [errCode=" + errCode + ", description="
				+ description + "]";
	}

}
