/*
 * Builds and opens a byte envelope for a recipient's RSA key. encode encrypts the content with a
 * key from DESede.createKey, encrypts that key with RSA.encrypt, and writes both as
 * length-prefixed blocks. decode reads the blocks back in the same order, recovers the key with
 * RSA.decrypt and then the content with DESede.decrypt. Both methods are static, share no state
 * and wrap any failure in DigitalEnvelopeException.
 */
package com.pelritix.baselib.crypto.protocol;

import com.pelritix.baselib.crypto.algorithm.DESede;
import com.pelritix.baselib.crypto.algorithm.RSA;
import com.pelritix.baselib.crypto.exception.DigitalEnvelopeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 数字信封
 * 
 *
 */
public class DigitalEnvelope {
	/**
	 * The static block reads this when the class initializes, so a change made afterwards has no
	 * effect on provider registration.
	 */
	public static String SECURITY_PROVIDER = "BC";

	static
	{
		// BouncyCastle is registered only when no provider by this name exists, so loading the
		// class more than once adds no duplicate.
		if (Security.getProvider(SECURITY_PROVIDER) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}
	/**
	 * 封装数字信封
	 * 
	 * @param content
	 *            明文
	 * @param publicKey
	 *            公钥数据
	 * @return 数字信封
	 * @throws DigitalEnvelopeException
	 *             当发生错误时
	 */
	public static byte[] encode(byte[] content, byte[] publicKey) throws DigitalEnvelopeException {
		byte[] digitalEnvelop = null;
		ByteArrayOutputStream buffer = null;
		DataOutputStream dos = null;
		try {
			// 创建密钥
			byte[] key = DESede.createKey(DESede.DESEDE_KEY_168_BIT);
			// 使用密钥对明文进行加密
			byte[] ciphertext = DESede.encrypt(content, key);
			// 使用公钥对密钥进行加密
			byte[] encryptedKey = RSA.encrypt(key, publicKey);
			buffer = new ByteArrayOutputStream();
			dos = new DataOutputStream(buffer);
			// write digital envelop
			dos.writeInt(ciphertext.length);
			dos.write(ciphertext);
			dos.writeInt(encryptedKey.length);
			dos.write(encryptedKey);
			// write to digital envelop
			dos.flush();
			digitalEnvelop = buffer.toByteArray();
		} catch (Exception err) {
			throw new DigitalEnvelopeException("fail to encapsulate digital envelope", err);
		} finally {
			// Closing dos also closes buffer, so buffer is closed on its own only if that close
			// throws; closing byte-array streams has no effect, so errors here are dropped.
			try {
				if (dos != null) {
					dos.close();
				}
			} catch (Exception ignore) {
				try {
					if (buffer != null) {
						buffer.close();
					}
				} catch (Exception ignore2) {
				}
			}
		}
		if (digitalEnvelop == null) {
			throw new DigitalEnvelopeException("unknown error inside encode function");
		}
		return digitalEnvelop;
	}
	/**
	 * 解开数字信封
	 * 
	 * @param digitalEnvelop
	 *            数字信封
	 * @param privateKey
	 *            私钥数据
	 * @return 明文
	 * @throws DigitalEnvelopeException
	 *             当发生错误时
	 */
	public static byte[] decode(byte[] digitalEnvelop, byte[] privateKey) throws DigitalEnvelopeException {
		byte[] content = null;
		ByteArrayInputStream buffer = null;
		DataInputStream dis = null;
		try {
			buffer = new ByteArrayInputStream(digitalEnvelop);
			dis = new DataInputStream(buffer);
			// get digital envelop
			int ciphertextLength = dis.readInt();
			// available() on a byte-array stream is the count of unread bytes, so a length past
			// the end is rejected before any array is allocated; for example, a 10-byte envelope
			// that declares 100 bytes of ciphertext fails here.
			if (ciphertextLength > dis.available()) {
				throw new EOFException("ciphertext length exceeds envelope size");
			}
			// A negative declared length passes the check above but fails here with
			// NegativeArraySizeException, which is wrapped like every other error.
			byte[] ciphertext = new byte[ciphertextLength];
			dis.readFully(ciphertext);
			int encryptedKeyLength = dis.readInt();
			if (encryptedKeyLength > dis.available()) {
				throw new EOFException("encrypted key length exceeds envelope size");
			}
			byte[] encryptedKey = new byte[encryptedKeyLength];
			// Any bytes after the encrypted key are left unread and ignored.
			dis.readFully(encryptedKey);
			// 使用私钥对密钥进行解密
			byte[] key = RSA.decrypt(encryptedKey, privateKey);
			// 使用密钥对密文进行解密
			content = DESede.decrypt(ciphertext, key);
		} catch (Exception err) {
			throw new DigitalEnvelopeException("fail to decapsulate digital envelope", err);
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
			} catch (Exception ignore) {
				try {
					if (buffer != null) {
						buffer.close();
					}
				} catch (Exception ignore2) {
				}
			}
		}
		if (content == null) {
			throw new DigitalEnvelopeException("unknown error inside decode function");
		}
		return content;
	}
}
