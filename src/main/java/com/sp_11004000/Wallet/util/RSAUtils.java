/*
 * Performs the same chunked RSA/ECB/PKCS1Padding encryption and decryption as RSAEncryptor, but on
 * raw byte arrays, leaving text and hex encoding to the caller. Keys are Base64 strings decoded
 * into X.509 public or PKCS#8 private key specs. Each call creates its own cipher on a new
 * BouncyCastleProvider. With a 1024-bit key, the 117-byte input pieces make the output of
 * encryptByPublicKey a multiple of 128 bytes, and decryptByPrivateKey walks its input in exactly
 * those 128-byte blocks. TransactionRequestThread calls encryptByPublicKey and hex-encodes the
 * result itself.
 */
package com.sp_11004000.Wallet.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class RSAUtils {

	public final static String KEY_ALGORITHM = "RSA";

    public static byte[] decode(String str) {
    	// The Base64 text is turned into bytes with the platform default charset before decoding.
    	// A null string throws NullPointerException.
    	return Base64.decode(str.getBytes());
	}
    
	/**
	 * <p>公钥加密<br>
	 * 注:由于进行RSA加密的信息进行分段加密，因为加密过后信息要比原始信息长，就是会发生原始信息经过加密而丢失<p>
	 * @param data    待加密的数据
	 * @param Key     公钥(BASE64编码)
	 * @return byte[] 加密数据
	 * @throws InvalidKeySpecException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws IOException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public static byte[] encryptByPublicKey(byte[] data, String Key) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		//对公钥解码
		byte[] keyBytes = decode(Key);
		//取得公钥
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		// generatePublic throws InvalidKeySpecException if the decoded bytes are not an X.509
		// public key encoding.
		PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
		//对数据加密
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", new BouncyCastleProvider());
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);

		// Empty data skips the loop and returns an empty array.
		int inputLen = data.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offSet = 0;
		byte[] cache;
		int i = 0;
		// 对数据分段加密
		while (inputLen - offSet > 0) {
			// Example: 250 input bytes are processed as 117, 117 and 16, producing 3 × 128 = 384
			// output bytes with a 1024-bit key.
			if (inputLen - offSet > 117) {
				cache = cipher.doFinal(data, offSet, 117);
			} else {
				cache = cipher.doFinal(data, offSet, inputLen - offSet);
			}
			out.write(cache, 0, cache.length);
			i++;
			offSet = 117 * i;
		}
		byte[] encryptedData = out.toByteArray();
		out.close();
		return encryptedData;
	}

	/**
	 * <p>
	 * 私钥解密
	 * </p>
	 * 
	 * @param encryptedData 已加密数据
	 * @param privateKey    私钥(BASE64编码)
	 * @return byte[]解密数据
	 * @throws InvalidKeySpecException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 * @throws IOException 
	 * @throws NoSuchPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws BadPaddingException 
	 */
	public static byte[] decryptByPrivateKey(byte[] encryptedData, String privateKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] keyBytes = decode(privateKey);
		// 取得私钥
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		// The name privateKey1 is used because the parameter privateKey already holds the Base64
		// text.
		PrivateKey privateKey1 = keyFactory.generatePrivate(pkcs8KeySpec);
		// 对数据解密
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", new BouncyCastleProvider());
		cipher.init(Cipher.DECRYPT_MODE, privateKey1);
		
		int inputLen = encryptedData.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offSet = 0;
		byte[] cache;
		int i = 0;
		// 对数据分段解密
		while (inputLen - offSet > 0) {
			// One 128-byte block is decrypted per doFinal. A 256-byte input yields two plaintext
			// pieces, which are joined in order.
			if (inputLen - offSet > 128) {
				cache = cipher.doFinal(encryptedData, offSet, 128);
			} else {
				cache = cipher.doFinal(encryptedData, offSet, inputLen - offSet);
			}
			out.write(cache, 0, cache.length);
			i++;
			offSet = 128 * i;
		}
		byte[] decryptedData = out.toByteArray();
		out.close();
		return decryptedData;
	}
	
}
