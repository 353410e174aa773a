/*
 * Builds the JSON messages for a card cancellation (销卡) request and its notification, and parses
 * the cancellation response. Both builders append encoded fields to ProcessData in the same fixed
 * order: a two-byte length of the transaction id, then the id, account, password, card number,
 * balance, issuer field, name, ID type and ID number. Card IC data and an encoded random value
 * follow. The notification keeps the same layout with the personal fields empty, and adds the
 * script result before its IC data. The parser returns ARPC, write script and flags, and also
 * copies ARPC and script into the caller's globalVal.
 */
package com.sp_11005000.wallet.client.framework.util;

import android.util.Log;

import com.brarator.reader.trans.PaymentTransaction;
import com.brarator.reader.util.Parameter;
import com.sp_11005000.wallet.client.framework.vo.ProCode;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnulCardUtils {
	private static final String TAG = "AnnulCardUtils";

	// 销卡请求
	public static String getAnnulCardRequest(String appId,
			Map<String, String> globalVal, String transactionId,
			PaymentTransaction transaction, String randomData,
			String icBalanceMoney) {

		// Card attributes read earlier by the transaction; they supply the IC system data appended
		// near the end of ProcessData.
		Parameter<String> par = transaction.getAttributes();

		// 封装销卡请求报文
		String request = null;
		try {
			// globalVal must already hold name, creType, UserId, pwd and mainAccount from the
			// earlier input steps.
			String name = globalVal.get("name");// 姓名
			String creType = globalVal.get("creType");// 证件类型
			String UserId = globalVal.get("UserId");// 证件号
			String pwd = globalVal.get("pwd");// 销卡密码
			String mainAccount = globalVal.get("mainAccount");

			StringBuffer params = new StringBuffer();
			ByteBuffer sequenceBufer = ByteBuffer.allocate(2);
			// transactionId is hex text, so half its length is its byte count, written big-endian
			// as a short; a 20-character id gives 10.
			sequenceBufer.putShort((short) (transactionId.length() / 2));
			params.append(HexBinary.encode(sequenceBufer.array()));// 平台流水号
			params.append(transactionId);
			Log.v(TAG, "transactionId>>>>>>>>>>>>>>>" + transactionId);

			// 卡的主账号（帐号）
			// encode(主账号pan)
			String cardNo = Util.encodeMessage(StringUtils
					.getAccountForRemSpace(mainAccount));// 入参encode之后的value
			Log.v(TAG, "cardNo>>>>>>>>>>>>>>>>>>>>>" + cardNo);
			params.append(cardNo);

			// 销卡密码
			// encode(销卡密码)
			String password = Util.encodeMessage(pwd);// 入参encode之后的value
			params.append(password);

			// 卡号，此处为空
			// encodeBinary(卡号)
			String cardNumber = "";
			// The card number slot is kept but sent empty so later fields stay in their positions.
			String cardNumberIC = Util.encodeHexMessage(cardNumber);// 入参encode之后的value
			params.append(cardNumberIC);

			// 电子现金余额
			// encodeBinary(余额)
			String bal = Util.encodeHexMessage(icBalanceMoney);// 入参encode之后的value
			Log.v(TAG, "电子现金余额bal>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + bal);
			params.append(bal);

			// 发卡机构保留域
			// encode(发卡机构标识)
			String fkjgbs = "00";
			String kafkjgbs = Util.encodeMessage(fkjgbs);// 入参encode之后的value
			params.append(kafkjgbs);

			// 【姓名】：持卡人签约时的姓名。
			// encode(姓名)
			String UserName = name;
			String godUserName = Util.encodeMessage(UserName);
			params.append(godUserName);

			// 证件类型（持卡人证件类型）：持卡人在签约开户时的证件类型。
			// encodeBinary(证件类型)
			String UserCreType = creType;
			String UserCreTypeIC = Util.encodeHexMessage(UserCreType);// 入参encode之后的value
			params.append(UserCreTypeIC);

			// 【证件号】：持卡人在签约开户时的证件号码。
			// encode(证件号)
			String UserCreNumber = UserId;
			String userinMsg = Util.encodeMessage(UserCreNumber);// 入参encode之后的value
			params.append(userinMsg);

			// 保留域
			// encode(保留域)
			String baoliuyu = "";
			String dizhi = Util.encodeMessage(baoliuyu);// 入参encode之后的value
			params.append(dizhi);

			// 由卡中读取出来的IC系统数据
			String sendICSytemData = CardUtils.builerSendICSystemData(par);
			params.append(sendICSytemData);

			// encode(随机数)
			String mingwenRandom = randomData;
			String random = Util.encodeMessage(mingwenRandom);// 入参encode之后的value
			params.append(random);

			// Field order here is the message layout; reordering the appends changes what the
			// server reads.
			String processData = params.toString();

			String processCode = ProCode.ANNULCARD.Code(); // 销卡处理码
			JSONObject holder = new JSONObject();
			holder.put("AppID", appId);
			holder.put("TransactionID", transactionId);
			holder.put("ProcessCode", processCode);
			holder.put("ProcessData", processData);
			holder.put("ExtendData", "");

			// If any step throws, request stays null and the caller receives null.
			request = holder.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return request;
	}

	// 销卡通知
	public static String getAnnulCardNotifyRequest(String appId,
			Map<String, String> globalVal, boolean flag,
			String transactionId, PaymentTransaction transaction) {

		Parameter<String> par = transaction.getAttributes();

		String scriptResult = "";
		// A true flag maps to result "2" and false to "1"; the same value is sent as its own field
		// and used to build the IC data.
		if (flag) {
			scriptResult = "2";
		} else {
			scriptResult = "1";
		}
		Log.d("LoadMoneyUtils", "通知-平台流水号>>>");
		// 封装销卡通知请求报文
		String request = null;
		try {
			String mainAccount = globalVal.get("mainAccount");
			StringBuffer params = new StringBuffer();
			ByteBuffer sequenceBufer = ByteBuffer.allocate(2);
			sequenceBufer.putShort((short) (transactionId.length() / 2));
			params.append(HexBinary.encode(sequenceBufer.array()));// 平台流水号
			params.append(transactionId);

			// 卡的主账号（帐号）
			// encode(主账号pan)
			String zhuzhanghao = Util.encodeMessage(StringUtils
					.getAccountForRemSpace(mainAccount));// 入参encode之后的value
			params.append(zhuzhanghao);

			// 销卡密码，通知时为空
			// encode(销卡密码)
			String annulPwd = "";
			String password = Util.encodeMessage(annulPwd);// 入参encode之后的value
			params.append(password);

			// 卡号，通知时为空
			// encodeBinary(卡号)
			String cardNumber = "";
			String cardNumberIC = Util.encodeHexMessage(cardNumber);// 入参encode之后的value

			params.append(cardNumberIC);

			// 余额，通知时为空
			// encodeBinary(余额)
			String bal = "";
			String balIC = Util.encodeHexMessage(bal);// 入参encode之后的value
			params.append(balIC);

			// 发卡机构保留域
			// encode(发卡机构标识)
			String fkjgbs = "00";
			String kafkjgbs = Util.encodeMessage(fkjgbs);// 入参encode之后的value
			params.append(kafkjgbs);

			// 【姓名】：通知时为空
			// encode(姓名)
			String UserName = "";
			String godUserName = Util.encodeMessage(UserName);
			params.append(godUserName);

			// 证件类型：通知时为空
			String UserCreType = "";
			String UserCreTypeIC = Util.encodeHexMessage(UserCreType);// 入参encode之后的value
			params.append(UserCreTypeIC);

			// 【证件号】：通知时为空
			// encode(证件号)
			String UserCreNumber = "";
			String userinMsg = Util.encodeMessage(UserCreNumber);// 入参encode之后的value
			params.append(userinMsg);

			// 脚本处理结果
			String jiaobenchuli = Util.encodeMessage(scriptResult);// 入参encode之后的value
			params.append(jiaobenchuli);

			String sendICSytemData = CardUtils.builerNotifyICSystemData(par,
					scriptResult);
			params.append(sendICSytemData);

			// encode(随机数)，通知时为空
			String mingwenRandom = "";
			String random = Util.encodeMessage(mingwenRandom);// 入参encode之后的value
			params.append(random);

			String processData = params.toString();
			// Uses the notification process code rather than the request code.
			String processCode = ProCode.NANNULCARD.Code(); // 销卡通知处理码
			JSONObject holder = new JSONObject();
			holder.put("AppID", appId);
			holder.put("TransactionID", transactionId);
			holder.put("ProcessCode", processCode);
			holder.put("ProcessData", processData);
			holder.put("ExtendData", "");

			request = holder.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return request;
	}

	// 解析销卡返回
	public static Map<String, String> getAnnulCardInfo(
			Map<String, String> globalVal, String response) {
		Map<String, String> map = new HashMap<String, String>();
		try {

			// Expects a response of the form {"transmitRs":{"status":...,"data":...}}.
			JSONObject json = new JSONObject(response);
			JSONObject transRs = json.getJSONObject("transmitRs");
			String status = transRs.getString("status");
			// An all-zero status is the only success case; any other code goes to the error
			// branch.
			if ("00000000".equals(status)) {
				String lvData = transRs.getString("data");
				Log.d("AnnulCardUtils","销卡响应原始DATA>>>"+lvData);
				// data is hex text: chars 2–4 give the total length, and chars 6–8 give the ARPC
				// length, with the ARPC starting at char 8. With all=0x20 (32) and arpcLength=8,
				// ARPC is chars 8–24. scriptLength is 32−8−4=20, so the script is chars 24–68
				// (40+4 chars). The tag starts at 32·2+4=68.
				String allLength = lvData.substring(2, 4);
				int all = Integer.parseInt(allLength, 16);
				Log.v("TAG", "总长度all>>>>>>>>>>>>" + all);
				// arpc
				String length = lvData.substring(6, 8);
				int arpcLength = Integer.parseInt(length, 16);
				Log.v(TAG, "arpcLength>>>>>>>>>>>>>>>>" + arpcLength);
				String arpc = lvData.substring(8, 8 + arpcLength * 2);
				Log.v(TAG, "arpc>>>>>>>>>>>>>>>>" + arpc);
				// 写卡脚本
				int scriptLength = all - arpcLength - 4;// 总长度减去ARPC长度再减4
				Log.v(TAG, "scriptLength>>>>>>>>>>>>>>>>>>>>" + scriptLength);
				String writeCardScript = lvData.substring(8 + arpcLength * 2,
						8 + arpcLength * 2 + scriptLength * 2 + 4);
				Log.v(TAG, "writeCardScript>>>>>>>>>>>>>" + writeCardScript);
				// 写卡标识
				String tag = lvData.substring(all * 2 + 4);
				Log.v(TAG, "tag>>>>>>>>>>" + tag);
				// The write-card flag is the last character of the trailing tag.
				String writeCardFlag = tag.substring(tag.length() - 1);
				Log.v(TAG, "writeCardFlag>>>>>>>>>>>>>>>>>>>>>>>>>"
						+ writeCardFlag);

				map.put("arpc", arpc);
				map.put("writeCardScript", writeCardScript);
				map.put("writeCardFlag", writeCardFlag);
				map.put("flag", "1");// 1 销卡成功
				// 将arpc和写卡脚本放进globalVal
				globalVal.put("ARPC", arpc);
				globalVal.put("JIAOBEN", writeCardScript);

			} else {
				String errMsg = "";
				if (errMsg == null || errMsg.length() == 0) {
					// 获取错误码对应的错误信息
					errMsg = Status.getRespMsg(status);
				}
				map.put("status", status);// 错误码
				// Flag "1" marks success and "2" failure; on failure the map holds status and
				// ERRMSG instead of ARPC data.
				map.put("flag", "2");// 2 销卡失败
				map.put("ERRMSG", errMsg);

			}
		} catch (JSONException e) {
			// On a JSON error the map is returned as filled so far, possibly empty with no flag.
			e.printStackTrace();
		}
		return map;
	}
}
