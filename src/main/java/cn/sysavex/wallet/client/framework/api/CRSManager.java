/*
 * Runs contactless-registry commands on the SIM over the ISEMedia of the SEManager that creates
 * it, and reports each result to the given listener or callback. Every public command goes through
 * set, which checks the SE connection first and then routes by a code. A code of 0 activates and 1
 * deactivates, while any other value makes the applet the main one and then records its service id
 * in SPServiceManager.
 */
package cn.sysavex.wallet.client.framework.api;

import android.content.Context;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.instance.CRSApplication;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.model.SpService;

/**
 * The SIM's contactless registry (CRS): whether an applet is registered, its activation and the
 * main (default) payment application. Results come back on the calling thread; onFail gets the
 * SExceptionInfo (or null).
 */
public class CRSManager {
	private final SEManager seManager;
	private final CRSApplication crs;
	private final Context context;

	CRSManager(SEManager seManager, ISEMedia seMedia, Context context) {
		this.seManager = seManager;
		this.context = context;
		this.crs = new CRSApplication(seMedia);
	}

	public void existInCRS(getApplicationListener listener, String aid) {
		if (!seManager.isSEConnected()) {
			listener.noSE();
			return;
		}
		try {
			if (crs.getApplication(aid) != null) {
				listener.onExist();
			} else {
				listener.notExist();
			}
		} catch (SException e) {
			// A failed lookup is reported as noSE, the same as a missing SE.
			listener.noSE();
		}
	}

	private void set(CRSResultCallback callback, int what, String aid, String serviceId) {
		try {
			if (!seManager.isSEConnected()) {
				// This sends a missing SE down the same onFail path as a failed command.
				throw new SException(-1);
			}
			if (what == 0) {
				crs.activateApp(aid);
			} else if (what == 1) {
				crs.deactivateApp(aid);
			} else {
				// The service id is stored only after this call returns. If it throws, the stored
				// main card is unchanged.
				crs.setMainApp(aid);
				// the wallet's record of the main card, which getMainApp() reads
				((WApplication) context.getApplicationContext()).getSpServiceManager().setMainApp(serviceId);
			}
			if (callback != null) {
				callback.onSuccess();
			}
		} catch (SException e) {
			if (callback != null) {
				callback.onFail(e.getInformation());
			}
		}
	}

	public void activate(CRSResultCallback callback, SpService spService) {
		set(callback, 0, spService.getAppletAid(), null);
	}

	public void deActivate(CRSResultCallback callback, SpService spService) {
		set(callback, 1, spService.getAppletAid(), null);
	}

	public void setMainApp(CRSResultCallback callback, SpService spService) {
		set(callback, 2, spService.getAppletAid(), spService.getServiceId());
	}

	/**
	 * With a null callback, the outcome is dropped.
	 */
	public void activateApp(String aid) {
		set(null, 0, aid, null);
	}
}
