/*
 * Implements the reader by sending APDUs through the SEManager of the WApplication stored under
 * the environment key "appInstance". Power on, power off and reset do no card work and return
 * fresh, empty response objects. sendAPDUCommand sends the whole command array and answers a bare
 * 61xx status with a single GET RESPONSE. The reply bytes and their count are wrapped in an
 * APDUResponse.
 */
package com.sp_11004000.Wallet.reader.base;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.SEManager;

import com.sp_11004000.Wallet.reader.APDUResponse;
import com.sp_11004000.Wallet.reader.PowerOffResponse;
import com.sp_11004000.Wallet.reader.PowerOnResponse;
import com.sp_11004000.Wallet.reader.ResetResponse;
import com.sp_11004000.Wallet.reader.util.Config;
import com.sp_11004000.Wallet.reader.util.HexBinary;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Map;

public class PayICReader extends BaseICReader {
	
	private static final Config LOG=Config.getLogger(PayICReader.class);

	int[] intAPDU_len = new int[1];

	public PayICReader(Map environment) {
		super(environment);
	}

	
	@Override
	public PowerOnResponse powerOn(String strSlotNum) throws UnsupportedEncodingException {
		LOG.debug("IC卡上电调用开始.........");
		PowerOnResponse response=new PowerOnResponse();
		return response;
	}

	@Override
	public ResetResponse reset() {
		ResetResponse response=new ResetResponse();
		LOG.debug("IC卡复位调用结束....未实现------");
		return response;
	}

	@Override
	public APDUResponse sendAPDUCommand(int iCommandAPDULength,byte[] sCommandAPDU) {
		
		// A missing "appInstance" gives null here, which fails with a NullPointerException at
		// getSEManager. Any value that is not a WApplication fails with a ClassCastException at
		// the cast.
		Object obj=getProperty("appInstance");
		LOG.debug("obj==================["+obj+"]");
		
		WApplication app=(WApplication)obj;
		LOG.debug("app==================["+app+"]");
		
		SEManager seManager=app.getSEManager();
		LOG.debug("seManager ==================["+seManager+"]");
		// The whole sCommandAPDU array is sent, whatever iCommandAPDULength says.
		byte[] cardResponse=seManager.transceiveAPDU(sCommandAPDU);
		// A reply of the status word 61 xx alone carries, in xx, the number of bytes still
		// waiting. For example, 61 1A sends 00 C0 00 00 1A. Only one GET RESPONSE is sent, and its
		// reply is returned as it is.
		if(cardResponse.length==2&&cardResponse[0]==0x61){
			//process 61: fetch the remaining data with GET RESPONSE
			byte len=cardResponse[1];
			ByteBuffer sendBuffer=ByteBuffer.allocate(5);
			sendBuffer.put((byte) 0x00);
			sendBuffer.put((byte) 0xC0);
			sendBuffer.put((byte) 0x00);
			sendBuffer.put((byte) 0x00);
			sendBuffer.put( len);
			cardResponse=seManager.transceiveAPDU(sendBuffer.array());
		}
		// The length comes from the final reply array, status word included, so it matches the
		// bytes actually received.
		int responeAPDULen=cardResponse.length;
		APDUResponse response =new APDUResponse(responeAPDULen, cardResponse);
		LOG.debug("comm "+HexBinary.encode(sCommandAPDU ));
		LOG.debug("res "+response.getResponseStrBuffer());
		return response;
	     

	}

	@Override
	public PowerOffResponse powerOff() {
		LOG.debug("IC卡下电调用开始.........");
		PowerOffResponse response=new PowerOffResponse();
		LOG.debug("IC卡下电调用开始....空实现..............");
		return response;
	}

}
