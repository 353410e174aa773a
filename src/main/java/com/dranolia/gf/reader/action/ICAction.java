/*
 * ICAction declares the card operations an IC reader action layer offers. They cover power on,
 * reset and power off; reading the card number and random data; SELECT; GET PROCESSING OPTIONS;
 * READ RECORD; internal and issuer authentication; GENERATE AC; building data from a PDOL or CDOL;
 * running an issuer script; balance; and GET DATA. Several operations return a Parameter<String>
 * of results. Every method except powerOff declares ActionException.
 */
package com.dranolia.gf.reader.action;

import com.dranolia.gf.reader.APDUResponse;
import com.dranolia.gf.reader.GPOResponse;
import com.dranolia.gf.reader.PowerOffResponse;
import com.dranolia.gf.reader.PowerOnResponse;
import com.dranolia.gf.reader.ResetResponse;
import com.dranolia.gf.reader.exception.ActionException;
import com.dranolia.gf.reader.util.Parameter;

public abstract interface ICAction
{
  public abstract PowerOnResponse powerOn(String path)
    throws ActionException;
  
  public abstract ResetResponse reset()
    throws ActionException;
  
  public abstract String getCardNo()
    throws ActionException;
  
  /**
   * This is the only operation with no checked exception, so callers can power off without
   * handling ActionException.
   */
  public abstract PowerOffResponse powerOff();
  
  public abstract String getRandomData(String length)
    throws ActionException;
  
  public abstract Parameter<String> select(String aid, int aidLen)
    throws ActionException;
  
  public abstract GPOResponse icGPOProcess(String pdolData, int pdolLen)
    throws ActionException;
  
  public abstract Parameter<String> readRecord(String recordNo, String sfi, boolean parseData)
    throws ActionException;
  
  public abstract Parameter<String> innerAuth(String authData, int authDataLen)
    throws ActionException;
  
  public abstract String issueAuth(String authData, int authDataLen)
    throws ActionException;
  
  public abstract Parameter<String> generateAC(String acType, String cdolData)
    throws ActionException;
  
  public abstract String changeTLPDOL(String transMoney, String pdol)
    throws ActionException;
  
  /**
   * Unlike changeTLPDOL, this also takes a Parameter map, so values already gathered from the card
   * can feed the CDOL data.
   */
  public abstract String changeTLCDOL(String transMoney, String cdol, String transData, Parameter<String> par)
    throws ActionException;
  
  public abstract String runIssuerScript(String script)
    throws ActionException;
  
  public abstract APDUResponse getCardBalance()
    throws ActionException;
  
  public abstract Parameter<String> getData(String tag)
    throws ActionException;
}
