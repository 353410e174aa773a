/*
 * Wraps the reply to one APDU command: the raw buffer, a length array and the status word derived
 * from them, plus an error message that is only ever set through its setter.
 */
package com.brarator.reader;

import com.sylador.ErrorMessage;
import com.sylador.HexUtil;

import java.util.Arrays;

public class APDUResponse
{
  private ErrorMessage errorMessage;
  private String              responseSw;
  private int[]               responseApduLen;
  private byte[]              responseBuffer;

  public APDUResponse(int[] paramArrayOfInt, byte[] paramArrayOfByte)
  {
    this.responseApduLen = paramArrayOfInt;
    this.responseBuffer = paramArrayOfByte;
    // Only the first element of the length array is read; a zero length skips parsing and records
    // the fixed status "7500" instead.
    if (paramArrayOfInt[0] != 0)
    {
      // the status word is the last two bytes of the response
      byte [] arrayOfByte = new byte[2];
      // The status word is taken two bytes before the reported length, not at the buffer's end:
      // with length 10, bytes 8 and 9 are copied.
      System.arraycopy(paramArrayOfByte, paramArrayOfInt[0] - 2, arrayOfByte,
          0, 2);
      String str = HexUtil.encode(arrayOfByte);
      System.out.println("APDU返回sw:" + str);
      setResponseSw(str);
      return;
    }
    setResponseSw("7500");
  }

  public ErrorMessage getErrorMessage()
  {
    return this.errorMessage;
  }

  public int[] getResponeAPDULen()
  {
    return this.responseApduLen;
  }

  public byte[] getResponseBuffer()
  {
    return this.responseBuffer;
  }

  public String getResponseSw()
  {
    return this.responseSw;
  }

  public void setErrorMessage(ErrorMessage paramErrorMessage)
  {
    this.errorMessage = paramErrorMessage;
  }

  public void setResponeAPDULen(int[] paramArrayOfInt)
  {
    this.responseApduLen = paramArrayOfInt;
  }

  public void setResponseBuffer(byte[] paramArrayOfByte)
  {
    this.responseBuffer = paramArrayOfByte;
  }

  /**
   * Not validated, and it replaces whatever status word the constructor derived.
   */
  public void setResponseSw(String paramString)
  {
    this.responseSw = paramString;
  }

  public String toString()
  {
    return "APDUResponse [responeAPDULen=" + Arrays.toString(this.responseApduLen)
        + ", responseBuffer=" + Arrays.toString(this.responseBuffer)
        + ", errorMessage=" + this.errorMessage + ", responseSw="
        + this.responseSw + "]";
  }
}
