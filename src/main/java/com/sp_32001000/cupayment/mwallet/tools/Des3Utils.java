/*
 * Each call builds a fresh Cipher from strDefaultKey as it is then, so setting that static field
 * affects all instances.
 */
package com.sp_32001000.cupayment.mwallet.tools;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES(ECB/PKCS5): 密钥为strDefaultKey(32位数字, 取其前24字节), 密文为十六进制串
 */
public class Des3Utils {

	public static String strDefaultKey = "";

	private Cipher cipher(int mode) throws Exception {
		// The key's UTF-8 bytes fill a 24-byte array: a shorter key leaves zeros, a longer one is
		// cut, so 32 digits use the first 24.
		byte[] k = new byte[24];
		byte[] b = strDefaultKey.getBytes("UTF-8");
		System.arraycopy(b, 0, k, 0, Math.min(24, b.length));
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(k, "DESede"));
		return c;
	}

	public String encrypt(String str) throws Exception {
		return CGBUtils.bytesToHexString(cipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes("UTF-8")));
	}

	public String decrypt(String hex) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(CGBUtils.HexString2Bytes(hex)), "UTF-8");
	}
}
