/*
 * Hashes text with SHA-1 and returns 40 lower-case hex characters; null is hashed as empty text,
 * and a missing algorithm gives an empty string.
 */
package com.unicom.wopay.utils.aes;

import java.security.MessageDigest;

public class SHA1EncryptionUtil {

	/** SHA-1 hex (lower case) of the UTF-8 text. */
	public static String SHA1(String s) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest((s == null ? "" : s).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
