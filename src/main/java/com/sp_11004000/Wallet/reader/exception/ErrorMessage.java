/*
 * Turns a numeric reader error code into a fixed English description and keeps both values. The
 * code is sorted by range: 0 means success, 1 to 5 internal, 80 to 111 a DLL error, 112 to 118
 * each have their own text, and any other value, including a negative one, is unknown.
 */
package com.sp_11004000.Wallet.reader.exception;

public class ErrorMessage {

	private int errCode = 0;
	private String description;

	public ErrorMessage(int errorCode) {
		// 通讯类初始化错误代码
		if (errorCode == 0) {
			setDescription("success");
		} else if (errorCode < 1 || errorCode > 5) {
			if (errorCode < 80 || errorCode > 111) {
				if (errorCode == 112)
					setDescription("Don't do initial");
				else if (errorCode == 113)
					setDescription("Write card fail");
				else if (errorCode == 114)
					setDescription("Read card fail");
				else if (errorCode == 115)
					setDescription("pps index error");
				else if (errorCode == 116)
					setDescription("DLL setting time out");
				else if (errorCode == 117)
					setDescription("Default time out");
				else if (errorCode == 118)
					setDescription("Response length error");
				else
					setDescription("unknown  error");
			} else {
				setDescription("DLL ERROR");
			}
		} else {
			setDescription("Internal Error");
		}
		// The code is stored exactly as given, whichever description it got.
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
