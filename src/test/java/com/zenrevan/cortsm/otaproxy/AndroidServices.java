package com.zenrevan.cortsm.otaproxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.zenrevan.cortsm.otaproxy.service.StartService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import standin.UnionPayTsmService;

/**
 * Plays Android's part for the services of the SE/OTA part, which Robolectric only records:
 * runs the OTA proxy's StartService for its start requests, and installs the stand-in UnionPay
 * TSM app so that binding its service works. For the tests and the start command.
 */
public final class AndroidServices {
	private static ServiceController<StartService> startService;
	private static Application owner;

	private AndroidServices() {
	}

	/** Runs StartService (created once an application) for each start request at the head of the queue. */
	public static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadow = shadowOf(app);
		Intent intent;
		while ((intent = shadow.peekNextStartedService()) != null && intent.getComponent() != null
				&& StartService.class.getName().equals(intent.getComponent().getClassName())) {
			shadow.getNextStartedService();
			if (startService == null || owner != app) {
				startService = Robolectric.buildService(StartService.class, intent).create();
				owner = app;
			}
			startService.withIntent(intent).startCommand(0, 1);
		}
	}

	/** Installs the package com.unionpay.mobile.tsm.unicom and binds its service action to the stand-in. */
	public static void installUnionPayTsm() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = UnionPayTsmService.PACKAGE;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = UnionPayTsmService.PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(info);
		Intent intent = new Intent(UnionPayTsmService.ACTION).setPackage(UnionPayTsmService.PACKAGE);
		UnionPayTsmService service = Robolectric.buildService(UnionPayTsmService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(UnionPayTsmService.PACKAGE, UnionPayTsmService.ACTION), service.onBind(intent));
	}
}
