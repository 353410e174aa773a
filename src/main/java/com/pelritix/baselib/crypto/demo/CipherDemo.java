/*
 * Demo that runs a key merge and then a PIN-block decryption through CryptoMachineProcessor,
 * printing each result or a failure message. The key returned by merge is the key passed to
 * decrypt.
 */
package com.pelritix.baselib.crypto.demo;

import com.pelritix.baselib.crypto.processor.CryptoMachineProcessor;

public class CipherDemo {
	public static void main(String[] args) {
		String firstkey = "5151515151515151";
		String secondkey = "0000000000000000";
		String pinblock = "FA5A9A922560681F";

		CryptoMachineProcessor cipher = new CryptoMachineProcessor();
		String key = null;
		try {
			key = cipher.merge(firstkey, secondkey);
			System.out.println(key);
		} catch (Exception e) {
			e.printStackTrace();
			// Prints a message meaning the merge failed.
			System.out.println("合并失败");
		}

		try {
			String password = cipher.decrypt(pinblock, key);
			System.out.println(password);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("解密失败");

		}

	}

}
