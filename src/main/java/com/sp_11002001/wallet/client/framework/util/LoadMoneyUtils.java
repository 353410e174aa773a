/*
 * Builds the client's requests and reads the server's replies for an electronic-cash load on a
 * card, plus a query for the bound bank card. Every request method writes a small XML document,
 * turns its bytes into a hex string, and wraps that in JSON with AppID, TransactionID, a
 * ProcessCode, the hex as ProcessData and an empty ExtendData; on any exception it returns null.
 * Replies are JSON in which transmitRs.status "00000000" means success, and transmitRs.data holds
 * hex-encoded UTF-8 XML that ParserUtils.getString reads field by field. The caller's globalVal
 * map carries state between steps: getLoadRequest stores TSMTERNO and getLoadInfo stores PTLSH,
 * QCMONEY and the other load results, which getReverseRequest and getNotifyRequest later read, so
 * those are meant to run after a successful load reply. Card access goes through
 * PaymentTransaction, both for the balance readers and for writeCard, which hands the returned
 * script and ARPC to the card.
 */
package com.sp_11002001.wallet.client.framework.util;

import cn.sysavex.wallet.client.framework.WApplication;

import com.brarator.reader.APDUResponse;
import com.brarator.reader.exception.ActionException;
import com.brarator.reader.trans.PaymentTransaction;
import com.brarator.reader.util.Parameter;
import com.sp_11002001.wallet.client.framework.vo.ProCode;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 功能：请求充值相关信息的工具类
 * 
 */
public class LoadMoneyUtils {
	private static final String TAG = "LoadMoneyUtils";

	/**
	 * 获取电子现金充值申请，POST报文的请求数据
	 * 
	 * @param globalVal
	 *            全局参数，保存TSMTERNO
	 * @param plt
	 *            <PaymentTransaction>
	 * @param pin
	 *            密码
	 * @param wapp
	 *            <WApplication>
	 * @param loadChannel
	 *            充值渠道
	 * @param cardType
	 *            卡类型
	 * @param aid
	 *            aid
	 * @param appId
	 *            应用id
	 * @param CardNum
	 *            卡号
	 * @param balance
	 *            卡内余额
	 * @param money
	 *            充值金额
	 * @param transactionId
	 *            交易ID
	 * @param branchNo
	 *            TSMTERNO
	 * @param qcTransType
	 *            QCTYPE
	 */
	public static String getLoadRequest(Map<String, String> globalVal, PaymentTransaction plt, String pin, WApplication wapp, byte[] loadChannel, int cardType, byte[] aid, String appId,
			String CardNum, String balance, String money, String transactionId, String branchNo, String qcTransType) {
		// The cryptogram fields below (ARQCDS, cvr, 9F10, 9F36, arqc) are read from the
		// transaction's attribute set, so they hold whatever the card transaction left there when
		// this method is called.
		Parameter<String> para = plt.getAttributes();
		String tranCode = StringUtils.getTranCode(cardType);
		String quickTransType = qcTransType;
		String ICCountNo = CardNum;
		// ZCACCOUNT, CD2 and CD3 are always sent as empty values.
		String zcAccount = "";
		String CD2 = "";
		String CD3 = "";
		// Card AID as uppercase hex; for example the bytes 0x1F, 0xA0 become "1FA0".
		String ICAppID = StringUtils.bytesToHexString(aid).toUpperCase();
		String ARQCDS = para.getAttribute("ARQCDS");
		String CVR = para.getAttribute("cvr");
		// Application account is fixed at "00", the same value getBankCardNoRequest sends as
		// APPACCOUNT.
		String appAccount = "00";
		String APPDATA = para.getAttribute("9F10");
		String APPCOUNT = para.getAttribute("9F36");
		String ARQC = para.getAttribute("arqc");
		String ICMoney = balance;
		// branchNo is sent as TSMTERNO and also stored in globalVal, where getReverseRequest later
		// sends it back as YJYQDLSH.
		String ydtlsh = branchNo;

		String req = null;
		XmlSerializer serializer;
		try {
			// A fresh serializer and writer are made on each call, so nothing is shared between
			// requests.
			serializer = XmlPullParserFactory.newInstance().newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			// The XML declaration says UTF-8 with standalone set; the bytes actually sent are
			// produced further down with String.getBytes().
			serializer.startDocument("utf-8", true);
			// Elements inside MW_TRANS_REQ appear in the order of the setItem calls, so reordering
			// those calls changes the message.
			serializer.startTag(null, "MW_TRANS_REQ_ROOT");
			serializer.startTag(null, "MW_TRANS_REQ");
			SerializerUtils.setItem(serializer, null, "TRANCODE", tranCode);
			SerializerUtils.setItem(serializer, null, "QCTYPE", quickTransType);
			SerializerUtils.setItem(serializer, null, "ICCOUNTNO", ICCountNo);
			SerializerUtils.setItem(serializer, null, "ICMONEY", ICMoney);
			SerializerUtils.setItem(serializer, null, "QCMONEY", money);
			SerializerUtils.setItem(serializer, null, "ZCACCOUNT", zcAccount);
			SerializerUtils.setItem(serializer, null, "PASSWORD", pin);
			SerializerUtils.setItem(serializer, null, "CD2", CD2);
			SerializerUtils.setItem(serializer, null, "CD3", CD3);
			SerializerUtils.setItem(serializer, null, "ICID", ICAppID);

			SerializerUtils.setItem(serializer, null, "ARQC", ARQC);
			SerializerUtils.setItem(serializer, null, "ARQCDATA", ARQCDS);
			SerializerUtils.setItem(serializer, null, "RESULT", CVR);
			SerializerUtils.setItem(serializer, null, "APPACCOUNT", appAccount);
			SerializerUtils.setItem(serializer, null, "APPDATA", APPDATA);
			SerializerUtils.setItem(serializer, null, "APPCOUNT", APPCOUNT);
			SerializerUtils.setItem(serializer, null, "TSMTERNO", ydtlsh);
			serializer.endTag(null, "MW_TRANS_REQ");
			serializer.endTag(null, "MW_TRANS_REQ_ROOT");
			serializer.endDocument();
			String XmlReqData = writer.toString();
			// Turns the XML bytes, taken in the platform default charset, into a hex string via
			// bytesToHexString; replies come back in the same hex form and are decoded with
			// hexStringToBytes.
			XmlReqData = StringUtils.bytesToHexString(XmlReqData.getBytes());
			writer.flush();
			writer.close();
			// ProcessCode tells the four request builders apart: RLOAD here, RECHARGE for the
			// reversal, NLOAD for the notify and INQUIRY for the bank-card query.
			String processCode = ProCode.RLOAD.Code();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppID", appId);
			jsonObject.put("TransactionID", transactionId);
			jsonObject.put("ProcessCode", processCode);
			jsonObject.put("ProcessData", XmlReqData);
			jsonObject.put("ExtendData", "");
			req = jsonObject.toString();
			// TSMTERNO is saved only after the JSON is fully built; if any earlier step throws,
			// globalVal is left unchanged.
			globalVal.put("TSMTERNO", ydtlsh);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null here means building failed and the trace was only printed, so callers check for
		// null before sending.
		return req;
	}

	/**
	 * 获取电子现金充值余额信息
	 */
	public static String getCardBalance(WApplication wapp, PaymentTransaction plt) {
		APDUResponse resp = null;
		try {
			// Only ActionException is caught and turned into null; other runtime errors from the
			// card call propagate to the caller.
			resp = plt.getCardBalance();
		} catch (ActionException e) {
			e.printStackTrace();
			return null;
		}
		byte[] buffer = resp.getResponseBuffer();
		// Skips the first three response bytes (six hex characters) and keeps the next six bytes
		// as twelve hex digits; a buffer shorter than nine bytes makes substring throw
		// StringIndexOutOfBoundsException, which is not caught.
		String ICMoneyData = StringUtils.bytesToHexString(buffer).substring(6, 18);
		ICMoneyData = StringUtils.getNum(ICMoneyData);
		// The result of getNum is taken as hundredths: "000000012345" parses to 12345.0 and
		// becomes 123.45 before parseMoney formats it; a non-numeric value throws
		// NumberFormatException here.
		Double dMoney = Double.parseDouble(ICMoneyData) / 100;
		ICMoneyData = StringUtils.parseMoney(dMoney);
		return ICMoneyData;
	}

	/**
	 * 获取电子现金充值余额信息
	 */
	public static String getIcMoneyData(WApplication wapp, PaymentTransaction plt) {

		APDUResponse resp = null;
		try {
			resp = plt.getCardBalance();
		} catch (ActionException e) {
			e.printStackTrace();
			return null;
		}
		byte[] buffer = resp.getResponseBuffer();
		// Same slice as getCardBalance but left unconverted, so parseIcMoney can format it later.
		String ICMoneyData = StringUtils.bytesToHexString(buffer).substring(6, 18);
		return ICMoneyData;
	}

	/**
	 * 芯片内余额数据格式化后，显示在客户端
	 * 
	 * @param balance
	 *            电子现金余额数据
	 * @return String 已通过格式化后的电子现金余额
	 * @throws Exception
	 */
	public static String parseIcMoney(String balance) throws Exception {
		// Null input throws a bare Exception with no message instead of reaching the number parse.
		if (balance == null)
			throw new Exception();
		String IcMoneyData = StringUtils.getNum(balance);
		// Same hundredths conversion as getCardBalance: "000000000500" becomes 5.0.
		Double dIcMoney = Double.parseDouble(IcMoneyData) / 100;
		return StringUtils.parseMoney(dIcMoney);
	}

	/**
	 * 将卡片脚本写入卡片
	 * 
	 * @param script
	 *            <卡片脚本>
	 * @param arpc
	 *            <卡片arpc>
	 * @param plt
	 *            <PaymentTransaction>
	 * @return ture 成功 false 失败
	 */
	public static boolean writeCard(String script, String arpc, PaymentTransaction plt) {
		boolean ret = false;
		try {
			// The third argument is the ARPC length in bytes, half its hex length: a 16-character
			// ARPC gives 8. A null arpc throws inside the try, so the method returns false, as it
			// does for any other failure.
			ret = plt.afterLoad(script, arpc, arpc.length() / 2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 冲正是否成功判断
	 * 
	 * @param respDate
	 * @return boolean
	 * 
	 */
	public static boolean reverseIsOk(String respDate) {
		boolean isOk = false;

		try {
			// Only the exact status "00000000" counts as success; malformed JSON or a missing
			// transmitRs or status key yields false with nothing logged.
			JSONObject json = new JSONObject(respDate);
			JSONObject transmitRs = json.getJSONObject("transmitRs");// 获取错误码和错误信息
			String status = transmitRs.getString("status");
			if ("00000000".equals(status)) {
				isOk = true;
			} else {
				isOk = false;
			}
		} catch (JSONException e) {
		}
		return isOk;
	}

	/**
	 * 电子现金充值申请返回信息的解析
	 * 
	 * @param globalVal
	 *            全局参数
	 * @param responseData
	 *            后台返回的数据
	 * @return flag=1 成功 arpc、writeCardScript； <br>
	 *         2 失败 status ERRMSG.
	 */
	public static Map<String, String> getLoadInfo(Map<String, String> globalVal, final String responseData) {
		Map<String, String> mapInfo = new HashMap<String, String>();
		String arpc;
		String writeCardScript;
		String MLS, XMLDATA;

		String DATE;
		String POUNDAGE;
		String QCMONEY;
		String PTLSH;
		String IDDATE;
		try {
			JSONObject json = new JSONObject(responseData);
			JSONObject transmitRs = json.getJSONObject("transmitRs");// 获取错误码和错误信息
			String status = transmitRs.getString("status");
			// On success each field is read by tag name; a tag absent from the reply gives null
			// from ParserUtils.getString and is stored as null.
			if ("00000000".equals(status)) {
				XMLDATA = transmitRs.getString("data");
				// Turns the hex back into bytes and reads them as UTF-8; hex "3C41" would yield
				// "<A".
				XMLDATA = new String(StringUtils.hexStringToBytes(XMLDATA), "utf-8");
				arpc = ParserUtils.getString(XMLDATA, "ARPC");
				writeCardScript = ParserUtils.getString(XMLDATA, "JIAOBEN");
				MLS = ParserUtils.getString(XMLDATA, "MLS");

				DATE = ParserUtils.getString(XMLDATA, "DATE");
				POUNDAGE = ParserUtils.getString(XMLDATA, "POUNDAGE");
				QCMONEY = ParserUtils.getString(XMLDATA, "QCMONEY");
				PTLSH = ParserUtils.getString(XMLDATA, "PTLSH");
				IDDATE = ParserUtils.getString(XMLDATA, "IDDATE");
				mapInfo.put("arpc", arpc);
				mapInfo.put("writeCardScript", writeCardScript);
				// flag "1" marks success, and the caller then has arpc and writeCardScript to pass
				// to writeCard.
				mapInfo.put("flag", "1");

				// These copies let later steps reuse the reply: getReverseRequest reads PTLSH and
				// QCMONEY, and getNotifyRequest reads PTLSH.
				globalVal.put("ARPC", arpc);
				globalVal.put("JIAOBEN", writeCardScript);
				globalVal.put("MLS", MLS);

				globalVal.put("DATE", DATE);
				globalVal.put("POUNDAGE", POUNDAGE);
				globalVal.put("QCMONEY", QCMONEY);
				globalVal.put("PTLSH", PTLSH);
				globalVal.put("IDDATE", IDDATE);
			} else {
				XMLDATA = transmitRs.getString("data");
				XMLDATA = new String(StringUtils.hexStringToBytes(XMLDATA), "utf-8");
				// Prefers the server's ERRMSG text and falls back to Status.getRespMsg(status)
				// when it is null or empty.
				String ERROR_MESSAGE = ParserUtils.getString(XMLDATA, "ERRMSG");
				if (ERROR_MESSAGE == null || ERROR_MESSAGE.length() == 0)
					ERROR_MESSAGE = Status.getRespMsg(status);
				mapInfo.put("status", status);
				mapInfo.put("flag", "2");
				mapInfo.put("ERRMSG", ERROR_MESSAGE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Every put comes after the last call that can throw a caught exception, so on bad JSON, a
		// missing data key or a decoding failure the map comes back empty, with no flag.
		return mapInfo;
	}

	/**
	 * 获取电子现金充值冲正 POST 报文的请求数据
	 * 
	 * @param cardType
	 *            卡类型
	 * @param appId
	 *            应用ID
	 * @param globalVal
	 *            全局参数
	 * @param qianmingkey
	 *            交易ID
	 * @return
	 * 
	 */

	public static String getReverseRequest(int cardType, String appId, Map<String, String> globalVal,
			final String qianmingkey) {
		String REVERSETRANCODE = StringUtils.getReverseTranCode(cardType);
		// QCTYPE is fixed at "0" for the reversal, unlike the caller-supplied type in
		// getLoadRequest.
		String ICPAYTYPE = "0";
		// These come from globalVal as left by getLoadRequest (TSMTERNO) and getLoadInfo (PTLSH,
		// QCMONEY); a key never stored reads as null.
		String TSMTERNO = globalVal.get("TSMTERNO");
		String PTLSH = globalVal.get("PTLSH");
		String CZMONEY = globalVal.get("QCMONEY");
		String XmlReqData = null;

		String req = null;

		try {
			XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "MW_CZ_REQ_ROOT");
			serializer.startTag(null, "MW_CZ_REQ");
			SerializerUtils.setItem(serializer, null, "TRANCODE", REVERSETRANCODE);
			SerializerUtils.setItem(serializer, null, "QCTYPE", ICPAYTYPE);
			SerializerUtils.setItem(serializer, null, "YJYQDLSH", TSMTERNO);
			SerializerUtils.setItem(serializer, null, "YICLSH", PTLSH);
			SerializerUtils.setItem(serializer, null, "CZMONEY", CZMONEY);
			serializer.endTag(null, "MW_CZ_REQ");
			serializer.endTag(null, "MW_CZ_REQ_ROOT");
			serializer.endDocument();
			XmlReqData = writer.toString();
			writer.flush();
			writer.close();
			XmlReqData = StringUtils.bytesToHexString(XmlReqData.getBytes());

			// RECHARGE is the process code for the reversal message.
			String processCode = ProCode.RECHARGE.Code();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppID", appId);
			jsonObject.put("TransactionID", qianmingkey);
			jsonObject.put("ProcessCode", processCode);
			jsonObject.put("ProcessData", XmlReqData);
			jsonObject.put("ExtendData", "");
			req = jsonObject.toString();
		} catch (JSONException e2) {
			e2.printStackTrace();
		} catch (XmlPullParserException e2) {
			e2.printStackTrace();
		} catch (IllegalArgumentException e2) {
			e2.printStackTrace();
		} catch (IllegalStateException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// Null when any step above threw; each catch only prints the stack trace.
		return req;
	}

	/**
	 * 获取电子现金充值通知 POST 报文的请求数据
	 * 
	 * @param appId
	 *            应用ID
	 * @param globalVal
	 *            全局参数
	 * @param cardType
	 *            卡类型
	 * @param resultNumber
	 *            写卡结果，true 上送 "1"，false 上送 "2"
	 * @param qianmingkey
	 *            交易ID
	 * @return
	 * 
	 */

	public static String getNotifyRequest(String appId, Map<String, String> globalVal, int cardType, boolean resultNumber, final String qianmingkey) {
		String NOTIFYTRANCODE = StringUtils.getNotifyTranCode(cardType);
		// The write-card outcome is sent as "1" for true and "2" for false.
		String JBRESULT = resultNumber ? "1" : "2";
		// No method in this class stores TCTRADE, so its value is whatever the caller put into
		// globalVal.
		String TCTRADE = globalVal.get("TCTRADE");
		// FUNCCODE is always "1".
		String FUNCCODE = "1";
		// PTLSH from the load reply goes back as YICLSH, the same value the reversal sends.
		String YICLSH = globalVal.get("PTLSH");
		String XmlReqData = null;
		String req = null;


		try {
			XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "MW_TZ_REQ_ROOT");
			serializer.startTag(null, "MW_TZ_REQ");
			SerializerUtils.setItem(serializer, null, "TRANCODE", NOTIFYTRANCODE);
			SerializerUtils.setItem(serializer, null, "JBRESULT", JBRESULT);
			SerializerUtils.setItem(serializer, null, "TCTRADE", TCTRADE);
			SerializerUtils.setItem(serializer, null, "FUNCCODE", FUNCCODE);
			SerializerUtils.setItem(serializer, null, "YICLSH", YICLSH);
			serializer.endTag(null, "MW_TZ_REQ");
			serializer.endTag(null, "MW_TZ_REQ_ROOT");
			serializer.endDocument();
			XmlReqData = writer.toString();
			writer.flush();
			writer.close();
			XmlReqData = StringUtils.bytesToHexString(XmlReqData.getBytes());
			// NLOAD is the process code for the notify message.
			String processCode = ProCode.NLOAD.Code();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppID", appId);
			jsonObject.put("TransactionID", qianmingkey);
			jsonObject.put("ProcessCode", processCode);
			jsonObject.put("ProcessData", XmlReqData);
			jsonObject.put("ExtendData", "");
			req = jsonObject.toString();

		} catch (JSONException e2) {
			e2.printStackTrace();
		} catch (XmlPullParserException e2) {
			e2.printStackTrace();
		} catch (IllegalArgumentException e2) {
			e2.printStackTrace();
		} catch (IllegalStateException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// Null when building failed, as in the other request builders.
		return req;
	}

	/**
	 * 通知指令发送判定结果
	 * 
	 * @param respDate
	 * @return
	 */
	public static boolean notifyIsOk(String respDate) {
		boolean isOk = false;
		// A null or empty reply returns false without parsing; JSON failures print a trace and
		// also return false.
		if (null != respDate && !"".equals(respDate)) {
			try {
				JSONObject json = new JSONObject(respDate);
				JSONObject transmitRs = json.getJSONObject("transmitRs");// 获取错误码和错误信息
				String status = transmitRs.getString("status");
				if ("00000000".equals(status)) {
					isOk = true;
				} else {
					isOk = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isOk;
	}

	/**
	 * 获取查询绑定银行卡请求的XML数据
	 * 
	 * @param appId
	 * @param aid
	 * @param CardNum
	 * @param ICCID
	 * @param qianmingkey
	 *            交易ID
	 * @return
	 */

	public static String getBankCardNoRequest(String appId, byte[] aid, String CardNum, String ICCID, final String qianmingkey) {

		// Uppercase hex of the AID, as in getLoadRequest, sent here as AID.
		String ICAppID = StringUtils.bytesToHexString(aid).toUpperCase();
		String APPAccount = "00";
		String XmlReqData = null;
		String req = null;
		try {

			XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "USER_QUE_REQ_ROOT");
			serializer.startTag(null, "USER_QUE_REQ");
			SerializerUtils.setItem(serializer, null, "ICCID", ICCID);
			SerializerUtils.setItem(serializer, null, "AID", ICAppID);
			SerializerUtils.setItem(serializer, null, "ICCOUNTNO", CardNum);
			SerializerUtils.setItem(serializer, null, "APPACCOUNT", APPAccount);
			serializer.endTag(null, "USER_QUE_REQ");
			serializer.endTag(null, "USER_QUE_REQ_ROOT");
			serializer.endDocument();
			XmlReqData = writer.toString();

			writer.flush();
			writer.close();
			XmlReqData = StringUtils.bytesToHexString(XmlReqData.getBytes());

			// INQUIRY is the process code for the bank-card query.
			String processCode = ProCode.INQUIRY.Code();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppID", appId);
			jsonObject.put("TransactionID", qianmingkey);
			jsonObject.put("ProcessCode", processCode);
			jsonObject.put("ProcessData", XmlReqData);
			jsonObject.put("ExtendData", "");
			req = jsonObject.toString();

		} catch (JSONException e2) {
			e2.printStackTrace();
		} catch (XmlPullParserException e2) {
			e2.printStackTrace();
		} catch (IllegalArgumentException e2) {
			e2.printStackTrace();
		} catch (IllegalStateException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		return req;
	}

	/**
	 * 解析已经绑定银行卡的返回数据
	 * 
	 * @param response
	 * @return
	 */
	public static Map<String, String> getBankCardNoInfo(final String response) {
		Map<String, String> mapInfo = new HashMap<String, String>();
		JSONObject json;
		// These defaults are replaced on success by ParserUtils results, which can be null when a
		// tag is absent.
		String mainAccount = "";
		String money = "";
		try {
			json = new JSONObject(response);
			JSONObject transmitRs = json.getJSONObject("transmitRs");// 获取错误码和错误信息
			String status = transmitRs.getString("status");
			if ("00000000".equals(status)) {
				String XMLDATA = transmitRs.getString("data");
				XMLDATA = new String(StringUtils.hexStringToBytes(XMLDATA), "utf-8");
				mainAccount = ParserUtils.getString(XMLDATA, "MAINACCOUNT");
				money = ParserUtils.getString(XMLDATA, "ACCOUNTMONEY");
				mapInfo.put("MAINACCOUNT", mainAccount);
				mapInfo.put("ACCOUNTMONEY", money);
				// flag "1" marks success, with MAINACCOUNT and ACCOUNTMONEY filled in.
				mapInfo.put("flag", "1");
			} else {
				String ERROR_MESSAGE = "";
				String XMLDATA = transmitRs.getString("data");
				XMLDATA = new String(StringUtils.hexStringToBytes(XMLDATA), "utf-8");
				// Same fallback as getLoadInfo: the server's ERRMSG, or Status.getRespMsg(status)
				// when it is null or empty.
				ERROR_MESSAGE = ParserUtils.getString(XMLDATA, "ERRMSG");
				if (ERROR_MESSAGE == null || ERROR_MESSAGE.length() == 0)
					ERROR_MESSAGE = Status.getRespMsg(status);
				mapInfo.put("flag", "2");
				mapInfo.put("status", status);
				mapInfo.put("ERRMSG", ERROR_MESSAGE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// As in getLoadInfo, a parse or decoding failure returns an empty map without a flag.
		return mapInfo;
	}

}
