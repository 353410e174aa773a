/*
 * RSA helpers on the standard JCA: they generate a 1024-bit pair, rebuild keys from modulus and
 * exponent values, and encrypt or decrypt text with RSA/ECB/PKCS1Padding. encryptByPublicKey cuts
 * long text into pieces that each fit one RSA block and concatenates the converted ciphertext of
 * each. decryptByPrivateKey reverses this by cutting the bytes into modulus-sized blocks, so both
 * sides need keys of the same size. encryptData instead reads modulus and exponent from fixed
 * offsets of a hex key blob and returns hex ciphertext. Errors are caught and become null or empty
 * results.
 */
package com.sp_11001000.wallet.client.framework.util;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAUtils {

	public static final String _RSA ="RSA";
	
	public static final int _1M =1024;
	public static final int _2M =2048;
	public static final int _4M =4096;
	public static final int _1MHalf =512;
	/** 加密填充方式 ：ECB */
	public static final String TRANSFORMATION_RSA_ECB_PKCS1 ="RSA/ECB/PKCS1Padding";
	/** 加密填充方式 ：CBC */
	public static final String TRANSFORMATION_RSA_CBC_PKCS1 ="RSA/CBC/PKCS1Padding";

	/**
	 * Returns a new 1024-bit pair under "publicKey" and "privateKey". The map is typed by RSAKey,
	 * so callers cast the values back as main does.
	 */
	public static Map<String,RSAKey> generateKeys() throws NoSuchAlgorithmException{
		Map<String,RSAKey> keys = new HashMap<>();
		KeyPairGenerator keyPairGenerator= KeyPairGenerator.getInstance(_RSA);
		keyPairGenerator.initialize(_1M);
		KeyPair keyPair = keyPairGenerator.generateKeyPair();
		RSAPublicKey publicKey = (RSAPublicKey)keyPair.getPublic();
		RSAPrivateKey privateKey = (RSAPrivateKey)keyPair.getPrivate();
		keys.put("publicKey", publicKey);
		keys.put("privateKey", privateKey);
		return keys;
	}
	
	/**
	 * The first argument becomes the modulus and the second the public exponent. BigInteger reads
	 * the bytes as big-endian two's-complement, and any failure yields null.
	 */
	public static RSAPublicKey getPublicKey(byte[] ervalue, byte[] emvalue)
	{
		RSAPublicKey pubKey = null;
		
		try
		{
			BigInteger m = new BigInteger(ervalue);
			BigInteger e = new BigInteger(emvalue);
			// 获取公钥
			KeyFactory keyFac = KeyFactory.getInstance(_RSA);
			RSAPublicKeySpec rks = new RSAPublicKeySpec(m, e);
			pubKey = (RSAPublicKey) keyFac.generatePublic(rks);
		}catch(Exception e)
		{
		
		}
		return pubKey;
	}
	
	/**
	 * Like the byte overload but parses decimal strings. Non-numeric input makes BigInteger throw,
	 * and the method returns null.
	 */
	public static RSAPublicKey getPublicKey(String ervalue, String emvalue)
	{
		RSAPublicKey pubKey = null;
		
		try
		{
			BigInteger m = new BigInteger(ervalue);
			BigInteger e = new BigInteger(emvalue);
			// 获取公钥
			KeyFactory keyFac = KeyFactory.getInstance(_RSA);
			RSAPublicKeySpec rks = new RSAPublicKeySpec(m, e);
			pubKey = (RSAPublicKey) keyFac.generatePublic(rks);
		}catch(Exception e)
		{
		
		}
		return pubKey;
	}

	/**
	 * The second value becomes the private exponent of a modulus/exponent private key spec; any
	 * failure yields null.
	 */
	public static RSAPrivateKey getPrivateKey(String ervalue, String emvalue)
	{
		RSAPrivateKey priKey = null;
		
		try
		{
			BigInteger m = new BigInteger(ervalue);
			BigInteger e = new BigInteger(emvalue);
			// 获取私钥
			KeyFactory keyFac = KeyFactory.getInstance(_RSA);
			RSAPrivateKeySpec rks = new RSAPrivateKeySpec(m, e);
			priKey = (RSAPrivateKey) keyFac.generatePrivate(rks);
		}catch(Exception e)
		{
	
		}
		return priKey;
	}
	
	public static String encryptByPublicKey(String data,RSAPublicKey publicKey){
		String resultData = "";
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION_RSA_ECB_PKCS1);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// Block size in bytes comes from the modulus: a 1024-bit key gives 128. PKCS#1 v1.5
			// padding takes 11 of those, leaving 117 plaintext bytes per block.
			int modLen = publicKey.getModulus().bitLength() / 8;  //默認填充方式为RSA/ECB/PKCS1PADDING，數據不能超過  keylen-11
			int datasLen = modLen - 11;
			if(data.getBytes().length > datasLen) {
				// Each piece encodes to at most datasLen bytes and is encrypted as its own block.
				String[] datas = splitByBytes(data, datasLen);
				for(String text : datas) {
					resultData += RSAHelper.bytesToStr(cipher.doFinal(text.getBytes()));
				}
			}else {
				resultData += RSAHelper.bytesToStr(cipher.doFinal(data.getBytes()));
			}
			return resultData;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		// Any setup or encryption error gives the empty string.
		return "";
	}

	/**
	 * Walks one code point at a time, so no chunk splits a character and each chunk's
	 * default-charset encoding stays within maxBytes. Example: maxBytes 5 and three characters of
	 * three bytes each. After the first, bytes is 3; the second would make 6 > 5, so the first is
	 * closed as a chunk, and the same happens again, giving three chunks. A code point longer than
	 * maxBytes still forms its own chunk because of the i > start check. An empty string yields
	 * one empty chunk.
	 */
	private static String[] splitByBytes(String data, int maxBytes) {
		List<String> parts = new ArrayList<>();
		int start = 0;
		int bytes = 0;
		for (int i = 0; i < data.length(); i = data.offsetByCodePoints(i, 1)) {
			int n = data.substring(i, data.offsetByCodePoints(i, 1)).getBytes().length;
			if (bytes + n > maxBytes && i > start) {
				parts.add(data.substring(start, i));
				start = i;
				bytes = 0;
			}
			bytes += n;
		}
		parts.add(data.substring(start));
		return parts.toArray(new String[0]);
	}

	public static String decryptByPrivateKey(String data,RSAPrivateKey privateKey){
		String resultData = "";
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION_RSA_ECB_PKCS1);
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			int modLen = privateKey.getModulus().bitLength() / 8;
			byte[] dataBs = data.getBytes();
			// RSAHelper.asciiToBytes turns the ciphertext text back into raw bytes. These are cut
			// into modLen-byte blocks, matching the one block encryptByPublicKey wrote per piece.
			byte[] bs = RSAHelper.asciiToBytes(dataBs,dataBs.length);
			if(bs.length > modLen) {
				byte[][] datas = RSAHelper.splitArray(bs, modLen);
				for(byte[] datax : datas) {
					// Each block decrypts to whole characters, because encryption split on
					// code-point boundaries. So decoding blocks one by one and joining them
					// restores the text.
					resultData += new String(cipher.doFinal(datax));
				}
			}else {
				resultData += new String(cipher.doFinal(bs));
			}
			return resultData;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		// If a block fails midway, the text already decrypted from earlier blocks is returned.
		return resultData;
	}
	
	/**
	 * Round-trip demo: generates a pair, encrypts a sample string, then prints the decrypted
	 * result.
	 */
	public static void main(String[] args) throws NoSuchAlgorithmException {
		Map<String,RSAKey> keys = generateKeys();
		RSAPublicKey publicKey = (RSAPublicKey)keys.get("publicKey");
		RSAPrivateKey privateKey = (RSAPrivateKey)keys.get("privateKey");
		System.out.println(publicKey);
		String before = "我是原文";
		System.out.println("加密前>>>"+before);
		String in = encryptByPublicKey(before,publicKey);
		System.out.println("加密后>>>长度>"+in.length()+">"+in);
		String after = decryptByPrivateKey(in,privateKey);
	    System.out.println("解密后>>>"+after);
	}

	/**
	 * 用十六进制公钥串加密数据
	 * @param data
	 * @param pukString
	 * @return 十六进制密文
	 */
	public static String encryptData(String data, String pukString)
	{
		String resultString = null;
		byte[] key = StringUtils.hexStringToBytes(pukString);
		// The decoded blob's length picks the modulus size and offset. At 257 bytes or fewer, 129
		// bytes are taken from offset 6; a longer blob gives 257 bytes from offset 8. The exponent
		// is always the last three bytes. For a 140-byte blob, bytes 6 to 134 form the modulus and
		// bytes 137 to 139 the exponent.
		int len = 129;
		int start = 6;
		if(key.length > 257) {
			len = 257;
			start = 8;
		}
		byte[] m = new byte[len];
		// A blob shorter than start plus len makes arraycopy throw IndexOutOfBoundsException. This
		// sits outside the try, so it reaches the caller.
		System.arraycopy(key, start, m, 0, len);
		byte[] e = new byte[3];
		System.arraycopy(key, key.length - 3, e, 0, 3);
		
		System.out.println("ryt_mod>>>" + StringUtils.bytesToHexString(m) );
		System.out.println("ryt_exp>>>" + StringUtils.bytesToHexString(e) );
		RSAPublicKeySpec rks;
		try {

			rks = RSACipher.ImportPublicKey(m, e);
			
			KeyFactory keyFac = KeyFactory.getInstance("RSA");
			RSAPublicKey rsaPubKey = (RSAPublicKey) keyFac.generatePublic(rks);
			
			// The UTF-8 bytes go to RSACipher.doEncrypt in one call; this method does no chunking.
			byte[] pData = data.getBytes("UTF-8");
			// 判断公钥是否创建成功
			if ((rsaPubKey != null))
			{
				byte[] enData = RSACipher.doEncrypt(pData,rsaPubKey, TRANSFORMATION_RSA_ECB_PKCS1);
				resultString = StringUtils.bytesToHexString(enData);
				resultString.length();
				
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// Hex ciphertext, or null if the key could not be built or encryption threw.
		return resultString;
		
	}
	/**
	 * Same steps as the String overload, but the given bytes are encrypted without any text
	 * encoding.
	 */
	public static String encryptData(byte[] data, String pukString)
	{
		String resultString = null;
		byte[] key = StringUtils.hexStringToBytes(pukString);
		int len = 129;
		int start = 6;
		if(key.length > 257) {
			len = 257;
			start = 8;
		}
		byte[] m = new byte[len];
		System.arraycopy(key, start, m, 0, len);
		byte[] e = new byte[3];
		System.arraycopy(key, key.length - 3, e, 0, 3);
		
		System.out.println("ryt_mod>>>" + StringUtils.bytesToHexString(m) );
		System.out.println("ryt_exp>>>" + StringUtils.bytesToHexString(e) );
		RSAPublicKeySpec rks;
		try {

			rks = RSACipher.ImportPublicKey(m, e);
			
			KeyFactory keyFac = KeyFactory.getInstance("RSA");
			RSAPublicKey rsaPubKey = (RSAPublicKey) keyFac.generatePublic(rks);
			
			byte[] pData = data;
			// 判断公钥是否创建成功
			if ((rsaPubKey != null))
			{
				byte[] enData = RSACipher.doEncrypt(pData,rsaPubKey, TRANSFORMATION_RSA_ECB_PKCS1);
				resultString = StringUtils.bytesToHexString(enData);
				resultString.length();
				
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		return resultString;
		
	}

	
}
