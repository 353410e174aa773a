/*
 * Runs one provisioning request off the calling thread and reports the outcome to a Handler using
 * message codes chosen by the caller. run joins card-holder fields from the params map into a
 * key:value string and RSA-encrypts it with an embedded public key. It hex-encodes the result and
 * sends it in a JSON request through SpAppGateWay.transmit, together with a new transaction id,
 * the app id and process code 91. The reply is unwrapped as two layers of JSON. Status 00000000
 * posts SuccessID with the result text, and any other status posts FailID with a decoded
 * description. Transport or parsing failures post ErrorID or NoNetworkID.
 */
package com.sp_11004000.Wallet.util;

import android.os.Handler;
import android.os.Message;

import cn.sysavex.wallet.client.framework.api.http.SpAppGateWay;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Package-private, and created and started by DataTransfer.ProvisioningDataTransfer. It holds only
 * the values needed for a single run.
 */
final class TransactionRequestThread extends Thread{
    private final String appId;
    private final HashMap params;
    private final SpAppGateWay spAppGateWay;
    private final Handler mHandler;
    /**
     * Message codes posted to mHandler; what each one means is set by whoever supplies it.
     */
    private final int NoNetworkID,ErrorID,SuccessID,FailID;
    TransactionRequestThread(HashMap params,String appId,SpAppGateWay spAppGateWay,Handler mHandler,int NoNetworkID,int ErrorID,int SuccessID,int FailID) {
        super();
        this.params = params;
        this.appId = appId;
        this.spAppGateWay = spAppGateWay;
        this.mHandler = mHandler;
        this.NoNetworkID = NoNetworkID;
        this.ErrorID = ErrorID;
        this.SuccessID = SuccessID;
        this.FailID = FailID;

    }

    @Override
    public final void run() {
        try {
            String transactionID = TransactionID.getTransactionID();
            String ProcessData = "";

            // For a missing key, concatenation writes the text "null", because casting a null
            // value succeeds. A value that is not a String throws ClassCastException, which the
            // outer catch reports as ErrorID.
            ProcessData =  "UserName:"+(String)params.get("UserName")+";";
            ProcessData += "IDType:"+(String)params.get("IDType")+";";
            ProcessData += "IDNo:"+(String)params.get("IDNo")+";";
            ProcessData += "CardNo:"+(String)params.get("CardNo")+";";
            ProcessData += "CardExpireDate:"+(String)params.get("CardExpireDate")+";";
            ProcessData += "CardCvn2:"+(String)params.get("CardCvn2")+";";
            ProcessData += "PhonePassword:"+(String)params.get("PhonePassword")+";";

            // The UTF-8 bytes of the field string are encrypted by RSAUtils in 117-byte chunks,
            // then converted to hex by ParseByteHex before going into the request.
            ProcessData = ParseByteHex.parseByte2HexStr(RSAUtils.encryptByPublicKey(ProcessData.getBytes("UTF-8"),"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCvmGuwcK/N13wI852gDltIkUh1AdqpnsxMdWIf4QNEJeZHTKMGNDLBaTA+sW+Z++vqzW0cclqfAhc6JquArMBItoxlfvErA6auKnasm8vKf/0ue9c84vjvsSMkCwsEnl8hNPnjONIV8UloZKlpmk3T5gz0v5YvB9mevELVqhvr2wIDAQAB"));
            JSONObject transmitRq = new JSONObject();
            String transmitRs = "";
            transmitRq.put("TransactionID", transactionID);
            transmitRq.put("AppID", appId);
            transmitRq.put("ProcessCode", "91");
            transmitRq.put("ProcessData", ProcessData);
            transmitRq.put("ExtendData", "");

            try {
                transmitRs = spAppGateWay.transmit(transmitRq.toString());
            } catch (Exception nne) {
                String error = nne.toString();
                // The no-network case is recognised by comparing the exception's toString with a
                // fully qualified class name. Throwable.toString appends ": message" when a
                // message is present, so only an instance without a message matches.
                if (error.equals("com.zenrevan.wallet.core.http.exception.NoNetworkException")) {
                    mHandler.sendEmptyMessage(NoNetworkID);
                    return;
                }
                LoggerUtil.debug(error);
                // Any other transmit failure continues with an empty reply, which the next check
                // reports as ErrorID.
                transmitRs = "";
            }
            if ("FAIL".equals(transmitRs) || "".equals(transmitRs)) {
                mHandler.sendEmptyMessage(ErrorID);
            } else {
                try {
                    // The gateway reply is JSON whose transmitRs field is itself JSON text
                    // carrying status, result and desc. If either layer fails to parse, or a field
                    // is missing, ErrorID is sent.
                    transmitRs = new JSONObject(transmitRs).getString("transmitRs");
                    transmitRs = transmitRs.trim();
                    JSONObject stateJson = new JSONObject(transmitRs);
                    String status = stateJson.getString("status").trim();
                    String result = stateJson.getString("result").trim();
                    if (status.equals("00000000")) {
                        Message message = Message.obtain();
                        message.what = SuccessID;
                        message.obj = result;
                        mHandler.sendMessage(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = FailID;
                        try {
                            String errorcode = stateJson.get("desc").toString();
                            // desc is decoded twice. Its hex is first read as UTF-8 text, and that
                            // text is then treated as hex again and read with the "Unicode"
                            // charset, which Java treats as UTF-16, big-endian unless a byte-order
                            // mark says otherwise.
                            errorcode = new String(ParseByteHex.parseHexStr2Byte(errorcode),"UTF-8");
                            String tmp = "";
                            tmp = new String(ParseByteHex.parseHexStr2Byte(errorcode),"Unicode");
                            tmp  = tmp.trim();
                            message.obj = tmp; // 赋值错误信息
                        } catch (Exception e) {
                            // A decoding failure still posts FailID, but with an empty string as
                            // the message object.
                            message.obj = "";
                        }

                        mHandler.sendMessage(message);
                    }
                } catch (Exception je) {
                    mHandler.sendEmptyMessage(ErrorID);
                }
            }

        } catch (Exception e) {
            // Failures before the reply is handled, such as a bad parameter type or an encryption
            // or JSON-building error, are reported as ErrorID.
            mHandler.sendEmptyMessage(ErrorID);
        }
    }
}
