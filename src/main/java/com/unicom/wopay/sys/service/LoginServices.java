/*
 * Logs in again from stored credentials through a chain of three requests. CX07 is sent first, and
 * the 201101 value of its first result row becomes the session ID for DL04, which sends the stored
 * mobile and password. When DL04 returns result code 0 with at least one row, the rows are copied
 * into a UserInfoBean and saved with the session and SSO IDs. A login-success broadcast then goes
 * out, DaemonServices is started, and BB03 fetches rows that are saved to the database. A null
 * parse, any other result code, an empty result or a network error ends the chain through
 * loginEnd, which stops the service.
 */
package com.unicom.wopay.sys.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.database2.MyDBHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 登录
 * 功能描述：登录
 */
public class LoginServices extends Service {
	private static final String TAG = LoginServices.class.getSimpleName();
	MySharedPreferences prefs;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		MyLog.e(TAG, "onCreate");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		MyLog.e(TAG, "onStart");
		prefs = new MySharedPreferences(this);
		CX07();
	}
	
	private void CX07() {
		String url = RequestUrlBuild.getUrl_CX07(this);
		// Only the 201101 value of the reply's first row is used afterwards.
		String word = RequestXmlBuild.getXML_CX07(LoginServices.this, "");
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Response.Listener<XmlPullParser>() {

			@Override
			public void onResponse(XmlPullParser response) {
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if (bean == null) {
					loginEnd();
					return;
				}
				// Result codes 0 and 1 both continue. For example, code 1 with one row goes on to
				// DL04, while code 0 with no rows stops.
				if (bean.getResultcode().equals("0") || bean.getResultcode().equals("1")) {
					if (bean.getResults() != null && bean.getResults().size() > 0) {
						// Map.get gives null when the row lacks 201101, and that null is passed on
						// to DL04 and later to setSessionID.
						String sessionID = bean.getResults().get(0).get("201101");
						DL04(sessionID);
					} else {
						loginEnd();
					}
				} else {
					loginEnd();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
				loginEnd();
			}
		});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	/**
	 * sessionID is final so the DL04 callbacks can store it once the login succeeds.
	 */
	private void DL04(final String sessionID) {
		// The credentials are read from preferences on each start; this class never writes them.
		String loginName = prefs.getMobile();
		String password = prefs.getPass();
		
		String url = RequestUrlBuild.getUrl_DL04(this);
		String word = RequestXmlBuild.getXML_DL04(LoginServices.this, "1", "1", loginName,
				password, "", "1", sessionID);
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Response.Listener<XmlPullParser>() {

			@Override
			public void onResponse(XmlPullParser response) {
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if (bean == null) {
					loginEnd();
					return;
				}
				// Both branches call loginEnd, so -2100 is handled like any other nonzero code.
				if (bean.getResultcode().equals("-2100")) {
					loginEnd();
				} else if (!bean.getResultcode().equals("0")) {
					loginEnd();
				} else {
					if (bean.getResults() != null && bean.getResults().size() > 0) {
						HashMap<String, String> map = bean.getResults().get(0);
						// The first row supplies fields 201101 to 201121, each passed through
						// Tools.convertObject before use.
						String _201101 = Tools.convertObject(map.get("201101"));
						String _201102 = Tools.convertObject(map.get("201102"));
						String _201103 = Tools.convertObject(map.get("201103"));
						String _201104 = Tools.convertObject(map.get("201104"));
						String _201105 = Tools.convertObject(map.get("201105"));
						String _201106 = Tools.convertObject(map.get("201106"));
						String _201107 = Tools.convertObject(map.get("201107"));
						String _201108 = Tools.convertObject(map.get("201108"));
						String _201109 = Tools.convertObject(map.get("201109"));
						String _201110 = Tools.convertObject(map.get("201110"));
						String _201111 = Tools.convertObject(map.get("201111"));
						String _201112 = Tools.convertObject(map.get("201112"));
						String _201113 = Tools.convertObject(map.get("201113"));
						String _201114 = Tools.convertObject(map.get("201114"));
						String _201115 = Tools.convertObject(map.get("201115"));
						String _201116 = Tools.convertObject(map.get("201116"));
						String _201117 = Tools.convertObject(map.get("201117"));
						String _201118 = Tools.convertObject(map.get("201118"));
						String _201119 = Tools.convertObject(map.get("201119"));
						String _201120 = Tools.convertObject(map.get("201120"));
						String _201121 = Tools.convertObject(map.get("201121"));
						
						MyLog.e(TAG, "***201117====" + _201117);
						MyLog.e(TAG, "***201118====" + _201118);
						MyLog.e(TAG, "***201119====" + _201119);
						MyLog.e(TAG, "***201120====" + _201120);
						
						// Empty defaults let a one-row reply still build the user; in that case
						// the 3011xx setters are not called.
						String _301101 = "";
						String _301102 = "";
						String _301103 = "";
						String _301104 = "";
						String _301105 = "";
						// The second row, when present, supplies fields 301101 to 301105, and any
						// further rows are ignored.
						if (bean.getResults().size() > 1) {
							HashMap<String, String> map2 = bean.getResults().get(1);
							_301101 = Tools.convertObject(map2.get("301101"));
							_301102 = Tools.convertObject(map2.get("301102"));
							_301103 = Tools.convertObject(map2.get("301103"));
							_301104 = Tools.convertObject(map2.get("301104"));
							_301105 = Tools.convertObject(map2.get("301105"));
						}
						
						UserInfoBean user = new UserInfoBean();
						user.set_201101(_201101);
						user.set_201102(_201102);
						user.set_201103(_201103);
						user.set_201104(_201104);
						user.set_201105(_201105);
						user.set_201106(_201106);
						user.set_201107(_201107);
						user.set_201108(_201108);
						user.set_201109(_201109);
						user.set_201110(_201110);
						user.set_201111(_201111);
						user.set_201112(_201112);
						user.set_201113(_201113);
						user.set_201114(_201114);
						user.set_201115(_201115);
						user.set_201116(_201116);
						user.set_201117(_201117);
						user.set_201118(_201118);
						user.set_201119(_201119);
						user.set_201120(_201120);
						user.set_201121(_201121);
						if (bean.getResults().size() > 1) {
							user.set_301101(_301101);
							user.set_301102(_301102);
							user.set_301103(_301103);
							user.set_301104(_301104);
							user.set_301105(_301105);
						}
						
						// The user, session ID and the 201110 value as SSO ID are stored before
						// loginSuccess, so DaemonServices, started there, sends BH01 with the new
						// IDs.
						prefs.setUserInfo(user);
						prefs.setUserNumber(_201101);
						prefs.setSessionID(sessionID);
						prefs.setSSOID(_201110);
						
						loginSuccess();
					} else {
						loginEnd();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
				loginEnd();
			}
		});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	/**
	 * Every failure path and the end of BB03 come here. On failure the service stops without any
	 * broadcast.
	 */
	private void loginEnd() {
		stopSelf();
	}
	
	/**
	 * Success is broadcast and DaemonServices started before BB03 is sent, so BB03's outcome
	 * cannot change the login result.
	 */
	private void loginSuccess() {
		MyBroadcast.sendLoginSuccessBroadcast(LoginServices.this);
		startService(new Intent(LoginServices.this, DaemonServices.class));
		BB03();
	}

	private void BB03() {
		String url = RequestUrlBuild.getUrl_BB03(this);
		String word = RequestXmlBuild.getXML_BB03(LoginServices.this);
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Response.Listener<XmlPullParser>() {

			@Override
			public void onResponse(XmlPullParser response) {
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				// Only result code 0 with at least one row writes to the database; any other
				// outcome still stops the service.
				if (bean != null && bean.getResultcode().equals("0")) {
					if (bean.getResults() != null && bean.getResults().size() > 0) {
						// The helper is built on the content resolver and given every result row
						// in one call.
						MyDBHelper db = new MyDBHelper(LoginServices.this.getContentResolver());
						db.saveVerRounte(bean.getResults());
					}
				}
				loginEnd();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors here are not logged, and the login already counted as successful.
				loginEnd();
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
