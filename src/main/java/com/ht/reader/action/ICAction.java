/*
 * Declares the card operations a reader implementation must offer, from powering on and resetting
 * a card through select, GPO, record reads, authentication, generateAC and issuer scripts to
 * powering off. Most methods take and return hex strings or a Parameter wrapper and report failure
 * through ActionException. powerOff declares no checked exception.
 */
package com.ht.reader.action;

import com.ht.reader.APDUResponse;
import com.ht.reader.GPOResponse;
import com.ht.reader.PowerOffResponse;
import com.ht.reader.PowerOnResponse;
import com.ht.reader.ResetResponse;
import com.ht.reader.exception.ActionException;
import com.ht.reader.util.Parameter;

public interface ICAction {
    public ResetResponse reset() throws ActionException;

    public String getRandomData(String length) throws ActionException;

    public Parameter<String> select(String hexName, int nameLen) throws ActionException;

    public String changeTLCDOL(String hexAuthAmt, String hexTLCdol, String mercyName, Parameter<String> par)
            throws ActionException;

    public String changeTLPDOL(String hexAuthAmt, String hexTLPdol) throws ActionException;

    public GPOResponse icGPOProcess(String hexPDOLData, int pdolLen) throws ActionException;

    public Parameter<String> generateAC(String ACType, String CDOLData) throws ActionException;

    public Parameter<String> getData(String tag) throws ActionException;

    public Parameter<String> readRecord(String hexReadRecodeNum, String hexP2, boolean readType) throws ActionException;

    public Parameter<String> innerAuth(String hexAuthData, int authDataLen) throws ActionException;

    public String issueAuth(String authData, int authDataLenght) throws ActionException;

    public String runIssuerScript(String issuerScript) throws ActionException;

    public PowerOnResponse powerOn(String option) throws ActionException;

    /**
     * Raw command path. The send length is passed separately from the buffer, so it, not the array
     * length, states how many bytes to send. The returned APDUResponse carries the status word for
     * the caller to check.
     */
    public APDUResponse executeAPDUCommand(int intSendAPDU_len, byte[] sendAPDU_Buffer, int intWaiting_time) throws ActionException;

    public APDUResponse getCardBalance() throws ActionException;

    public PowerOffResponse powerOff();
}
