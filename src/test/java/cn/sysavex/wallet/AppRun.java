package cn.sysavex.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.telephony.TelephonyManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.android.volley.RequestQueue;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import standin.WalletServer;


/**
 * Test helper: runs the app as Android would under Robolectric. launch() starts the manifest's
 * launcher activity (Robolectric has already created SysavexApplication); runTo(...) then turns
 * the main looper, opens each activity the app starts (handing the result of one started for a
 * result back to its caller when it finishes), answers each dialog with its first (OK)
 * button and prints every screen and dialog it meets, until an activity of the wanted class is on
 * top. toMain()/toHome() bring a fresh app from the start to the logged-in MainActivity and its
 * card-package tab. The stand-in servers must run (StandIns.start()).
 */
public final class AppRun {
	/** Where screens are printed; null keeps quiet. */
	public static PrintStream out = System.out;
	/** When false, runTo leaves dialogs for the caller. */
	public static boolean answerDialogs = true;
	private static final Map<Activity, ActivityController<? extends Activity>> open = new LinkedHashMap<>();
	private static final List<Dialog> seen = new ArrayList<>();
	/** Intents for other apps or the system (maps, settings, share...), in order. */
	public static final List<Intent> toSystem = new ArrayList<>();
	private static final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	/** Activities started for a result, and the activity that started them. */
	private static final Map<Activity, Activity> callers = new LinkedHashMap<>();
	private static Activity top;
	/** The app of the test before in this JVM. */
	private static Application before;

	private AppRun() {
	}

	public static Activity launch() {
		StandIns.start();
		phone();
		return start(launcher());
	}

	/** The launcher intent Android sends; tests that change the phone after phone() start with it. */
	public static Intent launcher() {
		open.clear();
		callers.clear();
		seen.clear();
		services.clear();
		toSystem.clear();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
	}

	/** The phone: NFC present and on, the SIM serial of the wallet server's demo customer. */
	public static void phone() {
		phone(true, WalletServer.DEMO_ICCID);
	}

	/** The phone, with or without NFC, with this SIM serial. */
	public static void phone(boolean nfc, String iccid) {
		if (Boolean.getBoolean("apprun.log")) {
			ShadowLog.stream = System.out; // -Dapprun.log=true: the app's log on stdout
		}
		newApp();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Robolectric's ActivityThread has no system context, which LocalActivityManager (MainActivity's
		// tabs) needs on SDK 35, nor does its package manager answer getSdkSandboxPackageName: add both.
		Object thread = ReflectionHelpers.callStaticMethod(ActivityThread.class, "currentActivityThread");
		if (ReflectionHelpers.getField(thread, "mSystemContext") == null) {
			ReflectionHelpers.setField(thread, "mSystemContext", app.getBaseContext());
			final Object pm = ReflectionHelpers.getField(app.getPackageManager(), "mPM");
			Class<?> ipm = pm.getClass().getInterfaces()[0];
			ReflectionHelpers.setField(app.getPackageManager(), "mPM", Proxy.newProxyInstance(ipm.getClassLoader(),
					new Class<?>[] { ipm }, (proxy, m, args) -> {
						if (m.getName().equals("getSdkSandboxPackageName")) {
							return "com.android.sdksandbox";
						}
						try {
							return m.invoke(pm, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}));
		}
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, nfc);
		ShadowNfcAdapter.setNfcHardwareExists(nfc);
		if (nfc) {
			shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		}
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimSerialNumber(iccid);
	}

	/**
	 * This test's app: the app of the test before in this JVM gets no late network answers, as on a
	 * phone, where its process is gone. Volley would hand one to this test's main looper, and closing
	 * that app's loading dialog there fails: Robolectric has reset the queue under the dialog's
	 * pending layout (IllegalStateException: barrier token not posted). Nor is the session timer
	 * (a static of the app) the one of that app, which no touch of this test resets: it would end
	 * this test's session, sending the next card package screen to PreLoginActivity.
	 * Nor do that app's local broadcast receivers (LocalBroadcastManager's instance, a static) hear this test's app.
	 */
	public static void newApp() {
		Application app = RuntimeEnvironment.getApplication();
		if (before != null && before != app) {
			dropAnswers(before);
			((SysavexApplication) before).getSessionTimer().cancelSessionTimer();
			ReflectionHelpers.setStaticField(SysavexApplication.class, "sessionTimer", null);
			ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		}
		before = app;
	}

	/** At a test's end: its app gets no late network answers either (see newApp), which would reach the next test's setup. */
	public static void endApp() {
		dropAnswers(RuntimeEnvironment.getApplication());
	}

	private static void dropAnswers(Application app) {
		RequestQueue late = ReflectionHelpers.getField(app, "mRequestQueue");
		if (late != null) {
			late.cancelAll(r -> true);
		}
	}

	/** Opens the activity an intent names (explicitly or through the manifest's filters). */
	public static Activity start(Intent intent) {
		Class<? extends Activity> cls = resolve(intent);
		if (cls == null) {
			toSystem.add(intent);
			print("(left to the system: " + intent + ")");
			return top;
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		open.put(c.get(), c);
		top = c.get();
		show(top);
		return top;
	}

	/** Runs a started service of the app as Android does: created once, then onStartCommand. */
	static void startService(Intent intent) {
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
		if (name == null) {
			ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
			name = ri == null ? null : ri.serviceInfo.name;
		}
		try {
			Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
			ServiceController<? extends Service> c = services.get(cls);
			if (c == null) {
				services.put(cls, c = Robolectric.buildService(cls, intent).create());
			}
			c.withIntent(intent).startCommand(0, services.size());
		} catch (ClassNotFoundException | NullPointerException e) {
			print("(service left to the system: " + intent + ")");
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> resolve(Intent intent) {
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
		if (name == null) {
			ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if (ri == null || !ri.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
				return null;
			}
			name = ri.activityInfo.name;
		}
		try {
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** One turn: 100 ms of the main looper, then started activities, finished ones, dialogs. */
	public static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			startService(next);
		}
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			Activity caller = top;
			IntentForResult r = caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
			start(next);
			if (r != null && r.intent == next && r.requestCode >= 0 && top != caller) {
				callers.put(top, caller);
			}
		}
		for (Activity a : new ArrayList<>(open.keySet())) {
			if (a.isFinishing()) {
				open.remove(a).pause().stop().destroy();
				Activity caller = callers.remove(a);
				if (caller != null && open.containsKey(caller)) { // Android hands the result back
					shadowOf(caller).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				}
				if (a == top) {
					top = open.isEmpty() ? null : new ArrayList<>(open.keySet()).get(open.size() - 1);
				}
			}
		}
		for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
			if (d.isShowing() && !seen.contains(d)) {
				Button ok = okButton(d);
				if (ok == null) {
					continue;
				}
				seen.add(d);
				print("  dialog:" + texts(d.getWindow().getDecorView()));
				if (answerDialogs) {
					print("  -> " + ok.getText());
					ok.performClick();
				}
			}
		}
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Steps until an activity of cls is on top; fails after ms of real time. */
	public static <T extends Activity> T runTo(Class<T> cls, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cls.isInstance(top)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no " + cls.getSimpleName() + " after " + ms + " ms; on top: " + top
						+ (top == null ? "" : texts(top.getWindow().getDecorView())));
			}
			step();
		}
		return cls.cast(top);
	}

	/** Steps for ms of real time. */
	public static void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			step();
		}
	}

	/** Clicks the view with this id (after the app's 500 ms double-click guard), then steps. */
	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + a.getResources().getResourceEntryName(id) + " on " + a);
		}
		try {
			Thread.sleep(550);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shown(v).performClick();
		step();
	}

	/** Fails unless v is shown (it and each parent visible, in a window), as what a user taps is; returns v. */
	public static <V extends View> V shown(V v) {
		if (!v.isShown()) {
			throw new AssertionError("not shown: " + v + texts(v));
		}
		return v;
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static Activity top() {
		return top;
	}

	/** From a fresh start to the logged-in MainActivity, its three tabs loaded. */
	public static ActivityGroup toMain() {
		launch();
		ActivityGroup main = runTo(activityClass("cn.sysavex.wallet.login.MainActivity", ActivityGroup.class), 60000);
		cardPackage(main);
		return main;
	}

	/** From a fresh start to the card package tab (HomeActivity) of MainActivity. */
	public static Activity toHome() {
		return cardPackage(toMain());
	}

	/** MainActivity's card package tab (HomeActivity or HomeFailActivity), once its tabs are loaded. */
	public static Activity cardPackage(ActivityGroup main) {
		long end = System.currentTimeMillis() + 20000;
		while (main.getLocalActivityManager().getActivity("cardpackage") == null && System.currentTimeMillis() < end) {
			step();
		}
		run(1000); // the tabs' first loads
		return main.getLocalActivityManager().getActivity("cardpackage");
	}

	static <T> Class<? extends T> activityClass(String name, Class<T> base) {
		try {
			return Class.forName(name).asSubclass(base);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The first button of a dialog (AlertDialog: the positive one), or null if it has none. */
	static Button okButton(Dialog d) {
		if (d instanceof AlertDialog && ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) != null
				&& ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).isShown()) {
			return ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
		}
		return firstButton(d.getWindow().getDecorView());
	}

	private static Button firstButton(View v) {
		if (v instanceof Button && !(v instanceof CompoundButton) && v.isShown()) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = firstButton(((ViewGroup) v).getChildAt(i));
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** Prints an activity: its class and what it shows; an ActivityGroup also its embedded screens. */
	public static void show(Activity a) {
		print("screen " + a.getClass().getSimpleName() + ":" + texts(a.getWindow().getDecorView()));
	}

	/** The texts a view tree shows, list rows included, as " [text]" pieces. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			Adapter ad = list.getAdapter();
			sb.append(" {").append(ad == null ? 0 : ad.getCount()).append(" rows:");
			for (int i = 0; ad != null && i < ad.getCount() && i < 10; i++) {
				try {
					texts(ad.getView(i, null, list), sb);
				} catch (RuntimeException e) {
					sb.append(" ?");
				}
				sb.append(" |");
			}
			sb.append('}');
			return;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	static void print(String s) {
		if (out != null) {
			out.println(s);
		}
	}
}
