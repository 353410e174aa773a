/*
 * Declares the chip-card steps a reader implementation supplies, from powering on and selecting an
 * application, through processing options, record reads, authentication and cryptogram generation,
 * to issuer scripts and balance or identifier queries. Data travels as hex strings. Results come
 * back as strings, Parameter<String> wrappers, com.sylador response objects or an APDUResponse.
 * Every method except powerOff declares ActionException, so callers must handle failure at each of
 * those steps.
 */
package com.brarator.reader.action;

import com.brarator.reader.APDUResponse;
import com.brarator.reader.exception.ActionException;
import com.brarator.reader.util.Parameter;
import com.sylador.GpoResponse;
import com.sylador.PowerOffResponse;
import com.sylador.PowerOnResponse;
import com.sylador.ResetResponse;

public abstract interface ICAction {
    public abstract PowerOnResponse powerOn(String application) 
    throws ActionException;
    
    public abstract ResetResponse reset() 
      throws ActionException;
    
    /**
     * The only method declared without ActionException, so an implementation cannot report a
     * checked failure when powering off.
     */
    public abstract PowerOffResponse powerOff();
    
    public abstract Parameter<String> select(String aid, int aidLen) 
      throws ActionException;
    
    public abstract Parameter<String> getData(String hexTag) 
      throws ActionException;
    
    public abstract GpoResponse icGPOProcess(String pdol, int len) 
      throws ActionException;
    
    public abstract String changeTLPDOL(String transactionAmount, String tlPdol) 
      throws ActionException;
    
    public abstract String changeTLCDOL(String transactionAmount, String tlCdol, String transactionName, Parameter<String> paramter) 
      throws ActionException;
    
    /**
     * Record number and SFI are passed as strings, while several other methods take their lengths
     * as ints.
     */
    public abstract Parameter<String> readRecord(String recordNumber, String sfi, boolean isPBOC) 
      throws ActionException;

    public abstract String issueAuth(String issueData, int len) 
      throws ActionException;
  
    public abstract Parameter<String> innerAuth(String data, int dataLen) 
      throws ActionException;
  
    public abstract Parameter<String> generateAC(String refType, String cdol) 
      throws ActionException;
  
    public abstract String getRandomData(String len) 
      throws ActionException;
  
    public abstract String runIssuerScript(String issScript) 
      throws ActionException;
  
    public abstract APDUResponse getCardBalance() 
      throws ActionException;
  
    public abstract String getICCID() 
      throws ActionException;
  
    public abstract String getCardNo() 
      throws ActionException;
  }
