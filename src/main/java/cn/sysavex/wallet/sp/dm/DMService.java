/*
 * Runs one download on its own thread. The file name defaults to the URL's last path segment and
 * the folder to the app's external files folder, and the body is streamed into that file in 8 KB
 * chunks. Any exception, or a status other than 200, leaves the result at failed, and one message
 * is sent to the handler at the end either way.
 */
package cn.sysavex.wallet.sp.dm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenrevan.wallet.core.http.WalletHttpConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Downloads a file (an app to install) into the app's external files folder, or into dir when
 * given, and reports msg.arg1 DOWNLOAD_COMPLETE or DOWNLOAD_FAILED to the handler.
 */
public class DMService extends Thread {
	public static final int DOWNLOAD_COMPLETE = 1;
	public static final int DOWNLOAD_FAILED = 2;

	private Context context;
	private String url;
	private String fileName;
	private String dir;
	private Handler handler;

	public DMService(Context context, String url, String fileName, String dir, Handler handler) {
		this.context = context;
		this.url = url;
		this.fileName = fileName;
		this.dir = dir;
		this.handler = handler;
	}

	public void run() {
		int result = DOWNLOAD_FAILED;
		try {
			// Example: a URL ending in "/files/wallet.apk" with no fileName saves as "wallet.apk";
			// a URL ending in "/" gives an empty name.
			String name = fileName == null || fileName.length() == 0 ? url.substring(url.lastIndexOf('/') + 1) : fileName;
			// When external storage is unavailable, getExternalFilesDir returns null, and the
			// resulting exception ends in the failed message.
			File folder = dir == null || dir.length() == 0 ? context.getExternalFilesDir(null) : new File(dir);
			folder.mkdirs();
			HttpURLConnection con = WalletHttpConnection.open(url);
			try {
				if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = con.getInputStream();
					try {
						FileOutputStream out = new FileOutputStream(new File(folder, name));
						try {
							byte[] b = new byte[8192];
							for (int n; (n = in.read(b)) > 0;) {
								out.write(b, 0, n);
							}
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
					// Set only after both streams have closed without error, so a broken transfer
					// still reports failed.
					result = DOWNLOAD_COMPLETE;
				}
			} finally {
				con.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The handler receives the result on its own looper's thread, not on this download thread.
		Message msg = handler.obtainMessage();
		msg.arg1 = result;
		handler.sendMessage(msg);
	}
}
