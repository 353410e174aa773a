/*
 * Downloads files over HTTP into a fixed folder on external storage and manages the files in it.
 * downFiletoLocat creates the folder, checks that the target name stays inside it, opens the file,
 * and only then fetches the bytes through getImage and readStream, writing them only when the body
 * is non-empty. A failed or non-200 download therefore leaves an empty file behind. The remaining
 * helpers derive names from URLs, test whether a file exists, list file names and clear the
 * folder.
 */
package cn.sysavex.wallet.util;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AdvertisementUtils {
	/**
	 * Ends with '/', so file names are appended straight onto it by string concatenation.
	 */
	public static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory()
			+ "/com.sysavex.wallet.advertisement/";

	public static void downFiletoLocat(String url, String fileName) {
		createDirectory(ALBUM_PATH);
		File myCaptureFile = new File(ALBUM_PATH + fileName);
		BufferedOutputStream bos = null;
		try {
			// Compares canonical paths, so a name such as "../x" that resolves outside the folder
			// is rejected and nothing is written.
			if (!isInsideDirectory(new File(ALBUM_PATH), myCaptureFile)) {
				return;
			}
			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			byte[] buffer = getImage(url);
			if (buffer != null && buffer.length != 0) {
				bos.write(buffer);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// the stream stays null when the file could not be opened
			if (bos != null) {
				try {
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null for any response other than 200, and the caller treats null and zero length
	 * alike. The 5 s limit covers only connecting.
	 */
	public static byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("POST");
			System.out.println("post===========");
			byte[] buffer = null;
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();
				buffer = readStream(inStream);
			}
			return buffer;
		} finally {
			conn.disconnect();
		}
	}

	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Copies in chunks of at most 1024 bytes until read returns -1 at end of stream, then
		// closes both streams.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * Creates the directory as a side effect. Path must end with a separator, because the file
	 * name is concatenated onto it.
	 */
	public static boolean isFileExists(String path, String fileName) {
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(path + fileName);
		return myCaptureFile.exists();
	}

	public static String getFileNameByUrl(String url) {
		// Takes the text between the last '/' and the last '.'. For example, ".../ad/banner01.png"
		// gives "banner01". A last segment with no '.' is taken whole: ".../ad/banner01" gives
		// "banner01".
		int start = url.lastIndexOf("/") + 1;
		int end = url.lastIndexOf(".");
		if (end < start) {
			end = url.length();
		}
		return url.substring(start, end);
	}

	public static boolean isFirstImage(String url) {
		// Throws StringIndexOutOfBoundsException for a url shorter than five characters, because
		// the start index goes negative.
		String str = url.substring(url.length() - 5, url.length());
		if (str != null && str.equals("first"))
			return true;
		return false;
	}

	private static boolean isInsideDirectory(File base, File file)
			throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The appended separator stops a sibling such as ".../advertisementX/f" from matching, and
		// it also excludes the folder itself.
		return filePath.startsWith(basePath + File.separator);
	}

	private static void createDirectory(String path) {
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
	}

	/**
	 * Empties the tree recursively but keeps the directory at path itself; a subdirectory is
	 * emptied first so that its delete can succeed.
	 */
	public static void deleteFiles(String path) {
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			return;
		}
		File[] files = dirFile.listFiles();
		if (files.length == 0)
			return;
		for (File file : files) {
			if (file.isDirectory()) {
				deleteFiles(file.getPath());
				file.delete();
			} else {
				file.delete();
			}
		}
	}

	/**
	 * Returns null rather than an empty list when the folder is missing or empty. Subdirectories
	 * are skipped, so a folder holding only subdirectories yields an empty list.
	 */
	public static List<String> getFileNamesBySD(String path) {
		List<String> names = new ArrayList<String>();
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			return null;
		}
		File[] files = dirFile.listFiles();
		if (files.length == 0)
			return null;
		for (File file : files) {
			if (file.isFile()) {
				System.out.println(file.getName());
				names.add(file.getName());
			}
		}
		return names;
	}
}
