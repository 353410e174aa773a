/*
 * Provides hex-string wrappers around JCA single and triple DES ciphers, ISO-style padding helpers
 * and a MAC routine. Keys and data arrive as hex, are decoded with HexBinary, passed through a
 * Cipher and encoded back to hex. getKey turns a 16-byte key into the 24-byte K1|K2|K1 layout that
 * DESede needs, or cuts it to 8 bytes for single DES. mac_des_3des uses both forms: single-DES CBC
 * over every block but the last, then triple DES on the last block, chained from that result.
 */
package com.lanvelix.unicom.reader.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DESUtils {
	
	/**
	 * mode is passed straight to Cipher.init, so it is Cipher.ENCRYPT_MODE or DECRYPT_MODE; with
	 * NoPadding the data must decode to a multiple of 8 bytes.
	 */
	public static String decEncNoPaddingDES(String hexKey,String hexData,int mode) throws Exception {
		Cipher cp = Cipher.getInstance("DES/ECB/NoPadding");
		SecretKey desKey = new SecretKeySpec(HexBinary.decode(hexKey),"DES");
		cp.init(mode, desKey);
		byte[] bytes = cp.doFinal(HexBinary.decode(hexData));
		return HexBinary.encode(bytes);
	}
	
	/**
	 * With length 24 the result is bytes 0-15 followed by bytes 0-7 again (K1 K2 K1), so key needs
	 * at least 16 bytes. Any other length copies only the first 8 bytes.
	 */
	public static byte[] getKey(byte[] key, int length) {
		byte[] key8;
		if(length == 24) {
			key8 = new byte[24];
			System.arraycopy(key, 0, key8, 0, 16);
			System.arraycopy(key, 0, key8, 16, 8);
		}else {
			key8 = new byte[8];
			System.arraycopy(key, 0, key8, 0, 8);
		}
		return key8;
	}
	/**
	 * 加密
	 *
	 * @param hexKey 密钥
	 * @param hexData 输入数据
	 * @return 密文
	 */
	public static String encrypt(String hexKey,String hexData) throws Exception{
		byte[] key = HexBinary.decode(hexKey);
		SecretKey desKey = new SecretKeySpec(getKey(key,8),"DES");
	    // The bare "DES" name takes the provider's default mode and padding (ECB with PKCS5
	    // padding in SunJCE), so the ciphertext gains a padding block.
	    Cipher cp = Cipher.getInstance("DES");
	    cp.init(Cipher.ENCRYPT_MODE, desKey);
	    byte[] bytes = cp.doFinal(HexBinary.decode(hexData));
		return HexBinary.encode(bytes);
	} 
	 /**
	  * 3DES加密
	  *
	  * @param hexKey 密钥
	  * @param hexData 输入数据
	  * @return 密文
	  */
	 public static String encryptDesSede(String hexKey, String hexData) throws Exception{
	     byte[] szKey = HexBinary.decode(hexKey);
	     // There is no padding, so the data must be a multiple of 8 bytes. The key is widened
	     // through getKey, so a 16-byte hex key is enough.
	     Cipher cp = Cipher.getInstance("DESede/ECB/NoPadding");
	     SecretKey desKey = new SecretKeySpec(getKey(szKey,24),"DESede");
	     cp.init(Cipher.ENCRYPT_MODE, desKey);
	     byte[] bytes = cp.doFinal(HexBinary.decode(hexData));
	 	return HexBinary.encode(bytes);
	 }

	/**
	 * At least one byte is always added. Length 5 gives newLength 8, with 0x80 at index 5 and
	 * zeros at 6 and 7. Length 8 gives 16, a whole extra block. A length of -1 means from offset
	 * to the end of text.
	 */
	public static byte[] pad80(byte text[], int offset, int length) {
		if (length == -1)
			length = text.length - offset;
		int newLength = length + 1;
		while (newLength % 8 != 0)
			newLength++;

		int padlength = newLength - length;
		byte value[] = new byte[newLength];
		System.arraycopy(text, offset, value, 0, length);
		value[length] = (byte) 0x80;
		for (int i = 1; i < padlength; i++)
			value[length + i] = 0x00;

		return value;
	}

	/** add ISO9797-1 padding method 2 (padding with 0x80 0x00 00...) */
	public static byte[] pad80(byte text[]) {
		return pad80(text, 0, text.length);
	}

	/** add NULL padding (pad with 0) */
	public static byte[] pad00(byte text[], int offset, int length) {
		if (length == -1)
			length = text.length - offset;

		// Unlike pad80, nothing is added when the length is already a multiple of 8 (including 0).
		// For example, length 13 gives 13 % 8 = 5, so padLength is 3 and the result is 16 bytes.
		int newLength = length;
		int padLength = newLength % 8;
		if (padLength != 0)
			padLength = 8 - padLength;

		byte value[] = new byte[newLength + padLength];
		System.arraycopy(text, offset, value, 0, length);
		for (int i = 0; i < padLength; i++)
			value[length + i] = 0;

		return value;
	}

	/** add NULL padding (pad with 0) */
	public static byte[] pad00(byte text[]) {
		return pad00(text, 0, text.length);
	}

	/** the core function that calculate MAC, KEY should be 16 bytes */
	public static byte[] mac_des_3des(byte []key, byte []text, byte[] cv)
	{
		/** add NULL padding (pad with 0) */
		text = pad00(text);
		// The text is zero-padded first. Empty text leaves length 0, so the final-block call
		// fails. Any exception is printed, and buff is returned as filled so far, which is all
		// zeros if no step finished.
		int offset = 0;
		int length = text.length;

		if(length == -1) {
			length = text.length - offset;
		}

		byte buff[] = new byte[8];
		try
		{

			// Both ciphers start from cv as the IV. The DES one uses the first 8 key bytes, and
			// the DESede one uses K1K2K1 built from 16 key bytes.
			Cipher cipher1 = Cipher.getInstance("DES/CBC/NoPadding");
			SecretKey desKey1 = new SecretKeySpec(getKey(key,8),"DES");
			cipher1.init(Cipher.ENCRYPT_MODE,desKey1,new IvParameterSpec(cv));

			Cipher cipher2 = Cipher.getInstance("DESede/CBC/NoPadding");
			SecretKey desKey = new SecretKeySpec(getKey(key,24),"DESede");
			cipher2.init(Cipher.ENCRYPT_MODE,desKey,new IvParameterSpec(cv));

			// For 24 bytes, the first 16 go through DES-CBC. The last 8 output bytes become the IV
			// for the triple-DES pass over the final block. For a single block, only cv chains it.
			if(length > 8) {
				byte temp[] = cipher1.doFinal(text, offset, length - 8);
				System.arraycopy(temp, temp.length-8, buff, 0, 8);
				cipher2.init(Cipher.ENCRYPT_MODE,desKey,new IvParameterSpec(buff));
			}

			// Only the last 8 plaintext bytes are encrypted here, and the resulting block is the
			// MAC.
			byte temp[] = cipher2.doFinal(text, offset + length - 8, 8);
			System.arraycopy(temp, temp.length-8, buff, 0, 8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return buff;
	}


	/**
	 * Self-check: computes the MAC of sample data with a zero IV and prints whether it matches the
	 * expected hex value.
	 */
	@SuppressWarnings("static-access")
	public static void main(String[] args) {
		String str = "0030000313081218333600283131303033303030000B3138363030303030313031000A898601106111080961910016FFFE2D4EE14F320030003900390030003500340036000001000F333230353234353730393235323932010010A0000003330101010003020000000201010004202308310000";
		String key = "1236787A6786C866B6776E786F876FDC";
		String mac = "EFECBDF626E6AAE3";
		byte[] byteKey = HexBinary.decode(key);
		byte[] byteText = HexBinary.decode(str);
		byte[] mac1 = DESUtils.mac_des_3des(byteKey ,byteText,new byte[8]);
		String strMac = HexBinary.encode(mac1);
		System.out.println(strMac + " macCompare =  "+ mac.equals(strMac));
	}
}
