/*
 * Logs package installs and removals from system broadcasts. On an install it also sends the
 * app-defined SP_APP_INSTALLED_ACTION broadcast, which carries the bare package name and the
 * result "success". Removals are only logged.
 */
package cn.sysavex.wallet.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstalledOrNotReceiver extends BroadcastReceiver {

	private final static String ITAG="InstalledOrNotReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				"android.intent.action.PACKAGE_ADDED")) {
			// getDataString returns the whole data URI, including its "package:" scheme, and is
			// used only for the log. The extra below uses getSchemeSpecificPart, which keeps just
			// the package name.
			String packageN = intent.getDataString();
			Log.e(ITAG, "安装了" + packageN + "程序");
			// the screens that downloaded an SP app wait for its install
			context.sendBroadcast(new Intent("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")
					.putExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME", intent.getData().getSchemeSpecificPart())
					.putExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT", "success"));
		}
		if (intent.getAction().equals(
				"android.intent.action.PACKAGE_REMOVED")) {
			String packageNR = intent.getDataString();
			Log.e(ITAG, "卸载了" + packageNR + "程序");
		}

	}

}
