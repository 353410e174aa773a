/*
 * Each accessor maps to one key: strings default to "", ints to 0 and booleans to a per-key
 * default. Every write goes through commit(), which writes to disk synchronously before the setter
 * returns. The user info bean lives in static fields shared by all instances, so after the first
 * read or any setUserInfo call, reads no longer go to the file. The local phone number is read
 * from a second preferences file.
 */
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
	/**
	 * Static, so the cached bean is shared by every instance in the process; creating a new
	 * MySharedPreferences does not reload it.
	 */
	private static UserInfoBean userInfo;
	/**
	 * A separate flag lets a stored empty value (no user) be cached as null without being re-read
	 * on every call.
	 */
	private static boolean userInfoRead;
	private final SharedPreferences sp;
	private final Context ctx;

	public MySharedPreferences(Context context) {
		// Uses the application context when there is one, so holding this object does not keep an
		// Activity alive.
		ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private String getString(String k) { return sp.getString(k, ""); }
	/**
	 * A null value is written as "", so null and "" both read back as "".
	 */
	private void putString(String k, String v) { sp.edit().putString(k, v == null ? "" : v).commit(); }
	private boolean getBoolean(String k, boolean d) { return sp.getBoolean(k, d); }
	private void putBoolean(String k, boolean v) { sp.edit().putBoolean(k, v).commit(); }
	private int getInt(String k) { return sp.getInt(k, 0); }
	private void putInt(String k, int v) { sp.edit().putInt(k, v).commit(); }

	/** Logged in: the login state is 1 (set after DL04, cleared by setExitSys). */
	public boolean getIsLogin() { return getLoginState() == 1; }
	/**
	 * Defaults to 0, so a fresh install reads as logged out.
	 */
	public int getLoginState() { return getInt("loginState"); }
	public void setLoginState(int v) { putInt("loginState", v); }

	/** Logs out locally: login state, session and user info are cleared; the number stays. */
	public void setExitSys() {
		// The three keys are cleared in one commit, so they change together; pass, userNumber and
		// loginPhone are not touched.
		sp.edit().putInt("loginState", 0).putString("sessionID", "").putString("ssoID", "").commit();
		// Also empties the cache and the stored JSON, so getUserInfo returns null from now on.
		setUserInfo(null);
	}

	public String getMobile() { return getString("mobile"); }
	public void setMobile(String v) { putString("mobile", v); }
	public String getPass() { return getString("pass"); }
	public void setPass(String v) { putString("pass", v); }
	public String getSessionID() { return getString("sessionID"); }
	public void setSessionID(String v) { putString("sessionID", v); }
	public String getSSOID() { return getString("ssoID"); }
	public void setSSOID(String v) { putString("ssoID", v); }
	public String getUserNumber() { return getString("userNumber"); }
	public void setUserNumber(String v) { putString("userNumber", v); }
	public String getLoginPhone() { return getString("loginPhone"); }
	public void setLoginPhone(String v) { putString("loginPhone", v); }

	public UserInfoBean getUserInfo() {
		// The stored JSON is parsed at most once per process; an empty string caches null.
		if (!userInfoRead) {
			String json = getString("userInfo");
			userInfo = json.length() == 0 ? null : new Gson().fromJson(json, UserInfoBean.class);
			userInfoRead = true;
		}
		return userInfo;
	}

	public void setUserInfo(UserInfoBean v) {
		// Edits made to the bean after this call stay only in the cache. They are not in the
		// stored JSON until setUserInfo is called again, and they are lost when the process ends.
		userInfo = v;
		userInfoRead = true;
		putString("userInfo", v == null ? "" : new Gson().toJson(v));
	}

	public boolean isRelogin() { return getBoolean("relogin", false); }
	public void setRelogin(boolean v) { putBoolean("relogin", v); }
	public boolean isNeedLogout() { return getBoolean("needLogout", false); }
	public void setIsNeedLogout(boolean v) { putBoolean("needLogout", v); }

	/**
	 * Returns a boxed Boolean built from the primitive read, so it is never null.
	 */
	public Boolean getIsOpenGesture() { return getBoolean("openGesture", false); }
	public void setIsOpenGesture(boolean v) { putBoolean("openGesture", v); }
	public boolean getIsPressHome() { return getBoolean("pressHome", false); }
	public void setIsPressHome(boolean v) { putBoolean("pressHome", v); }
	/**
	 * These keys are stored as longs, not through the int helpers; reading them with getInt would
	 * throw ClassCastException.
	 */
	public long getPassVerifyErrorCount() { return sp.getLong("passVerifyErrorCount", 0); }
	public void setPassVerifyErrorCount(long v) { sp.edit().putLong("passVerifyErrorCount", v).commit(); }
	public long getPassVerifyErrorTime() { return sp.getLong("passVerifyErrorTime", 0); }
	public void setPassVerifyErrorTime(long v) { sp.edit().putLong("passVerifyErrorTime", v).commit(); }

	/**
	 * Defaults to true, so a key never written reads as true; the two message states below work
	 * the same way.
	 */
	public boolean getFirstEnter() { return getBoolean("firstEnter", true); }
	public void setFirstEnter(boolean v) { putBoolean("firstEnter", v); }
	/** 1 after a login until the first-login prompts are done. */
	public int getFirstLogin() { return getInt("firstLogin"); }
	/**
	 * Only 1 or 0 is ever written here; a key never set reads as 0 through getInt.
	 */
	public void setFirstLogin() { putInt("firstLogin", 1); }
	public void clearFirstLogin() { putInt("firstLogin", 0); }
	/** 1 after a login until the first bar code is made. */
	public int getFirstBarcode() { return getInt("firstBarcode"); }
	public void setFirstBarcode() { putInt("firstBarcode", 1); }
	public void clearFirstBarcode() { putInt("firstBarcode", 0); }

	public String getGpsLng() { return getString("gpsLng"); }
	public void setGpsLng(String v) { putString("gpsLng", v); }
	public String getGpsLati() { return getString("gpsLati"); }
	public void setGpsLati(String v) { putString("gpsLati", v); }
	public String getGpsCode() { return getString("gpsCode"); }
	public void setGpsCode(String v) { putString("gpsCode", v); }
	public String getGpsName() { return getString("gpsName"); }
	public void setGpsName(String v) { putString("gpsName", v); }
	public boolean isConfirmLocation() { return getBoolean("confirmLocation", false); }
	public void confirmLocation() { putBoolean("confirmLocation", true); }
	public void clearConfirmLocation() { putBoolean("confirmLocation", false); }

	public String getMenuVer() { return getString("menuVer"); }
	public void setMenuVer(String v) { putString("menuVer", v); }
	public boolean getMsgActState() { return getBoolean("msgActState", true); }
	public void setMsgActState(boolean v) { putBoolean("msgActState", v); }
	public boolean getMsgBillState() { return getBoolean("msgBillState", true); }
	public void setMsgBillState(boolean v) { putBoolean("msgBillState", v); }
	public boolean getPayTipShow() { return getBoolean("payTipShow", false); }
	public void setPayTipShow(boolean v) { putBoolean("payTipShow", v); }
	/**
	 * Read directly with a default of 255 rather than through getInt, whose default is 0, so an
	 * unset brightness reads as full.
	 */
	public int getScreenLight() { return sp.getInt("screenLight", 255); }
	public void setScreenLight(int v) { putInt("screenLight", v); }
	public boolean getHomeState() { return getBoolean("homeState", false); }
	public void setHomeState(boolean v) { putBoolean("homeState", v); }
	public String getAppRove() { return getString("appRove"); }
	public void setAppRove(String v) { putString("appRove", v); }
	public int getCreditState() { return getInt("creditState"); }
	public void setCreditState(int v) { putInt("creditState", v); }
	public String getCreditCustomerNo() { return getString("creditCustomerNo"); }
	public void setCreditCustomerNo(String v) { putString("creditCustomerNo", v); }
	public String getCurrFundCode() { return getString("currFundCode"); }
	public void setCurrFundCode(String v) { putString("currFundCode", v); }

	/** This phone's own number, as the wallet saved it ("simphonenumber" in "userinfo"). */
	public String getLocalMobile() {
		// Reads the "userinfo" file through the stored context and returns "" when the key is
		// missing.
		return ctx.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("simphonenumber", "");
	}
}
