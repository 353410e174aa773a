/*
 * Triple DES with raw key bytes. createKey produces an encoded DESede key for a 112- or 168-bit
 * size. Two encrypt/decrypt pairs use PKCS5 padding, one in ECB mode and one in CBC mode with a
 * caller-supplied IV passed as salt. Encryption rebuilds the key through DESedeKeySpec and a
 * SecretKeyFactory, while decryption wraps the bytes straight into SecretKeySpec. No cipher names
 * a provider, so the platform ranking decides; the static block still registers BouncyCastle as
 * "BC" when absent. A ciphertext decrypts only with the same key, the same mode and, for CBC, the
 * same salt.
 */
package com.pelritix.baselib.crypto.algorithm;

import com.pelritix.baselib.crypto.exception.DESedeException;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Triple DES（DESede）算法的实现。对同一内容依次执行DES的加密、解密和加密运算，
 * 有效密钥长度为112比特或168比特。
 */

public class DESede {

	public static String SECURITY_PROVIDER;
	/**
	 * Set once in the static block. createKey(int) accepts only these two values, so reassigning
	 * them changes which sizes are accepted.
	 */
	public static int DESEDE_KEY_112_BIT;
	public static int DESEDE_KEY_168_BIT;

	static {
		SECURITY_PROVIDER = "BC";
		if (Security.getProvider(SECURITY_PROVIDER) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		DESEDE_KEY_112_BIT = 112;
		DESEDE_KEY_168_BIT = 168;
	}

	/**
	 * 产生一个对称加密算法的密钥，默认产生168比特的密钥。
	 * 这个密钥是标准的DESede密钥格式，可以用来初始化一个{@code javax.crypto.spec.DESedeKeySpec}对象。
	 * 
	 * @return DESede标准格式的密钥数据的字节数组。
	 * @throws DESedeException
	 *             生成密钥的过程中发生了错误。
	 */
	public static byte[] createKey() throws DESedeException {

		// Delegates with 168 bits, the larger of the two accepted sizes.
		return createKey(DESEDE_KEY_168_BIT);

	}

	/**
	 * 产生一个对称加密算法的密钥，密钥长度支持112比特和168比特。
	 * 这个密钥是标准的DESede密钥格式，可以用来初始化一个{@code javax.crypto.spec.DESedeKeySpec}对象。
	 *
	 * @param keySize 指定生成的密钥长度
	 * @return DESede标准格式的密钥数据的字节数组。
	 * @throws DESedeException
	 *             生成密钥的过程中发生了错误。
	 */
	public static byte[] createKey(int keySize) throws DESedeException {

		// The size is checked before any generator is looked up, so a value such as 128 fails at
		// once with a message naming the two accepted sizes.
		if ((keySize != DESEDE_KEY_112_BIT) && (keySize != DESEDE_KEY_168_BIT)) {
			throw new DESedeException("parameter keySize can only be " + DESEDE_KEY_112_BIT + " or "
					+ DESEDE_KEY_168_BIT + " bits");

		}

		try {

			KeyGenerator kg = KeyGenerator.getInstance("DESede");
			kg.init(keySize);
			byte[] key = kg.generateKey().getEncoded();
			return key;
		} catch (Exception e) {
			throw new DESedeException("fail to generate " + keySize + " bits DESede key", e);
		}
	}

	/**
	 * 加密数据，使用PKCS5填充。
	 * 这个加密算法的实现模式为ECB模式，加密充分使用固定密钥。
	 * 
	 * @param message
	 *            消息数据
	 * @param key
	 *            标准DESede格式的密钥数据，一般这个字节数据是createKey()的调用的返回结果。
	 * @return 加密后的密文数据。
	 * @throws DESedeException
	 *             在加密的过程中发生了错误。
	 */
	public static byte[] encrypt(byte[] message, byte[] key) throws DESedeException {

		if (message == null) {
			throw new DESedeException("parameter messgage cann't be null");
		}
		if (key == null) {
			throw new DESedeException("parameter key cann't be null");
		}
		try {

			// DESedeKeySpec needs at least 24 bytes and reads only the first 24. A shorter key
			// fails here and surfaces as DESedeException.
			DESedeKeySpec keyspec = new DESedeKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
			SecretKey secretKey = keyFactory.generateSecret(keyspec);
			// PKCS5 padding always adds 1 to 8 bytes, so the output is the message length rounded
			// up to the next multiple of 8. For example, 10 bytes give 16, 16 give 24, and an
			// empty message gives 8.
			Cipher cipher = Cipher.getInstance("DESede" + "/" + "ECB" + "/" + "PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			return cipher.doFinal(message);
		} catch (Exception e) {
			throw new DESedeException("fail to encrypt message", e);
		}
	}

	/**
	 * 解密数据。注意！方法的输入参数{@code cryptograph}的长度一定要是8字节的整数倍，否则抛出异常。
	 * 这个加密算法的实现模式为ECB模式，解密充分使用固定密钥。
	 * 
	 * @param cryptograph
	 *            密文数据。
	 * @param key
	 *            标准DESede格式的密钥数据，一般这个字节数据是createKey()的调用的返回结果。
	 * @return 解密后的明文数据。
	 * @throws DESedeException
	 *             在解密的过程中发生了错误。
	 */
	public static byte[] decrypt(byte[] cryptograph, byte[] key) throws DESedeException {

		if (cryptograph == null) {
			throw new DESedeException("parameter cryptograph cann't be null");
		}
		if (key == null) {
			throw new DESedeException("parameter key cann't be null");
		}
		try {

			// The raw bytes go into SecretKeySpec without DESedeKeySpec, so the key length is
			// checked only when the cipher is initialised.
			SecretKeySpec sks = new SecretKeySpec(key, "DESede");
			Cipher cpr = Cipher.getInstance("DESede" + "/" + "ECB" + "/" + "PKCS5Padding");
			cpr.init(Cipher.DECRYPT_MODE, sks);
			// doFinal strips the padding. A length that is not a multiple of 8 throws and is
			// wrapped, and so does padding that does not check out after decryption with a wrong
			// key.
			return cpr.doFinal(cryptograph);
		} catch (Exception e) {
			throw new DESedeException("fail to decrypt cryptograph", e);
		}
	}

	/**
	 * 加密数据，使用PKCS5填充。
	 * 这个加密算法的实现模式为CBC模式，需要提供一个初始向量。
	 *
	 * @param message
	 *            消息数据
	 * @param key
	 *            标准DESede格式的密钥数据，一般这个字节数据是createKey()的调用的返回结果。
	 * @param salt
	 *            向量数据，8字节长度
	 * @return 加密后的密文数据。
	 * @throws DESedeException
	 *             在加密的过程中发生了错误。
	 */
	public static byte[] encrypt(byte[] message, byte[] key, byte[] salt) throws DESedeException {

		if (message == null) {
			throw new DESedeException("parameter messgage cann't be null");
		}
		if (key == null) {
			throw new DESedeException("parameter key cann't be null");
		}
		try {

			DESedeKeySpec keyspec = new DESedeKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
			SecretKey secretKey = keyFactory.generateSecret(keyspec);
			Cipher cipher = Cipher.getInstance("DESede" + "/" + "CBC" + "/" + "PKCS5Padding");
			// salt is not checked before use. It becomes the CBC IV and must be 8 bytes, the
			// DESede block size, or init fails inside the try.
			IvParameterSpec iv = new IvParameterSpec(salt);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			return cipher.doFinal(message);
		} catch (Exception e) {
			throw new DESedeException("fail to encrypt message", e);
		}
	}

	/**
	 * 解密数据。注意！方法的输入参数{@code cryptograph}的长度一定要是8字节的整数倍，否则抛出异常。
	 * 这个加密算法的实现模式为CBC模式，需要提供加密时使用的初始向量。
	 *
	 * @param cryptograph
	 *            密文数据。
	 * @param key
	 *            标准DESede格式的密钥数据，一般这个字节数据是createKey()的调用的返回结果。
	 * @param salt
	 *            向量数据，8字节长度
	 * @return 解密后的明文数据。
	 * @throws DESedeException
	 *             在解密的过程中发生了错误。
	 */
	public static byte[] decrypt(byte[] cryptograph, byte[] key, byte[] salt) throws DESedeException {

		if (cryptograph == null) {
			throw new DESedeException("parameter cryptograph cann't be null");
		}
		if (key == null) {
			throw new DESedeException("parameter key cann't be null");
		}
		try {

			SecretKeySpec sks = new SecretKeySpec(key, "DESede");
			Cipher cpr = Cipher.getInstance("DESede" + "/" + "CBC" + "/" + "PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(salt);
			// The IV must match the one used to encrypt. With a different salt, CBC garbles only
			// the first 8-byte block of the plaintext, while later blocks still decrypt correctly.
			cpr.init(Cipher.DECRYPT_MODE, sks, iv);
			return cpr.doFinal(cryptograph);
		} catch (Exception e) {
			throw new DESedeException("fail to decrypt cryptograph", e);
		}
	}

}
