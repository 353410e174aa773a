/*
 * Raw RSA encryption with a public key built from a hex modulus and exponent 65537; encrypt
 * returns raw bytes, not hex.
 */
package com.sp_32001000.cupayment.mwallet.tools;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * 无填充RSA: 公钥为十六进制模数(指数65537), 明文长度等于模长
 */
public class RSANoPadding {

	private RSAPublicKey publicKey;

	public RSANoPadding(String hexKey) throws Exception {
		publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(new BigInteger(hexKey, 16), BigInteger.valueOf(65537)));
	}

	public byte[] encrypt(byte[] data) throws Exception {
		// A cipher is made per call, so one instance can encrypt several blocks.
		Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(data);
	}
}
