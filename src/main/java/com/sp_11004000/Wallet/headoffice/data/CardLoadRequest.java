/*
 * Holds the string fields of a card load request and, in toString, turns them into one string: a
 * prefix computed from the field count, then each field passed through Util.getLV in a fixed
 * order. The getters and setters only store and return values with no checks, so whatever is set,
 * including null, reaches Util.getLV unchanged.
 */
package com.sp_11004000.Wallet.headoffice.data;

import com.sp_11004000.Wallet.headoffice.common.security.CBHex;
import com.sp_11004000.Wallet.headoffice.common.util.Util;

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
  /**
   * amt, balance and transTime are lowercase fields, but they are reached through getAMT/setAMT,
   * getBALANCE/setBALANCE and getTRANSTIME/setTRANSTIME like the uppercase ones.
   */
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
  
  public void setAMT(String value)
  {
    amt = value;
  }
  
  public void setAPPAID(String value)
  {
    APPAID = value;
  }
  
  public void setAPPCOUNT(String value)
  {
    APPCOUNT = value;
  }
  
  public void setAPPDATA(String value)
  {
    APPDATA = value;
  }
  
  public void setAPPSEQ(String value)
  {
    APPSEQ = value;
  }
  
  public void setARQC(String value)
  {
    ARQC = value;
  }
  
  public void setARQCSDATA(String value)
  {
    ARQCSDATA = value;
  }
  
  public void setBALANCE(String value)
  {
    balance = value;
  }
  
  public void setCHANELTRANSACTIONID(String value)
  {
    CHANELTRANSACTIONID = value;
  }
  
  public void setCHARGEAMOUNT(String value)
  {
    CHARGEAMOUNT = value;
  }
  
  public void setICDATA(String value)
  {
    ICDATA = value;
  }
  
  public void setMEMO(String value)
  {
    MEMO = value;
  }
  
  public void setMSISDN(String value)
  {
    MSISDN = value;
  }
  
  public void setPAYACCNO(String value)
  {
    PAYACCNO = value;
  }
  
  public void setPAYMENTMETHOD(String value)
  {
    PAYMENTMETHOD = value;
  }
  
  public void setPAYPASSWORD(String value)
  {
    PAYPASSWORD = value;
  }
  
  public void setRECACCNO(String value)
  {
    RECACCNO = value;
  }
  
  public void setSEID(String value)
  {
    SEID = value;
  }
  
  public void setTRANSACTIONID(String value)
  {
    TRANSACTIONID = value;
  }
  
  public void setTRANSTIME(String value)
  {
    transTime = value;
  }
  
  public void setVDRESULT(String value)
  {
    VDRESULT = value;
  }
  
  public void setVENDORCODE(String value)
  {
    VENDORCODE = value;
  }
  
  /**
   * Declared final, so a subclass cannot change the serialized layout. Anything that prints or
   * concatenates this object gets the serialized request, PAYPASSWORD included, rather than a
   * debug view.
   */
  public final String toString()
  {
    // The 22 passed here equals the number of fields appended on the next line, counted one by
    // one. Adding or removing a field means changing this count too, because the prefix is built
    // from it together with 4.
    String str = CBHex.algorismToHEXString(22, 4);
    // The append order fixes the layout, not the declaration or getter order. For example, amt
    // comes after PAYMENTMETHOD and before CHARGEAMOUNT, balance sits between MEMO and ICDATA, and
    // transTime is last. Any reordering therefore changes the string a reader of this format
    // receives.
    return new StringBuffer(str).append(Util.getLV(MSISDN)).append(Util.getLV(SEID)).append(Util.getLV(APPAID)).append(Util.getLV(VENDORCODE)).append(Util.getLV(CHANELTRANSACTIONID)).append(Util.getLV(TRANSACTIONID)).append(Util.getLV(RECACCNO)).append(Util.getLV(PAYACCNO)).append(Util.getLV(PAYPASSWORD)).append(Util.getLV(PAYMENTMETHOD)).append(Util.getLV(amt)).append(Util.getLV(CHARGEAMOUNT)).append(Util.getLV(MEMO)).append(Util.getLV(balance)).append(Util.getLV(ICDATA)).append(Util.getLV(APPSEQ)).append(Util.getLV(APPDATA)).append(Util.getLV(ARQC)).append(Util.getLV(ARQCSDATA)).append(Util.getLV(APPCOUNT)).append(Util.getLV(VDRESULT)).append(Util.getLV(transTime)).toString();
  }
}
