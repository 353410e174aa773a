/*
 * Encrypts hex text with single DES through the Bouncy Castle provider, which the static block
 * registers if it is not yet there. The key and message are decoded from hex, encrypted in ECB
 * mode with no padding, and the result is returned as hex.
 */
package com.pelritix.baselib.crypto.algorithm;

import com.pelritix.baselib.crypto.exception.DESException;
import com.pelritix.baselib.crypto.util.BytesUtil;

import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class DESEncrypt {

	static {
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * @功能 DES加密
	 * @参数说明 hexMessage：明文，十六进制形式
	 * @参数说明 hexDesKey：加密密钥，十六进制形式
	 * @return String 加密后的密文，十六进制形式
	 */
	public static String doEncrypt(String hexMessage, String hexDesKey) throws DESException {
		byte[] desKey = BytesUtil.hex2binary(hexDesKey);
		try {
			SecureRandom sr = new SecureRandom();
			// DESKeySpec needs at least 8 key bytes and uses only the first 8.
			DESKeySpec dks = new DESKeySpec(desKey);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES", "BC");
			SecretKey key = keyFactory.generateSecret(dks);
			// With ECB and no padding, the message must be a whole number of 8-byte blocks, that
			// is 16 hex digits each; any other length fails in doFinal.
			Cipher cipher = Cipher.getInstance("DES" + "/" + "ECB" + "/" + "NoPadding", "BC");
			cipher.init(Cipher.ENCRYPT_MODE, key, sr);
			return BytesUtil.binary2hex(cipher.doFinal(BytesUtil.hex2binary(hexMessage)));
		} catch (Exception e) {
			// Any failure inside the try, from a short key to a bad block length, comes out as a
			// DESException holding the cause.
			throw new DESException("DES加密失败", e);
		}
	}

}
