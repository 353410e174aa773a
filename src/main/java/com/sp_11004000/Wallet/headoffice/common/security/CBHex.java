/*
 * Converts between integers, byte arrays, hex strings, bit strings and character strings, and
 * returns hex in upper case. algorismToHEXString passes its digits to patchHexString to fix the
 * width. hexStringToString decodes each fixed-width chunk through hexStringToAlgorism. Every
 * method is static, and none keeps state.
 */
package com.sp_11004000.Wallet.headoffice.common.security;

import java.util.Locale;

public class CBHex {
	/**
	 * Pads the hex digits to an even count, then left-pads with zeros to length characters, e.g.
	 * (5, 4) gives "0005".
	 */
	public static String algorismToHEXString(int value, int length) {
		String str = Integer.toHexString(value);
		// An odd digit count gets a leading zero so the digits form whole bytes, e.g. 0xABC
		// becomes "0ABC".
		if (str.length() % 2 == 1)
			str = "0" + str;
		return patchHexString(str.toUpperCase(), length);
	}

	public static final String byte2hex(byte[] b) {
		if (b != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				// Masking with 0xFF maps a negative byte into 0–255 before formatting, e.g. -1
				// gives "ff". A single digit is zero-padded below.
				String str = Integer.toHexString(b[i] & 0xFF);
				if (str.length() == 1) {
					sb.append("0");
				}
				sb.append(str);
			}
			return sb.toString().toUpperCase(Locale.CHINA);
		} else {
			return "";
		}
	}

	public static String bytetoString(byte b[]) {
		String s = "";
		for (int i = 0, len = b.length; i < len; i++) {
			s += (char) b[i];
		}
		return s;
	}

	public static final byte[] hex2byte(String hex) {
		if (hex == null)
			return null;
		int i = hex.length();
		int j;
		// An odd length is read as if it had a leading zero, e.g. "ABC" gives the bytes 0x0A and
		// 0xBC. parseInt throws NumberFormatException on a non-hex pair.
		if (i % 2 != 0) {
			hex = "0" + hex;
			j = i + 1;
		} else {
			j = i;
		}
		byte[] bytes = new byte[j / 2];
		for (int k = 0; k < j / 2; k++) {
			bytes[k] = (byte) Integer.parseInt(hex.substring(k << 1, (k << 1) + 2), 16);
		}
		return bytes;
	}

	public static int hexStringToAlgorism(String hex) {
		hex = hex.toUpperCase();
		int j = hex.length();
		int k = 0;
		int i = k;
		while (true) {
			if (i >= j)
				return k;
			int m = hex.charAt(i);
			// Digits '0'–'9' (48–57) lose 48 and any other character loses 55, so 'A' (65) becomes
			// 10. Each digit is weighted by 16 to the power of its place, e.g. "1F" gives 16 + 15
			// = 31, and an empty string gives 0.
			if ((m >= 48) && (m <= 57)) {
				m -= 48;
			} else {
				m -= 55;
			}
			k = (int) (k + m * Math.pow(16.0D, j - i - 1));
			i++;
		}
	}

	public static String hexStringToBinary(String hex) {
		hex = hex.toUpperCase();
		int j = hex.length();
		String str = "";
		for (int i = 0;; i++) {
			if (i >= j)
				return str;
			// Each hex digit becomes four bits, e.g. "A3" gives "10100011". Characters outside 0–9
			// and A–F add nothing.
			switch (hex.charAt(i)) {
			case '0':
				str += "0000";
				break;
			case '1':
				str += "0001";
				break;
			case '2':
				str += "0010";
				break;
			case '3':
				str += "0011";
				break;
			case '4':
				str += "0100";
				break;
			case '5':
				str += "0101";
				break;
			case '6':
				str += "0110";
				break;
			case '7':
				str += "0111";
				break;
			case '8':
				str += "1000";
				break;
			case '9':
				str += "1001";
				break;
			case 'A':
				str += "1010";
				break;
			case 'B':
				str += "1011";
				break;
			case 'C':
				str += "1100";
				break;
			case 'D':
				str += "1101";
				break;
			case 'E':
				str += "1110";
				break;
			case 'F':
				str += "1111";
			}
		}
	}

	public static String hexStringToString(String hex, int digitsPerChar) {
		String str = "";
		// One char per digitsPerChar hex digits; a trailing partial chunk is dropped, e.g. ("00410042",
		// 4) gives "AB".
		int j = hex.length() / digitsPerChar;
		for (int i = 0;; i++) {
			if (i >= j)
				return str;
			str += (char) hexStringToAlgorism(hex.substring(i * digitsPerChar, (i + 1) * digitsPerChar));
		}
	}

	public static String patchHexString(String hex, int length) {
		String str = "";
		for (int i = 0;; i++) {
			// When hex is longer than length, the loop adds no zeros and only the leftmost length
			// characters are kept, e.g. ("ABCDEF", 4) gives "ABCD".
			if (i >= length - hex.length())
				return (str + hex).substring(0, length);
			str = "0" + str;
		}
	}
}
