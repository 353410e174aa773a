/*
 * Background thread that sends a balance request with process code 92 through the gateway and
 * reports the outcome to a Handler, using the four message codes given at construction. The card
 * and identity fields from params are joined as "Name:value;" pairs, RSA-encrypted with an
 * embedded public key, hex-encoded and placed in a JSON envelope. The reply's transmitRs JSON is
 * then parsed. Status "00000000" sends the result string as the success message, any other status
 * sends a decoded description as the error message, and an empty reply, "FAIL" or a thrown failure
 * sends the fail code.
 */
package com.sp_11004000.Wallet.util;

import android.os.Handler;
import android.os.Message;

import cn.sysavex.wallet.client.framework.api.http.SpAppGateWay;

import java.util.HashMap;

import org.json.JSONObject;

final class ECashBalanceTask extends Thread {
    private final HashMap params;
    private final String appId;
    private final SpAppGateWay gateway;
    private final Handler handler;
    private final int noNetworkWhat;
    private final int failWhat;
    private final int successWhat;
    private final int errorWhat;

    ECashBalanceTask(HashMap params, String appId, SpAppGateWay gateway, Handler handler, int noNetworkWhat, int failWhat, int successWhat, int errorWhat) {
        super();
        this.params = params;
        this.appId = appId;
        this.gateway = gateway;
        this.handler = handler;
        this.noNetworkWhat = noNetworkWhat;
        this.failWhat = failWhat;
        this.successWhat = successWhat;
        this.errorWhat = errorWhat;
    }
    public final void run() {
        String result = "";
        String resultString = "";
        try {
            String transactionID = TransactionID.getTransactionID();
            // Each value is cast to String, so a non-String value throws and ends in the fail
            // message. A missing key becomes "null" in the joined text, for example
            // "UserName:null;".
            String userName = (String) params.get("UserName");
            String idType = (String) params.get("IDType");
            String idNo = (String) params.get("IDNo");
            String cardNo = (String) params.get("CardNo");
            String cardExpireDate = (String) params.get("CardExpireDate");
            String cardCvn2 = (String) params.get("CardCvn2");
            String eCashBalance = (String) params.get("ECashBalance");
            String temp = "";
            temp += "UserName:" + userName + ";";
            temp += "IDType:" + idType + ";";
            temp += "IDNo:" + idNo + ";";
            temp += "CardNo:" + cardNo + ";";
            temp += "CardExpireDate:" + cardExpireDate + ";";
            temp += "CardCvn2:" + cardCvn2 + ";";
            temp += "ECashBalance:" + eCashBalance + ";";
            String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCvmGuwcK/N13wI852gDltIkUh1AdqpnsxMdWIf4QNEJeZHTKMGNDLBaTA+sW+Z++vqzW0cclqfAhc6JquArMBItoxlfvErA6auKnasm8vKf/0ue9c84vjvsSMkCwsEnl8hNPnjONIV8UloZKlpmk3T5gz0v5YvB9mevELVqhvr2wIDAQAB";
            byte []byteArray = RSAUtils.encryptByPublicKey(temp.getBytes("UTF-8"), publicKey);
            String encryptionTransactionData = ParseByteHex.parseByte2HexStr(byteArray);
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("TransactionID", transactionID);
            jsonRequest.put("AppID", appId);
            jsonRequest.put("ProcessCode", "92");
            jsonRequest.put("ProcessData", encryptionTransactionData);
            jsonRequest.put("ExtendData", "");
            try {
                result = this.gateway.transmit(jsonRequest.toString());
            } catch (Exception e) {
                // Only an exception whose string form is exactly this class name, with no message,
                // counts as no network. Any other transmit error is logged and falls through with
                // result still empty, which then sends the fail code.
                if (e.toString().equals("com.zenrevan.wallet.core.http.exception.NoNetworkException")) {
                    this.handler.sendEmptyMessage(this.noNetworkWhat);
                    return;
                }
                LoggerUtil.debug(e.toString());
            }
            if ("FAIL".equals(result) || "".equals(result)) {
                this.handler.sendEmptyMessage(this.failWhat);
                return;
            }
            // A missing transmitRs, status or result key throws here and reaches the outer catch,
            // which sends the fail code.
            JSONObject jsonResult = new JSONObject(result);
            resultString = jsonResult.getString("transmitRs").trim();
            JSONObject transmitRs = new JSONObject(resultString);
            String status = transmitRs.getString("status").trim();
            String results = transmitRs.getString("result").trim();
            if (status.equals("00000000")) {
                Message msg = Message.obtain();
                msg.what = this.successWhat;
                msg.obj = results;
                this.handler.sendMessage(msg);
            } else {
                Message msg = Message.obtain();
                msg.what = this.errorWhat;
                try {
                    // The description is hex-decoded twice: first into a UTF-8 string that is
                    // itself hex, then into bytes read with the "Unicode" charset. Any decoding
                    // failure sends an empty description instead of failing the request.
                    String desc = transmitRs.get("desc").toString();
                    desc = new String(ParseByteHex.parseHexStr2Byte(desc), "UTF-8");
                    desc = new String(ParseByteHex.parseHexStr2Byte(desc), "Unicode");
                    desc = desc.trim();
                    msg.obj = desc;
                } catch (Exception e) {
                    msg.obj = "";
                }
                this.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Catches failures from encryption, JSON building and reply parsing alike, so each
            // failing path still ends with one fail message to the handler.
            this.handler.sendEmptyMessage(this.failWhat);
        }
    }
}
