package com.brarator.reader.action;

import com.brarator.reader.APDUResponse;
import com.brarator.reader.exception.ActionException;
import com.brarator.reader.util.Parameter;
import com.sylador.GpoResponse;
import com.sylador.PowerOffResponse;
import com.sylador.PowerOnResponse;
import com.sylador.ResetResponse;

/**
 * These are the operations a card reader implementation must provide. Every method except powerOff
 * declares ActionException, so callers must handle failure at each step. powerOff declares no
 * checked exception.
 */
public abstract interface ICAction {
    public abstract PowerOnResponse powerOn(String paramString) 
    throws ActionException;
    
    public abstract ResetResponse reset() 
      throws ActionException;
    
    public abstract PowerOffResponse powerOff();
    
    public abstract Parameter<String> select(String paramString, int nCategory) 
      throws ActionException;
    
    public abstract Parameter<String> getData(String paramString) 
      throws ActionException;
    
    public abstract GpoResponse icGPOProcess(String paramString, int nCategory) 
      throws ActionException;
    
    public abstract String changeTLPDOL(String paramString1, String paramString2) 
      throws ActionException;
    
    public abstract String changeTLCDOL(String paramString1, String paramString2, String paramString3, Parameter<String> paramParameter) 
      throws ActionException;
    
    public abstract Parameter<String> readRecord(String paramString1, String paramString2, boolean paramBoolean) 
      throws ActionException;

    public abstract String issueAuth(String paramString1, int nCategory) 
      throws ActionException;
  
    public abstract Parameter<String> innerAuth(String paramString, int nCategory) 
      throws ActionException;
  
    public abstract Parameter<String> generateAC(String paramString1, String paramString2) 
      throws ActionException;
  
    public abstract String getRandomData(String paramString) 
      throws ActionException;
  
    public abstract String runIssuerScript(String paramString) 
      throws ActionException;
  
    /**
     * Unlike the other queries, this returns the raw APDUResponse, so callers check the status
     * word themselves through getResponseSw. An empty reply carries a fixed status word, not one
     * from the card.
     */
    public abstract APDUResponse getCardBalance() 
      throws ActionException;
  
    public abstract String getICCID() 
      throws ActionException;
  
    public abstract String getCardNo() 
      throws ActionException;
  }
