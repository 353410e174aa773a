/*
 * Wraps single DES for callers that hold raw key bytes. createKey makes an encoded key with the
 * JCA KeyGenerator, and encrypt and decrypt rebuild a SecretKey from those bytes on every call,
 * then run one ECB pass with no padding. The static block registers the BouncyCastle provider
 * under the name "BC" when it is missing. decrypt needs that because it asks for the provider by
 * name, while encrypt takes whichever provider the platform ranks first. Every failure inside the
 * crypto calls is rethrown as DESException with the original cause.
 */
package com.pelritix.baselib.crypto.algorithm;

import com.pelritix.baselib.crypto.exception.DESException;

import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 单DES算法的实现。DES算法是分组密码算法，分组长度为64比特，密钥长度为64比特。 本实现中不支持口令模式。
 */

public class DES {

	/**
	 * Set only in the static block and read there for the registration check; encrypt and decrypt
	 * do not read it.
	 */
	public static String SECURITY_PROVIDER;

	static {
		SECURITY_PROVIDER = "BC";
		if (Security.getProvider(SECURITY_PROVIDER) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * 产生一个对称加密算法的密钥，密钥有效长度为56比特，这是DES规定的标准密钥的有效长度。
	 * 这个密钥是标准的DES密钥格式，可以用来初始化一个{@code javax.crypto.spec.DESKeySpec}对象。
	 * 
	 * @return DES标准格式的密钥数据的字节数组。
	 * @throws DESException
	 *             生成密钥的过程中发生了错误。
	 */
	public static byte[] createKey() throws DESException {
		try {
			SecureRandom sr = new SecureRandom();
			KeyGenerator kg = KeyGenerator.getInstance("DES");
			kg.init(sr);
			// getEncoded gives the raw key bytes in the form that DESKeySpec takes in encrypt and
			// decrypt.
			byte[] bs = kg.generateKey().getEncoded();
			return bs;
		} catch (Exception e) {
			throw new DESException("fail to generate 64 bits DES key", e);
		}
	}

	/**
	 * 加密指定长度为8字节的数据。注意！方法的输入参数{@code message}一定要是8字节长度的，否则您得自己填充数据， 否则抛出异常。
	 * 这个加密算法的实现模式为ECB模式，加密充分使用固定密钥。
	 * 
	 * @param message
	 *            长度为8字节的消息数据
	 * @param key
	 *            标准DES格式的密钥数据，一般这个字节数据是createKey()的调用的返回结果。
	 * @return 加密后的密文数据。
	 * @throws DESException
	 *             在加密的过程中发生了错误。
	 */
	public static byte[] encrypt(byte[] message, byte[] key) throws DESException {
		if (message == null) {
			throw new DESException("parameter messgage cann't be null");
		}
		if (key == null) {
			throw new DESException("parameter key cann't be null");
		}
		try {
			SecureRandom sr = new SecureRandom();
			// DESKeySpec reads only the first 8 bytes of key, so a longer array is cut to 8 bytes.
			// A shorter one throws, and that surfaces as DESException.
			DESKeySpec dks = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(dks);
			// With NoPadding the message length must be a multiple of 8. Each 8-byte block is
			// encrypted on its own, so 16 bytes in give 16 bytes out, and 10 bytes make doFinal
			// fail.
			Cipher cipher = Cipher.getInstance("DES" + "/" + "ECB" + "/" + "NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, sr);
			return cipher.doFinal(message);
		} catch (Exception e) {
			throw new DESException("fail to encrypt message", e);
		}
	}

	/**
	 * 解密指定长度为8字节的数据。注意！方法的输入参数{@code cryptograph}一定要是8字节长度的，否则抛出异常。
	 * 这个加密算法的实现模式为ECB模式，解密充分使用固定密钥。
	 * 
	 * @param cryptograph
	 *            长度为8字节的密文数据。
	 * @param key
	 *            标准DES格式的密钥数据，一般这个字节数据是createKey()的调用的返回结果。
	 * @return 解密后的明文数据。
	 * @throws DESException
	 *             在解密的过程中发生了错误。
	 */
	public static byte[] decrypt(byte[] cryptograph, byte[] key) throws DESException {
		if (cryptograph == null) {
			throw new DESException("parameter cryptograph cann't be null");
		}
		if (key == null) {
			throw new DESException("parameter key cann't be null");
		}
		try {
			SecureRandom sr = new SecureRandom();
			DESKeySpec dks = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES", "BC");
			SecretKey secretKey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES" + "/" + "ECB" + "/" + "NoPadding", "BC");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, sr);
			return cipher.doFinal(cryptograph);
		} catch (Exception e) {
			throw new DESException("fail to decrypt cryptograph", e);
		}
	}

}
