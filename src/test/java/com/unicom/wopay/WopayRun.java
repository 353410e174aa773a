package com.unicom.wopay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.unicom.wopay.base.dialog.LoginDialog;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MySharedPreferences;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.PayBase;
import standin.PayServer;

/** Test helper for the payment library: opens screens, turns the looper while the stand-in server answers. */
public final class WopayRun {
	private static Activity last;

	private WopayRun() {
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		cn.sysavex.wallet.AppRun.newApp();
		PayServer.start();
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		last = a;
		return a;
	}

	public static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Turns the main looper until cond holds; fails after ms of real time. */
	public static void until(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				Activity top = cn.sysavex.wallet.AppRun.top() != null ? cn.sysavex.wallet.AppRun.top() : last;
				throw new AssertionError("condition not met in " + ms + " ms"
						+ (top == null ? "" : "; on top: " + cn.sysavex.wallet.AppRun.texts(top.getWindow().getDecorView())));
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Turns the main looper for ms of real time. */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		until(() -> System.currentTimeMillis() > end, ms + 5000);
	}

	/** A click as the user makes it (the double-click guard reset first). */
	public static void click(View v) {
		ContinuationClickUtils.initLastClickTime();
		cn.sysavex.wallet.AppRun.shown(v).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps login.MainActivity's tab button, as the user opens a tab; returns that tab's screen (by MainActivity's name for it). */
	public static Activity tab(android.app.ActivityGroup main, int button, String name) {
		cn.sysavex.wallet.AppRun.click(main, button);
		return main.getLocalActivityManager().getActivity(name);
	}

	public static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	public static MySharedPreferences prefs() {
		return new MySharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Logs the demo user in through the library's login dialog on host. */
	public static void login(Activity host) {
		PayServer.state().user(PayBase.DEMO_MOBILE).loginPass = "abc123";
		login(host, PayBase.DEMO_MOBILE);
	}

	/** Logs the user of mobile (login password abc123) in through the library's login dialog on host. */
	public static void login(Activity host, String mobile) {
		LoginDialog d = new LoginDialog(host, R.style.myCommonDimDialog, R.style.dialog_top_anim, Gravity.TOP, true, null);
		d.show();
		type(d.getWindow().getDecorView(), R.id.mobileEdt, mobile);
		type(d.getWindow().getDecorView(), R.id.passEdt, "abc123");
		click(d.findViewById(R.id.loginBtn));
		until(() -> prefs().getIsLogin() && mobile.equals(prefs().getMobile().replace(" ", "")), 20000);
		cn.sysavex.wallet.AppRun.run(1000); // the login broadcast and the security prompt it may show, answered before the test goes on
	}

	/** The error page's wo.refreshOnAndroid(), called on a thread with a Looper of its own, as the WebView's bridge thread. */
	public static void refreshFromThePage(org.robolectric.shadows.ShadowWebView page) throws Exception {
		Object bridge = page.getJavascriptInterface("wo");
		java.lang.reflect.Method refresh = bridge.getClass().getMethod("refreshOnAndroid");
		org.junit.Assert.assertTrue(refresh.isAnnotationPresent(android.webkit.JavascriptInterface.class)); // else API 17 and up keep it from the page
		refresh.setAccessible(true);
		Throwable[] thrown = { null };
		Thread js = new Thread(() -> {
			Looper.prepare();
			try {
				refresh.invoke(bridge);
			} catch (Throwable e) {
				thrown[0] = e;
			}
		});
		js.start();
		js.join();
		if (thrown[0] != null) throw new AssertionError(thrown[0]);
	}

	/** The stand-in's handler of op, to put back after a test's own. */
	public static standin.PayServer.Handler handler(String op) {
		java.util.Map<String, standin.PayServer.Handler> handlers = org.robolectric.util.ReflectionHelpers.getStaticField(standin.PayServer.class, "handlers");
		return handlers.get(op);
	}

	public static Dialog lastDialog() {
		return ShadowDialog.getLatestDialog();
	}
}
