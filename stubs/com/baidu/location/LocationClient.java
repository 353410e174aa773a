/*
 * Stand-in for the Baidu location SDK (com.baidu.location.LocationClient). There is no location
 * service on this machine: the fix comes from system properties, "location.province" (e.g. 广东省,
 * default 北京市), "location.city", "location.lat", "location.lon". start() posts a fix to the
 * registered listeners on the caller's looper, and again every scanSpan ms (scanSpan >= 1000) until
 * stop(); without "needAddress" the fix carries no province/city/address, as in the SDK.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private final Handler handler;
	private boolean started;

	private final Runnable report = new Runnable() {
		public void run() {
			if (!started) return;
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) l.onReceiveLocation(current());
			if (option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		Looper looper = Looper.myLooper();
		handler = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	BDLocation current() {
		boolean addr = option.needAddress;
		String prov = System.getProperty("location.province", "北京市");
		String city = System.getProperty("location.city", prov);
		return new BDLocation(addr ? prov : null, addr ? city : null, addr ? prov + city : null,
				Double.parseDouble(System.getProperty("location.lat", "39.9042")),
				Double.parseDouble(System.getProperty("location.lon", "116.4074")));
	}

	public void registerLocationListener(BDLocationListener l) { if (!listeners.contains(l)) listeners.add(l); }
	public void unRegisterLocationListener(BDLocationListener l) { listeners.remove(l); }
	public void setLocOption(LocationClientOption option) { this.option = option; }

	public void start() {
		if (started) return;
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}
}
