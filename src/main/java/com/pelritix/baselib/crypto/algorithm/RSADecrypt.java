/*
 * Instance-based RSA decryption that takes a ready PrivateKey object and decrypts one block in a
 * single doFinal call. The transformation is plain "RSA", so mode and padding are the defaults of
 * the provider that supplies it. The static block registers BouncyCastle as "BC" when it is
 * absent.
 */
package com.pelritix.baselib.crypto.algorithm;

import com.pelritix.baselib.crypto.exception.RSADecryptException;

import java.security.PrivateKey;
import java.security.Security;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RSADecrypt {

	static {
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	public  byte[] decrypt(byte[] cipherText, PrivateKey privatekey, String provider) throws RSADecryptException {
		// Only the key is checked. A null cipherText goes on to doFinal inside the try, so
		// whatever fails there comes back as RSADecryptException.
		if (privatekey == null) {
            throw new RSADecryptException("无效的私钥参数！");
		}
		try {

			Cipher rsaCipher = Cipher.getInstance("RSA");
			rsaCipher.init(Cipher.DECRYPT_MODE, privatekey);
			byte[] plainText = rsaCipher.doFinal(cipherText);
			return plainText;
		} catch (Exception e) {
			throw new RSADecryptException("RSA解密失败！", e);
		}
	}

}
