/*
 * APDUResponse wraps the raw bytes a card returned for one APDU command, along with their length,
 * and derives the status word from them when it is constructed. The length comes in a one-element
 * int array, and only index 0 is read. The error message is never set by the constructor; callers
 * attach it through its setter.
 */
package com.dranolia.gf.reader;

import com.dranolia.gf.reader.exception.ErrorMessage;
import com.dranolia.gf.reader.util.HexBinary;

import java.util.Arrays;

public class APDUResponse
{
  private int[] responeAPDULen;
  private byte[] responseBuffer;
  private ErrorMessage errorMessage;
  private String responseSw;
  
  public int[] getResponeAPDULen()
  {
    return this.responeAPDULen;
  }
  
  public void setResponeAPDULen(int[] responeAPDULen)
  {
    this.responeAPDULen = responeAPDULen;
  }
  
  public byte[] getResponseBuffer()
  {
    return this.responseBuffer;
  }
  
  public void setResponseBuffer(byte[] responseBuffer)
  {
    this.responseBuffer = responseBuffer;
  }
  
  public ErrorMessage getErrorMessage()
  {
    return this.errorMessage;
  }
  
  public void setErrorMessage(ErrorMessage errorMessage)
  {
    this.errorMessage = errorMessage;
  }
  
  public String getResponseSw()
  {
    return this.responseSw;
  }
  
  public void setResponseSw(String responseSw)
  {
    this.responseSw = responseSw;
  }
  
  public APDUResponse(int[] responeAPDULen, byte[] responseBuffer)
  {
    this.responeAPDULen = responeAPDULen;
    this.responseBuffer = responseBuffer;
    // The length is taken from the array, not from responseBuffer.length, so a buffer longer than
    // the reported length still works. A reported length of 1 gives srcPos -1, and
    // System.arraycopy then throws IndexOutOfBoundsException.
    int responLen = responeAPDULen[0];
    if (responLen == 0)
    {
      // When the card returned nothing, no bytes are read and the status word is set to this fixed
      // value instead.
      setResponseSw("7500");
      return;
    }
    // the status word is the last two bytes of the response
    byte[] swBuffer = new byte[2];
    // Example: with a reported length of 18, bytes 16 and 17 are copied. If those bytes are 90 00,
    // HexBinary.encode turns them into the status word "9000".
    int srcPos = responeAPDULen[0] - 2;
    System.arraycopy(responseBuffer, srcPos, swBuffer, 0, 2);
    String hexSw = HexBinary.encode(swBuffer);
    // The status word is also printed to standard output each time a response is built.
    System.out.println("APDU返回sw:" + hexSw);
    setResponseSw(hexSw);
  }
  
  public String toString()
  {
    return "APDUResponse [responeAPDULen=" + Arrays.toString(this.responeAPDULen) + ", responseBuffer=" + Arrays.toString(this.responseBuffer) + ", errorMessage=" + this.errorMessage + ", responseSw=" + this.responseSw + "]";
  }
}
