/*
 * Sends an XML request body by HTTP POST and returns the response text or one of two error
 * markers. post stores the context and a preferences wrapper in static fields. If the body
 * contains a <controlinfo> tag, it inserts a block of device tags right after that tag; the block
 * is built by getAttachXML from helper getters that read those static fields. The body is signed
 * with a nested SHA1 digest, sent in GB2312, and any exception replaces the whole response with
 * CONN_TIMEOUT. The getters that read CTX or sharedPrefs depend on post having stored them first.
 */
package com.unicom.wopay.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.unicom.wopay.utils.DeviceUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.aes.Encode;
import com.unicom.wopay.utils.aes.SHA1EncryptionUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomerHttpClient {
	/**
	 * Returned by post instead of a response whenever connecting, writing or reading throws any
	 * exception, not only on a timeout.
	 */
	public final static String CONN_TIMEOUT="error_conn_timeout";
	/**
	 * Returned by post when isNetworkConnected reports no usable network; no connection is opened
	 * in that case.
	 */
	public final static String NO_NET_WORK="error_no_network";


	/**
	 * Overwritten by every post call and read by the tag getters, so they see the context of the
	 * most recent post.
	 */
	static Context CTX;

	static MySharedPreferences sharedPrefs;

	public static String post(Context ctx, String url, String word)
	{
		CTX=ctx;
		sharedPrefs = new MySharedPreferences(ctx);
		//拼接xml数据
		if(word.indexOf("<controlinfo>")!=-1)
		{

			StringBuffer sb = new StringBuffer();

			// Only the first two pieces of the split are kept, e.g.
			// "a<controlinfo>b</controlinfo>" becomes "a<controlinfo>", the device tags, then
			// "b</controlinfo>".
			sb.append(word.split("<controlinfo>")[0]);
			sb.append("<controlinfo>");
			sb.append(getAttachXML());
			sb.append(word.split("<controlinfo>")[1]);
			word=sb.toString();
		}

		MyLog.i("CustomerHttpClient", word);

		// Holds either the response lines or one error marker, never both.
		StringBuffer sb= new StringBuffer();

		if(!isNetworkConnected(ctx)){
			sb.append(NO_NET_WORK);
		} else {

			BufferedWriter out = null;
			BufferedReader in = null;

			try {
				URL realUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();

				conn.setRequestProperty("content-type", "text/xml");
				conn.setRequestProperty("Accept-Charset", "GB2312");
				conn.setRequestProperty("contentType", "GB2312");

				//报文签名：SHA1(SHA1("2"+版本号)+报文)
				String sha1=SHA1EncryptionUtil.SHA1(SHA1EncryptionUtil.SHA1("2"+DeviceUtils.getVersionName(ctx))+word.trim());

				conn.setRequestProperty("SignatureCharacter", sha1);

				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(60000);
				conn.setReadTimeout(60000);

				// Extra header derived from the stored user number through Encode.Md5.
				String safeStr=Encode.Md5(sharedPrefs.getUserNumber(), true);
				conn.setRequestProperty("CookieSafeStr", safeStr);

				conn.connect();
				// Written as GB2312 to match the charset headers set above.
				out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(),"GB2312"));
				out.write(word);
				out.flush();


				in = new BufferedReader(
						new InputStreamReader(conn.getInputStream(),"GB2312"));
				String line;
				while ((line = in.readLine()) != null) {
					// Each line gets a trailing newline, so a non-empty response always ends with
					// one.
					sb.append(line+"\n");
				}
			} catch (Exception e) {
				MyLog.e("exception","Exception  :"+e.toString());
				e.printStackTrace();
				// Any partial response already read is dropped, so callers see just the marker.
				sb.setLength(0);
				sb.append(CONN_TIMEOUT);
			}
			finally {

				// Each stream is closed on its own, so a failure closing one does not stop the
				// other from closing.
				if(in!=null){
					try {
						in.close();
					} catch (IOException e) {
						MyLog.e("ioexception", "input stream exception");
						e.printStackTrace();
					}
				}
				if(out!=null){
					try {
						out.close();
					} catch (IOException e) {
						MyLog.e("ioexception", "output stream exception");
						e.printStackTrace();
					}
				}
			}
		}

		return sb.toString();
	}



	/**
	 * Returns true only when a context is given and an active network exists and reports itself
	 * available; a null context or no active network gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}


	public static String getOSVersion() {

		return "<osver>" + Build.VERSION.RELEASE + "</osver>";

	}


	public static String getLocalMacAddress() {

		WifiManager wifi = (WifiManager) CTX

		.getSystemService(Context.WIFI_SERVICE);

		WifiInfo info = wifi.getConnectionInfo();

		// Relies on CTX, so it works only after post has stored a context.
		return "<mac>" + info.getMacAddress() + "</mac>";

	}


	public static String getIMEI() {

		String po = "";

		String imsi =

			((TelephonyManager) CTX.getSystemService(Context.TELEPHONY_SERVICE))
			.getSubscriberId();


		if (imsi != null) {

			// Four known IMSI prefixes map to fixed operator names; any other IMSI is put into the
			// tag as is, and a null IMSI gives a fixed unknown-operator text.
			if (imsi.startsWith("46000")
					|| imsi.startsWith("46002")) {
				po = "<po>中国移动</po>";

			} else if (imsi.startsWith("46001")) {
				po = "<po>中国联通</po>";

			} else if (imsi.startsWith("46003")) {

				po = "<po>中国电信</po>";

			} else {
				po = "<po>" + imsi + "</po>";
			}

		} else {
			po = "<po>未知运营商</po>";
		}

		// String concatenation turns a null device id or IMSI into the text "null" inside its tag.
		return "<imei>" + ((TelephonyManager) CTX.getSystemService(Context.TELEPHONY_SERVICE))

		.getDeviceId() + "</imei>" + "<imsi>" + imsi
		+ "</imsi>" + po;

	}


	public static String getPhoneModelAndManufacturer() {

		return "<pm>" + Build.MODEL + "</pm>"

		+ "<pf>" + Build.MANUFACTURER + "</pf>";

	}

	public static String getLatitudeAndLongtitue() {

		// GPS values come from stored preferences, so sharedPrefs must have been set by post.
		return "<lng>" + sharedPrefs.getGpsLng() + "</lng>"

		+ "<lat>" + sharedPrefs.getGpsLati()+ "</lat>";

	}

	public static String getCH(){

		return "<ch>" + DeviceUtils.getSourceID(CTX) + "</ch>";
	}


	public static String getAttachXML() {

		// Tags appear in fixed order: osver, mac, imei, imsi, po, pm, pf, lng, lat, ch.
		return getOSVersion()+ getLocalMacAddress()+getIMEI()+getPhoneModelAndManufacturer()+getLatitudeAndLongtitue()+getCH();

	}

}
