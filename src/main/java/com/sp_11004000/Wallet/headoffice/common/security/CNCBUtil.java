/*
 * Wraps RSA and triple-DES calls from an external crypto library so that callers pass and receive
 * hex strings. RSAEncrypt Base64-encodes the cipher bytes before hex-encoding them, and RSADecrypt
 * undoes these steps in reverse order. RSAEncode hex-encodes the raw cipher bytes with no Base64
 * step. RSADecrypt, desDecode and desEncode return an empty string when the call throws the
 * exception they catch, while both RSA encrypt methods rethrow it as IllegalStateException.
 */
package com.sp_11004000.Wallet.headoffice.common.security;

import com.pelritix.baselib.crypto.algorithm.DESede;
import com.pelritix.baselib.crypto.algorithm.RSA;
import com.pelritix.baselib.crypto.algorithm.RSADecrypt;
import com.pelritix.baselib.crypto.algorithm.RSAEncrypt;
import com.pelritix.baselib.crypto.exception.DESedeException;
import com.pelritix.baselib.crypto.exception.RSADecryptException;
import com.pelritix.baselib.crypto.exception.RSAEncryptException;
import com.pelritix.baselib.crypto.exception.RSAException;
import com.pelritix.baselib.crypto.util.Base64;
import com.pelritix.baselib.crypto.util.BytesUtil;

import java.security.PrivateKey;
import java.security.PublicKey;

public class CNCBUtil {
	public static String RSADecrypt(String dataStr, PrivateKey pk) {
		RSADecrypt decrypt = null;
		String descryptString = "";
		try {
			decrypt = new RSADecrypt();
			// The input must be hex of Base64 text, which is the shape RSAEncrypt returns. The
			// plain bytes become a String in the platform default charset.
			byte[] es = Base64.decode(BytesUtil.hex2binary(dataStr));
			descryptString = new String(decrypt.decrypt(es, pk, "BC"));
		} catch (RSADecryptException e) {
		}
		return descryptString;
	}

	public static String RSAEncode(String dataStr, PublicKey pk) {
		String encryptRSAData = "";
		try {
			// The key goes in as its encoded bytes, not as the key object that RSAEncrypt passes.
			encryptRSAData = BytesUtil.binary2hex(RSA.encrypt(dataStr.getBytes(), pk.getEncoded()));
		} catch (RSAException e) {
			throw new IllegalStateException("RSA encryption failed", e);
		}
		return encryptRSAData;
	}

	public static String RSAEncrypt(String data, PublicKey key) {
		String encrytString = "";
		RSAEncrypt encrypt = new RSAEncrypt();
		try {
			encrytString = BytesUtil.binary2hex(Base64.encode(encrypt
					.encrypt(data.getBytes(), key, "BC")));
		} catch (RSAEncryptException e) {
			throw new IllegalStateException("RSA encryption failed", e);
		}
		return encrytString;
	}

	public static String desDecode(String hexData, String hexKey) {
		String decryptDate = "";
		try {
			// hexKey holds the raw key bytes in hex, and hexData must be hex in the form desEncode
			// returns.
			byte[] key = BytesUtil.hex2binary(hexKey);
			byte[] data = BytesUtil.hex2binary(hexData);
			byte[] rawData = DESede.decrypt(data, key);
			decryptDate = new String(rawData);
		} catch (DESedeException e) {
		}
		return decryptDate;
	}

	public static String desEncode(String data, String hexKey) {
		String encryptDate = "";
		try {
			byte[] key = BytesUtil.hex2binary(hexKey);
			byte[] rawData = DESede.encrypt(data.getBytes(), key);
			encryptDate = BytesUtil.binary2hex(rawData).toUpperCase();
		} catch (DESedeException e) {
		}
		return encryptDate;
	}
}
