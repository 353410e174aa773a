/*
 * Bridges an Activity and its WApplication to the server side. request turns a parameter map into
 * JSON, sends it through the network manager's SP app gateway transmit call, and parses the JSON
 * reply into a Response. The remaining methods supply values a caller needs to build requests: a
 * generated transaction ID, user info for the current SIM, device info and a lazily cached
 * SEManager.
 */
package com.sp_11004000.Wallet.headoffice.manager;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.SEManager;
import cn.sysavex.wallet.client.framework.util.DeviceInfo;

import com.zenrevan.wallet.core.http.exception.NoNetworkException;
import com.zenrevan.wallet.core.http.exception.NoResponseException;
import com.sp_11004000.Wallet.headoffice.common.util.Util;
import com.sp_11004000.Wallet.headoffice.data.Response;
import com.sp_11004000.Wallet.util.ParseByteHex;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CiticWalletManager
{
  private Activity activity = null;
  private WApplication application;
  private SEManager seManager = null;

  public CiticWalletManager(Activity activity)
  {
    this.activity = activity;
    this.application = ((WApplication)activity.getApplication());
  }

  /**
   * Returns null when json is empty or not valid JSON, or when transmitRs or its status is
   * missing, because getJSONObject and getString throw JSONException on a missing key and that is
   * caught here. Otherwise only status is required; desc, data and result keep their empty
   * defaults when absent.
   */
  private static Response parseResponse(String json)
  {
    Response response = null;
    if (!Util.isEmpty(json)){
	    try
	    {
	      JSONObject root = new JSONObject(json);
	      response = new Response();
	      JSONObject transmitRs = root.getJSONObject("transmitRs");
	      if (transmitRs != null)
	      {
	        response.setStatus(transmitRs.getString("status"));
	        if (transmitRs.has("desc"))
	        {
	          String str = transmitRs.getString("desc");
	          // desc is stored after Util.parseLV_value, not as received.
	          response.setDesc(Util.parseLV_value(str));
	          try
	          {
	            byte[] arrayOfByte = ParseByteHex.parseHexStr2Byte(str);
	            ParseByteHex.parseHexStr2Byte(new String(arrayOfByte, "UTF-8"));
	          }
	          catch (Exception ignored)
	          {
	          }
	        }
	        if (transmitRs.has("data"))
	          response.setData(transmitRs.getString("data"));
	        if (transmitRs.has("result"))
	          response.setResult(transmitRs.getString("result"));
	      }
	    }
	    catch (JSONException e)
	    {
	      e.printStackTrace();
	      response = null;
	    }
    }
    return response;
  }

  public WApplication getApplication()
  {
    return this.application;
  }

  public DeviceInfo getDeviceInfo()
  {
    return new DeviceInfo(this.activity);
  }

  /**
   * Fetches the SEManager from the application on the first call and returns the same instance
   * afterwards.
   */
  public SEManager getMseManager()
  {
    if (this.seManager == null)
      this.seManager = this.application.getSEManager();
    return this.seManager;
  }

  public String getTransactionID()
  {
    // Plain string concatenation of the fixed prefix, then Util.dateFormat(), then Util.random(5).
    return "11004000" + Util.dateFormat() + Util.random(5);
  }

  public Map getUserInfo()
  {
    // User info is looked up by the SIM serial number from TelephonyManager.
    Map<String, String> userBasicInfo = application.getWalletManager()
            .getUserBasicInfo(((TelephonyManager) activity
                    .getSystemService(Context.TELEPHONY_SERVICE))
                    .getSimSerialNumber());
    // A null lookup becomes an empty map, so callers need no null check.
    if (userBasicInfo == null) {
        userBasicInfo = new HashMap<String, String>();
    }
    return userBasicInfo;
  }

  /**
   * Network exceptions from transmit propagate to the caller. An empty or unparseable reply yields
   * null instead of an exception, so callers must check for null.
   */
  public Response request(Map params)
    throws NoNetworkException, NoResponseException, SocketTimeoutException
  {
      String json = new JSONObject(params).toString();
      return parseResponse(this.application.getNetworkManager().getSpAppGateWay().transmit(json));
  }
}
