/*
 * Reads a whole file into a byte array, or writes a byte array as a file, closing the stream in a
 * finally block either way.
 */
package com.pelritix.baselib.crypto.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-file reads and writes of the key, certificate and store files.
 */
public class FileUtil {

	public static byte[] read4file(String fileName) throws IOException {
		InputStream in = new FileInputStream(fileName);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at end of file; with a 4096-byte buffer it never returns 0, so the
			// test stops only at the end.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static void save2file(byte[] data, String fileName) throws IOException {
		// FileOutputStream replaces any existing file of that name.
		OutputStream out = new FileOutputStream(fileName);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
