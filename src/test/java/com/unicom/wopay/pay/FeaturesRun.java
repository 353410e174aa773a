package com.unicom.wopay.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;

import com.unicom.wopay.R;
import com.unicom.wopay.WopayRun;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.wallet.model.bean.MenuInfo;
import com.unicom.wopay.wallet.view.WalletMainActivity;

import java.util.HashMap;
import java.util.Map;

import cn.sysavex.wallet.AppRun;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import standin.PayBase;
import standin.PayFeatures;
import standin.PayServer;

/** Test helper for the feature screens: the server with this part's operations, the wallet tab's menus. */
final class FeaturesRun {
	private FeaturesRun() {
	}

	/** How long a step may wait for the server (real time; the machine may be busy). */
	static final long WAIT = 30000;

	static android.app.ActivityGroup main;
	static WalletMainActivity wallet;

	/** From the app's start to login.MainActivity's wallet tab, the demo user logged in there. */
	static WalletMainActivity wallet() {
		main = AppRun.toMain();
		wallet = (WalletMainActivity) WopayRun.tab(main, R.id.LL_qianbao, "wallet");
		WopayRun.login(wallet);
		return wallet;
	}

	/** A new user of mobile (passwords abc123 / 123456) on a phone of that number, logged in on the wallet tab in place of the demo user. */
	static PayServer.User newUser(String mobile) {
		PayServer.User u = PayServer.state().user(mobile) != null ? PayServer.state().user(mobile) : PayBase.newUser(PayServer.state(), mobile, "abc123", "123456");
		com.unicom.wopay.main.MyApplication.setNFCPhone(mobile);
		WopayRun.login(wallet, mobile);
		return u;
	}

	/** Taps the wallet tab's menu item of module and returns the screen it starts. */
	static Intent menu(String module) {
		if (wallet == null) wallet();
		final ListAdapter a = AppRun.shown((android.widget.GridView) wallet.findViewById(R.id.wopay_money_mian_grid)).getAdapter();
		final int[] pos = { -1 };
		WopayRun.until(() -> {
			for (int i = 0; i < a.getCount(); i++) if (module.equals(((MenuInfo) a.getItem(i)).getMoudleName())) pos[0] = i;
			return pos[0] >= 0;
		}, WAIT);
		wallet.onItemClick(null, null, pos[0], pos[0]);
		WopayRun.until(() -> shadowOf(wallet).peekNextStartedActivity() != null, WAIT);
		return shadowOf(wallet).getNextStartedActivity();
	}

	/** The screen an upclient://modelname=...&login=Y[&URL=route] link opens through login.MainActivity.jumpTo, as that intent. */
	static Intent link(String model, String route) {
		AppRun.start(new Intent(Intent.ACTION_VIEW, Uri.parse("upclient://modelname=" + model + "&login=Y" + (route == null ? "" : "&URL=" + route))));
		WopayRun.until(() -> shadowOf(wallet).peekNextStartedActivity() != null, WAIT);
		return shadowOf(wallet).getNextStartedActivity();
	}

	/** The demo user, real-name checked on this device, with a withdraw card on the server. */
	static PayServer.User realNameWithWithdrawCard() {
		UserInfoBean ui = WopayRun.prefs().getUserInfo();
		ui.set_201107("1");
		WopayRun.prefs().setUserInfo(ui);
		PayServer.User u = PayServer.state().user(PayBase.DEMO_MOBILE);
		if (PayFeatures.withdrawCards(u).isEmpty()) PayFeatures.withdrawCards(u).add(new HashMap<>(Map.of("201101", "102", "201102", "工商银行",
				"201103", "6222020000009876", "201104", "ICBC", "201105", "1")));
		return u;
	}

	/** Robolectric's WebView, which also loads the address it is posted to (Robolectric's drops it); posted: the form. */
	@Implements(android.webkit.WebView.class)
	public static class PostingWebView extends ShadowWebView {
		String posted;

		@Implementation
		protected void postUrl(String url, byte[] form) {
			posted = new String(form, java.nio.charset.StandardCharsets.UTF_8);
			loadUrl(url);
		}
	}

	/** The user on the cashier page at url (its form posted, if any): pays with the pay password; the page that answers. */
	static String payOnCashier(String url, String form) throws Exception {
		String page = http(url, form);
		java.util.regex.Matcher in = java.util.regex.Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
		StringBuilder pay = new StringBuilder("payPass=123456");
		while (in.find()) pay.append('&').append(in.group(1)).append('=').append(java.net.URLEncoder.encode(in.group(2), "UTF-8"));
		java.util.regex.Matcher action = java.util.regex.Pattern.compile("action=\"([^\"]+)\"").matcher(page);
		if (!action.find()) throw new AssertionError(page);
		return http(new java.net.URL(new java.net.URL(url), action.group(1)).toString(), pay.toString());
	}

	static String http(String url, String form) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
	}

	/** Starts the screen the intent names. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent it) {
		try {
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(it.getComponent().getClassName()), it).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next screen a started from, started. */
	static <T extends Activity> T next(Activity a) {
		WopayRun.until(() -> shadowOf(a).peekNextStartedActivity() != null, WAIT);
		return start(shadowOf(a).getNextStartedActivity());
	}
}
