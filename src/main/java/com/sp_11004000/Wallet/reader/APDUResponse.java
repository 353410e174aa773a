/*
 * Wraps one raw card reply of resLen bytes and splits it into a data part and a trailing two-byte
 * status word. All parsing happens once in the constructor. The setters only overwrite single
 * fields and never re-derive the others, so a changed buffer leaves the data, hex and status
 * fields as they were. The hex forms come from HexBinary.encode applied to the whole buffer.
 */
package com.sp_11004000.Wallet.reader;

import com.sp_11004000.Wallet.reader.exception.ErrorMessage;
import com.sp_11004000.Wallet.reader.util.HexBinary;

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

    public APDUResponse(int resLen, byte[] resBuffer) {
        this.responeAPDULen = resLen;
        this.responseBuffer = resBuffer;
        // With at least two bytes, the last two are taken as the status word and the rest as data.
        // Example: a 5-byte buffer with resLen 5 gives responseDataLen 3 and copies bytes 0 to 2.
        // Its 10-character hex string splits at position 6 into 6 data characters and a
        // 4-character status word.
        if (resLen > 1) {
            this.responseDataLen = resLen - 2;
            this.responseData = new byte[this.responseDataLen];
            System.arraycopy(resBuffer, 0, this.responseData, 0, this.responseDataLen);
            responseStrBuffer = HexBinary.encode(this.responseBuffer);
            int strLen = responseStrBuffer.length();
            // Each byte becomes two hex characters, so cutting 4 characters off the end drops
            // exactly the two status bytes.
            this.responseStrData = this.responseStrBuffer.substring(0, strLen - 4);
            String hexSw = this.responseStrBuffer.substring(strLen - 4, strLen);
            this.setResponseSw(hexSw);
        } else {
            // With zero or one byte, the data fields stay at 0 or null and the status word is set
            // to this fixed code instead.
            this.setResponseSw("7500");
        }
    }

    @Override
    public String toString() {
        // The data fields and the hex string are left out of this text.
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
