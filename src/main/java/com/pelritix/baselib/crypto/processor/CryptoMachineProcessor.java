/*
 * Combines key components and extracts PINs with DES helpers, wrapping keys under mediakey. merge
 * XORs two hex components and returns the result encrypted under mediakey. decrypt takes a key in
 * that wrapped form, unwraps it, and uses it to decrypt a PIN block.
 */
package com.pelritix.baselib.crypto.processor;

import com.pelritix.baselib.crypto.algorithm.DESDecrypt;
import com.pelritix.baselib.crypto.algorithm.DESEncrypt;
import com.pelritix.baselib.crypto.util.HexUtil;

public class CryptoMachineProcessor {
	String mediakey = "0000000000000000";

	/**
	 * 合并密钥
	 * @param hexFirstKey
	 * @param hexSecondKey
	 * @return
	 * @throws Exception
	 */
	public String merge(String hexFirstKey, String hexSecondKey) throws Exception {
		byte[] bts1 = HexUtil.hex2binary(hexFirstKey);
		byte[] bts2 = HexUtil.hex2binary(hexSecondKey);
		byte[] output = new byte[bts1.length];
		for (int i = 0; i < output.length; i++) {
			// Output takes the first key's length, so the second must decode to at least as many
			// bytes; example: 0x12 ^ 0x34 = 0x26.
			output[i] = (byte) (bts1[i] ^ bts2[i]);
		}

		// 输出的密钥需要用mediakey加密后再返回
		String hexInput = HexUtil.binary2hex(output);

		String hexEncryptMessage = DESEncrypt.doEncrypt(hexInput, mediakey);

		return hexEncryptMessage;
	}

	/**
	 * 解密
	 * @param hexEncryptedMessage
	 * @param hexDesKey
	 * @return
	 * @throws Exception
	 */
	public String decrypt(String hexEncryptedMessage, String hexDesKey) throws Exception {
		
		// 从密码机提供pin密钥时进行解密
		String deskey = DESDecrypt.doDecrypt(hexDesKey, mediakey);
		// 用pin密钥解密PinBlock
		String hexDecryptMessage = DESDecrypt.doDecrypt(hexEncryptedMessage, deskey);
		// 提取pin
		int length = "0123456789abcdef".indexOf(hexDecryptMessage.substring(1, 2)); // 取pin长度
		String password = hexDecryptMessage.substring(2, length + 2); // 取出pin
		
		return password;
	}

}
