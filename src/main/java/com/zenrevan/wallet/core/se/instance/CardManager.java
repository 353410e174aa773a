package com.zenrevan.wallet.core.se.instance;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.IOException;

/**
 * The card manager (issuer security domain): GET DATA of the CPLC (9F7F) and the card image
 * number (tag 45).
 */
public class CardManager extends Applet {
	public static final String ISD_AID = "A000000151000000";

	public CardManager(ISEMedia seMedia) {
		super(seMedia, ISD_AID);
	}

	private byte[] getData(int p1, int p2) throws SException {
		selApplet();
		byte[] res;
		try {
			res = seMedia.exchangeAPDU(new byte[]{(byte) 0x80, (byte) 0xCA, (byte) p1, (byte) p2, 0x00});
		} catch (IOException e) {
			throw new SException(-16);
		} finally {
			closeApplet();
		}
		swChecker.setSW(res).checkSW();
		byte[] data = new byte[res.length - 2];
		System.arraycopy(res, 0, data, 0, data.length);
		return data;
	}

	/** The whole 9F7F object, tag and length included. */
	public String getCPLC() throws SException {
		return HexString.bytesToHexString(getData(0x9F, 0x7F));
	}

	public String getCIN() throws SException {
		byte[] tlv = getData(0x00, 0x45);
		return tlv.length < 2 ? "" : HexString.bytesToHexString(tlv).substring(4);
	}
}
