/*
 * Holds the result of a card reset: the ATR as a char array, its length and an error message. No
 * code here links the fields; ATR_Len is never checked against the array length.
 */
package com.sp_11004000.Wallet.reader;

import com.sp_11004000.Wallet.reader.exception.ErrorMessage;

import java.util.Arrays;

public class ResetResponse {
	
	private ErrorMessage errorMessage;
	private int ATR_Len;
	private char[] ATR_Buffer;
	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(ErrorMessage errorMessage) {
		this.errorMessage = errorMessage;
	}
	public int getATR_Len() {
		return ATR_Len;
	}
	public void setATR_Len(int aTR_Len) {
		ATR_Len = aTR_Len;
	}
	public char[] getATR_Buffer() {
		return ATR_Buffer;
	}
	public void setATR_Buffer(char[] aTR_Buffer) {
		ATR_Buffer = aTR_Buffer;
	}
	@Override
	public String toString() {
		return "ResetResponse [errorMessage=" + errorMessage + ", ATR_Len="
				+ ATR_Len + ", ATR_Buffer=" + Arrays.toString(ATR_Buffer) + "]";
	}
	
}
