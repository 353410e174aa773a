/*
 * Turns a numeric reader error code into a fixed English description when the object is built; the
 * setters can overwrite either value later. 0 is success, 1 to 5 are internal errors, 80 to 111
 * share one DLL text, and 112 to 118 each have their own text. Any other value, including
 * negatives and 6 to 79, gets "unknown  error". For example, 100 gives "DLL ERROR".
 */
package com.lanvelix.unicom.reader.exception;

/**
 * 获取错误码和错误信息
 */
public class ErrorMessage {

	private String description;

	private int errCode = 0;

	public ErrorMessage(int errorCode) {

		if (errorCode == 0) {
			setDescription("success");
		} else if (errorCode >= 1 && errorCode <= 5) {
			setDescription("Internal Error");
		} else if (errorCode >= 80 && errorCode <= 111) {
			setDescription("DLL ERROR");
		} else if (errorCode == 112) {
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
		// The raw code is kept even when the description is the unknown one, so callers still see
		// the original number.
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

	@Override
	public String toString() {
		return "ErrorMessage [errCode=" + errCode + ", description="
				+ description + "]";
	}
}
