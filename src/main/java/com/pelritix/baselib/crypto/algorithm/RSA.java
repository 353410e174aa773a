/*
 * RSA with keys passed as encoded bytes. On every call, KeyFactory rebuilds a public key from
 * X.509 bytes or a private key from PKCS#8 bytes. That key then drives an RSA/ECB/PKCS1Padding
 * cipher from the provider named by SECURITY_PROVIDER. encrypt and decrypt split their input into
 * chunks of the cipher's reported block size and join the per-chunk results, so they take data
 * longer than one RSA block. sign and verify run a single block: sign encrypts with the private
 * key, and verify decrypts with the public key and returns the recovered bytes. Key-parsing errors
 * and cipher errors are wrapped as RSAException with distinct messages.
 */
package com.pelritix.baselib.crypto.algorithm;

import com.pelritix.baselib.crypto.exception.RSAException;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * RSA加密算法的实现，可用于加密以及签名，单次运算的数据长度受密钥长度限制。
 */

public class RSA {

	/**
	 * Read at call time by each of the four cipher lookups in this class, so changing it switches
	 * the provider for encrypt, decrypt, sign and verify.
	 */
	public static String SECURITY_PROVIDER;
	/**
	 * Accepted key sizes for generateRSAKeyPair(int), set once in the static block.
	 */
	public static int RSA_KEY_1024_BIT;
	public static int RSA_KEY_2048_BIT;

	static {
		SECURITY_PROVIDER = "BC";
		if (Security.getProvider(SECURITY_PROVIDER) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		RSA_KEY_1024_BIT = 1024;
		RSA_KEY_2048_BIT = 2048;
	}

	/**
	 * 产生一个非对称加密算法的密钥，密钥长度只支持1024或者2048比特，默认1024位。
	 * 
	 * @return RSA密钥对
	 * @throws RSAException
	 *             生成密钥对的过程中发生了错误。
	 */
	public static KeyPair generateRSAKeyPair() throws RSAException {
		return generateRSAKeyPair(RSA_KEY_1024_BIT);
	}

	/**
	 * 产生一个非对称加密算法的密钥，密钥长度只支持1024或者2048比特。
	 * 
	 * @param keySize
	 *            密钥长度（比特）
	 * @return RSA密钥对
	 * @throws RSAException
	 *             密钥长度不受支持，或生成密钥对的过程中发生了错误。
	 */
	public static KeyPair generateRSAKeyPair(int keySize) throws RSAException {
		// Only exactly 1024 or 2048 passes; for example, 4096 is rejected here before any
		// generator is created.
		if ((keySize != RSA_KEY_1024_BIT) && (keySize != RSA_KEY_2048_BIT)) {
			throw new RSAException(
					"parameter keySize can only be " + RSA_KEY_1024_BIT + " or " + RSA_KEY_2048_BIT + " bits");
		}
		try {
			// The generator is not tied to SECURITY_PROVIDER, so the platform provider order picks
			// it.
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
			keyGen.initialize(keySize);
			return keyGen.generateKeyPair();
		} catch (Exception e) {
			throw new RSAException("fail to generate RSA key pair", e);
		}
	}

	/**
	 * 使用公钥来加密消息数据，这个方法使用BC的实现。密钥模式:ECB模式. 填充模式:PKCS1填充模式.
	 * 
	 * @param message
	 *            消息的内容
	 * @param key
	 *            X.509编码格式的RSA公钥。
	 * @return 加密后的密文数据
	 * @throws RSAException
	 *             参数无效或加密过程中发生了错误。
	 */
	public static byte[] encrypt(byte[] message, byte[] key) throws RSAException {

		byte[] encryptedData = null;
		ByteArrayOutputStream output = null;
		ByteArrayOutputStream baos = null;
		PublicKey rsakey;
		if (message == null) {
			throw new RSAException("parameter message cann't be null");
		}
		if (key == null) {
			throw new RSAException("parameter key cann't be null");
		}
		try {
			X509EncodedKeySpec rsaKeySpec = new X509EncodedKeySpec(key);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			// A key that is not valid X.509 public-key bytes fails here with its own message, kept
			// apart from cipher failures in the next block.
			rsakey = keyFactory.generatePublic(rsaKeySpec);

		} catch (Exception e) {
			throw new RSAException("invalid rsa public key", e);
		}
		try {

			Cipher rsaPKenc = Cipher.getInstance("RSA/ECB/PKCS1Padding", SECURITY_PROVIDER);

			rsaPKenc.init(Cipher.ENCRYPT_MODE, rsakey);

			/*
			 * RSA单次加密的明文长度受模数长度限制，因此按加密块大小分段加密。
			 */
			output = new ByteArrayOutputStream();
			baos = new ByteArrayOutputStream();
			int nBlockSize = rsaPKenc.getBlockSize(); // 获得加密块大小
			// An empty message skips the loop and yields an empty array rather than an exception.
			for (int i = 0; i < message.length; i += nBlockSize) {
				// Only the last chunk can be short: nBlockSize shrinks to what remains, and the
				// loop then ends because i reaches message.length. With a block size of 117, a
				// 250-byte message splits into 117, 117 and 16 bytes, each passed to its own
				// doFinal.
				if (i + nBlockSize > message.length) {
					nBlockSize = message.length - i;
				}
				baos.write(message, i, nBlockSize); // 读入信息中nBlockSize个字节到该对象的缓冲区中
				output.write(rsaPKenc.doFinal(baos.toByteArray())); // 加密缓冲区中的信息
				// Clearing the staging buffer keeps the next chunk from being appended to this one
				// before toByteArray.
				baos.reset();
			}
			encryptedData = output.toByteArray();

		} catch (Exception e) {
			throw new RSAException("fail to encrypt with rsa public key", e);
		} finally {
			// Closing a ByteArrayOutputStream has no effect, so errors from close are ignored.
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception ee) {
				}
			}
		}
		if (encryptedData == null) {
			throw new RSAException("unknown error inside encrypt function");
		}
		return encryptedData;
	}

	/**
	 * 使用私钥来解密消息数据。密钥模式:ECB模式. 填充模式:PKCS1填充模式.
	 *
	 * @param cryptograph
	 *            PKCS#1格式的密文
	 * @param key
	 *            PKCS#8格式的RSA私钥数据。
	 * @return 解密后的明文数据
	 * @throws RSAException
	 *             参数无效或解密过程中发生了错误。
	 */
	public static byte[] decrypt(byte[] cryptograph, byte[] key) throws RSAException {

		byte[] decryptedData = null;
		ByteArrayOutputStream output = null;
		ByteArrayOutputStream baos = null;
		PrivateKey rsakey;
		if (cryptograph == null) {
			throw new RSAException("parameter cryptograph cann't be null");
		}
		if (key == null) {
			throw new RSAException("parameter key cann't be null");
		}
		try {

			// The private key must be PKCS#8 bytes; anything else fails with the invalid private
			// key message.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(key);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			rsakey = keyFactory.generatePrivate(keySpec);

		} catch (Exception e) {
			throw new RSAException("invalid rsa private key", e);
		}

		try {

			Cipher rsaSKDec = Cipher.getInstance("RSA/ECB/PKCS1Padding", SECURITY_PROVIDER);
			rsaSKDec.init(Cipher.DECRYPT_MODE, rsakey);
			output = new ByteArrayOutputStream();
			baos = new ByteArrayOutputStream();
			int nBlockSize = rsaSKDec.getBlockSize(); // 获得解密块大小，密文按此长度分段解密
			// No short last chunk is handled here. The cryptograph length must be a multiple of
			// nBlockSize; otherwise baos.write runs past the array end and the resulting
			// IndexOutOfBoundsException is wrapped as RSAException. Empty input returns an empty
			// array.
			for (int i = 0; i < cryptograph.length; i += nBlockSize) {
				baos.write(cryptograph, i, nBlockSize); // 读入信息中nBlockSize个字节到该对象的缓冲区中
				output.write(rsaSKDec.doFinal(baos.toByteArray()));// 解密缓冲区中的信息
				baos.reset();
			}
			decryptedData = output.toByteArray();
		} catch (Exception e) {
			throw new RSAException("fail to decrypt with rsa private key", e);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception ee) {
				}
			}
		}
		if (decryptedData == null) {
			throw new RSAException("unknown error inside decrypt function");
		}
		return decryptedData;

	}

	/**
	 * 使用私钥对消息数据做PKCS1填充的RSA运算，结果即签名数据。
	 * 
	 * @param message 消息的内容
	 * @param key     PKCS#8格式的RSA私钥。
	 * @return 签名数据
	 * @throws RSAException
	 *             参数无效或签名过程中发生了错误。
	 */
	public static byte[] sign(byte[] message, byte[] key) throws RSAException {

		byte[] signedData = null;
		PrivateKey rsakey;
		if (message == null) {
			throw new RSAException("parameter message cann't be null");
		}
		if (key == null) {
			throw new RSAException("parameter key cann't be null");
		}

		try {

			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(key);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			rsakey = keyFactory.generatePrivate(keySpec);

		} catch (Exception e) {
			throw new RSAException("invalid rsa private key", e);
		}

		try {

			Cipher rsaPKenc = Cipher.getInstance("RSA/ECB/PKCS1Padding", SECURITY_PROVIDER);

			// The message goes to doFinal as is, in one block, so it must fit within one RSA
			// operation or the call fails and is wrapped.
			rsaPKenc.init(Cipher.ENCRYPT_MODE, rsakey);
			signedData = rsaPKenc.doFinal(message);

		} catch (Exception e) {
			throw new RSAException("fail to sign with rsa private key", e);
		}
		if (signedData == null) {
			throw new RSAException("unknown error inside sign function");
		}
		return signedData;
	}

	/**
	 * 使用公钥来验证签名数据。
	 * 
	 * @param cryptograph
	 *            PKCS#1格式的摘要签名
	 * @param key
	 *            X.509编码格式的RSA公钥数据。
	 * @return 从签名中还原出的消息数据
	 * @throws RSAException
	 *             公钥无效或验签过程中发生了错误。
	 */
	public static byte[] verify(byte[] cryptograph, byte[] key) throws RSAException {

		byte[] verifiedData = null;
		PublicKey rsakey;

		// Unlike the other methods, no null checks run first. A null key or cryptograph reaches
		// these calls, and any exception that causes is wrapped as RSAException.
		try {
			X509EncodedKeySpec rsaKeySpec = new X509EncodedKeySpec(key);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			rsakey = keyFactory.generatePublic(rsaKeySpec);

		} catch (Exception e) {
			throw new RSAException("invalid rsa public key", e);
		}

		try {

			Cipher rsaSKDec = Cipher.getInstance("RSA/ECB/PKCS1Padding", SECURITY_PROVIDER);
			rsaSKDec.init(Cipher.DECRYPT_MODE, rsakey);
			// The recovered bytes are returned as they are; nothing here compares them against an
			// expected message.
			verifiedData = rsaSKDec.doFinal(cryptograph);

		} catch (Exception e) {
			throw new RSAException("fail to verify with rsa public key", e);
		}
		if (verifiedData == null) {

			throw new RSAException("unknown error inside verify function");
		}
		return verifiedData;
	}
}
