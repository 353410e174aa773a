package com.ht.reader.action;

import com.ht.reader.APDUResponse;
import com.ht.reader.GPOResponse;
import com.ht.reader.PowerOffResponse;
import com.ht.reader.PowerOnResponse;
import com.ht.reader.ResetResponse;
import com.ht.reader.exception.ActionException;
import com.ht.reader.util.Parameter;

/**
 * Card operations on one reader. Every method except powerOff may throw the checked
 * ActionException.
 */
public interface ICAction {
    public ResetResponse reset() throws ActionException;

    public String getRandomData(String length) throws ActionException;

    public Parameter<String> select(String isNextFlag, int AIDLen) throws ActionException;

    public String changeTLCDOL(String CDOL, String name, String value, Parameter<String> cdolMap)
            throws ActionException;

    public String changeTLPDOL(String PDOL, String name) throws ActionException;

    public GPOResponse icGPOProcess(String GPO, int PDOL) throws ActionException;

    public Parameter<String> generateAC(String ACType, String CDOLData) throws ActionException;

    public Parameter<String> getData(String tag) throws ActionException;

    public Parameter<String> readRecord(String SFI, String RecodeNum, boolean isPDOL) throws ActionException;

    public Parameter<String> innerAuth(String dolLen, int lc_iccData) throws ActionException;

    public String issueAuth(String dolLen, int lc_iccData) throws ActionException;

    public String runIssuerScript(String issuerScriptTag) throws ActionException;

    public PowerOnResponse powerOn(String option) throws ActionException;

    public APDUResponse executeAPDUCommand(int level, byte[] aPDURequest, int lc) throws ActionException;

    public APDUResponse getCardBalance() throws ActionException;

    /**
     * Declares no checked exception, so a failure here can only surface as an unchecked exception
     * or in the returned response.
     */
    public PowerOffResponse powerOff();
}
