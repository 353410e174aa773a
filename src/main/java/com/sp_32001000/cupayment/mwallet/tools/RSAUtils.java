/*
 * The key is decoded and parsed once in the constructor, which throws on text that is not a valid
 * key; encrypt builds a cipher per call.
 */
package com.sp_32001000.cupayment.mwallet.tools;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import android.util.Base64;

/**
 * RSA(PKCS1)公钥加密: 公钥为X.509 DER的Base64, 密文为十六进制串
 */
public class RSAUtils {

	private PublicKey publicKey;

	public RSAUtils(String key) throws Exception {
		publicKey = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
	}

	public String encrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// PKCS#1 padding limits input to the modulus length minus 11 bytes; longer text makes
		// doFinal throw.
		return CGBUtils.bytesToHexString(cipher.doFinal(data.getBytes("UTF-8")));
	}
}
