package standin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;

import com.unionpay.mobile.tsm.connect.ITSMCallBack;
import com.unionpay.mobile.tsm.connect.ITSMService;

/**
 * Stand-in for the UnionPay TSM app (package com.unionpay.mobile.tsm.unicom, bound service
 * action com.unionpay.mobile.tsm.unicom.TSMService), another app the wallet binds through
 * com.unionpay.mobile.tsm.service.UPTSMSevice. It downloads applets of the TSM catalog
 * (stubs/standin/tsm-catalog.txt, looked up by AID) onto the stand-in SIM, deletes them, applies
 * them (activates them in the CRS), reporting "true"/"false" through ITSMCallBack; the applet
 * detail and the market are its own screens: it starts them as activities of its package
 * (actions PACKAGE + ".APPLET_DETAIL" with extras aid, version, and PACKAGE + ".MARKET").
 * Like TsmServer, it shares the wallet server's back end: each result is recorded there for the
 * customer of the phone's SIM (by its serial), on the UnionPay services (provider type 12) of the
 * applet: a download installed (16), an apply as the app records it (3), a delete removed.
 */
public class UnionPayTsmService extends Service {
	public static final String PACKAGE = "com.unionpay.mobile.tsm.unicom";
	public static final String ACTION = PACKAGE + ".TSMService";
	private ITSMCallBack callback;

	private final ITSMService.Stub binder = new ITSMService.Stub() {
		public void initUPTSM(ITSMCallBack cb) {
			callback = cb;
		}

		public void enterAppletDetail(String aid, String version) {
			startActivity(new Intent(PACKAGE + ".APPLET_DETAIL").setPackage(PACKAGE)
					.putExtra("aid", aid).putExtra("version", version).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}

		public void enterUnionPayMarket() {
			startActivity(new Intent(PACKAGE + ".MARKET").setPackage(PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}

		public void downloadApplet(String aid, String version) throws RemoteException {
			TsmServer.Service s = TsmServer.byAid(aid);
			if (s != null && callback != null) {
				callback.downloadAppletProgress(aid, version, 50);
			}
			boolean ok = s != null && SimCard.get().install(s.aid, s.body);
			if (ok) {
				owner(aid, 16);
			}
			if (callback != null) {
				if (ok) {
					callback.downloadAppletProgress(aid, version, 100);
				}
				callback.downloadAppletResult(aid, version, String.valueOf(ok));
			}
		}

		public void deleteApplet(String aid, String version) throws RemoteException {
			boolean ok = SimCard.get().delete(aid);
			if (ok) {
				owner(aid, null);
			}
			if (callback != null) {
				callback.deleteAppletResult(aid, version, String.valueOf(ok));
			}
		}

		public void applyApplet(String aid, String version) throws RemoteException {
			SimCard.App app = SimCard.get().applet(aid);
			if (app != null) {
				app.status = 1;
				owner(aid, 3);
			}
			if (callback != null) {
				callback.applyAppletResult(aid, version, String.valueOf(app != null));
			}
		}

		public void closeUPTSM() {
			callback = null;
		}
	};

	/** The SIM's customer holds the UnionPay services of this applet in state (null: no longer). */
	private void owner(String aid, Integer state) {
		WalletServer.State st = WalletServer.state();
		String iccid = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimSerialNumber();
		synchronized (st) {
			JsonObject customer = st.customerByIccid(iccid);
			for (java.util.Map.Entry<String, JsonObject> e : st.services.entrySet()) {
				if (customer == null || !"12".equals(WalletServer.str(e.getValue(), "serviceProviderType"))
						|| !aid.equalsIgnoreCase(WalletServer.str(e.getValue(), "appletAid"))) {
					continue;
				}
				if (state == null) {
					customer.getAsJsonObject("services").remove(e.getKey());
				} else {
					customer.getAsJsonObject("services").addProperty(e.getKey(), state);
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
