/*
 * Reads device and SIM identifiers, each call fetching the TelephonyManager afresh from the stored
 * Context. The constructor must receive a usable Context, since every method except the model
 * lookup depends on it.
 */
package cn.sysavex.wallet.client.framework.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceInfo {

	public DeviceInfo(Context context) { 
 
		this.context = context;
 
	}

	/**
	 * Set only by the constructor. A null here makes every telephony getter throw
	 * NullPointerException.
	 */
	private Context context;

	/**
	 * 获取设备型号
	 * @return
	 */
	public String getDeviceModelName() {
		
		// Reads a static build constant, so it needs no Context or telephony service.
		return Build.MODEL;
		
	}

	/**
	 * 获取IMEI
	 * @return
	 */
	public String getIMEI() {
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
	   return tm.getDeviceId();
	   
	}

	/**
	 * 获取 MDN
	 * @return
	 */
	public String getMDN() {
 
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		String MDN =  tm.getLine1Number();
		// TextUtils.isEmpty treats null and "" alike, so callers never receive either from this
		// method.
		if (TextUtils.isEmpty(MDN)) {
			
			MDN = "01000000000";
	
		}
		 
		return MDN;
	}
 
	/**
	 * 获取 DEVICE_ID
	 * @return
	 */
	public String getDeviceId() {
	
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
	   // Same call as getIMEI, so both methods return the same value.
	   return tm.getDeviceId();
	   
	}
	
	/**
	 * 获取MNO
	 *@return
	 */
	public String getMNO() {
		
		 TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		 
	       return  telephonyManager.getNetworkOperatorName();  
	    }

	/**
	 * 获取ICCID 
	 *@return
	 */
	public String getICCID() {

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		return telephonyManager.getSimSerialNumber();
	}

	public String getIMSI() {

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		return telephonyManager.getSubscriberId();
	}
}
