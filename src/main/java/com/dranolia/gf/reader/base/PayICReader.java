/*
 * PayICReader sends APDUs through an SEManager taken from the WApplication stored in the
 * environment under "appInstance". sendAPDUCommand sends the buffer and follows up a 61xx status
 * with GET RESPONSE. It then hands the final bytes and their length to APDUResponse, which
 * extracts the status word.
 */
package com.dranolia.gf.reader.base;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.SEManager;

import com.dranolia.gf.reader.APDUResponse;
import com.dranolia.gf.reader.PowerOffResponse;
import com.dranolia.gf.reader.PowerOnResponse;
import com.dranolia.gf.reader.ResetResponse;
import com.dranolia.gf.reader.util.Config;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Map;

public class PayICReader
  extends BaseICReader
{
  private static final Config LOG = Config.getLogger(PayICReader.class);
  
  public PayICReader(Map<String, ?> environment)
  {
    super(environment);
  }
  
  public PowerOnResponse powerOn(String path)
    throws UnsupportedEncodingException
  {
    LOG.debug("IC卡上电调用开始.........");
    PowerOnResponse response = new PowerOnResponse();
    return response;
  }
  
  public ResetResponse reset()
  {
    ResetResponse response = new ResetResponse();
    LOG.debug("IC卡复位调用结束....未实现------");
    return response;
  }
  
  public APDUResponse sendAPDUCommand(int intSendAPDU_len, byte[] sendAPDU_Buffer, int intWaiting_time)
  {
    LOG.debug("begin.............send APDUCommand");
    LOG.debug("intSendAPDULen[" + intSendAPDU_len + "]" + "sendAPDU_Buffer[" + sendAPDU_Buffer + "]");
    
    // The environment must hold a WApplication under this key. A missing entry makes app null, and
    // the getSEManager call below then throws NullPointerException. An entry of another type fails
    // the cast.
    Object obj = getProperty("appInstance");
    LOG.debug("obj==================[" + obj + "]");
    
    WApplication app = (WApplication)obj;
    LOG.debug("app==================[" + app + "]");
    
    SEManager seManager = app.getSEManager();
    LOG.debug("seManager==================[" + seManager + "]");
    
    // The whole byte array is sent as is; the command's length comes from the array, not from
    // intSendAPDU_len.
    byte[] cardResponse = seManager.transceiveAPDU(sendAPDU_Buffer);
    LOG.debug("cardResponse==================[" + cardResponse + "]");
    
    // The first byte is read before the length is checked, so the card response must not be empty.
    byte sw1 = cardResponse[0];
    LOG.debug("sw1==================[" + (int)sw1 + "]");
    // SW1 0x61: more data available, fetch it with GET RESPONSE (00 C0 00 00 len)
    if (cardResponse.length == 2 && sw1 == 97)
    {
      // In a two-byte 61xx reply, the second byte is the number of bytes still waiting, and it
      // becomes the Le of the GET RESPONSE command.
      byte len = cardResponse[1];
      ByteBuffer sendBuffer = ByteBuffer.allocate(5);
      sendBuffer.put((byte)0);
      // -64 is 0xC0 as a signed Java byte, the GET RESPONSE instruction.
      sendBuffer.put((byte)-64);
      sendBuffer.put((byte)0);
      sendBuffer.put((byte)0);
      sendBuffer.put(len);
      // Only one GET RESPONSE is sent; if that reply is itself 61xx, it is returned as the final
      // response.
      cardResponse = seManager.transceiveAPDU(sendBuffer.array());
      LOG.debug("cardResponse==================[" + cardResponse + "]");
    }
    // The length is wrapped in a one-element array because APDUResponse reads it from index 0.
    // Example: a reply of 90 00 gives a length of 2 and the status word "9000".
    int[] responeAPDULen = { cardResponse.length };
    APDUResponse response = new APDUResponse(responeAPDULen, cardResponse);
    
    return response;
  }
  
  public PowerOffResponse powerOff()
  {
    LOG.debug("IC卡下电调用开始.........");
    PowerOffResponse response = new PowerOffResponse();
    LOG.debug("IC卡下电调用开始....空实现..............");
    return response;
  }
  
  int[] intAPDU_len = new int[1];
}
