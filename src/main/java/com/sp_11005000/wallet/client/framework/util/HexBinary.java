/*
 * Wraps StringUtils' hex conversions so that null or empty input gives an empty string or an empty
 * array instead of null.
 */
package com.sp_11005000.wallet.client.framework.util;

/**
 * 字节数组与十六进制串互转
 */
public class HexBinary {

	public static String encode(byte[] data) {
		return data == null || data.length == 0 ? "" : StringUtils.bytesToHexString(data);
	}

	public static byte[] decode(String hex) {
		return hex == null || hex.length() == 0 ? new byte[0] : StringUtils.hexStringToBytes(hex);
	}
}
