/*
 * Asks the server for the file length in the constructor and names the target file after the last
 * path segment of the URL. download() then writes each byte range into a file pre-sized to that
 * length, counting the bytes and reporting the running total after every chunk.
 */
package com.unicom.wopay.utils.download;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file (the update APK) into a folder, in up to threadNum byte ranges fetched one
 * after another, reporting the bytes done so far.
 */
public class FileDownloader {
	private final String url;
	private final int threadNum;
	private final int fileSize;
	private final File apkFile;

	public FileDownloader(Context context, String url, String saveDirPath, int threadNum) throws Exception {
		File saveDir = new File(saveDirPath);
		this.url = url;
		this.threadNum = Math.max(1, threadNum);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() != 200) {
			throw new RuntimeException("server no response: " + conn.getResponseCode());
		}
		// This is -1 when the server sends no Content-Length, and the check below rejects it.
		fileSize = conn.getContentLength();
		conn.disconnect();
		if (fileSize <= 0) throw new RuntimeException("unknown file size");
		// A URL ending in "/app.apk?v=2" gives "app.apk", and a URL ending in '/' falls back to
		// update.apk.
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (name.indexOf('?') >= 0) name = name.substring(0, name.indexOf('?'));
		if (name.length() == 0) name = "update.apk";
		saveDir.mkdirs();
		apkFile = new File(saveDir, name);
	}

	public File getApkFile() {
		return apkFile;
	}

	public int getFileSize() {
		return fileSize;
	}

	/** Fetches the file; returns the bytes downloaded. */
	public int download(DownloadProgressListener listener) throws Exception {
		RandomAccessFile out = new RandomAccessFile(apkFile, "rw");
		try {
			// Pre-sizing lets each range be written at its own offset.
			out.setLength(fileSize);
			// Ceiling division: 10 bytes in 3 parts gives blocks of 4 and the ranges 0-3, 4-7 and
			// 8-9. 2 bytes in 3 parts gives 0-0 and 1-1; then start 2 passes end 1 and the loop
			// stops.
			int block = (fileSize + threadNum - 1) / threadNum, done = 0;
			byte[] buf = new byte[8192];
			for (int t = 0; t < threadNum; t++) {
				int start = t * block, end = Math.min(fileSize, start + block) - 1;
				if (start > end) break;
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				try {
					conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
					InputStream in = conn.getInputStream();
					try {
						// a server that ignores ranges sends the whole file: write it from the start
						out.seek(conn.getResponseCode() == 206 ? start : 0);
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							done += n;
							if (listener != null) listener.onDownloadSize(done);
						}
					} finally {
						in.close();
					}
				} finally {
					conn.disconnect();
				}
				if (conn.getResponseCode() != 206) break;
			}
			return done;
		} finally {
			out.close();
		}
	}
}
