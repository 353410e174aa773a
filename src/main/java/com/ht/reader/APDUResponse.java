/*
 * Holds the result of sending one command to a card: a length array, the raw response buffer, an
 * optional error and the two-byte status word as a hex string. The constructor takes the length
 * and buffer, derives the status word from them and prints it. Every field can be replaced
 * afterwards through its setter.
 */
package com.ht.reader;

import com.ht.reader.exception.ErrorMessage;
import com.ht.reader.util.HexBinary;

import java.util.Arrays;

public class APDUResponse {
    private ErrorMessage errorMessage;
    private int[] responeAPDULen;
    private byte[] responseBuffer;
    private String responseSw;
    public int[] getResponeAPDULen() {
        return responeAPDULen;
    }

    public void setResponeAPDULen(int[] responeAPDULen) {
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

    public APDUResponse(int[] responeAPDULen, byte[] responseBuffer) {
        this.responeAPDULen = responeAPDULen;
        this.responseBuffer = responseBuffer;
        // Only element 0 is read. It gives how many bytes of responseBuffer are valid, and a null
        // or empty array throws here.
        int responLen = responeAPDULen[0];
        if (responLen != 0) {
            byte[] swBuffer = new byte[2];
            // The status word is the last two valid bytes. For example, a length of 10 copies
            // buffer bytes 8 and 9. A length of 1 gives srcPos -1, and arraycopy throws.
            int srcPos = responeAPDULen[0] - 2;
            System.arraycopy(responseBuffer, srcPos, swBuffer, 0, 2);
            String hexSw = HexBinary.encode(swBuffer);
            System.out.println("APDU返回sw:" + hexSw);
            this.setResponseSw(hexSw);
        } else {
            // A zero length reads nothing from the buffer and stores this fixed status word
            // instead.
            this.setResponseSw("7500");
        }

    }

    public String toString() {
        return "APDUResponse [responeAPDULen=" + Arrays.toString(responeAPDULen) + ", responseBuffer="
                + Arrays.toString(responseBuffer) + ", errorMessage=" + errorMessage + ", responseSw="+responseSw +"]";
    }
}
