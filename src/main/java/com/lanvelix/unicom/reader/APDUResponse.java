/*
 * Splits a raw card reply of a given length into its data bytes and the trailing two-byte status
 * word, and keeps both the raw bytes and a hex string form. All parsing happens once, in the
 * constructor. The setters only overwrite single fields and recompute nothing.
 */
package com.lanvelix.unicom.reader;

import com.lanvelix.unicom.reader.exception.ErrorMessage;
import com.lanvelix.unicom.reader.util.HexBinary;

import java.util.Arrays;

public class APDUResponse {
	
	private int responeAPDULen = 0;
	private byte[] responseBuffer = null;
	private String responseStrBuffer = null;
	private int responseDataLen = 0;
	private byte[] responseData = null;
	private String responseStrData = null;
	private ErrorMessage errorMessage = null;
	private String responseSw = null;
	
	/**
	 * Only the first resLen bytes of resBuffer are read, and the array itself is stored, not
	 * copied. When resLen > 1, resBuffer must hold at least resLen - 2 bytes, or the arraycopy
	 * throws.
	 */
	public APDUResponse(int resLen, byte[] resBuffer) {
		this.responeAPDULen = resLen;
		this.responseBuffer = resBuffer;
		
		int responLen = resLen;
		// A length of 1 or less (including 0 or negative) cannot hold a status word. In that case
		// the data fields stay null or 0 and the status falls back to the fixed code 7500.
		if (responLen > 1) {
			this.responseDataLen = resLen - 2;
		
			responseData = new byte[responseDataLen];
			// Example: resLen 5 gives responseDataLen 3 and copies bytes 0 to 2, while resLen 2
			// gives an empty array.
			System.arraycopy(resBuffer, 0, this.responseData, 0, this.responseDataLen);
			
			// The status word comes from the last four hex characters of the first resLen bytes
			// of the buffer.
			responseStrBuffer = HexBinary.encode(Arrays.copyOf(responseBuffer, resLen));// 转换成字符串
			int strLen = responseStrBuffer.length();
			// For resLen 2, only status characters remain, so this becomes the empty string.
			this.responseStrData = responseStrBuffer.substring(0, strLen - 4);
			String hexSw = responseStrBuffer.substring(strLen - 4, strLen);// 就俩个值
			
			setResponseSw(hexSw);
		} else {
			// 失败 没值的
			setResponseSw("7500");
		}
	}
	
	public int getResponseDataLen() {
		return responseDataLen;
	}
	public void setResponseDataLen(int responseDataLen) {
		this.responseDataLen = responseDataLen;
	}
	public byte[] getResponseData() {
		return responseData;
	}
	public void setResponseData(byte[] responseData) {
		this.responseData = responseData;
	}
	public String getResponseStrData() {
		return responseStrData;
	}
	public void setResponseStrData(String responseStrData) {
		this.responseStrData = responseStrData;
	}
	public int getResponeAPDULen() {
		return responeAPDULen;
	}
	public void setResponeAPDULen(int responeAPDULen) {
		this.responeAPDULen = responeAPDULen;
	}
	public byte[] getResponseBuffer() {
		return responseBuffer;
	}
	public void setResponseBuffer(byte[] responseBuffer) {
		this.responseBuffer = responseBuffer;
	}
	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(ErrorMessage errorMessage) {
		this.errorMessage = errorMessage;
	}
	public String getResponseSw() {
		return responseSw;
	}
	public void setResponseSw(String responseSw) {
		this.responseSw = responseSw;
	}
	@Override
	public String toString() {
		return "APDUResponse [responeAPDULen=" + responeAPDULen + ", responseBuffer=" + Arrays.toString(responseBuffer)
				+ ", errorMessage=" + errorMessage + ", responseSw=" + responseSw + "]";
	}

	public String getResponseStrBuffer() {
		return responseStrBuffer;
	}

	public void setResponseStrBuffer(String responseStrBuffer) {
		this.responseStrBuffer = responseStrBuffer;
	}
	
}
