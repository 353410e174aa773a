/*
 * Sends APDUs through the SE manager of an application object kept in the environment map, and
 * asks once more with GET RESPONSE when the card reports data still waiting. Power-on, reset and
 * power-off make no call to the card: each builds a new response object, sets nothing on it and
 * returns it. Only sendAPDUCommand reads the environment.
 */
package com.ht.reader.base;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.SEManager;

import com.ht.reader.APDUResponse;
import com.ht.reader.PowerOffResponse;
import com.ht.reader.PowerOnResponse;
import com.ht.reader.ResetResponse;
import com.ht.reader.util.Config;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * PayICReader.java
 * 描述:基于和付通标准实现的IC读卡器基类
 */
public class PayICReader extends BaseICReader{
	private static final Config LOG = Config.getLogger(PayICReader.class);
	int[] intAPDU_len = new int[1];//执行返回的APDU指令段的长度

	public PayICReader(Map<String, ?> environment) {
		super(environment);
	}

	@Override
	public PowerOnResponse powerOn(String path) throws UnsupportedEncodingException {
		LOG.debug("IC卡上电调用开始.........");
 	    PowerOnResponse response = new PowerOnResponse();
		return response;
	}

	@Override
	public ResetResponse reset() {
		ResetResponse response = new ResetResponse();
		LOG.debug("IC卡复位调用结束....未实现------");
		return response;
	}

	@Override
	public APDUResponse sendAPDUCommand(int intSendAPDU_len, byte[] sendAPDU_Buffer,int intWaiting_time) {
		LOG.debug("begin.............send APDUCommand");
		LOG.debug("intSendAPDULen["+intSendAPDU_len+"]sendAPDU_Buffer["+sendAPDU_Buffer+"]");
		// The value comes from the map given to the constructor, since the environment is filled
		// only there, so that map must hold a WApplication under this key.
		Object obj = this.getProperty("appInstance");
		LOG.debug("obj==================["+obj+"]");		
		WApplication app =(WApplication)obj;
		LOG.debug("app==================["+app+"]");
		SEManager seManager = app.getSEManager();
		byte[] cardResponse = seManager.transceiveAPDU(sendAPDU_Buffer);
		// A status word 61xx triggers a GET RESPONSE (CLA 00, INS C0, P1 P2 00) with Le taken
		// from the second byte; only one such retry is made.
		if(cardResponse.length == 2 && cardResponse[0] == Integer.valueOf("61", 16)){ //没执行完，重新取回结果
			byte len = cardResponse[1];
			ByteBuffer sendBuffer = ByteBuffer.allocate(5);
			sendBuffer.put((byte) 0x00); //CLA
			sendBuffer.put((byte) 0xC0); //INS
			sendBuffer.put((byte) 0x00); //P1
			sendBuffer.put((byte) 0x00); //P2
			// For a reply of 61 1C this sends 00 C0 00 00 1C, asking for 28 bytes.
			sendBuffer.put(len); //Le
			cardResponse = seManager.transceiveAPDU(sendBuffer.array());
		}
		// The length is wrapped in a one-element array because APDUResponse takes its length as an
		// int array; no ErrorMessage is set on this response.
		int[] responeAPDULen={cardResponse.length};
		APDUResponse response = new APDUResponse(responeAPDULen,cardResponse);
		return response;
	}

	@Override
	public PowerOffResponse powerOff() {
		LOG.debug("IC卡下电调用开始.........");
 	    PowerOffResponse response = new PowerOffResponse();
		LOG.debug("IC卡下电调用开始....空实现..............");
		return response;
	}

}
