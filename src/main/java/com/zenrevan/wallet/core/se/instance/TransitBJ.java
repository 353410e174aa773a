package com.zenrevan.wallet.core.se.instance;

import android.util.Log;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.IOException;

/**
 * Reads the balance and card number from the transit applet. Each call selects the applet,
 * exchanges fixed APDUs, and closes the applet again.
 */
public class TransitBJ extends Applet {

	/* Data container class */
	class Data {
		private String cardNumber = "";
	}

	private Data data = new Data();

	/**
	 * 생성자
	 *
	 * @param seMedia Java API to access Secure Element.
	 * @param aid SmartCard AID(Application ID)
	 *
	 * @see {@link Data Data(Container Class)}
	 */
	public TransitBJ(ISEMedia seMedia, String aid) {
		super(seMedia, aid);
	}

	/**
	 * Transit Applet Information (Balance)
	 *
	 * @return Balance
	 * @throws SException
	 */
	public long getBalance() throws SException {
		byte[] balance = null;

		// Applet Selection
		selApplet();
		// SELECT by file identifier. The MF is selected before file 1001, so the balance command
		// runs under that file.
		byte[] cmd_01_s2_p1 = new byte[]{
				(byte) 0x00, // BCLA
				(byte) 0xA4, // INSTRUCTION
				(byte) 0x00, // P1 : Application
				(byte) 0x00, // P2 : Select Option
				(byte) 0x02, // P3
				(byte) 0x3F, (byte) 0x00 // data: MF
		};
		byte[] cmd_01_s2_p2 = new byte[]{
				(byte) 0x00, // BCLA
				(byte) 0xA4, // INSTRUCTION
				(byte) 0x00, // P1 : Application
				(byte) 0x00, // P2 : Select Option
				(byte) 0x02, // P3
				(byte) 0x10, (byte) 0x01 // data:1001
		};
		byte[] cmd_02_p1 = new byte[]{
				(byte) 0x80, // BCLA
				(byte) 0x5C, // INSTRUCTION
				(byte) 0x00, // P1 : Application
				(byte) 0x02, // P2 : Select Option
				(byte) 0x04, // P3
		};

		byte[] resCmd_01_s2_p1;
		byte[] resCmd_01_s2_p2;
		byte[] resCmd_02_p1;
		try {
			resCmd_01_s2_p1 = seMedia.exchangeAPDU(cmd_01_s2_p1);
			swChecker.setSW(resCmd_01_s2_p1).checkSW();
			resCmd_01_s2_p2 = seMedia.exchangeAPDU(cmd_01_s2_p2);
			swChecker.setSW(resCmd_01_s2_p2).checkSW();
			resCmd_02_p1 = seMedia.exchangeAPDU(cmd_02_p1);
		} catch (IOException e1) {
			throw new SException(-16);
		} catch (SException e) {
			throw e;
		} finally {
			// Runs on every path, so the applet is closed even when an exchange or status check
			// throws. Parsing below uses only bytes already received.
			closeApplet();
		}
		// The last two bytes are the status word, so more than two bytes means data came back.
		// A bare 9000 leaves balance null and 0 is returned.
		if (resCmd_02_p1 != null && resCmd_02_p1.length == 2) {
			swChecker.setSW(resCmd_02_p1).checkSW();
		}
		if (resCmd_02_p1 != null && resCmd_02_p1.length > 2) {
			swChecker.setSW(resCmd_02_p1).checkSW();

			balance = new byte[4];
			System.arraycopy(resCmd_02_p1, 0, balance, 0, balance.length);
			Log.d(TAG, "balance = " + HexString.bytesToHexString(balance));
		}
		// The 4 bytes are read as an unsigned big-endian hex number: 00 00 27 10 gives "00002710",
		// which is 10000. A long holds even FFFFFFFF.
		return balance != null && balance.length > 0 ? Long.parseLong(HexString.bytesToHexString(balance), 16) : 0;
	}

	/**
	 * Transit Applet Information (cardNumber)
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
				(byte) 0x3F, (byte) 0x00 // data: MF
		};
		// READ BINARY with bit 8 of P1 set, so the low five bits of 0x84 name short file 4. It
		// reads 8 bytes from offset 0.
		byte[] cmd_02_p1 = new byte[]{
				(byte) 0x00, // BCLA
				(byte) 0xB0, // INSTRUCTION
				(byte) 0x84, // P1
				(byte) 0x00, // P2
				(byte) 0x08, // P3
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

			cardNumber = new byte[8];
			System.arraycopy(resCmd_02_p1, 0, cardNumber, 0, cardNumber.length);
			Log.d(TAG, "cardNumber = " + HexString.bytesToHexString(cardNumber));
		}
		// The 8 bytes become 16 hex digits. An empty string means only a status word came back.
		return cardNumber == null ? "" : HexString.bytesToHexString(cardNumber);
	}


}
