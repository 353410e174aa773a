/*
 * Sends a BH01 request every two minutes for as long as the service runs. Each start removes any
 * pending BHRun and posts it at once on a Handler. Each run sends the request and then reposts
 * itself. The request carries the session and SSO IDs that LoginServices stores in
 * MySharedPreferences after a successful login. The response is ignored and errors are only
 * logged. onDestroy removes the pending run, so the loop stops with the service.
 */
package com.unicom.wopay.sys.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.XMLHttpClient;

import org.xmlpull.v1.XmlPullParser;

/**
 * 后台心跳检测
 * 功能描述：后台心跳检测
 */

public class DaemonServices extends Service {
	private static final String TAG = DaemonServices.class.getSimpleName();
	MySharedPreferences prefs;
	
	/**
	 * Created in onCreate on the thread that runs the service's lifecycle calls, so every BHRun
	 * and BH01 call runs on that thread's looper.
	 */
	Handler myHandler;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		MyLog.e(TAG, "onCreate");
		myHandler = new Handler();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		MyLog.e(TAG, "onStart");
		prefs = new MySharedPreferences(this);
		// Removing first keeps a single pending BHRun when the service is started again; without
		// it each start would add another two-minute loop.
		removeRun();
		myHandler.post(BHRun);
	}
	
	private void removeRun(){
		myHandler.removeCallbacks(BHRun);
	}
	
	/**
	 * Runs BH01 now, then reschedules itself on myHandler after 1000 * 60 * 2 = 120000 ms.
	 */
	Runnable BHRun = new Runnable() {
		@Override
		public void run() {
			BH01();
			//每两分钟重复执行一次
			myHandler.postDelayed(this, 1000 * 60 * 2);
		}
	};
	
	private void BH01() {
		MyLog.e(TAG, "BH01");
		String url = RequestUrlBuild.getUrl_BH01(this);
		// Prefs are read on every run, so a session or SSO ID updated by a later login is picked
		// up by the next request.
		String word = RequestXmlBuild.getXML_BH01(DaemonServices.this, prefs.getSessionID(), prefs.getSSOID());
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Response.Listener<XmlPullParser>() {

			@Override
			public void onResponse(XmlPullParser response) {
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				String state = VolleyErrorHelper.getMessage(error);
				// Map.get returns null for a state with no entry; the result is only logged.
				String errorMsg = HttpState.getHttpStateMap().get(state);
				MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
			}
		});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	@Override
	public void onDestroy() {
		MyLog.e(TAG, "onDestroy");
		// Without this the posted BHRun would keep firing on the handler after the service is
		// destroyed.
		removeRun();
		super.onDestroy();
	}
}
