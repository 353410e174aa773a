/*
 * Requests an RSA public key from a gateway and extracts it from the reply, where the JSON reply's
 * data field is hex-encoded XML. getPublicKeyRequest builds the request, getPublicKeyResponse
 * sends it through the application's network gateway, and getKey or getKeyInfo read the reply.
 * getKey keeps the key in a static field shared by every caller and returns that stored value
 * whenever a reply brings no new one. getKeyInfo reports into a fresh map instead.
 */
package com.sp_11005000.wallet.client.framework.util;

import android.util.Log;

import cn.sysavex.wallet.client.framework.WApplication;

import com.sp_11005000.wallet.client.framework.vo.ProCode;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class PublicKeyUtils {

	/**
	 * Holds the last key read by getKey. It stays null until a successful reply with an RSA tag
	 * arrives, and is set back to null if a successful, non-empty reply lacks that tag.
	 */
	private static String publicKey = null;

	/**
	 * 获取公钥
	 * 
	 * @param data
	 * @return
	 */
	public static String getKey(String data) {
		
		try {
			JSONObject json = new JSONObject(data);
			JSONObject transmitRs = json.getJSONObject("transmitRs");// 获取所有内容
			String status = transmitRs.getString("status");
			if ("00000000".equals(status)) {
				// 解析响应信息
				String xmlData = transmitRs.getString("data");

				// An empty data string on success keeps the previously stored key and returns it.
				if (xmlData.length() == 0) {
					return publicKey;
				}
				String xmlResult = new String(StringUtils
						.hexStringToBytes(xmlData), "utf-8");

				publicKey = ParserUtils.getString(xmlResult, "RSA");

				Log.d("getKey", "publicKey>>>" + publicKey);
			} else {
				// 失败
				String xmlData = transmitRs.getString("data");
				String xmlResult = new String(StringUtils
						.hexStringToBytes(xmlData), "utf-8");
				String errMsg = ParserUtils.getString(xmlResult, "ERRMSG");
				// A missing or empty ERRMSG tag falls back to the fixed message for the status
				// code. The cached key is returned.
				if (errMsg == null || errMsg.length() == 0) {
					errMsg = Status.getRespMsg(status);
				}
				Log.d("getKey", "errMsg>>>" + errMsg);
			}

		} catch (Exception e) {
			// Any error, including bad JSON or bad hex, is printed, and the stored key is returned
			// unchanged.
			e.printStackTrace();
		}
		return publicKey;
	}

	/**
	 * 获取公钥并把反馈信息返回
	 * 
	 * @param data
	 *            ：请求返回数据
	 * @return Map<String, String>:公钥publicKey,失败时另含status反馈代码与ERRMSG
	 */
	public static Map<String, String> getKeyInfo(String data) {

		// This local key is separate from the static one, so getKeyInfo never changes what getKey
		// returns.
		String publicKey = null;
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(data);
			JSONObject transmitRs = json.getJSONObject("transmitRs");// 获取所有内容
			String status = transmitRs.getString("status");
			if ("00000000".equals(status)) {
				// 解析响应信息
				String xmlData = transmitRs.getString("data");

				String xmlResult = new String(StringUtils
						.hexStringToBytes(xmlData), "utf-8");

				publicKey = ParserUtils.getString(xmlResult, "RSA");
				map.put("publicKey", publicKey);
			} else {
				// 失败
				String xmlData = transmitRs.getString("data");
				String xmlResult = new String(StringUtils
						.hexStringToBytes(xmlData), "utf-8");
				String errMsg = ParserUtils.getString(xmlResult, "ERRMSG");
				if (errMsg == null || errMsg.length() == 0) {
					errMsg = Status.getRespMsg(status);
				}
				Log.d("getKey", "errMsg>>>" + errMsg);
				// On failure publicKey is still null, so the map holds a null key alongside status
				// and ERRMSG.
				map.put("publicKey", publicKey);
				map.put("status", status);
				map.put("ERRMSG", errMsg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * 组装获取公钥请求
	 * 
	 * @param appid
	 * @param trid
	 * @return
	 */
	public static String getPublicKeyRequest(String appid, String trid) {
		String processCode = ProCode.PUBKEY.Code();
		String request = null;
		String data = null;
		try {
			// 组装xml,并更新 processData 字段。
			XmlSerializer serializer = XmlPullParserFactory.newInstance()
					.newSerializer();
			StringWriter sw = new StringWriter();
			serializer.setOutput(sw);
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "USER_AUC_REQ_ROOT");
			serializer.startTag(null, "USER_AUC_REQ");
			// DEAL_TYPE is Integer.toHexString(3), which is "3".
			SerializerUtils.setItem(serializer, null, "DEAL_TYPE", Integer
					.toHexString(3));
			serializer.endTag(null, "USER_AUC_REQ");
			serializer.endTag(null, "USER_AUC_REQ_ROOT");
			serializer.endDocument();
			data = sw.toString();
			Log.d("xml", "xml=" + data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If building the XML failed, data is still null here and getBytes throws
		// NullPointerException to the caller.
		data = StringUtils.bytesToHexString(data.getBytes());

		JSONObject requestPubKey = new JSONObject();
		try {
			requestPubKey.put("AppID", appid);
			requestPubKey.put("TransactionID", trid);
			requestPubKey.put("ProcessCode", processCode);
			requestPubKey.put("ProcessData", data);
			requestPubKey.put("ExtendData", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		request = requestPubKey.toString();

		return request;
	}

	public static String getPublicKeyResponse(String requestData,
			WApplication wapp, byte[] aid) {

		String response = "";

		try {
			// Any exception from the gateway yields an empty string. Passed to getKey, that string
			// fails JSON parsing, so the stored key comes back.
			response = wapp.getNetworkManager().getSpAppGateWay().transmit(
					requestData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

}
