/*
 * Instance-based RSA encryption with a ready PublicKey, using one RSA/ECB/PKCS1Padding doFinal
 * from the provider the caller names. Plaintext longer than one RSA block fails rather than being
 * split. The static block registers BouncyCastle as "BC" when absent, so "BC" works as the
 * provider argument.
 */
package com.pelritix.baselib.crypto.algorithm;

import com.pelritix.baselib.crypto.exception.RSAEncryptException;

import java.security.PublicKey;
import java.security.Security;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RSAEncrypt {

	static {
		if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
	}

	public byte[] encrypt(byte[] plainText, PublicKey publickey, String provider) throws RSAEncryptException {
		if (publickey == null) {
            throw new RSAEncryptException("无效的公钥参数！");
		}
		try {

			// An unknown provider name throws here and is wrapped as RSAEncryptException, like any
			// other cipher failure.
			Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", provider);
			rsaCipher.init(Cipher.ENCRYPT_MODE, publickey);
			byte[] encryptText = rsaCipher.doFinal(plainText);
			return encryptText;
		} catch (Exception e) {
			throw new RSAEncryptException("RSA加密失败！", e);
		}
	}

}
