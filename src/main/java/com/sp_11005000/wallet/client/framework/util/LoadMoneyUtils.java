/*
 * Builds and parses the hex-field and JSON messages of a card load flow, and drives the card
 * through a PaymentTransaction. getLoadRequest packs the load request and records the serial, card
 * number and amount in the caller's globalVal map. getReverseRequest and getNotifyRequest later
 * read those same keys, so the load request must be built first on the same map. getLoadInfo
 * splits a successful response into arpc and script, which writeCard hands to the transaction. The
 * remaining methods read the card balance, test a response status against "00000000", or build and
 * parse the XML bank-card-number inquiry.
 */
package com.sp_11005000.wallet.client.framework.util;

import android.util.Log;

import cn.sysavex.wallet.client.framework.WApplication;

import com.brarator.reader.APDUResponse;
import com.brarator.reader.exception.ActionException;
import com.brarator.reader.trans.PaymentTransaction;
import com.brarator.reader.util.Parameter;
import com.sp_11005000.wallet.client.framework.vo.ProCode;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Every member is static, and the class keeps no data of its own; state passes only through
 * arguments, the globalVal map and the transaction.
 */
public class LoadMoneyUtils {

	private static final String TAG = "LoadMoneyUtils";

	/**
	 * 获得充值请求参数
	 */
	public static String getLoadRequest(Map<String, String> globalVal,
			PaymentTransaction transaction, String password,
			WApplication wapp, byte[] channel, int type, byte[] aid,
			String appid, String iccardno, String iccardBalance, String amount,
			String transactionID, String bankTransactionId, String random) {
		// The transaction's attribute set supplies the card system data that is appended near the
		// end of ProcessData.
		Parameter<String> par = transaction.getAttributes();

		// 卡账户类型
		StringUtils.getTranCode(type);
		StringUtils.bytesToHexString(aid).toUpperCase();

		par.getAttribute("cvr");
		// 卡账户种类标识
		String sur = "00";
		par.getAttribute("9F37");
		String loadno = transactionID;
		String loadphone = iccardno;

		// 电子现金余额
		String amt = iccardBalance;

		String processCode = "";
		String requestBody = null;
		// ProcessData joins fields in a fixed order: the length-prefixed serial, card number,
		// password, amount, balance, account kind, four empty fields, card system data and the
		// random value. Any exception in this block leaves requestBody null and globalVal
		// unchanged.
		try {
			StringBuffer processData = new StringBuffer();
			ByteBuffer linNByteBuf = ByteBuffer.allocate(2);
			// The prefix is the serial's byte count as a big-endian short, before
			// HexBinary.encode. A 20-hex-character transactionID gives 10, which is bytes 0x00
			// 0x0A. Integer division drops an odd final half byte from the count.
			linNByteBuf.putShort((short) (loadno.length() / 2));
			processData.append(HexBinary.encode(linNByteBuf.array()));
			processData.append(loadno);

			// 不足恢复空格
			loadphone = StringUtils.getAccountForRemSpace(loadphone);
			processData.append(Util.encodeMessage(loadphone));

			// The password is sent as the hex of its bytes in the platform default charset, then
			// wrapped by encodeHexMessage like the amount fields.
			String pwd = Util.encodeHexMessage(HexBinary.encode(password
					.getBytes()));
			processData.append(pwd);
			processData.append(Util.encodeHexMessage(amount));
			amt = Util.encodeHexMessage(amt);
			Log.v("LoadMoneyUtils", "电子现金余额bal>>>>>>>>>>>>>>>>>>>>>" + amt);
			processData.append(amt);
			processData.append(Util.encodeMessage(sur));
			String comics = Util.encodeMessage("");
			processData.append(comics);
			processData.append(Util.encodeMessage(""));
			processData.append(Util.encodeMessage(""));
			processData.append(Util.encodeMessage(""));

			// CardUtils builds the card system data from the transaction attributes, and it is
			// appended as is, without the encodeMessage wrapping used for the fields around it.
			String cardSys = CardUtils.builerSendICSystemData(par);
			processData.append(cardSys);
			processData.append(Util.encodeMessage(random));
			processCode = ProCode.RLOAD.Code();

			JSONObject req = new JSONObject();
			req.put("AppID", appid);
			req.put("TransactionID", transactionID);
			req.put("ProcessCode", processCode);
			req.put("ProcessData", processData.toString());
			req.put("ExtendData", "");

			requestBody = req.toString();

			// These entries are the only link to the later reverse and notify requests, which read
			// TSMTERNO, QCMONEY and icCardNumber back out of the same map. PTLSH repeats the
			// transaction id.
			globalVal.put("TSMTERNO", transactionID);
			globalVal.put("icCardNumber", loadphone);
			globalVal.put("PTLSH", transactionID);// 流水号
			globalVal.put("QCMONEY", amount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestBody;
	}

	/**
	 * 获得卡内余额
	 * 
	 * @param wapp
	 * @param transaction
	 * @return
	 */
	public static String getCardBalance(WApplication wapp,
			PaymentTransaction transaction) {
		APDUResponse apduRep = null;
		try {
			// An ActionException from the card read is logged and gives null, so the lines below
			// only run with a response.
			apduRep = transaction.getCardBalance();
		} catch (ActionException e) {
			Log.w(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>",
					"getCardBalance error.", e);
			return null;
		}
		byte[] buffer = apduRep.getResponseBuffer();
		String hexStr = StringUtils.bytesToHexString(buffer);
		Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", "卡内余额hexStr>>>"
				+ hexStr);

		// Takes hex characters 6 to 17 of the response, which are bytes 3 to 8. A response shorter
		// than 9 bytes throws StringIndexOutOfBoundsException to the caller.
		String keyHexNum = hexStr.substring(6, 18);
		String num = StringUtils.getNum(keyHexNum);
		// The value is treated as cents: a getNum result of "1234" becomes 12.34 before parseMoney
		// formats it.
		Double dernum = Double.parseDouble(num) / 100;
		String balance = StringUtils.parseMoney(dernum);
		return balance;

	}

	/**
	 * 获得卡内余额(分)
	 * 
	 * @param wapp
	 * @param transaction
	 * @return
	 */
	public static String getIcMoneyData(WApplication wapp,
			PaymentTransaction transaction) {
		APDUResponse apduRep = null;
		try {
			apduRep = transaction.getCardBalance();
		} catch (ActionException e) {
			e.printStackTrace();
			return null;
		}
		byte[] buffer = apduRep.getResponseBuffer();
		String hexStr = StringUtils.bytesToHexString(buffer);
		// Returns the same 12 hex characters that getCardBalance converts, left raw, so that
		// parseIcMoney can turn them into the displayed amount later.
		String ic = hexStr.substring(6, 18);
		return ic;
	}

	/**
	 * 解析icmoneyData 十六进制==>前台金额
	 * 
	 * @param icMoneyData
	 * @return
	 * @throws Exception
	 */
	public static String parseIcMoney(String icMoneyData) throws Exception {
		// A null input, such as the null that getIcMoneyData returns on a card error, throws a
		// plain Exception and never reaches getNum.
		if (icMoneyData == null) {
			throw new Exception();
		}
		String num = StringUtils.getNum(icMoneyData);
		// Uses the same cents scale as getCardBalance, so 1234 becomes 12.34.
		Double dernum = Double.parseDouble(num) / 100;
		String balance = StringUtils.parseMoney(dernum);
		return balance;
	}

	/**
	 * 写卡操作
	 * 
	 * @param writeCardScript
	 * @param arpc
	 * @param transaction
	 */
	public static boolean writeCard(String writeCardScript, String arpc,
			PaymentTransaction transaction) {
		// 执行写卡（圈存）操作
		boolean isWriteSuccess = false;
		try {
			// The third argument is the arpc length in bytes, so 20 hex characters give 10. Any
			// exception, including one from a null arpc, is printed and reported as false.
			isWriteSuccess = transaction.afterLoad(writeCardScript, arpc, arpc
					.length() / 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isWriteSuccess;
	}

	public static boolean reverseIsOk(String responseLoad) {
		boolean f = false;
		try {
			// Any JSON error, such as a missing transmitRs object or status field, is swallowed
			// and gives false.
			JSONObject jsb = new JSONObject(responseLoad);
			String status = jsb.getJSONObject("transmitRs").getString("status");

			if ("00000000".equals(status)) {
				f = true;
			} else {
				f = false;
			}
		} catch (JSONException e) {
		}
		return f;
	}

	/**
	 * 得到充值反馈信息
	 * 
	 * @param globalVal
	 * @param responseLoad
	 * @return
	 */
	public static Map<String, String> getLoadInfo(Map<String, String> globalVal,
			String responseLoad) {

		// The returned map holds one of three results: flag 1 with arpc and writeCardScript; flag
		// 2 with status and ERRMSG; or nothing at all when the JSON or its keys cannot be read.
		Map<String, String> map = new HashMap<String, String>();

		try {
			JSONObject jsb = new JSONObject(responseLoad);
			JSONObject transmitRs = jsb.getJSONObject("transmitRs");// 获取所有内容
			String status = transmitRs.getString("status");
			if ("00000000".equals(status)) {
				// 充值成功
				String data = transmitRs.getString("data");
				Log.d(TAG, "充值响应原始DATA>>>" + data);

				// 获取总长度
				String str = data.substring(2, 4);
				int all = Integer.parseInt(str, 16);
				Log.v("TAG", "总长度all>>>>>>>>>>>>" + all);

				String arpcTemp = data.substring(6, 8);
				int arpcLength = Integer.parseInt(arpcTemp, 16);
				Log.v(TAG, "arpcLength>>>>>>>>>>>>>>>>" + arpcLength);

				String arpc = data.substring(8, 8 + arpcLength * 2);
				Log.v(TAG, "arpc>>>>>>>>>>>>>>>>" + arpc);

				// Worked case: all = 0x1A (26) and arpcLength = 0x0A (10) put the arpc at
				// characters 8 to 27. sciptLength is then 26 - 10 - 4 = 12, and the script is 12 *
				// 2 + 4 = 28 characters taken from character 28, ending at 56.
				int sciptLength = (all - arpcLength - 4);
				Log.v(TAG, "scriptLength>>>>>>>>>>>>>>>>>>>>" + sciptLength);

				// A data string shorter than these offsets throws StringIndexOutOfBoundsException,
				// which the JSONException handler does not catch.
				String writeCardScript = data.substring((arpcLength * 2 + 8),
						(arpcLength * 2 + 8) + (sciptLength * 2 + 4));
				Log.v(TAG, "writeCardScript>>>>>>>>>>>>>" + writeCardScript);

				map.put("arpc", arpc);
				map.put("writeCardScript", writeCardScript);
				map.put("flag", "1");
				// The same two values are also put into the shared globalVal map under ARPC and
				// JIAOBEN.
				globalVal.put("ARPC", arpc);
				globalVal.put("JIAOBEN", writeCardScript);

			} else {
				// 充值失败
				String err = "";
				// err is always empty at this point, so the message always comes from
				// Status.getRespMsg for the status code.
				String errMsg = err;
				if (errMsg == null || errMsg.length() == 0) {
					errMsg = Status.getRespMsg(status);
				}
				map.put("status", status);
				map.put("flag", "2");
				map.put("ERRMSG", errMsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;

	}

	/**
	 * 获得圈存rollback的request
	 * 
	 * @param cardType
	 * @param appid
	 * @param globalVal
	 * @param transactionID
	 * @return
	 */
	public static String getReverseRequest(int cardType,
			 String appid, Map<String, String> globalVal,
			String transactionID) {
		// These three values exist only if getLoadRequest has already run on this globalVal. A
		// missing TSMTERNO makes tsmterno.length() throw, which is caught, and the method returns
		// null.
		String tsmterno = globalVal.get("TSMTERNO");
		String amount = globalVal.get("QCMONEY");
		String cardNo = globalVal.get("icCardNumber");
		String requestBody = null;
		try {
			// The first nine fields match the notify request. Where notify sends the result flag,
			// card system data and random value, the reversal sends empty fields instead.
			StringBuffer processData = new StringBuffer();
			ByteBuffer linNByteBuf = ByteBuffer.allocate(2);
			linNByteBuf.putShort((short) (tsmterno.length() / 2));
			processData.append(HexBinary.encode(linNByteBuf.array()));

			processData.append(tsmterno);// 通知前台流水号
			processData.append(Util.encodeMessage(cardNo));// 电子现金钱包卡号
			processData.append(Util.encodeMessage(""));// 电子现金口令(不需要)
			processData.append(Util.encodeHexMessage(amount));
			processData.append(Util.encodeMessage(""));
			processData.append(Util.encodeMessage("00"));
			processData.append(Util.encodeMessage(""));
			processData.append(Util.encodeMessage(""));
			processData.append(Util.encodeMessage(""));
			processData.append(Util.encodeMessage(""));
			processData.append("");
			processData.append(Util.encodeMessage(""));
			String loadData = processData.toString();

			// The reversal is sent with ProCode.RECHARGE as its process code, not RLOAD.
			String processCode = ProCode.RECHARGE.Code();
			JSONObject req = new JSONObject();
			req.put("AppID", appid);
			req.put("TransactionID", transactionID);
			req.put("ProcessCode", processCode);
			req.put("ProcessData", loadData);
			req.put("ExtendData", "");

			requestBody = req.toString();
			Log.d("data", "冲正请求: " + requestBody);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestBody;
	}

	/**
	 * 得到冲正反馈信息
	 * 
	 * @param responseLoad
	 * @return
	 */
	public static Map<String, String> getReverseInfo(String responseLoad) {

		Map<String, String> map = new HashMap<String, String>();
		try {
			// 解析响应信息
			JSONObject jsb = new JSONObject(responseLoad);
			// A missing transmitRs, status or data key ends in the JSONException handler, and an
			// empty map is returned.
			JSONObject transmitRs = jsb.getJSONObject("transmitRs");// 获取所有内容
			String status = transmitRs.getString("status");
			if ("00000000".equals(status)) {
				// 冲正成功

				String data = transmitRs.getString("data");
				// data is only logged; the success map carries a fixed status with flag 1.
				Log.d(TAG, "冲正响应DATA>>>" + data);

				map.put("status", "00000000");
				map.put("flag", "1");
			} else {
				// 冲正失败
				String err = "";
				// As in getLoadInfo, err is always empty, so the message comes from
				// Status.getRespMsg.
				String errMsg = err;
				if (errMsg == null || errMsg.length() == 0) {
					errMsg = Status.getRespMsg(status);
				}

				map.put("flag", "2");
				map.put("status", status);
				map.put("ERRMSG", errMsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 获得圈存notify的request
	 * 
	 * @param appid
	 * @param globalVal
	 * @param type
	 * @param flag
	 * @param transactionID
	 * @param transaction
	 * @return
	 */
	public static String getNotifyRequest(String appid,
			Map<String, String> globalVal, int type, boolean flag,
			String transactionID, PaymentTransaction transaction) {

		Parameter<String> par = transaction.getAttributes();
		String flage;
		// The result flag is sent as "2" for true and "1" for false. The same value is also passed
		// into the card system data that CardUtils builds.
		if (flag) {
			flage = "2";
		} else {
			flage = "1";
		}
		String data = "";
		String requestBody = null;
		Log.d(TAG, "通知-平台流水号>>>");
		try {
			// These values are the ones getLoadRequest stored. Without them tsmterno is null, the
			// NullPointerException below is caught, and the method returns null.
			String tsmterno = globalVal.get("TSMTERNO");// 通知前台流水号
			Log.d(TAG, "圈存通知前台-------------------流水号>>>" + tsmterno);
			String amount = globalVal.get("QCMONEY");// 金额
			String cardNo = globalVal.get("icCardNumber");// 电子现金钱包卡号
			StringBuffer processData = new StringBuffer();

			ByteBuffer linNByteBuf = ByteBuffer.allocate(2);
			linNByteBuf.putShort((short) (tsmterno.length() / 2));
			processData.append(HexBinary.encode(linNByteBuf.array()));

			processData.append(tsmterno);// 通知前台流水号
			processData.append(Util.encodeMessage(cardNo));// 电子现金钱包卡号
			processData.append(Util.encodeMessage(""));// 电子现金口令(不需要)
			processData.append(Util.encodeHexMessage(amount));
			processData.append(Util.encodeMessage(""));
			processData.append(Util.encodeMessage("00"));
			processData.append(Util.encodeMessage(""));
			processData.append(Util.encodeMessage(""));
			processData.append(Util.encodeMessage(""));
			processData.append(Util.encodeMessage(flage));// 圈存结果

			String cardSys = CardUtils.builerNotifyICSystemData(par, flage);
			processData.append(cardSys);// 智能卡系统数据

			// The random value is attribute "9F37", read from the same attribute set as the card
			// system data.
			String subterm = par.getAttribute("9F37");// 随机数
			processData.append(Util.encodeMessage(subterm));

			data = processData.toString();

			String processCode = ProCode.NLOAD.Code();

			JSONObject req = new JSONObject();
			req.put("AppID", appid);
			req.put("TransactionID", transactionID);
			req.put("ProcessCode", processCode);
			req.put("ProcessData", data);
			req.put("ExtendData", "");

			requestBody = req.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestBody;
	}

	/**
	 * 得到notify反馈信息
	 * 
	 * @param responseLoad
	 * @return
	 */
	public static boolean notifyIsOk(String responseLoad) {

		boolean f = false;
		// A null or empty response returns false without parsing. Other unreadable JSON also
		// yields false, after the stack trace is printed.
		if (responseLoad == null || "".equals(responseLoad)) {
			return f;
		}
		try {
			// 解析响应信息
			JSONObject jsb = new JSONObject(responseLoad);
			JSONObject transmitRs = jsb.getJSONObject("transmitRs");// 获取所有内容
			String status = transmitRs.getString("status");
			if ("00000000".equals(status)) {
				// 通知成功
				f = true;
			} else {
				f = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return f;
	}

	/**
	 * 获得银行卡
	 * 
	 * @param appid
	 * @param aid
	 * @param iccardno
	 * @param iccardid
	 * @param transactionID
	 * @return
	 */
	public static String getBankCardNoRequest(String appid, byte[] aid,
			String iccardno, String iccardid, String transactionID) {
		String requestBody = null;
		// The AID bytes become upper-case hex for the AID element.
		String appAid = StringUtils.bytesToHexString(aid).toUpperCase();
		String sur = "00";// 卡账户种类标识
		try {
			XmlSerializer serializer = XmlPullParserFactory.newInstance()
					.newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			// The XML is written with a utf-8 declaration and standalone set. Each
			// SerializerUtils.setItem call adds its element inside USER_QUE_REQ in the order
			// shown.
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "USER_QUE_REQ_ROOT");
			serializer.startTag(null, "USER_QUE_REQ");
			SerializerUtils.setItem(serializer, null, "ICCID", iccardid);
			// 应用AID
			SerializerUtils.setItem(serializer, null, "AID", appAid);
			// IC卡账户
			SerializerUtils.setItem(serializer, null, "ICCOUNTNO", iccardno);
			// SP卡账户ID
			SerializerUtils.setItem(serializer, null, "APPACCOUNT", sur);
			serializer.endTag(null, "USER_QUE_REQ");
			serializer.endTag(null, "USER_QUE_REQ_ROOT");
			serializer.endDocument();
			String data = writer.toString();
			writer.flush();
			writer.close();

			// ProcessData is the hex form of the XML bytes in the platform default charset. Any
			// failure while building it is caught, and the method returns null.
			data = StringUtils.bytesToHexString(data.getBytes());
			String processCode = ProCode.INQUIRY.Code();
			JSONObject req = new JSONObject();
			req.put("AppID", appid);
			req.put("TransactionID", transactionID);
			req.put("ProcessCode", processCode);
			req.put("ProcessData", data);
			req.put("ExtendData", "");

			requestBody = req.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return requestBody;
	}

	/**
	 * 获得反馈信息
	 * 
	 * @param responseLoad
	 * @return
	 */
	public static Map<String, String> getBankCardNoInfo(String responseLoad) {

		Map<String, String> map = new HashMap<String, String>();

		try {
			// 解析响应信息
			JSONObject jsb = new JSONObject(responseLoad);
			JSONObject transmitRs = jsb.getJSONObject("transmitRs");// 获取所有内容
			String status = transmitRs.getString("status");
			if ("00000000".equals(status)) {
				// 成功
				String data = transmitRs.getString("data");
				// The response data is hex-encoded UTF-8 XML. MAINACCOUNT is the text of the last
				// matching tag, or null if there is none.
				String json = new String(StringUtils.hexStringToBytes(data),
						"utf-8");

				String bankCardNo = ParserUtils.getString(json, "MAINACCOUNT");

				map.put("MAINACCOUNT", bankCardNo);
				map.put("flag", "1");
			} else {
				// 失败
				String data = transmitRs.getString("data");
				// On failure the ERRMSG tag of the decoded XML is used; if it is missing or empty,
				// the message falls back to Status.getRespMsg.
				String err = ParserUtils
						.getString(new String(StringUtils
								.hexStringToBytes(data), "utf-8"), "ERRMSG");
				String errMsg = err;
				if (errMsg == null || errMsg.length() == 0) {
					errMsg = Status.getRespMsg(status);
				}
				map.put("flag", "2");
				map.put("status", status);
				map.put("ERRMSG", errMsg);
			}

		} catch (JSONException e) {
			// A missing data key or bad JSON leaves the map empty, with no flag.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return map;
	}
}
