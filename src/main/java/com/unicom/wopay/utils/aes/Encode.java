package com.unicom.wopay.utils.aes;

import java.security.MessageDigest;

public class Encode {

	/** MD5 hex of the UTF-8 text, upper case when upper is true. */
	public static String Md5(String s, boolean upper) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b & 0xff));
			return upper ? sb.toString().toUpperCase() : sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
