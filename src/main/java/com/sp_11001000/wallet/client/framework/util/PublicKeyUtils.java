/*
 * Fetches a server RSA public key in three steps. getPublicKeyRequest builds a JSON request whose
 * ProcessData is a hex-encoded XML body, getPublicKeyResponse sends it through the application's
 * gateway, and getKey or getKeyInfo parse the reply. Each reply holds a transmitRs object with a
 * status and hex data, which is decoded as UTF-8 text so ParserUtils can read the RSA or ERRMSG
 * field. getKey keeps the last key in a static field shared by all callers; getKeyInfo leaves that
 * field untouched.
 */
package com.sp_11001000.wallet.client.framework.util;

import android.util.Log;

import cn.sysavex.wallet.client.framework.WApplication;

import com.sp_11001000.wallet.client.framework.vo.ProCode;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class PublicKeyUtils {

	/**
	 * Last key parsed by getKey. It stays null until a success reply with non-empty data arrives,
	 * and it is returned again whenever a later reply carries no key.
	 */
	private static String publicKey = null;
	/**
	 * 获取公钥
	 * @param response 响应数据
	 * @return 公钥
	 */
	public static String getKey(String response) {
		
		try {
			JSONObject jo = new JSONObject(response);
			JSONObject transModelRs = jo.getJSONObject("transmitRs");
			String status = transModelRs.getString("status");
			String errMsg = "";
			// 错误码判断
			if ("00000000".equals(status)){
				// 成功处理
				String processData = transModelRs.getString("data");
				// A success status with empty data returns the key cached by an earlier call,
				// which may still be null.
				if (processData.length()==0) {
					return publicKey;
				}
				errMsg = processData;
				errMsg = new String(StringUtils.hexStringToBytes(errMsg), "utf-8");
				publicKey = ParserUtils.getString(errMsg, "RSA");
				Log.d("getKey", "publicKey>>>"+publicKey);
			}else {
				// 失败处理
				errMsg = transModelRs.getString("data");
				errMsg = new String(StringUtils.hexStringToBytes(errMsg), "utf-8");
				errMsg = ParserUtils.getString(errMsg, "ERRMSG");
				// With no ERRMSG in the decoded data, the text comes from Status.getRespMsg, e.g.
				// "00100004" gives 参数值错误. The message is only logged, and the cached key is
				// returned unchanged.
				if (errMsg == null || errMsg.length()==0) {
					errMsg = Status.getRespMsg(status);
				}
				Log.d("getKey", "errMsg>>>"+errMsg);
			}
		} catch (Exception e) {
			// Parse and decode failures are swallowed, so the caller gets the cached key rather
			// than an exception.
			e.printStackTrace();
		}
		
		return publicKey;
	}
	
	/**
	 * 获取公钥
	 * @param response 响应数据
	 * @return 公钥和错误信息
	 */
	public static Map<String, String> getKeyInfo(String response) {
		
		Map<String, String> result = new HashMap<String, String>();
		// This local shadows the static cache, so this method never changes what getKey returns.
		String publicKey = null;
		try {
			JSONObject jo = new JSONObject(response);
			JSONObject transModelRs = jo.getJSONObject("transmitRs");
			String status = transModelRs.getString("status");
			String errMsg = "";
			// 错误码判断
			if ("00000000".equals(status)){
				// 成功处理
				String processData = transModelRs.getString("data");
				errMsg = processData;
				errMsg = new String(StringUtils.hexStringToBytes(errMsg), "utf-8");
				publicKey = ParserUtils.getString(errMsg, "RSA");
				result.put("publicKey", publicKey);
			}else {
				// 失败处理
				errMsg = transModelRs.getString("data");
				errMsg = new String(StringUtils.hexStringToBytes(errMsg), "utf-8");
				errMsg = ParserUtils.getString(errMsg, "ERRMSG");
				if (errMsg == null || (errMsg.length()==0)) {
					errMsg = Status.getRespMsg(status);
				}
				Log.d("getKey", "errMsg>>>"+errMsg);
				// On failure the map holds a null publicKey plus status and ERRMSG. On success it
				// holds only publicKey, so the presence of status marks an error. If parsing
				// throws before any put, the map comes back empty.
				result.put("publicKey", publicKey);
				result.put("status", status);
				result.put("ERRMSG", errMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 构造获取公钥的请求xml
	 * 
	 * @param appID appID
	 * @param txnID 交易流水号
	 * @return
	 */
	public static String getPublicKeyRequest(String appID, String txnID) {

		String processCode = ProCode.PUBKEY.Code();
		String processData = null;
		String extendData = "";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			StringWriter sw = new StringWriter();
			serializer.setOutput(sw);
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "USER_AUC_REQ_ROOT");
			serializer.startTag(null, "USER_AUC_REQ");
			// -- 报文体 -->
			SerializerUtils.setItem(serializer, null, "DEAL_TYPE", Integer.toHexString(3));
			serializer.endTag(null, "USER_AUC_REQ");
			serializer.endTag(null, "USER_AUC_REQ_ROOT");
			serializer.endDocument();
			
			processData = sw.toString();
			Log.d("xml", "xml=" + processData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If serialization threw above, processData is still null and this line throws
		// NullPointerException to the caller.
		processData = StringUtils.bytesToHexString(processData.getBytes());

		JSONObject requestPubKey = new JSONObject();
		try {
			requestPubKey.put("AppID", appID);
			requestPubKey.put("TransactionID", txnID);
			requestPubKey.put("ProcessCode", processCode);
			requestPubKey.put("ProcessData", processData);
			requestPubKey.put("ExtendData", extendData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String request = requestPubKey.toString();
	
		return request;
	}
	
	/**
	 * 发送请求数据，获取公钥的响应
	 * @param request 请求数据
	 * @return 响应数据
	 */
	public static String getPublicKeyResponse(String request,WApplication wapp, byte[] aid){
		String response = "";
		try {
			// A transmit failure leaves the empty string. getKey then fails to parse it and
			// answers with the cached key.
			response = wapp.getNetworkManager().getSpAppGateWay().transmit(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return response;
	}
}
