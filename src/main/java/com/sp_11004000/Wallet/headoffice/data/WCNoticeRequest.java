/*
 * Holds the fields of a notice request and, in toString, serializes nine of them behind a prefix
 * built from that count. The setters store values unchecked and do no validation.
 */
package com.sp_11004000.Wallet.headoffice.data;

import com.sp_11004000.Wallet.headoffice.common.security.CBHex;
import com.sp_11004000.Wallet.headoffice.common.util.Util;

public class WCNoticeRequest
{
  private String APPAID;
  /**
   * CHANELID and SERNO can be set and read, but toString leaves both out of the serialized string.
   */
  private String CHANELID;
  private String FLAG;
  private String MSISDN;
  private String RECACCNO;
  private String RESULT;
  private String SEID;
  private String SERNO;
  private String TCDATA;
  private String TRANSACTIONID;
  private String VENDORCODE;
  
  public String getAPPAID()
  {
    return APPAID;
  }
  
  public String getCHANELID()
  {
    return CHANELID;
  }
  
  public String getFLAG()
  {
    return FLAG;
  }
  
  public String getMSISDN()
  {
    return MSISDN;
  }
  
  public String getRECACCNO()
  {
    return RECACCNO;
  }
  
  public String getRESULT()
  {
    return RESULT;
  }
  
  public String getSEID()
  {
    return SEID;
  }
  
  public String getSERNO()
  {
    return SERNO;
  }
  
  public String getTCDATA()
  {
    return TCDATA;
  }
  
  public String getTRANSACTIONID()
  {
    return TRANSACTIONID;
  }
  
  public String getVENDORCODE()
  {
    return VENDORCODE;
  }
  
  public void setAPPAID(String value)
  {
    APPAID = value;
  }
  
  public void setCHANELID(String value)
  {
    CHANELID = value;
  }
  
  public void setFLAG(String value)
  {
    FLAG = value;
  }
  
  public void setMSISDN(String value)
  {
    MSISDN = value;
  }
  
  public void setRECACCNO(String value)
  {
    RECACCNO = value;
  }
  
  public void setRESULT(String value)
  {
    RESULT = value;
  }
  
  public void setSEID(String value)
  {
    SEID = value;
  }
  
  public void setSERNO(String value)
  {
    SERNO = value;
  }
  
  public void setTCDATA(String value)
  {
    TCDATA = value;
  }
  
  public void setTRANSACTIONID(String value)
  {
    TRANSACTIONID = value;
  }
  
  public void setVENDORCODE(String value)
  {
    VENDORCODE = value;
  }
  
  public final String toString()
  {
    // The 9 equals the number of fields appended on the next line. It must change together with
    // that list, because the prefix is built from it together with 4.
    String str = CBHex.algorismToHEXString(9, 4);
    // This append order, which differs from the declaration order, defines the layout of the
    // string, so reordering these calls changes the message.
    return new StringBuffer(str).append(Util.getLV(MSISDN)).append(Util.getLV(SEID)).append(Util.getLV(APPAID)).append(Util.getLV(VENDORCODE)).append(Util.getLV(TRANSACTIONID)).append(Util.getLV(RECACCNO)).append(Util.getLV(FLAG)).append(Util.getLV(TCDATA)).append(Util.getLV(RESULT)).toString();
  }
}
