/*
 * Sends the load apply request for cardNo and amount on the calling thread and turns its outcome
 * into a handler code: 102 with the decrypted reply on success, 101 when the server refuses or a
 * reversal after a lost reply succeeds, 104 when that reversal fails, 103 for an empty or
 * unreadable reply and 106 without network. Log lines go through MainActivity.saveLog with the
 * activity's account, amount and load request transaction ID, so loadRequest must be set before
 * run.
 */
package com.sp_11004000.Wallet;

import android.os.Message;

import com.sp_11004000.Wallet.headoffice.common.UniqueKey;
import com.sp_11004000.Wallet.headoffice.common.util.Util;
import com.sp_11004000.Wallet.headoffice.data.ECLoadResponse;
import com.sp_11004000.Wallet.headoffice.data.Response;
import com.sp_11004000.Wallet.util.LoggerUtil;
import com.sp_11004000.Wallet.util.ParseByteHex;
import com.sp_11004000.Wallet.util.RSAUtils;

import java.util.Map;

final class LoadApplyRunnable implements Runnable {
	/**
	 * Shared with the activity: run reads its walletManager, handler, accountNo, amount and
	 * loadRequest and writes remark; the logs show activity.amount, not the amount passed in here.
	 */
	private MainActivity activity;
	private final String amount;
	private final String cardNo;

	LoadApplyRunnable(MainActivity activity, String cardNo,
			String amount) {
		this.activity = activity;
		this.cardNo = cardNo;
		this.amount = amount;
	}

	@Override
	public final void run() {

		LoggerUtil.debug("准备发起圈存申请");

		// Request code "01" with card number and amount; the activity builds the map.
		Map<String, String> map = activity.buildParams("01", cardNo,amount);
		Response response = null;
		try {
			response = activity.walletManager.request(map);
		} catch (Exception e) {
			// Matching is on toString, which is the bare class name only when the exception has no
			// message; any other exception, including these types with a message, is only logged
			// and ends below as a null response, code 103.
			if (e.toString().equals(
					"com.zenrevan.wallet.core.http.exception.NoNetworkException")) {
				MainActivity.saveLog(activity, "["+ Util.dateFormat("yyyyMMddHHmmss") + "]["
					+ activity.accountNo + "][" + activity.amount+ "][发送圈存申请数据][NoNetworkException网络错误]["+ activity.loadRequest.getTRANSACTIONID() + "]");
				activity.handler.sendEmptyMessage(106);
				return;

			} else if (e.toString().equals("com.zenrevan.wallet.core.http.exception.NoResponseException")) {

				try {
					MainActivity.saveLog(activity, "["+ Util.dateFormat("yyyyMMddHHmmss")+ "][" + activity.accountNo+ "][" + activity.amount+ "][接收圈存响应数据][NoResponseException接受返回错误]["
							+ activity.loadRequest.getTRANSACTIONID() + "]");
				} catch (Exception e1) {
					LoggerUtil.debug(e1.toString());
				}

				// 圈存申请未返回结果.发起圈存冲正
				try {
					// A lost reply leaves the load state unknown, so a reversal is sent: the trace
					// text is RSA-encrypted with the fixed public key below, hex-encoded, and sent
					// with the wallet manager's transaction ID.
					String traceRequest = activity.buildLoadTrace();

					LoggerUtil.debug("冲正请求:" + traceRequest);
					//encryptByPublicKey
					String transactionId = activity.walletManager.getTransactionID();
					byte[] encrypted = RSAUtils.encryptByPublicKey(traceRequest.getBytes("UTF-8"), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCvmGuwcK/N13wI852gDltIkUh1AdqpnsxMdWIf4QNEJeZHTKMGNDLBaTA+sW+Z++vqzW0cclqfAhc6JquArMBItoxlfvErA6auKnasm8vKf/0ue9c84vjvsSMkCwsEnl8hNPnjONIV8UloZKlpmk3T5gz0v5YvB9mevELVqhvr2wIDAQAB");
					String tacString = ParseByteHex.parseByte2HexStr(encrypted);
					LoggerUtil.debug("准备发起冲正");

					if(activity.sendRequest(UniqueKey.PROCODE_REVERSAL_REQUEST, transactionId, tacString)){
						LoggerUtil.debug("冲正成功");
						MainActivity.saveLog(activity, "["+ Util.dateFormat("yyyyMMddHHmmss")+ "][" + activity.accountNo+ "][" + activity.amount+ "][圈存申请NoResponseException之后冲正][成功]["
										+ activity.loadRequest.getTRANSACTIONID()+ "]");
						activity.handler.sendEmptyMessage(101);
						return;
					}else{
						LoggerUtil.debug("冲正失败");
						MainActivity.saveLog(activity, "["+ Util.dateFormat("yyyyMMddHHmmss")+ "][" + activity.accountNo+ "][" + activity.amount+ "][圈存申请NoResponseException之后冲正][失败]["+ activity.loadRequest.getTRANSACTIONID()+ "]");
						activity.handler.sendEmptyMessage(104);
						return;
					}


				} catch (Exception e1) {

					// Any exception while building, encrypting or sending the reversal also ends
					// as 104.
					LoggerUtil.debug("接收圈存请求发生com.skcc.wallet.core.http.exception.NoResponseException。并且冲正失败！"
							+ e1.toString());
					MainActivity.saveLog(activity, "["+ Util.dateFormat("yyyyMMddHHmmss") + "]["
							+ activity.accountNo + "][" + activity.amount+ "][圈存申请NoResponseException之后冲正][" + e1.toString()
							+ "][" + activity.loadRequest.getTRANSACTIONID() + "]");
					activity.handler.sendEmptyMessage(104);
					return;

				}

			} else {
				LoggerUtil.debug(e.toString());
			}

		}

		// Reached with null after an empty server answer or after an exception other than the two
		// matched above.
		if (response == null) {
			MainActivity.saveLog(activity, "["+ Util.dateFormat("yyyyMMddHHmmss")+ "][" + activity.accountNo+ "]["+ activity.amount+ "][圈存申请][服务器返回为空]["+ activity.loadRequest.getTRANSACTIONID()+ "]");
			activity.handler.sendEmptyMessage(103);
		} else {
			try {
				String data = response.getData();
				Message msg = activity.handler.obtainMessage();
				//decryptByPrivateKey
				String reply;

				// The hex reply is decrypted before the success flag is read, so a reply that does
				// not decrypt ends as 103 whether the server accepted or refused.
				byte[] decrypted = RSAUtils.decryptByPrivateKey(ParseByteHex.parseHexStr2Byte(data),"RSA_PRIVATE_KEY_PLACEHOLDER");
				reply = new String(decrypted, "UTF-8").trim();

				// On success the decrypted text travels in msg.obj with 102; on refusal it is
				// parsed as ECLoadResponse only for its description, kept in activity.remark.
				if (response.isSuccess()) {
					msg.what = 102;
					msg.obj = reply;
					activity.handler.sendMessage(msg);
				} else {

					ECLoadResponse ecloadResponse = new ECLoadResponse(reply);
					activity.remark = ecloadResponse.getDESC();

					if (activity.remark == null || activity.remark.equals("")) {

						LoggerUtil.debug("error_desc.equals(\"\") || error_desc == null");

						MainActivity.saveLog(activity, "["
								+ Util.dateFormat("yyyyMMddHHmmss") + "]["
								+ activity.accountNo + "][" + activity.amount
								+ "][圈存申请][" + "服务器返回为空或失败]["
								+ activity.loadRequest.getTRANSACTIONID() + "]");
					} else {
						LoggerUtil.debug("error_desc有内容");
						MainActivity.saveLog(activity, "["
								+ Util.dateFormat("yyyyMMddHHmmss") + "]["
								+ activity.accountNo + "][" + activity.amount
								+ "][圈存申请][" + activity.remark + "]["
								+ activity.loadRequest.getTRANSACTIONID() + "]");
					}
					activity.handler.sendEmptyMessage(101);

				}
			} catch (Exception e) {
				// 解密码失败
				LoggerUtil.debug("圈存申请失败");
				LoggerUtil.debug(e.toString());
				MainActivity.saveLog(activity, "["
						+ Util.dateFormat("yyyyMMddHHmmss") + "]["
						+ activity.accountNo + "][" + activity.amount
						+ "][圈存返回数据解密失败][" + e.toString() + "]["
						+ activity.loadRequest.getTRANSACTIONID() + "]");
				activity.handler.sendEmptyMessage(103);
			}
		}
	}
}
