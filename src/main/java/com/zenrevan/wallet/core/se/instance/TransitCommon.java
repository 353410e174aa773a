/*
 * Reads a transit card's balance and card number from a secure element applet, using hex command
 * lists and "index,length" rules supplied through the setters rather than fixed APDUs. Each getter
 * selects the applet, sends its commands in list order, status-checks every response except the
 * last, and closes the applet in every path. The last response is then status-checked and the
 * slice named by the rule is cut from it. The setters must be called before the getters, and with
 * no balance commands the balance is 0.
 */
package com.zenrevan.wallet.core.se.instance;

import android.util.Log;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.IOException;
import java.util.List;

public class TransitCommon extends Applet {

	/**
	 * Hex APDU strings for the balance query; only the last command's response is used for the
	 * balance.
	 */
	private List<String> b_cmds;
	/**
	 * Names the bytes of the last balance response that hold the balance, as "index,length".
	 */
	private String b_regex_rule;

	/**
	 * Hex APDU strings for the card number query; the last command's response carries the number.
	 */
	private List<String> c_cmds;
	/**
	 * Names the bytes of the last card-number response that hold the number, as "index,length".
	 */
	private String c_regex_rule;

	/**
	 * 생성자
	 *
	 * @param seMedia Java API to access Secure Element.
	 * @param aid SmartCard AID(Application ID)
	 */
	public TransitCommon(final ISEMedia seMedia, final String aid) {
		super(seMedia, aid);
	}

	public void setB_cmds(List<String> b_cmds) {
		this.b_cmds = b_cmds;
	}

	public void setB_regex_rule(String b_regex_rule) {
		this.b_regex_rule = b_regex_rule;
	}

	public void setC_cmds(List<String> c_cmds) {
		this.c_cmds = c_cmds;
	}

	public void setC_regex_rule(String c_regex_rule) {
		this.c_regex_rule = c_regex_rule;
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

		String b_cmd;
		byte[] cmd;
		byte[] resBalance = null;
		try {

			// With a null list no command is sent, so resBalance stays null and the method returns
			// 0.
			if (b_cmds != null) {

				int size_b_cmds = b_cmds.size();

				// only the response of the last command is kept, earlier ones are status-checked
				for (int i = 0; i < size_b_cmds; i++) {
					b_cmd = b_cmds.get(i);
					Log.e(TAG, "b_cmd i is " + b_cmd);
					
					// The command is upper-cased because toByte looks digits up only in an
					// uppercase alphabet.
					cmd = hexStringToByte( b_cmd.toUpperCase());
					Log.e(TAG, "cmd i is : " + cmd);

					if (i == size_b_cmds - 1) {
						resBalance = seMedia.exchangeAPDU(cmd);
						Log.e(TAG, "1 resBalances is : " + resBalance);
					} else {
						byte[] resBalances = seMedia.exchangeAPDU(cmd);
						swChecker.setSW(resBalances).checkSW();
					}
				}
			}

		} catch (IOException e1) {
			throw new SException(-16);
		} catch (SException e) {
			throw e;
		} finally {
			closeApplet();
		}
		// A two-byte response is only a status word, so checkSW throws on a failing status; on
		// success balance stays null and 0 is returned.
		if (resBalance != null && resBalance.length == 2) {
			swChecker.setSW(resBalance).checkSW();
		}
		if (resBalance != null && resBalance.length > 2) {
			swChecker.setSW(resBalance).checkSW();

			
			if (b_regex_rule != null) {
				
				// rule format: "index,length"
				String[] splited_rule = b_regex_rule.split(",");

				if (splited_rule.length > -1) {
					// Example: rule "0,4" with response 00 00 01 F4 90 00 copies 00 00 01 F4,
					// which parses as hex to 500.
					int index = new Integer(splited_rule[0]);
					int len = new Integer(splited_rule[1]);

					balance = new byte[len];

					System.arraycopy(resBalance, index, balance, 0, balance.length);
					Log.d(TAG, "2 balance = " + HexString.bytesToHexString(balance));

				}

				Log.d(TAG, "balance = " + HexString.bytesToHexString(balance));

			} else {
				Log.d(TAG, "b_regex_rule = null");
			}
		}
		// The hex string is parsed in base 16, so the bytes are read big-endian.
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
		byte[] cmd;
		String c_cmd;
		byte[] resCardNumber = null;

		// Without commands the applet is still closed here, because the finally block below runs
		// only inside this branch.
		if (c_cmds != null) {
			try {

				int len_c_cmds = c_cmds.size();

				for (int i = 0; i < len_c_cmds; i++) {
					c_cmd = c_cmds.get(i);
					Log.e(TAG, "str_cmd i is : " + c_cmd + " ... " + i);

					cmd = hexStringToByte( c_cmd.toUpperCase());
					Log.e(TAG, "byte_cmd i is : " + cmd);

					if (i == len_c_cmds - 1) {
						resCardNumber = seMedia.exchangeAPDU(cmd);
						Log.e(TAG, "resCardNumber is : " + resCardNumber);
					} else {
						byte[] resCardNumbers = seMedia.exchangeAPDU(cmd);
						swChecker.setSW(resCardNumbers).checkSW();
					}
				}
			} catch (IOException e1) {
				throw new SException(-16);
			} catch (SException e) {
				throw e;
			} finally {
				closeApplet();
			}
		} else {
			closeApplet();
		}
		if (resCardNumber != null && resCardNumber.length > 2) {
			swChecker.setSW(resCardNumber).checkSW();

			// hex_str is used only for logging.
			String hex_str = bytesToHexString(resCardNumber);

			Log.e(TAG, "ssss resC is : " + resCardNumber);
			Log.e(TAG, "ssss hex_str : " + hex_str);

			if (c_regex_rule != null) {

				// rule format: "index,length"
				String[] splited_rule = c_regex_rule.split(",");

				if (splited_rule.length > -1) {

					// Example: rule "2,8" copies response bytes 2 through 9 as the card number.
					int index = new Integer(splited_rule[0]);
					int len = new Integer(splited_rule[1]);

					cardNumber = new byte[len];

					System.arraycopy(resCardNumber, index, cardNumber, 0, cardNumber.length);
					Log.d(TAG, "cardnumber = " + HexString.bytesToHexString(cardNumber));
				}

			} else {
				Log.d(TAG, "c_regex_rule = null");
			}
		}
		String cardNumberStr = HexString.bytesToHexString(cardNumber);

		if (cardNumber == null) {
			cardNumberStr = "";
		}

		return cardNumberStr;
	}

	/**
	 * Two hex digits make one byte, high nibble first; an odd trailing character is dropped
	 * because len is length/2. For example, "805C" gives {0x80, 0x5C}.
	 */
	public static byte[] hexStringToByte( String hex) {
		int len = ( hex.length() / 2);
		byte[] result = new byte[len];
		char[] achar = hex.toCharArray();
		for ( int i = 0; i < len; i ++) {
			int pos = i * 2;
			result[i] = (byte) (toByte( achar[pos]) << 4 | toByte( achar[pos + 1]));
		}
		return result;
	}

	private static int toByte(char c) {
		// For a valid digit this is its position in the alphabet, 0 to 15.
		byte b = ( byte) "0123456789ABCDEF".indexOf(c);
		return b;
	}

	// Static method to convert bytes to String
	public final static String bytesToHexString(byte[] bArray) {
		// Each byte is masked to 0..255 and written as two uppercase hex digits, with a zero
		// prepended for one-digit values. For example, 0x0A gives "0A".
		StringBuffer sb = new StringBuffer(bArray.length);
		String sTemp;
		for (int i = 0; i < bArray.length; i++) {
			sTemp = Integer.toHexString(0xFF & bArray[i]);
			if (sTemp.length() < 2) {
				sb.append(0);
			}
			sb.append(sTemp.toUpperCase());
		}
		return sb.toString();
	}

}
