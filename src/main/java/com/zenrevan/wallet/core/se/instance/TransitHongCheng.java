package com.zenrevan.wallet.core.se.instance;

import android.util.Log;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.IOException;

/**
 * <p>
 * HongCheng
 * </p>
 */
public class TransitHongCheng extends Applet {

	private static final String AID = "A000000003535A4753";

	/**
	 * 생성자
	 *
	 * @param seMedia Java API to access Secure Element.
	 * @param aid SmartCard AID(Application ID)
	 */
	public TransitHongCheng(ISEMedia seMedia, String aid) {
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
		// File 3F01 is selected before the balance command.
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
		// The status word is checked first, even when no data came back.
		if (resCmd_02_p1 != null && resCmd_02_p1.length >= 2) {
			swChecker.setSW(resCmd_02_p1).checkSW();
		}
		// More than two bytes means data besides the status word. Otherwise, on a success status, the method returns 0.
		if (resCmd_02_p1 != null && resCmd_02_p1.length > 2) {

			balance = new byte[4];
			System.arraycopy(resCmd_02_p1, 0, balance, 0, balance.length);
			Log.d(TAG, "balance = " + HexString.bytesToHexString(balance));
		}
		// The 4 bytes are read as unsigned hex: 00 00 07 D0 gives 2000.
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
		// READ BINARY. P1 0x85 names short file 5, and P2 0x08 starts at offset 8, reading 8
		// bytes. No file select is sent first.
		byte[] cmd_01_s2_p1 = new byte[]{
				(byte) 0x00, // BCLA
				(byte) 0xB0, // INSTRUCTION
				(byte) 0x85, // P1
				(byte) 0x08, // P2
				(byte) 0x08, // P3
		};

		byte[] resCmd_01_s2_p1;
		try {
			resCmd_01_s2_p1 = seMedia.exchangeAPDU(cmd_01_s2_p1);
		} catch (IOException e1) {
			throw new SException(-16);
		} catch (SException e) {
			throw e;
		} finally {
			closeApplet();
		}
		if (resCmd_01_s2_p1 != null && resCmd_01_s2_p1.length > 2) {
			swChecker.setSW(resCmd_01_s2_p1).checkSW();
			Log.d(TAG, "resCardNumber = " + HexString.bytesToHexString(resCmd_01_s2_p1));

			cardNumber = new byte[8];
			System.arraycopy(resCmd_01_s2_p1, 0, cardNumber, 0, cardNumber.length);
			Log.d(TAG, "card number = " + HexString.bytesToHexString(cardNumber));
		}
		// The 8 bytes become 16 hex digits. The result is "" when only a status word came back.
		return cardNumber == null ? "" : HexString.bytesToHexString(cardNumber);
	}
}
