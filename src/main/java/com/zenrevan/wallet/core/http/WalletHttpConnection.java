/*
 * Each connect call opens a fresh connection, writes the body, reads the whole reply as UTF-8 and
 * returns the status, the body and the Set-Cookie name=value pair in an HttpResult; no exception
 * reaches the caller.
 */
package com.zenrevan.wallet.core.http;

import com.zenrevan.wallet.core.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * POSTs a task's JSON body over HTTP(S). https checks certificates and host names against the
 * platform defaults. No connection gives code -4, a timeout -8.
 */
public class WalletHttpConnection {
	private static final String TAG = "WalletHttpConnection";
	private NetworkSession session;

	public WalletHttpConnection(NetworkSession session) {
		this.session = session;
	}

	public HttpResult connect(HttpTask task, String cookie) {
		HttpURLConnection con = null;
		try {
			con = open(task.getUrl());
			con.setReadTimeout(30000);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			if (cookie != null) {
				con.setRequestProperty("Cookie", cookie);
			}
			byte[] body = task.getBody().getBytes("UTF-8");
			Log.d(TAG, "connect", task.getUrl() + " " + task.getBody());
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.close();
			int code = con.getResponseCode();
			// At status 400 and above the error stream is read; it can be null, which leaves res
			// as "".
			InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
				in.close();
			}
			String res = buf.toString("UTF-8");
			Log.d(TAG, "connect", code + " " + res);
			// When several Set-Cookie headers arrive, getHeaderField gives only the last.
			String setCookie = con.getHeaderField("Set-Cookie");
			// Cuts off the attributes: "SID=ab; Path=/" becomes "SID=ab"; a value with no ';', or
			// one starting with ';', is kept whole.
			if (setCookie != null && setCookie.indexOf(';') > 0) {
				setCookie = setCookie.substring(0, setCookie.indexOf(';'));
			}
			return new HttpResult(code, res, setCookie);
		} catch (SocketTimeoutException e) {
			return new HttpResult(-8, null, null);
		} catch (Exception e) {
			Log.d(TAG, "connect", e.toString());
			return new HttpResult(-4, null, null);
		} finally {
			// Runs on every path, success or failure.
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/** A connection to url; https uses the platform's certificate and host name checks. */
	public static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(15000);
		return con;
	}
}
