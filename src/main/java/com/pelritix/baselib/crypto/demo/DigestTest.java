/*
 * Hashes a fixed password followed by a fresh random 14-byte salt with MD5 through CryptUtil. It
 * then prints the inputs, the hash in hex and the elapsed milliseconds.
 */
package com.pelritix.baselib.crypto.demo;

import com.pelritix.baselib.crypto.util.CryptUtil;
import com.pelritix.baselib.crypto.util.HexUtil;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;

public class DigestTest {

	public static void main(String[] args) throws Exception {
		ByteArrayOutputStream output = null;
		// getBytes uses the platform default charset.
		byte[] password = "dsfw32342342".getBytes();
		byte[] salt = new byte[14];
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		// The salt is new on each run, so the printed hash differs between runs.
		sr.nextBytes(salt);
		long starttime = 0;
		try {
			// The timing covers building the buffer and the digest, not the printing.
			starttime = System.currentTimeMillis();
			output = new ByteArrayOutputStream();
			output.write(password);
			output.write(salt);
			byte[] result = CryptUtil.digest(output.toByteArray(), "MD5");
			long endtime = System.currentTimeMillis();
			System.out.println("password:" + new String(password));
			System.out.println("salt:" + HexUtil.binary2hex(salt));
			System.out.println("password+salt:"
					+ HexUtil.binary2hex(output.toByteArray()));
			System.out.println("hash result:" + HexUtil.binary2hex(result));
			System.out.println("expended time:" + (endtime - starttime));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception ex) {
				}
			}
		}
	}

}
