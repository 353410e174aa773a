package com.zenrevan.cortsm.otaproxy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.zenrevan.cortsm.otaproxy.service.StartService;

import java.util.Iterator;
import java.util.Map;

import unnamed.DeviceInfo;

/**
 * Static entry point. Every setter writes into the shared DeviceInfo singleton, which the static
 * block marks ready as soon as this class loads.
 */
public final class OtaProxy {
	
	static {
	 	// setup deviceInfo is ready or not
	 	DeviceInfo.getInstance().setReady(true);		
	}
	
	/**
	 * Command completed successful
	 */
	public static final int							RESULT_SUCCESS = 				0;

	/**
	 * Command completed successful
	 */
	public static final int							RESULT_SMS_SUCCESS = 			1;
	
	/**
	 * Command completed fail
	 */
	public static final int							RESULT_FAIL = 					-1;
	
	/**
	 * Command completed fail by network error
	 */
	public static final int							RESULT_FAIL_BY_NETWORK = 		-2;

	/**
	 * Command completed fail by Already Registered error
	 */
	public static final int							RESULT_ALREADY_REGISTERED = 	-3;
	
	/**
	 * Command completed fail by server error
	 */
	public static final int							RESULT_SERVER_ERROR = 			-4;

	/**
	 * Command completed fail by the error that SE is not open
	 */
	public static final int							RESULT_FAIL_NOT_SE_OPEN = 		-5;
	
	/**
	 * Command completed successful, but cannot get registration id
	 */
	public static final int							RESULT_FAIL_CANNOT_GET_REGISTRATION_ID =		-6;
    
    public static void setListener(OtaResponseListener listener) {
    	DeviceInfo.getInstance().setResponseListener(listener);
    }
 
    public static void setHandler(Handler handler) {
    	DeviceInfo.getInstance().setHandler(handler);
    }
    
    public static void setUrl(String url) {
    	// The url is stored through setSerialNumber.
    	DeviceInfo.getInstance().setSerialNumber(url);
    } 
    
    /**
     * 
     * @param context: service context
     * @param function: device method name
     * @param tid: transaction ID
     * @param serviceId
     * @param serviceVersion
     * @param serviceQualifier
     * @param params: parameter
     * @param OTAServerUrl: OTA Server URL
     */
	public static void excute(final Context context, String function,
			String tid, String serviceId, String serviceVersion,
			String serviceQualifier, Map params, String OTAServerUrl) {

		String action = function;
		final Intent startIntent = new Intent(context, StartService.class);
		// StartService accepts any non-empty action. The extra keys below must match the ones
		// StartService reads, and the function name travels in "Action".
		startIntent.setAction("FunctionCall");

		startIntent.putExtra("TID", tid);
		startIntent.putExtra("Action", action);
		startIntent.putExtra("ServiceID", serviceId);
		startIntent.putExtra("ServiceVersion", serviceVersion);
		startIntent.putExtra("ServiceQualifier", serviceQualifier);
		startIntent.putExtra("ServerUrl", OTAServerUrl);

		// Null or empty params add no "Params" extra, and StartService then passes a null map.
		// Keys and values must be Strings or the casts throw ClassCastException; null or empty
		// values are dropped.
		if (params != null) {
			if (!params.isEmpty()) {

				final Bundle bundle = new Bundle();
				final Iterator keys = params.keySet().iterator();

				while (keys.hasNext()) {

					String key = (String) keys.next();
					String value = (String) params.get(key);

					if (!TextUtils.isEmpty(value))
						bundle.putString(key, value);
				}
				startIntent.putExtra("Params", bundle);
			}
		}

		// Returns at once; the work runs in StartService.
		context.startService(startIntent);
	}
	
}
