/*
 * Wraps the JCE Triple-DES cipher, in ECB mode with PKCS5 padding, as two static byte-array
 * methods and registers Bouncy Castle when the class loads. Both methods reject null input with a
 * DESedeException and rethrow any cipher failure wrapped in one.
 */
package com.pelritix.baselib.crypto.demo;

import com.pelritix.baselib.crypto.exception.DESedeException;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * DESede加密算法
 * 
 */
class DESede {

	/**
	 * 使用的安全提供者 (Security Provider)
	 */
	public static String SECURITY_PROVIDER = "BC";

	static {
		// Adds the provider once per JVM. The getInstance calls below name no provider, so it
		// serves them only if no earlier-ranked provider offers DESede.
		if (Security.getProvider(SECURITY_PROVIDER) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * 使用3DES(24字节密钥)加密数据
	 * 
	 * @param message
	 *            所要加密的数据
	 * @return 加密后的数据
	 */
	public static byte[] encrypt(byte[] message, byte[] key)
			throws DESedeException {
		if (message == null) {
			throw new DESedeException("parameter messgage cann't be null");
		}
		if (key == null) {
			throw new DESedeException("parameter key cann't be null");
		}
		try {
			// DESedeKeySpec reads 24 bytes from offset 0 and throws if fewer are present, which
			// surfaces as the wrapped failure.
			DESedeKeySpec keyspec = new DESedeKeySpec(key, 0);
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance("DESede");
			SecretKey secretKey = keyFactory.generateSecret(keyspec);
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			// Padding always adds 1 to 8 bytes, so a 16-byte message yields 24 bytes.
			return cipher.doFinal(message);
		} catch (Exception e) {
			throw new DESedeException("fail to encrypt message", e);
		}
	}

	/**
	 * 解密用 3DES(24字节密钥)加密的数据
	 * 
	 * @param cryptograph
	 *            加密后的数据
	 * @return 解密后的数据
	 */
	public static byte[] decrypt(byte[] cryptograph, byte[] key)
			throws DESedeException {
		if (cryptograph == null) {
			throw new DESedeException("parameter cryptograph cann't be null");
		}
		if (key == null) {
			throw new DESedeException("parameter key cann't be null");
		}
		try {
			// SecretKeySpec does not check the key length; the cipher checks it at init.
			SecretKeySpec sks = new SecretKeySpec(key, "DESede");
			Cipher cpr = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cpr.init(Cipher.DECRYPT_MODE, sks);
			return cpr.doFinal(cryptograph);
		} catch (Exception e) {
			throw new DESedeException("fail to decrypt cryptograph", e);
		}
	}

}
