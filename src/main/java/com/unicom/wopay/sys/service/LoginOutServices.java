/*
 * Logs the user out. Each start sends a DC02 request carrying the stored session ID. On any
 * response, without parsing it, it clears all WebView cookies, calls setExitSys on the
 * preferences, broadcasts the logout and stops itself. On a network error it only logs and stops,
 * leaving cookies and preferences as they were.
 */
package com.unicom.wopay.sys.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.XMLHttpClient;

import org.xmlpull.v1.XmlPullParser;

/**
 * 退出登录
 * 功能描述：退出登录
 */
public class LoginOutServices extends Service {
	private static final String TAG = LoginOutServices.class.getSimpleName();
	MySharedPreferences prefs;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// prefs is created here rather than in onCreate, and it must exist before DC02 reads the
		// session ID.
		prefs = new MySharedPreferences(this);
		DC02();
	}
	
	private void DC02() {
		String url = RequestUrlBuild.getUrl_DC02(this);
		String word = RequestXmlBuild.getXML_DC02(LoginOutServices.this, prefs.getSessionID());
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Response.Listener<XmlPullParser>() {

			@Override
			public void onResponse(XmlPullParser response) {
				// CookieSyncManager is created from the application context before CookieManager
				// is used, as older Android versions need for cookie access.
				CookieSyncManager.createInstance(LoginOutServices.this.getApplicationContext());  
		        CookieManager cookieManager = CookieManager.getInstance();  
		        cookieManager.removeAllCookie();  
		        // Local login state is cleared only after the server answered; the response body
		        // itself is not checked.
		        prefs.setExitSys();
		        MyBroadcast.sendLoginOutBroadcast(LoginOutServices.this);
		        // The service handles one request per start and stops itself; each later start
		        // sends a fresh DC02.
		        stopSelf();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
				// On failure the service stops without broadcasting, so listeners still see the
				// user as logged in.
				stopSelf();
			}
		});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	@Override
	public void onDestroy() {
		MyLog.e(TAG, "onDestroy");
		super.onDestroy();
	}
}
