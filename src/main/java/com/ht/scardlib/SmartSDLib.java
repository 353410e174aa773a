/*
 * SmartSDLib declares JNI bindings to a native smart SD card library. That library is loaded once,
 * when the class is first initialised. Most calls return a byte status. Results come back by
 * writing into arrays the caller supplies, and lengths use one-element int arrays.
 */
package com.ht.scardlib;

public class SmartSDLib
{
  public static native byte SmartSDCard_Initialization(byte[] buffer);
  
  public static native byte SmartSDCard_EnableFixedDataCommand(int len, byte[] data);
  
  public static native byte SmartSDCard_SetupAPDUReturnStatus(byte status);
  
  public static native byte SmartSDCard_SendData(byte[] data);
  
  public static native byte SmartSDCard_GetData(byte[] data);
  
  public static native byte SmartSDCard_Endtransmission();
  
  public static native void SmartSDCard_GetDLLVersion(byte[] version);
  
  public static native byte SmartSDCard_GetCID(byte[] cid);
  
  public static native byte SmartSDCard_Format();
  
  public static native byte SmartSDCard_GetCardVersion(byte[] version);
  
  public static native byte SmartSDCard_Reset(int[] atrLen, byte[] atrBuffer);
  
  public static native byte SmartSDCard_SendPPSCommand(int ppsLen, byte[] ppsBuffer, int waitingTime);
  
  /**
   * This sends a command and collects the reply in one call. responseLen is an int array so the
   * native side can write the reply length into index 0, the same form APDUResponse reads.
   */
  public static native byte SmartSDCard_AccessAPDUCommand(int sendLen, byte[] sendBuffer, int[] responseLen, byte[] responseBuffer, int waitingTime);
  
  public static native byte SmartSDCard_SendAPDUCommand(int sendLen, byte[] sendBuffer);
  
  /**
   * This takes the same output arrays as the blocking variant below, but has no waiting time.
   */
  public static native byte SmartSDCard_GetAPDUCommand(int[] responseLen, byte[] responseBuffer);
  
  public static native byte SmartSDCard_GetAPDUCommand_Block(int[] responseLen, byte[] responseBuffer, int waitingTime);
  
  static
  {
    // If the native library cannot be found on the library path, System.loadLibrary throws
    // UnsatisfiedLinkError. The class then fails to initialise, and none of these methods can be
    // called.
    System.loadLibrary("SmartSDLib");
  }
}
