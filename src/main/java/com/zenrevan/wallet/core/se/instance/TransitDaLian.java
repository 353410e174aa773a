package com.zenrevan.wallet.core.se.instance;

import android.util.Log;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.IOException;

/**
 * Both getters select file 1001 right after applet selection, with no MF select first.
 */
public class TransitDaLian extends Applet {

	private static final String AID = "48554E2E48595359532E4444463031";

	/**
	 * 생성자
	 *
	 * @param seMedia Java API to access Secure Element.
	 * @param aid SmartCard AID(Application ID)
	 */
	public TransitDaLian(ISEMedia seMedia, String aid) {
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
		final byte[] cmd_02_p1 = new byte[]{
				(byte) 0x00, // BCLA
				(byte) 0xA4, // INSTRUCTION
				(byte) 0x00, // P1 : Application
				(byte) 0x00, // P2 : Select Option
				(byte) 0x02, // P3
				(byte) 0x10, (byte) 0x01 // data:1001
		};
		final byte[] cmd_02_p2 = new byte[]{
				(byte) 0x80, // BCLA
				(byte) 0x5C, // INSTRUCTION
				(byte) 0x00, // P1 : Application
				(byte) 0x02, // P2 : Select Option
				(byte) 0x04, // P3
		};

		byte[] resCmd_02_p1;
		byte[] resCmd_02_p2;
		try {
			resCmd_02_p1 = seMedia.exchangeAPDU(cmd_02_p1);
			swChecker.setSW(resCmd_02_p1).checkSW();
			resCmd_02_p2 = seMedia.exchangeAPDU(cmd_02_p2);
		} catch (IOException e1) {
			throw new SException(-16);
		} catch (SException e) {
			throw e;
		} finally {
			// Closes the applet on every path, including failures, before the response is parsed.
			closeApplet();
		}
		// More than two bytes means data besides the two-byte status word. A bare 9000 returns 0.
		if (resCmd_02_p2 != null && resCmd_02_p2.length == 2) {
			swChecker.setSW(resCmd_02_p2).checkSW();
		}
		if (resCmd_02_p2 != null && resCmd_02_p2.length > 2) {
			swChecker.setSW(resCmd_02_p2).checkSW();

			balance = new byte[4];
			System.arraycopy(resCmd_02_p2, 0, balance, 0, balance.length);
			Log.d(TAG, "balance = " + HexString.bytesToHexString(balance));
		}
		// The 4 bytes are read as unsigned hex: 00 00 03 E8 gives 1000.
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
		// The card number is taken from the response to this SELECT itself. No read command
		// follows.
		final byte[] cmd_02_p1 = new byte[]{
				(byte) 0x00, // BCLA
				(byte) 0xA4, // INSTRUCTION
				(byte) 0x00, // P1 : Application
				(byte) 0x00, // P2 : Select Option
				(byte) 0x02, // P3
				(byte) 0x10, (byte) 0x01 // data:1001
		};
		byte[] resCmd_02_p1;
		try {
			resCmd_02_p1 = seMedia.exchangeAPDU(cmd_02_p1);
		} catch (IOException e1) {
			throw new SException(-16);
		} catch (SException e) {
			throw e;
		} finally {
			closeApplet();
		}
		// Only a response carrying data past the status word is status-checked and parsed.
		// Otherwise "" is returned.
		if (resCmd_02_p1 != null && resCmd_02_p1.length > 2) {
			swChecker.setSW(resCmd_02_p1).checkSW();
			Log.d(TAG, "resCardNumber = " + HexString.bytesToHexString(resCmd_02_p1));

			cardNumber = new byte[8];
			// The first 8 bytes of the SELECT response are returned as 16 hex digits.
			System.arraycopy(resCmd_02_p1, 0, cardNumber, 0, cardNumber.length);
			Log.d(TAG, "card number = " + HexString.bytesToHexString(cardNumber));
		}
		return cardNumber == null ? "" : HexString.bytesToHexString(cardNumber);
	}
}
