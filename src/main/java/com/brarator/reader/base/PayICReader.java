/*
 * Adapts CardReader to a secure element reached through the wallet application's SEManager.
 * powerOff, powerOn and reset only build and return new response objects without exchanging
 * anything with the card. sendAPDUCommand looks up the application from the "appInstance"
 * property, sends the command bytes, and when the card answers with a bare 61xx status it sends
 * one GET RESPONSE to collect the waiting data before wrapping the final bytes and their length in
 * an APDUResponse.
 */
package com.brarator.reader.base;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.SEManager;

import com.brarator.reader.APDUResponse;
import com.brarator.reader.util.Config;
import com.sylador.CardReader;
import com.sylador.PowerOffResponse;
import com.sylador.PowerOnResponse;
import com.sylador.ResetResponse;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Map;

public class PayICReader  extends CardReader{
	
	/**
	 * 日志类
	 */
	private static final Config log = Config.getLogger(PayICReader.class);
	
	/**
	 * 构造函数功能描述
	 * @param params 初始化参数
	 */
	public PayICReader(Map<String, ?> params)
	{
		super(params);
	}
	
	
	/* (non-Javadoc)
	 * @see com.sylador.CardReader#powerOff()
	 */
	@Override
	public PowerOffResponse powerOff(){
		log.debug("IC卡下电调用开始.........");
		PowerOffResponse rtnPowerOff = new PowerOffResponse();
		log.debug("IC卡下电调用开始....空实现..............");
		return rtnPowerOff;
	}
	
	
	/* (non-Javadoc)
	 * @see com.sylador.CardReader#powerOn(java.lang.String)
	 */
	@Override
	public PowerOnResponse powerOn(String powerDowAfterTime) throws UnsupportedEncodingException {
		log.debug("IC卡上电调用开始.........");
		PowerOnResponse rtnPowerOn = new PowerOnResponse();
		
		return rtnPowerOn;
	}
	
	
	/*
	 *  (non-Javadoc)
	 * @see com.sylador.CardReader#reset()
	 */
	@Override
	public ResetResponse reset() {
		ResetResponse rtnReset = new ResetResponse();
		
		log.debug("IC卡复位调用结束....未实现------");
		
		return rtnReset;
	}
	
	
	/*
	 *  (non-Javadoc)
	 * @see com.sylador.CardReader#sendAPDUCommand(int, byte[], int)
	 */
	@Override
	public APDUResponse sendAPDUCommand(int intSendAPDULen, byte[] sendAPDU_Buffer,
			int intRecAPDUMaxLen) {
		
		log.debug("begin.............send APDUCommand");
		
		log.debug("intSendAPDULen["+intSendAPDULen+"]sendAPDU_Buffer["+sendAPDU_Buffer+"]");
		
		// The "appInstance" property must hold a WApplication; any other type makes this cast
		// throw ClassCastException.
		WApplication app = (WApplication) this.getProperty("appInstance");
		SEManager seManager = app.getSEManager();
		byte[] cardResponse = seManager.transceiveAPDU(sendAPDU_Buffer);
		// An empty card response throws ArrayIndexOutOfBoundsException here.
		log.debug("sw1==================[" + (int) cardResponse[0] + "]");
		// SW1 0x61: more response data available, fetch it with GET RESPONSE
		if(cardResponse.length == 2 && cardResponse[0] == (byte) 0x61)
		{
			// SW2 of a 61xx reply is the number of bytes the card holds ready, so it becomes the
			// Le of the GET RESPONSE built below: a reply 61 1A yields the command 00 C0 00 00 1A,
			// asking for 26 bytes.
			byte sw = cardResponse[1];    
			ByteBuffer bb=ByteBuffer.allocate(5);
			bb.put((byte)0x00); 
			bb.put((byte)0xC0);											
			bb.put((byte)0x00);   	
			bb.put((byte)0x00);   								 	
			bb.put(sw);
			// If this exchange fails, the exception is passed on to the caller instead of
			// returning the 61xx reply.
			try {
				// Only one GET RESPONSE round is made; whatever this exchange returns, even
				// another 61xx, replaces cardResponse and is what the caller receives.
				cardResponse= seManager.transceiveAPDU(bb.array());
			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalStateException("GET RESPONSE exchange failed", e);
			} 
			log.debug("cardResponse==================[" + (cardResponse) + "]");
		}
		
		// The length counts every returned byte, including the two trailing status bytes.
		int[] recAPDULen = {cardResponse.length};
		
		return new APDUResponse(recAPDULen,cardResponse);
		
	}
	

}
