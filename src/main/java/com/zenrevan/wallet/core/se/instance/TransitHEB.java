package com.zenrevan.wallet.core.se.instance;

import android.util.Log;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.IOException;

/**
 * <p>
 * HEB
 * </p>
 */
public class TransitHEB extends Applet {

	private static final String AID = "D1560000401000000000000100000000";
	/**
	 * Width that the decimal card number is left-padded to.
	 */
	private static final int CARD_NO_LENGTH = 12;

	/**
	 * 생성자
	 *
	 * @param seMedia Java API to access Secure Element.
	 * @param aid SmartCard AID(Application ID)
	 */
	public TransitHEB(ISEMedia seMedia, String aid) {
		super(seMedia, aid);
	}

	/**
	 * 잔액조회 (Transit Applet Information (Balance))
	 *
	 * @return Balance
	 * @throws SException
	 */
	public long getBalance() throws SException {
		byte[] balance = null;

		// Applet Selection
		selApplet();
		// Both getters select 3F01 before their second command.
		byte[] cmd_01_s2_p1 = new byte[]{
				(byte) 0x00, // BCLA
				(byte) 0xA4, // INSTRUCTION
				(byte) 0x00, // P1 : Application
				(byte) 0x00, // P2 : Select Option
				(byte) 0x02, // P3
				(byte) 0x3F, (byte) 0x01 // data:3F01
		};
		byte[] cmd_02_p1 = new byte[]{
				(byte) 0x80, // BCLA
				(byte) 0x5C, // INSTRUCTION
				(byte) 0x00, // P1 : Application
				(byte) 0x02, // P2 : Select Option
				(byte) 0x04, // P3
		};

		byte[] resCmd_01_s2_p1;
		byte[] resCmd_02_p1;
		try {
			resCmd_01_s2_p1 = seMedia.exchangeAPDU(cmd_01_s2_p1);
			swChecker.setSW(resCmd_01_s2_p1).checkSW();
			resCmd_02_p1 = seMedia.exchangeAPDU(cmd_02_p1);
		} catch (IOException e1) {
			throw new SException(-16);
		} catch (SException e) {
			throw e;
		} finally {
			// Closes the applet on every path, including failures, before the response is parsed.
			closeApplet();
		}
		if (resCmd_02_p1 != null && resCmd_02_p1.length >= 2) {
			swChecker.setSW(resCmd_02_p1).checkSW();
		}
		// More than two bytes means data besides the status word. Otherwise, with a good status, the method returns 0.
		if (resCmd_02_p1 != null && resCmd_02_p1.length > 2) {

			balance = new byte[4];
			System.arraycopy(resCmd_02_p1, 0, balance, 0, balance.length);
			Log.d(TAG, "balance = " + HexString.bytesToHexString(balance));
		}
		// The 4 bytes are read as unsigned hex: 00 00 13 88 gives 5000.
		return balance != null && balance.length > 0 ? Long.parseLong(HexString.bytesToHexString(balance), 16) : 0;
	}

	/**
	 * 카드번호 조회(Transit Applet Information(cardNumber))
	 *
	 * @return cardNumber
	 * @throws SException
	 */
	public String getCardNumber() throws SException {
		byte[] cardNumber = null;

		// Applet Selection
		selApplet();
		byte[] cmd_01_s2_p1 = new byte[]{
				(byte) 0x00, // BCLA
				(byte) 0xA4, // INSTRUCTION
				(byte) 0x00, // P1 : Application
				(byte) 0x00, // P2 : Select Option
				(byte) 0x02, // P3
				(byte) 0x3F, (byte) 0x01 // data:3F01
		};
		// READ BINARY. Bit 8 of P1 0x95 is set, so its low five bits name short file 21. 0x1E asks
		// for 30 bytes from offset 0.
		byte[] cmd_02_p1 = new byte[]{
				(byte) 0x00, // BCLA
				(byte) 0xB0, // INSTRUCTION
				(byte) 0x95, // P1
				(byte) 0x00, // P2
				(byte) 0x1E, // P3
		};

		byte[] resCmd_01_s2_p1;
		byte[] resCmd_02_p1;
		try {
			resCmd_01_s2_p1 = seMedia.exchangeAPDU(cmd_01_s2_p1);
			swChecker.setSW(resCmd_01_s2_p1).checkSW();
			resCmd_02_p1 = seMedia.exchangeAPDU(cmd_02_p1);
		} catch (IOException e1) {
			throw new SException(-16);
		} catch (SException e) {
			throw e;
		} finally {
			closeApplet();
		}
		if (resCmd_02_p1 != null && resCmd_02_p1.length > 2) {
			swChecker.setSW(resCmd_02_p1).checkSW();
			Log.d(TAG, "resCardNumber = " + HexString.bytesToHexString(resCmd_02_p1));

			cardNumber = new byte[4];
			// The number sits in bytes 16 to 19 of the record, so the response must hold at least
			// 20 bytes.
			System.arraycopy(resCmd_02_p1, 16, cardNumber, 0, cardNumber.length);
			Log.d(TAG, "card number = " + HexString.bytesToHexString(cardNumber));
		}

		String cardNumberStr;
		if (cardNumber == null) {
			cardNumberStr = "";
		} else {
			// decimal card number, left-padded with zeros
			cardNumberStr = Long.toString(Long.parseLong(HexString.bytesToHexString(cardNumber), 16));
			// Example: 00 01 E2 40 gives 123456, padded to "000000123456". The 4 bytes are read
			// as unsigned.
			for (int i = cardNumberStr.length(); i < CARD_NO_LENGTH; i++) {
				cardNumberStr = "0" + cardNumberStr;
			}
		}
		return cardNumberStr;
	}

}
