/*
 * Stores a gesture by writing a SHA-1 digest of its cell order to a private file. It checks an
 * attempt by hashing it the same way and comparing the bytes.
 */
package com.unicom.wopay.utils.diy.lockpattern;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/** Keeps the gesture pattern as a SHA-1 hash in the app's file "gesture.key". */
public class LockPatternUtils {
	private final File file;

	public LockPatternUtils(Context context) {
		file = new File(context.getFilesDir(), "gesture.key");
	}

	private static byte[] hash(List<LockPatternView.Cell> pattern) {
		byte[] b = new byte[pattern.size()];
		for (int i = 0; i < b.length; i++) {
			LockPatternView.Cell c = pattern.get(i);
			// Cells become indexes 0 to 8 in row-major order. An L shape of
			// (0,0),(1,0),(2,0),(2,1) gives the bytes 0,3,6,7, so the order of the cells matters.
			b[i] = (byte) (c.getRow() * 3 + c.getColumn());
		}
		try {
			return MessageDigest.getInstance("SHA-1").digest(b);
		} catch (Exception e) {
			return b;
		}
	}

	public boolean savedPatternExists() {
		return file.exists() && file.length() > 0;
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(hash(pattern));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		try {
			// A missing file makes the stream constructor throw, which returns false; a short read
			// also fails the check.
			byte[] stored = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int n = in.read(stored);
			in.close();
			return n == stored.length && Arrays.equals(stored, hash(pattern));
		} catch (Exception e) {
			return false;
		}
	}

	public void clearLock() {
		file.delete();
	}
}
