package com.unicom.wopay.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.unicom.wopay.account.bean.UserInfoBean;

/**
 * The payment library's settings and login state (private preferences "wopay_prefs").
 * The user info is kept as JSON and cached, so changes made on the bean returned by
 * getUserInfo() are seen by later readers in the process.
 */
public class MySharedPreferences {
	private static final String NAME = "wopay_prefs";
	private static UserInfoBean userInfo;
	private static boolean userInfoRead;
	private final SharedPreferences sp;
	private final Context ctx;

	public MySharedPreferences(Context context) {
		ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private String s(String k) { return sp.getString(k, ""); }
	private void s(String k, String v) { sp.edit().putString(k, v == null ? "" : v).commit(); }
	private boolean gb(String k, boolean d) { return sp.getBoolean(k, d); }
	private void b(String k, boolean v) { sp.edit().putBoolean(k, v).commit(); }
	private int i(String k) { return sp.getInt(k, 0); }
	private void i(String k, int v) { sp.edit().putInt(k, v).commit(); }

	/** Logged in: the login state is 1 (set after DL04, cleared by setExitSys). */
	public boolean getIsLogin() { return getLoginState() == 1; }
	public int getLoginState() { return i("loginState"); }
	public void setLoginState(int v) { i("loginState", v); }

	/** Logs out locally: login state, session and user info are cleared; the number stays. */
	public void setExitSys() {
		sp.edit().putInt("loginState", 0).putString("sessionID", "").putString("ssoID", "").commit();
		setUserInfo(null);
	}

	public String getMobile() { return s("mobile"); }
	public void setMobile(String v) { s("mobile", v); }
	public String getPass() { return s("pass"); }
	public void setPass(String v) { s("pass", v); }
	public String getSessionID() { return s("sessionID"); }
	public void setSessionID(String v) { s("sessionID", v); }
	public String getSSOID() { return s("ssoID"); }
	public void setSSOID(String v) { s("ssoID", v); }
	public String getUserNumber() { return s("userNumber"); }
	public void setUserNumber(String v) { s("userNumber", v); }
	public String getLoginPhone() { return s("loginPhone"); }
	public void setLoginPhone(String v) { s("loginPhone", v); }

	public UserInfoBean getUserInfo() {
		if (!userInfoRead) {
			String json = s("userInfo");
			userInfo = json.length() == 0 ? null : new Gson().fromJson(json, UserInfoBean.class);
			userInfoRead = true;
		}
		return userInfo;
	}

	public void setUserInfo(UserInfoBean v) {
		userInfo = v;
		userInfoRead = true;
		s("userInfo", v == null ? "" : new Gson().toJson(v));
	}

	public boolean isRelogin() { return gb("relogin", false); }
	public void setRelogin(boolean v) { b("relogin", v); }
	public boolean isNeedLogout() { return gb("needLogout", false); }
	public void setIsNeedLogout(boolean v) { b("needLogout", v); }

	public Boolean getIsOpenGesture() { return gb("openGesture", false); }
	public void setIsOpenGesture(boolean v) { b("openGesture", v); }
	public boolean getIsPressHome() { return gb("pressHome", false); }
	public void setIsPressHome(boolean v) { b("pressHome", v); }
	public long getPassVerifyErrorCount() { return sp.getLong("passVerifyErrorCount", 0); }
	public void setPassVerifyErrorCount(long v) { sp.edit().putLong("passVerifyErrorCount", v).commit(); }
	public long getPassVerifyErrorTime() { return sp.getLong("passVerifyErrorTime", 0); }
	public void setPassVerifyErrorTime(long v) { sp.edit().putLong("passVerifyErrorTime", v).commit(); }

	public boolean getFirstEnter() { return gb("firstEnter", true); }
	public void setFirstEnter(boolean v) { b("firstEnter", v); }
	/** 1 after a login until the first-login prompts are done. */
	public int getFirstLogin() { return i("firstLogin"); }
	public void setFirstLogin() { i("firstLogin", 1); }
	public void clearFirstLogin() { i("firstLogin", 0); }
	/** 1 after a login until the first bar code is made. */
	public int getFirstBarcode() { return i("firstBarcode"); }
	public void setFirstBarcode() { i("firstBarcode", 1); }
	public void clearFirstBarcode() { i("firstBarcode", 0); }

	public String getGpsLng() { return s("gpsLng"); }
	public void setGpsLng(String v) { s("gpsLng", v); }
	public String getGpsLati() { return s("gpsLati"); }
	public void setGpsLati(String v) { s("gpsLati", v); }
	public String getGpsCode() { return s("gpsCode"); }
	public void setGpsCode(String v) { s("gpsCode", v); }
	public String getGpsName() { return s("gpsName"); }
	public void setGpsName(String v) { s("gpsName", v); }
	public boolean isConfirmLocation() { return gb("confirmLocation", false); }
	public void confirmLocation() { b("confirmLocation", true); }
	public void clearConfirmLocation() { b("confirmLocation", false); }

	public String getMenuVer() { return s("menuVer"); }
	public void setMenuVer(String v) { s("menuVer", v); }
	public boolean getMsgActState() { return gb("msgActState", true); }
	public void setMsgActState(boolean v) { b("msgActState", v); }
	public boolean getMsgBillState() { return gb("msgBillState", true); }
	public void setMsgBillState(boolean v) { b("msgBillState", v); }
	public boolean getPayTipShow() { return gb("payTipShow", false); }
	public void setPayTipShow(boolean v) { b("payTipShow", v); }
	public int getScreenLight() { return sp.getInt("screenLight", 255); }
	public void setScreenLight(int v) { i("screenLight", v); }
	public boolean getHomeState() { return gb("homeState", false); }
	public void setHomeState(boolean v) { b("homeState", v); }
	public String getAppRove() { return s("appRove"); }
	public void setAppRove(String v) { s("appRove", v); }
	public int getCreditState() { return i("creditState"); }
	public void setCreditState(int v) { i("creditState", v); }
	public String getCreditCustomerNo() { return s("creditCustomerNo"); }
	public void setCreditCustomerNo(String v) { s("creditCustomerNo", v); }
	public String getCurrFundCode() { return s("currFundCode"); }
	public void setCurrFundCode(String v) { s("currFundCode", v); }

	/** This phone's own number, as the wallet saved it ("simphonenumber" in "userinfo"). */
	public String getLocalMobile() {
		return ctx.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("simphonenumber", "");
	}
}
