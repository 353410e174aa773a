/*
 * Simulates both sides of a PIN change in one run. The client derives a triple-DES authentication
 * key from a salted SHA-1 hash of the old PIN, and encrypts a 16-byte random value plus a fresh
 * 24-byte session key under it. It also encrypts the new PIN's salted hash, with that hash's own
 * SHA-1 appended, under the session key. The server half recomputes the authentication key and
 * recovers the session key from the first ciphertext. It then decrypts the second ciphertext and
 * passes only if hashing the recovered hash reproduces the recovered check value.
 */
package com.pelritix.baselib.crypto.demo;

import com.pelritix.baselib.crypto.util.BytesUtil;
import com.pelritix.baselib.crypto.util.CryptUtil;

import java.security.SecureRandom;
import java.util.Arrays;

public class PINTest {

	@SuppressWarnings("deprecation")
	public static void main(String[] args) throws Exception {
		String salt="100000000000000001";
		String random="1234567890123456";
		String oldpin="5201314#w";
		String newPin="dfwefasdf";
		
		
		//原pin码的hash值
		byte[] holdpin=CryptUtil.digest((oldpin+salt).getBytes(), "SHA1");
		
		
		//认证密钥=oldpin(0-15,0-7)
		byte[] akey=new byte[24];
		// SHA-1 yields 20 bytes; bytes 0-15 and then bytes 0-7 again fill the 24-byte key, so its
		// last 8 bytes repeat its first 8.
		System.arraycopy(holdpin, 0, akey, 0, 16);
		System.arraycopy(holdpin, 0, akey, 16, 8);
		
		//客户端生成的加密密钥
		byte[] ekey=new byte[24];
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG","SUN");
		sr.nextBytes(ekey);
		System.out.println("加密前的计算的加密密钥:"+BytesUtil.binary2hex(ekey));
		
		
		//待加密源数据源（随机数+加密密钥）
		byte[] source=new byte[16+24];
		// The 16 digit characters encode to 16 bytes, filling bytes 0-15, and the session key
		// fills bytes 16-39.
		System.arraycopy(random.getBytes(), 0, source, 0, 16);
		System.arraycopy(ekey, 0, source, 16, 24);
		
		//根据认证密钥计算得到的认证数据
		byte[] data=DESede.encrypt(source, akey);
		String arc=BytesUtil.binary2hex(data);
		System.out.println("加密前的随机数:"+random);
		System.out.println("旧PIN码计算得到的认证数据:"+arc);
		
		
		//计算请求字段
		
		//1.新pin码
		byte[] hnewpin=CryptUtil.digest((newPin+salt).getBytes(), "SHA1");
		byte[] chk=CryptUtil.digest(hnewpin, "SHA1");
		
		//2.新pin码的hash和新pin码的hash值的校验值
		byte[] hpinchk=new byte[40];
		System.arraycopy(hnewpin, 0, hpinchk, 0, 20);
		System.arraycopy(chk, 0, hpinchk, 20, 20);
		byte[] data2=DESede.encrypt(hpinchk, ekey);
		String utc=BytesUtil.binary2hex(data2);
		System.out.println("加密前计算的新PIN码和盐的哈希值:"+BytesUtil.binary2hex(hnewpin));
		
		
		//以下是服务端认证的情况
		
		//1.解密AC
		byte[] akey2=new byte[24];
		System.arraycopy(CryptUtil.digest((oldpin+salt).getBytes(), "SHA1"), 0, akey2, 0, 16);
		System.arraycopy(holdpin, 0, akey2, 16, 8);
		byte[] data3=DESede.decrypt(BytesUtil.hex2binary(arc),akey2 );
		
		//2.解出ac内容
		byte[] random2=new byte[16];
		byte[] ekey2=new byte[24];
		
		System.arraycopy(data3, 0, random2, 0, 16);
		System.arraycopy(data3, 16, ekey2, 0, 24);
		System.out.println("解密后得到的随机数:"+new String(random2));
		System.out.println("解密后得到的加密密钥:"+BytesUtil.binary2hex(ekey2));
		
		//3.解出http请求数据
		byte[] hnewpinchk=DESede.decrypt(BytesUtil.hex2binary(utc),ekey2);
		byte[] hnewpin2=new byte[20];
		byte[] chk2=new byte[20];
		System.arraycopy(hnewpinchk, 0, hnewpin2, 0, 20);
		System.arraycopy(hnewpinchk, 20, chk2, 0, 20);
		
		System.out.println("解密后得到的新PIN码和盐的哈希值:"+BytesUtil.binary2hex(hnewpin2));
		System.out.println("解密后得到的新PIN码和盐的哈希值的校验值:"+BytesUtil.binary2hex(chk2));
		byte[] hnewpin3=CryptUtil.digest(hnewpin2, "SHA1");
		// A mismatch prints nothing, and a change to either 20-byte half of the decrypted data
		// makes the comparison fail.
		if(Arrays.equals(chk2, hnewpin3)){
			System.out.println("校验值验证通过");
		}
		
	}

}
