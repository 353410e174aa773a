/*
 * ResetResponse holds the result of a card reset: an error message, the ATR length in a
 * one-element int array, and the ATR bytes as a char array. It only stores and prints these
 * values.
 */
package com.dranolia.gf.reader;

import com.dranolia.gf.reader.exception.ErrorMessage;

import java.util.Arrays;

public class ResetResponse
{
  private ErrorMessage errorMessage;
  private int[] ATR_Len;
  private char[] ATR_Buffer;
  
  public ErrorMessage getErrorMessage()
  {
    return this.errorMessage;
  }
  
  public void setErrorMessage(ErrorMessage errorMessage)
  {
    this.errorMessage = errorMessage;
  }
  
  public int[] getATR_Len()
  {
    return this.ATR_Len;
  }
  
  public void setATR_Len(int[] aTR_Len)
  {
    this.ATR_Len = aTR_Len;
  }
  
  public char[] getATR_Buffer()
  {
    return this.ATR_Buffer;
  }
  
  public void setATR_Buffer(char[] aTR_Buffer)
  {
    this.ATR_Buffer = aTR_Buffer;
  }
  
  public String toString()
  {
    // Arrays.toString prints ATR_Buffer as individual characters, not as hex, so non-printable ATR
    // bytes show up as control characters.
    return "ResetResponse [errorMessage=" + this.errorMessage + ", ATR_Len=" + Arrays.toString(this.ATR_Len) + ", ATR_Buffer=" + Arrays.toString(this.ATR_Buffer) + "]";
  }
}
