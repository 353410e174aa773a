/*
 * Gives payment screens access to the wallet framework through the activity's WApplication.
 * transmit serializes a request map to JSON, sends it through the network manager's gateway and
 * parses the reply's "transmitRs" object into a ResultInfo. The other members read user info by
 * SIM serial, build device info and return an SE manager that is fetched once and then cached.
 * Failures in transmit are printed and come back as null.
 */
package com.sp_11003000.payment;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.SEManager;
import cn.sysavex.wallet.client.framework.util.DeviceInfo;

import com.sp_11003000.cardload.ResultInfo;
import com.sp_11003000.common.util.LoggerUtil;
import com.sp_11003000.common.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class WalletClient {
    private Activity activity = null;
    private WApplication application;
    private SEManager seManager = null;

    public WalletClient(Activity activity) {
        this.activity = activity;
        // The activity's application must be a WApplication, since the cast fails otherwise.
        this.application = (WApplication) activity.getApplication();
    }

    private static ResultInfo parseResponse(String response) {
        ResultInfo parseResult = null;
        // An empty response yields null without parsing.
        if (!StringUtil.isEmpty(response)) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                parseResult = new ResultInfo();
                // getJSONObject throws JSONException when "transmitRs" is missing, as getString
                // does for a missing "status", so either case ends in null.
                JSONObject transmitResult = jsonResponse.getJSONObject("transmitRs");
                if (transmitResult != null) {
                    parseResult.setResultCode(transmitResult.getString("status"));
                    if (transmitResult.has("desc")) {
                        // Only optional keys that are present are copied; absent ones leave their
                        // ResultInfo fields unset.
                        parseResult.setResultMessage(StringUtil.decodeDoubleHexUtf16(transmitResult.getString("desc")));
                    }
                    if (transmitResult.has("data")) {
                        parseResult.setResultData(transmitResult.getString("data"));
                    }
                    if (transmitResult.has("result")) {
                        parseResult.setResultExtra(transmitResult.getString("result"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                parseResult = null;
            }
        }
        return parseResult;
    }

    public static String generateRequestId() {
        // The id is the fixed prefix, the current timestamp and five random digits, so ids made in
        // the same timestamp differ only in the random part.
        return "11003000" + StringUtil.currentTimestamp() + StringUtil.randomDigits(5);
    }

    public final WApplication getApplication() {
        return this.application;
    }

    public final ResultInfo transmit(Map bizContent) {
        String request = new JSONObject(bizContent).toString();
        LoggerUtil.log("str_request=" + request);
        try {
            // Any exception from the gateway call returns null, the same result as an unparseable
            // reply, so callers cannot tell the two apart.
            String response = this.application.getNetworkManager().getSpAppGateWay().transmit(request);
            LoggerUtil.log("str_response=" + response);
            return parseResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final Map getUserInfo() {
        // The lookup is keyed by SIM serial, and an empty map
        // replaces a null result, so callers never get null.
        Map userInfo = this.application.getWalletManager().getUserBasicInfo(((TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber());
        if (userInfo == null) {
            LoggerUtil.log("获取用户信息失败");
            userInfo = new HashMap();
        }
        return userInfo;
    }

    public final DeviceInfo getDeviceInfo() {
        return new DeviceInfo(this.activity);
    }

    public final SEManager getSeManager() {
        if (this.seManager == null) {
            // Fetched on the first call and reused afterward.
            this.seManager = this.application.getSEManager();
        }
        return this.seManager;
    }
}
