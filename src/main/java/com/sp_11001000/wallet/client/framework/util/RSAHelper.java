/*
 * Encrypts a PIN with an RSA public key given as hex text and returns the ciphertext as uppercase
 * hex, using StringUtils for both hex conversions. Two helpers cut byte arrays and strings into
 * fixed-size chunks.
 */
package com.sp_11001000.wallet.client.framework.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 密码加密: 公钥为银行(03公钥请求)下发的X.509 DER十六进制串
 */
public class RSAHelper {

	/** 加密失败返回null */
	public static String encryptPin(String pin, String hexKey) {
		try {
			// The hex key is decoded into DER bytes and read as an X.509 SubjectPublicKeyInfo.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(asciiToBytes(hexKey.getBytes(), hexKey.length())));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// pin.getBytes() uses the default charset; with PKCS#1 padding a 1024-bit key gives
			// 128 bytes, or 256 hex characters.
			return bytesToStr(cipher.doFinal(pin.getBytes()));
		} catch (Exception e) {
			return null;
		}
	}

	public static String bytesToStr(byte[] b) {
		return StringUtils.bytesToHexString(b);
	}

	/** 十六进制ASCII -> 字节 */
	public static byte[] asciiToBytes(byte[] ascii, int len) {
		return StringUtils.hexStringToBytes(new String(ascii, 0, len));
	}

	public static byte[][] splitArray(byte[] data, int len) {
		// Chunk count rounds up: 10 bytes with len 4 give chunks of 4, 4 and 2; len 0 throws
		// ArithmeticException.
		byte[][] r = new byte[(data.length + len - 1) / len][];
		for (int i = 0; i < r.length; i++) {
			r[i] = java.util.Arrays.copyOfRange(data, i * len, Math.min(data.length, (i + 1) * len));
		}
		return r;
	}

	public static String[] splitString(String s, int len) {
		String[] r = new String[(s.length() + len - 1) / len];
		for (int i = 0; i < r.length; i++) {
			r[i] = s.substring(i * len, Math.min(s.length(), (i + 1) * len));
		}
		return r;
	}
}
