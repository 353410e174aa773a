package cn.sysavex.wallet.client.framework.api;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.instance.CRSApplication;

import cn.sysavex.wallet.client.framework.model.SpService;

/**
 * The SIM's contactless registry (CRS): whether an applet is registered, its activation and the
 * main (default) payment application. Results come back on the calling thread; onFail gets the
 * SExceptionInfo (or null).
 */
public class CRSManager {
	private final SEManager seManager;
	private final CRSApplication crs;

	CRSManager(SEManager seManager, ISEMedia seMedia) {
		this.seManager = seManager;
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
			listener.noSE();
		}
	}

	private void set(CRSResultCallback callback, int what, String aid) {
		try {
			if (!seManager.isSEConnected()) {
				throw new SException(-1);
			}
			if (what == 0) {
				crs.activateApp(aid);
			} else if (what == 1) {
				crs.deactivateApp(aid);
			} else {
				crs.setMainApp(aid);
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
		set(callback, 0, spService.getAppletAid());
	}

	public void deActivate(CRSResultCallback callback, SpService spService) {
		set(callback, 1, spService.getAppletAid());
	}

	public void setMainApp(CRSResultCallback callback, SpService spService) {
		set(callback, 2, spService.getAppletAid());
	}

	public void activateApp(String aid) {
		set(null, 0, aid);
	}
}
