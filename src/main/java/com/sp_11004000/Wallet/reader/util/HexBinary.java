/*
 * Converts between byte arrays and uppercase hex, two digits per byte.
 */
package com.sp_11004000.Wallet.reader.util;

/**
 * 字节数组与十六进制串(大写)互转
 */
public class HexBinary {

	public static String encode(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] decode(String hex) {
		// An odd length drops the last digit; null input throws NullPointerException in both
		// methods.
		byte[] d = new byte[hex.length() / 2];
		for (int i = 0; i < d.length; i++) {
			d[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return d;
	}
}
