/*
 * Provides hex-string and byte-array helpers over the JCE DES and triple-DES ciphers, two padding
 * schemes, and an 8-byte MAC built from them. Keys and data pass in and out as hex text, decoded
 * and re-encoded with HexBinary. getKey reshapes a key into the 8-byte single-DES form or the
 * 24-byte K1K2K1 form that the ciphers need. The NoPadding modes require data lengths that are
 * multiples of 8 bytes, which pad00 or pad80 can supply.
 */
package com.sp_11004000.Wallet.reader.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DESUtils
{

	/**
	 * @Fields hexKey:  密钥
	 * @Fields hexData:数据
	 * @Fields mode:加解密模式
	 * @throws Exception
	 */
	public static String decEncNoPaddingDES(String hexKey,String hexData,int mode)
			throws Exception {

		// With ECB and no padding, the decoded data must be a multiple of 8 bytes or doFinal
		// throws. mode is a Cipher mode constant such as ENCRYPT_MODE.
		Cipher cp = Cipher.getInstance("DES/ECB/NoPadding");

		SecretKey desKey = new SecretKeySpec(HexBinary.decode(hexKey),"DES");

		cp.init(mode, desKey);
		
		byte[] bytes = cp.doFinal(HexBinary.decode(hexData));

		return HexBinary.encode(bytes);
	}
	
	
	/**
	 * For 24, the first 16 bytes are followed by the first 8 again. A 16-byte key K1K2 therefore
	 * becomes K1K2K1, and the input must hold at least 16 bytes. Any other keylen takes just the
	 * first 8 bytes.
	 */
	public static byte[] getKey(byte[] key, int keylen)
	{
		byte[] buf = null;
		
		if (keylen == 24)
		{
			buf = new byte[24];
			System.arraycopy(key, 0, buf, 0,  16);
			System.arraycopy(key, 0, buf, 16, 8);
		}
		else
		{
			buf = new byte[8];
			System.arraycopy(key, 0, buf, 0,  8);		
		}
		return buf;
	}

	public static String encrypt(String hexKey,String hexData) throws Exception
	{
		
		byte[] key = HexBinary.decode(hexKey);
		
		SecretKey desKey = new SecretKeySpec(getKey(key, 8), "DES");
		
		// In the standard JDK provider, plain "DES" means ECB with PKCS5 padding. The output is
		// therefore always longer than the input: 8 bytes in give 16 out.
		Cipher cp = Cipher.getInstance("DES");
	
		cp.init(Cipher.ENCRYPT_MODE, desKey);

		byte[] bytes = cp.doFinal(HexBinary.decode(hexData));

		return HexBinary.encode(bytes);
	}
	

    public static String encryptDesSede(String hexKey,String hexData)throws Exception
	{
		byte[] szKey = HexBinary.decode(hexKey);
		Cipher cp = Cipher.getInstance("DESede/ECB/NoPadding");
		// Only the first 16 key bytes are used, expanded to K1K2K1.
		SecretKey desKey = new SecretKeySpec(getKey(szKey, 24), "DESede");

		cp.init(Cipher.ENCRYPT_MODE, desKey);

		byte[] bytes = cp.doFinal(HexBinary.decode(hexData));

		return HexBinary.encode(bytes);
	}
	
    public static byte[] pad80(byte[] text, int offset, int length)
	{
        // A length of -1 means everything from offset to the end of text.
        int totalLength = (length == -1 ? (text.length - offset) : length);
		
		// A 0x80 byte is always added, so the result grows even when the input is already a
		// multiple of 8. Length 8 goes to 16 with 0x80 and seven zeros; length 5 goes to 8 with
		// 0x80 and two zeros.
		totalLength += 1;
		while ((totalLength % 8) != 0)
		{
			totalLength += 1;
		}
		
		int padlength = totalLength - (length == -1 ? (text.length - offset) : length);
		
        byte[] result = new byte[totalLength];

        System.arraycopy(text, offset, result, 0, (length == -1 ? (text.length - offset) : length));
        result[(length == -1 ? (text.length - offset) : length) + 0] = (byte)(0x80 & 0xff);
        
        for (int i = 1; i < padlength; i++)
		{
			result[(length == -1 ? (text.length - offset) : length) + i] = (byte)(0x00 & 0xff);
        }

		return result;
	} 
	
	public static byte[] pad80(byte[] text)
	{
		return pad80(text, 0, text.length);
	}
    
    public static byte[] pad00(byte[] text, int offset, int length)
    {
        int totalLength = (length == -1 ? (text.length - offset) : length);

		// Unlike pad80, this adds nothing to a multiple of 8. Length 10 gets 6 zero bytes to reach
		// 16, and length 8 stays 8.
		int mode = totalLength % 8;
		if (mode != 0)
			mode = 8 - mode; 
	
		byte[] result = new byte[totalLength + mode];

		System.arraycopy(text, offset, result, 0, (length == -1 ? (text.length - offset) : length));
		
        for (int i = 0; i < mode; i++)
        {
			result[(length == -1 ? (text.length - offset) : length) + i] = 0x00;
        }
	
		return result;
    } 
   
	public static byte[] pad00(byte[] text)
	{
		return pad00(text, 0, text.length);
	}
	
	public static byte[] mac_des_3des(byte[] key,byte[] text, byte[] cv)
	{
		// The text is zero-padded to whole 8-byte blocks first, so the cipher steps below always
		// see complete blocks.
		byte[] bs = pad00(text);

        int offset = 0;
        int length = bs.length;

        length = (length == -1 ? (bs.length - offset) : length);

        byte[] result = new byte[8];

        try
		{
            //DES 加密 
			Cipher cipher_des = Cipher.getInstance("DES/CBC/NoPadding");          
			SecretKey desKey_des = new SecretKeySpec(getKey(key, 8), "DES");
			cipher_des.init(Cipher.ENCRYPT_MODE, desKey_des, new IvParameterSpec(cv));

            //CBC 3DES加密
			Cipher cipher_3des = Cipher.getInstance("DESede/CBC/NoPadding");
			SecretKey desKey_3des = new SecretKeySpec(getKey(key, 24), "DESede");
			cipher_3des.init(Cipher.ENCRYPT_MODE, desKey_3des, new IvParameterSpec(cv));

			if (length > 8)
			{
                //对最后一个8字节之前的所有按照单倍长密钥加密

                //DES加密
				byte[] temp = cipher_des.doFinal(bs, offset, (length - 8));

                //取最后8字节
				System.arraycopy(temp, temp.length - 8, result, 0, 8);

                //3DES加密
				cipher_3des.init(Cipher.ENCRYPT_MODE, desKey_3des, new IvParameterSpec(result));
			}
			
			// When the text fits in one block, only this step runs, with cv as the IV.
			byte[] temp = cipher_3des.doFinal(bs, offset + length - 8, 8);

			System.arraycopy(temp, temp.length - 8, result, 0, 8);
		}
        catch (Exception e)
		{
			// Exceptions are printed and not rethrown, so the 8-byte result is returned in
			// whatever state it reached.
			e.printStackTrace();
		}

		return result;
	}
	/**
	 * Computes the MAC of a fixed message under a fixed key with a zero IV, and prints it together
	 * with whether it matches the expected value.
	 */
	static public void main(String[] args)
	{
		String str = "0030000313081218333600283131303033303030000B3138363030303030313031000A898601106111080961910016FFFE2D4EE14F320030003900390030003500340036000001000F333230353234353730393235323932010010A0000003330101010003020000000201010004202308310000";
		String key = "1236787A6786C866B6776E786F876FDC";
		String mac = "EFECBDF626E6AAE3";
		
		byte[] byteKey = HexBinary.decode(key);
		byte[] byteText = HexBinary.decode(str);
		byte[] mac1 = DESUtils.mac_des_3des(byteKey, byteText, new byte[8]);

		String strMac = HexBinary.encode(mac1);
		
		System.out.println(strMac + " macCompare =  " + (mac.equals(strMac)));
		
	}
	
	
}
