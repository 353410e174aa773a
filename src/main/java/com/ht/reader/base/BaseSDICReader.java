package com.ht.reader.base;

import com.ht.reader.APDUResponse;
import com.ht.reader.PowerOffResponse;
import com.ht.reader.PowerOnResponse;
import com.ht.reader.ResetResponse;
import com.ht.reader.exception.ErrorMessage;
import com.ht.reader.util.Config;
import com.ht.reader.util.HexBinary;
import com.ht.scardlib.SmartSDLib;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * BaseSDICReader.java
 * 描述:基于SD接口标准实现的IC读卡器基类
 */
public  class BaseSDICReader extends BaseICReader {
	private static final Config LOG = Config.getLogger(BaseSDICReader.class);
	 
	protected BaseSDICReader(Map<String, ?> environment) {
		super(environment);
	}
	
	/**
	 * This method is to power on the reader of IC card.
	 * @throws UnsupportedEncodingException 
	 */
	public PowerOnResponse powerOn(String path) throws UnsupportedEncodingException{
		LOG.debug("IC卡上电调用开始.........");
 	    PowerOnResponse response = new PowerOnResponse();
 	    byte _RESCODE_STATUS ; //返回执行结果
 	    LOG.debug("send path::::::::::::::"+path);
 	    LOG.debug("send path::::::::::::::"+HexBinary.encode(path.getBytes("utf-8")));
 	    // The native status byte becomes the response's error message; powerOn does not throw on a
 	    // non-zero status, so callers must check it.
 	    _RESCODE_STATUS = SmartSDLib.SmartSDCard_Initialization(path.getBytes("utf-8"));
 	    response.setErrorMessage(new ErrorMessage(_RESCODE_STATUS));
 	    LOG.debug("IC卡上电 调用结束.........");
 		return response;
	}
	
	/**
	 * This method is to RESET the information of IC card.
	 */
	public ResetResponse reset(){
		LOG.debug("IC卡复位调用开始...................");
	    ResetResponse response = new ResetResponse();
	    byte _ERR_CODE; //返回执行结果标识
		// One-element array used as an out parameter that the native call fills with the ATR
		// length.
		int[] ATR_len = new int[1]; //返回卡的ATR码长度
	    // Fixed 32-byte buffer that the native side writes the ATR into.
	    byte[] byteATR_Buffer = new byte[32]; //返回ATR码
	    _ERR_CODE = SmartSDLib.SmartSDCard_Reset(ATR_len, byteATR_Buffer);
	    LOG.debug("返回码:"+_ERR_CODE);
	    response.setErrorMessage(new ErrorMessage(_ERR_CODE));
	    response.setATR_Len(ATR_len);
	   
	    // Maps each ATR byte to one char (0-255), up to the ATR length that came back.
	    int atrLen = Math.max(0, Math.min(ATR_len[0], byteATR_Buffer.length));
	    char[]  charBuffer = new char[atrLen];
	    for (int i = 0; i < atrLen; i++) {
	    	charBuffer[i] = (char) (byteATR_Buffer[i] & 0xFF);
	    }
	    response.setATR_Buffer(charBuffer);
	    LOG.debug("IC卡复位调用结束...................");
		return response;
	}
	
	/**
	 * This method is to send the command of APDU, returning the response information
	 */
	public APDUResponse sendAPDUCommand(int intSendAPDU_len, byte[] sendAPDU_Buffer, int intWaiting_time){
		LOG.debug("begin.............send APDUCommand");
		LOG.debug("intSendAPDULen["+intSendAPDU_len+"]sendAPDU_Buffer["+sendAPDU_Buffer+"]");
	    byte resCodeByte;
	    int[] getAPDU_len = new int[1];//执行返回的APDU指令段中的data长度
	    byte[] getAPDU_Data = new byte[256];//执行后返回的APDU指令段中的data
	    resCodeByte = SmartSDLib.SmartSDCard_AccessAPDUCommand(intSendAPDU_len, sendAPDU_Buffer, getAPDU_len, getAPDU_Data, intWaiting_time);
	    LOG.debug("返回信息码:"+resCodeByte);
	    
	    // The length reported by the native call sizes the copy: above 256 the arraycopy throws,
	    // and a negative value makes the allocation throw.
	    byte[] responseBytes = new byte[getAPDU_len[0]];
	    System.arraycopy(getAPDU_Data, 0, responseBytes, 0, getAPDU_len[0]);
	    
	    System.out.println("response APDUBUffer="+HexBinary.encode(responseBytes));
	    System.out.println("response APDUBUffer="+getAPDU_len[0]);
	    
	    APDUResponse response = new APDUResponse(getAPDU_len, responseBytes);
	    response.setErrorMessage(new ErrorMessage(resCodeByte));
	    return response;
	}
	
	/**
	 * This method is to power off the reader of IC card.
	 */
	public PowerOffResponse powerOff(){
		LOG.debug("IC卡下电调用开始.........");
 	    PowerOffResponse response = new PowerOffResponse();
 	    byte _RESCODE_STATUS; //返回执行结果
 	    // A non-zero status is reported in the response, never thrown.
 	    _RESCODE_STATUS = SmartSDLib.SmartSDCard_Endtransmission();
 	    response.setErrorMessage(new ErrorMessage(_RESCODE_STATUS));
 	    LOG.debug("IC卡下电 调用结束.........");
 		return response;
	}

}
