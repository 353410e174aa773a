package com.sp_11004000.Wallet.headoffice.data;

import com.sp_11004000.Wallet.headoffice.common.security.CBHex;
import com.sp_11004000.Wallet.headoffice.common.util.Util;

/**
 * Request body for a card load. Every field is a plain string, stored exactly as set; toString()
 * turns the object into the outgoing message.
 */
public class CardLoadRequest
{
  private String APPAID;
  private String APPCOUNT;
  private String APPDATA;
  private String APPSEQ;
  private String ARQC;
  private String ARQCSDATA;
  private String CHANELTRANSACTIONID;
  private String CHARGEAMOUNT;
  private String ICDATA;
  private String MEMO;
  private String MSISDN;
  private String PAYACCNO;
  private String PAYMENTMETHOD;
  private String PAYPASSWORD;
  private String RECACCNO;
  private String SEID;
  private String TRANSACTIONID;
  private String VDRESULT;
  private String VENDORCODE;
  private String amt;
  private String balance;
  private String transTime;
  
  public String getAMT()
  {
    return amt;
  }
  
  public String getAPPAID()
  {
    return APPAID;
  }
  
  public String getAPPCOUNT()
  {
    return APPCOUNT;
  }
  
  public String getAPPDATA()
  {
    return APPDATA;
  }
  
  public String getAPPSEQ()
  {
    return APPSEQ;
  }
  
  public String getARQC()
  {
    return ARQC;
  }
  
  public String getARQCSDATA()
  {
    return ARQCSDATA;
  }
  
  public String getBALANCE()
  {
    return balance;
  }
  
  public String getCHANELTRANSACTIONID()
  {
    return CHANELTRANSACTIONID;
  }
  
  public String getCHARGEAMOUNT()
  {
    return CHARGEAMOUNT;
  }
  
  public String getICDATA()
  {
    return ICDATA;
  }
  
  public String getMEMO()
  {
    return MEMO;
  }
  
  public String getMSISDN()
  {
    return MSISDN;
  }
  
  public String getPAYACCNO()
  {
    return PAYACCNO;
  }
  
  public String getPAYMENTMETHOD()
  {
    return PAYMENTMETHOD;
  }
  
  public String getPAYPASSWORD()
  {
    return PAYPASSWORD;
  }
  
  public String getRECACCNO()
  {
    return RECACCNO;
  }
  
  public String getSEID()
  {
    return SEID;
  }
  
  public String getTRANSACTIONID()
  {
    return TRANSACTIONID;
  }
  
  public String getTRANSTIME()
  {
    return transTime;
  }
  
  public String getVDRESULT()
  {
    return VDRESULT;
  }
  
  public String getVENDORCODE()
  {
    return VENDORCODE;
  }
  
  public void setAMT(String paramString)
  {
    amt = paramString;
  }
  
  public void setAPPAID(String paramString)
  {
    APPAID = paramString;
  }
  
  public void setAPPCOUNT(String paramString)
  {
    APPCOUNT = paramString;
  }
  
  public void setAPPDATA(String paramString)
  {
    APPDATA = paramString;
  }
  
  public void setAPPSEQ(String paramString)
  {
    APPSEQ = paramString;
  }
  
  public void setARQC(String paramString)
  {
    ARQC = paramString;
  }
  
  public void setARQCSDATA(String paramString)
  {
    ARQCSDATA = paramString;
  }
  
  public void setBALANCE(String paramString)
  {
    balance = paramString;
  }
  
  public void setCHANELTRANSACTIONID(String paramString)
  {
    CHANELTRANSACTIONID = paramString;
  }
  
  public void setCHARGEAMOUNT(String paramString)
  {
    CHARGEAMOUNT = paramString;
  }
  
  public void setICDATA(String paramString)
  {
    ICDATA = paramString;
  }
  
  public void setMEMO(String paramString)
  {
    MEMO = paramString;
  }
  
  public void setMSISDN(String paramString)
  {
    MSISDN = paramString;
  }
  
  public void setPAYACCNO(String paramString)
  {
    PAYACCNO = paramString;
  }
  
  public void setPAYMENTMETHOD(String paramString)
  {
    PAYMENTMETHOD = paramString;
  }
  
  public void setPAYPASSWORD(String paramString)
  {
    PAYPASSWORD = paramString;
  }
  
  public void setRECACCNO(String paramString)
  {
    RECACCNO = paramString;
  }
  
  public void setSEID(String paramString)
  {
    SEID = paramString;
  }
  
  public void setTRANSACTIONID(String paramString)
  {
    TRANSACTIONID = paramString;
  }
  
  public void setTRANSTIME(String paramString)
  {
    transTime = paramString;
  }
  
  public void setVDRESULT(String paramString)
  {
    VDRESULT = paramString;
  }
  
  public void setVENDORCODE(String paramString)
  {
    VENDORCODE = paramString;
  }
  
  /**
   * Builds the message: a count header, then the length-value form of each field. The result
   * includes the PAYPASSWORD value.
   */
  public final String toString()
  {
    // The 22 here must equal the number of getLV fields appended below. Adding or removing a field
    // means changing both.
    String str = CBHex.algorismToHEXString(22, 4);
    // This append order is the message layout and differs from declaration order. Reordering
    // changes what the receiver reads at each position.
    return new StringBuffer(str).append(Util.getLV(MSISDN)).append(Util.getLV(SEID)).append(Util.getLV(APPAID)).append(Util.getLV(VENDORCODE)).append(Util.getLV(CHANELTRANSACTIONID)).append(Util.getLV(TRANSACTIONID)).append(Util.getLV(RECACCNO)).append(Util.getLV(PAYACCNO)).append(Util.getLV(PAYPASSWORD)).append(Util.getLV(PAYMENTMETHOD)).append(Util.getLV(amt)).append(Util.getLV(CHARGEAMOUNT)).append(Util.getLV(MEMO)).append(Util.getLV(balance)).append(Util.getLV(ICDATA)).append(Util.getLV(APPSEQ)).append(Util.getLV(APPDATA)).append(Util.getLV(ARQC)).append(Util.getLV(ARQCSDATA)).append(Util.getLV(APPCOUNT)).append(Util.getLV(VDRESULT)).append(Util.getLV(transTime)).toString();
  }
}
