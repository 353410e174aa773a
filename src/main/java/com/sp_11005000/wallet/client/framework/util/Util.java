/*
 * Encodes message fields as a four-hex-digit byte length followed by hex content, and builds
 * transaction sequence numbers that begin with this SP's id.
 */
package com.sp_11005000.wallet.client.framework.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 报文字段编码 (两字节长度 + 十六进制值) 与交易流水号
 */
public class Util {

	private static final String SP_ID = "11005000";

	/** 文本字段: 两字节字节长度 + UTF-8字节的十六进制 */
	public static String encodeMessage(String value) {
		byte[] b = value == null ? new byte[0] : value.getBytes(java.nio.charset.Charset.forName("UTF-8"));
		// The length counts UTF-8 bytes, not characters, so a single three-byte character gives
		// "0003" followed by six hex digits.
		return String.format("%04X", b.length) + HexBinary.encode(b);
	}

	/** 十六进制字段: 两字节字节长度 + 原值 */
	public static String encodeHexMessage(String hex) {
		hex = hex == null ? "" : hex;
		// "ABCD" gives "0002ABCD"; null becomes "0000".
		return String.format("%04X", hex.length() / 2) + hex;
	}

	/** 交易流水号: SP编号 + yyyyMMddHHmmssSSS + 5位随机数 */
	public static String getSequence() {
		// 8 id digits, 17 timestamp digits and 5 random digits give 30 characters.
		return SP_ID + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
				+ String.format("%05d", new Random().nextInt(100000));
	}
}
