package cn.sysavex.wallet.client.framework.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The wallet's settings (remembered password, first start, main card ...), kept in preferences.
 */
public class SettingManager {
	private SharedPreferences prefs;

	public SettingManager(Context context) {
		prefs = context.getSharedPreferences("wallet_settings", Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}
}
