/*
 * Mirrors the AES helper for Triple DES: it encrypts text to a hex string and decrypts it back.
 * Each call regenerates the key from a SHA1PRNG SecureRandom seeded with the key string's bytes,
 * so both methods must receive the same key string for decryption to recover the text. The cipher
 * is obtained by the bare name "DESede", so the provider chooses mode and padding. Checked JCE
 * exceptions are turned into a plain Exception with a fixed message.
 */
package com.sp_11004000.Wallet.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DESedeEncryptor {

	/**
	 * 3DES 解密
	 * 
	 * @param encryptHexData
	 *            要解密的16进制字符串
	 * @param key
	 *            解密的秘钥
	 * @return 解密后的明文
	 * @throws Exception
	 */
	public static String decrypt(String encryptHexData, String key) throws Exception {
		// Conversion from hex sits before the try, so its errors are not mapped to the messages
		// below.
		byte[] data = com.sp_11004000.Wallet.util.ParseByteHex.parseHexStr2Byte(encryptHexData);
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("DESede");
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			sr.setSeed(key.getBytes());
			// 168 is the effective DESede key length. The encoded key from getEncoded is 24 bytes,
			// because it includes the parity bits.
			kgen.init(168, sr);
			SecretKey secretKey = kgen.generateKey();
			byte[] enCodeFormat = secretKey.getEncoded();
			SecretKeySpec keyEnc = new SecretKeySpec(enCodeFormat, "DESede");
			Cipher cipher = Cipher.getInstance("DESede");// 创建密码器
			cipher.init(Cipher.DECRYPT_MODE, keyEnc);
			byte[] origin = cipher.doFinal(data);// 解密
			// The decrypted bytes are decoded as UTF-8, the same charset encrypt uses for the
			// cleartext.
			return new String(origin, "utf-8");
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("3DES-无此解密算法");
		} catch (NoSuchPaddingException e) {
			throw new Exception("3DES解密-NoSuchPaddingException");
		} catch (InvalidKeyException e) {
			throw new Exception("3DES解密-密钥非法,请检查");
		} catch (IllegalBlockSizeException e) {
			throw new Exception("3DES解密-明文长度非法");
		} catch (BadPaddingException e) {
			throw new Exception("3DES解密-明文数据已损坏");
		}

	}

	/**
	 * 3DES 加密
	 * 
	 * @param cleartext
	 *            要加密的字符串
	 * @param key
	 *            加密的密钥
	 * @return 返回加密后的16进制字符串
	 * @throws Exception
	 */
	public static String encrypt(String cleartext, String key) throws Exception {
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("DESede");
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			sr.setSeed(key.getBytes());
			kgen.init(168, sr);
			SecretKey secretKey = kgen.generateKey();
			byte[] enCodeFormat = secretKey.getEncoded();
			SecretKeySpec Enkey = new SecretKeySpec(enCodeFormat, "DESede");
			Cipher cipher = Cipher.getInstance("DESede");// 创建密码器
			// The UTF-8 bytes of the cleartext are what gets encrypted. Encoding problems surface
			// as UnsupportedEncodingException and are caught below.
			byte[] byteContent = cleartext.getBytes("utf-8");
			cipher.init(Cipher.ENCRYPT_MODE, Enkey);// 初始化
			byte[] result = cipher.doFinal(byteContent);// 加密
			// The result is returned as a hex string so that decrypt can accept it back.
			return com.sp_11004000.Wallet.util.ParseByteHex.parseByte2HexStr(result);
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("3DES-无此加密算法");
		} catch (NoSuchPaddingException e) {
			throw new Exception("3DES加密-NoSuchPaddingException");
		} catch (InvalidKeyException e) {
			throw new Exception("3DES加密-密钥非法,请检查");
		} catch (UnsupportedEncodingException e) {
			throw new Exception("3DES加密-编码异常,请检查");
		} catch (IllegalBlockSizeException e) {
			throw new Exception("3DES加密-明文长度非法");
		} catch (BadPaddingException e) {
			throw new Exception("3DES加密-明文数据已损坏");
		}

	}

}
