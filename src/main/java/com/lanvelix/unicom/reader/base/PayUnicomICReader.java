/*
 * Implements the reader by sending APDUs to a secure element reached through a wallet application
 * object held under "appInstance" in the environment map. powerOn, reset and powerOff only log and
 * return new response objects. sendAPDUCommand gets the SEManager from that application, sends the
 * command, and when the card replies with the status 61xx alone it sends GET RESPONSE and returns
 * that reply instead.
 */
package com.lanvelix.unicom.reader.base;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.SEManager;

import com.lanvelix.unicom.reader.APDUResponse;
import com.lanvelix.unicom.reader.PowerOffResponse;
import com.lanvelix.unicom.reader.PowerOnResponse;
import com.lanvelix.unicom.reader.ResetResponse;
import com.lanvelix.unicom.reader.util.Config;
import com.lanvelix.unicom.reader.util.HexBinary;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * 通过钱包应用的SEManager收发APDU的读卡器
 */
public class PayUnicomICReader extends BaseUnicomICReader {
	private static final Config LOG = Config.getLogger(PayUnicomICReader.class);

	int[] intAPDU_len = new int[1];

	public PayUnicomICReader(Map<String, ?> environment) {
		super(environment);
	}

	/**
	 * 上电动作，空实现
	 */
	@Override
	public PowerOnResponse powerOn(String device)
			throws UnsupportedEncodingException {
		LOG.debug("IC卡上电调用开始.........");
		PowerOnResponse response = new PowerOnResponse();

		return response;
	}

	/**
	 * 复位动作
	 */
	@Override
	public ResetResponse reset() {
		ResetResponse response = new ResetResponse();
		LOG.debug("IC卡复位调用结束....未实现------");
		return response;
	}

	/**
	 * APDU命令交换
	 */
	@Override
	public APDUResponse sendAPDUCommand(int intSendAPDU_len,
			byte[] sendAPDU_Buffer) throws Exception {
		// The reader must be created with "appInstance" in its environment. If the entry is
		// absent, app is null and getSEManager throws NullPointerException; an object of another
		// type fails the cast with ClassCastException.
		Object obj = getProperty("appInstance");
		LOG.debug("obj==================[" + obj + "]");
		WApplication app = (WApplication) obj;
		LOG.debug("app==================[" + app + "]");
		SEManager seManager = app.getSEManager();

		LOG.debug("seManager ==================[" + seManager + "]");
		byte[] cardResponse = seManager.transceiveAPDU(sendAPDU_Buffer);
		// A 2-byte reply 61 xx is the status word; the card's xx is sent back unchanged as Le.
		if (cardResponse.length == 2 && (0x61 & 0xFF) == cardResponse[0]) { // 61 xx：还有数据，发GET RESPONSE取回
			byte len = cardResponse[1];
			// The buffer is exactly five bytes and all of them are written, so array() yields the
			// whole command with nothing after it.
			ByteBuffer sendBuffer = ByteBuffer.allocate(5);
			sendBuffer.put((byte) 0); // CLA
			sendBuffer.put((byte) 0xc0); // INS
			sendBuffer.put((byte) 0); // P1
			sendBuffer.put((byte) 0); // P2
			sendBuffer.put(len); // Le
			// Only one GET RESPONSE is sent, so a second 61xx reply is returned to the caller
			// unchanged.
			cardResponse = seManager.transceiveAPDU(sendBuffer.array());
		}

		// The length covers the full reply, data and status word together.
		int responeAPDULen = cardResponse.length;

		APDUResponse response = new APDUResponse(responeAPDULen, cardResponse);
		LOG.debug("comm " + HexBinary.encode(sendAPDU_Buffer));
		LOG.debug("res " + response.getResponseStrBuffer());
		return response;
	}

	/**
	 * 下电
	 */
	@Override
	public PowerOffResponse powerOff() {
		LOG.debug("IC卡下电调用开始.........");
		PowerOffResponse response = new PowerOffResponse();
		LOG.debug("IC卡下电调用开始....空实现..............");
		return response;
	}
}
