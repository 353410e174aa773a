package cn.sysavex.wallet.client.framework.api;

import cn.sysavex.wallet.client.framework.R;
import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.http.model.Condition;
import cn.sysavex.wallet.client.framework.api.http.model.GetMembershipCardInfoRq;
import cn.sysavex.wallet.client.framework.api.http.model.PageInfo;
import cn.sysavex.wallet.client.framework.api.http.model.RecordSpOrderRs;
import cn.sysavex.wallet.client.framework.api.http.model.RemoveAuthFailedRs;
import cn.sysavex.wallet.client.framework.api.http.model.SearchAppListRq;
import cn.sysavex.wallet.client.framework.api.http.model.SearchAppListRs;
import cn.sysavex.wallet.client.framework.api.http.model.ViewAppInfoByAIDRs;
import cn.sysavex.wallet.client.framework.api.http.model.ViewAppInfoRs;
import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.client.framework.model.TransitDetail;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The customer's services: the local store (filled by WalletManager.syncData), the service
 * catalogue of the wallet server and the SP gateway.
 */
public class SPServiceManager {
	/** searchMySpApp modes: by service id; by service id or applet AID. */
	private static final int SEARCH_BY_ID = 11;
	private static final int SEARCH_BY_ID_OR_AID = 14;
	private static final String MAIN_SERVICE = "MAIN_APP_KEY";

	private WApplication app;
	private SpServiceDatabase database;

	public SPServiceManager(WApplication app) {
		this.app = app;
		this.database = new SpServiceDatabase(app);
	}

	public SpServiceDatabase getDatabase() {
		return database;
	}

	/** The services of category ("ALL" for all). */
	public List<SpService> getMySpAppList(String category, byte order) {
		return "ALL".equals(category) ? database.query(R.string.selectSP) : database.query(R.string.whereSPCategory, category);
	}

	public SpService searchMySpApp(String id, int mode) {
		List<SpService> l = mode == SEARCH_BY_ID_OR_AID ? database.query(R.string.whereAppletId, id, id)
				: database.query(R.string.simpleWhereId, id);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Replaces the stored services by the server's list, keeping local transit details. */
	synchronized void replaceAll(List<SpService> services) {
		for (SpService old : database.query(R.string.selectSP)) {
			database.remove(old.getServiceId());
		}
		if (services != null) {
			for (SpService sp : services) {
				database.insert(sp);
			}
		}
	}

	/** The main (default contactless) card, as the CRS was last set. */
	public SpService getMainApp() {
		String id = app.getSettingManager().getString(MAIN_SERVICE, null);
		return id == null ? null : searchMySpApp(id, SEARCH_BY_ID);
	}

	/** Records the main card after the CRS made it the default one (null: none). */
	public void setMainApp(String serviceId) {
		if (serviceId == null) {
			app.getSettingManager().remove(MAIN_SERVICE);
		} else {
			app.getSettingManager().putString(MAIN_SERVICE, serviceId);
		}
	}

	public void deleteSpservice(String serviceId) {
		if (serviceId != null && getMainApp() != null && serviceId.equals(getMainApp().getServiceId())) {
			setMainApp(null);
		}
		database.remove(serviceId);
	}

	public long remove(String serviceId) {
		return database.remove(serviceId);
	}

	/** Stores the service's new subscription state; rows changed. */
	public int updateAppletState(SpService sp) {
		return database.update(sp);
	}

	public TransitDetail searchMyTransitDetail(String serviceId) {
		return database.transitDetail(serviceId);
	}

	/** Marks an event as seen (it no longer counts as new). */
	public void insertNewEvent(String eventId) {
		database.exec(R.string.insertNewEvent, eventId);
	}

	boolean isSeenEvent(String eventId) {
		return !database.strings(R.string.selectNewEvent, eventId).isEmpty();
	}

	public void insertNewService(String serviceId) {
		database.exec(R.string.insertNewService, serviceId);
	}

	public Vector<String> getMyNewServieList() {
		return new Vector<String>(database.strings(R.string.selectNewService));
	}

	/**
	 * Blocking: an SP app's message to its SP through the wallet server; on failure the exception's
	 * name (NoNetworkException, NoResponseException), which the SP SDK turns back into it.
	 */
	public String transmit(String request) {
		try {
			return app.getNetworkManager().getSpAppGateWay().transmit(request);
		} catch (Exception e) {
			e.printStackTrace();
			return e.getClass().getSimpleName();
		}
	}

	/** Reports whether the e-ticket an SP app sold was written to the SIM ("Y"/"N"). */
	public void recordCustomerSpOrder(final String woId, final String serviceId, final String orderId,
			final String resultYn, final RecordCustomerSpOrderListener l) {
		new ServerJob(app, l, true) {
			Object work() throws Exception {
				Map<String, String> rq = new HashMap<String, String>();
				rq.put("woAccountId", woId);
				rq.put("serviceId", serviceId);
				rq.put("orderId", orderId);
				rq.put("resultYn", resultYn);
				return app.getNetworkManager().getWalletGateWay().send("recordSpOrder", rq, RecordSpOrderRs.class);
			}

			void ok(Object r) {
				l.recordSuccess();
			}

			void fail(int code, String msg) {
				l.recordFailed();
			}
		}.start();
	}

	/** Drops services whose SP authentication failed, on the server and here. */
	public void removeAuthFailedService(final Vector<String> serviceIds, final RemoveAuthFailedServiceListener l) {
		new ServerJob(app, l, true) {
			Object work() throws Exception {
				Map<String, Object> rq = new HashMap<String, Object>();
				rq.put("serviceIdList", serviceIds);
				app.getNetworkManager().getWalletGateWay().send("removeAuthFailed", rq, RemoveAuthFailedRs.class);
				for (String id : serviceIds) {
					deleteSpservice(id);
				}
				return null;
			}

			void ok(Object r) {
				l.onSuccess();
			}

			void fail(int code, String msg) {
				l.onFailed(code, msg);
			}
		}.start();
	}

	private void detail(final String op, final String key, final String value, final AppStoreListener l) {
		new ServerJob(app, l, false) {
			Object work() throws Exception {
				Map<String, String> rq = new HashMap<String, String>();
				rq.put(key, value);
				Class<?> rs = "aid".equals(key) ? ViewAppInfoByAIDRs.class : ViewAppInfoRs.class;
				return app.getNetworkManager().getWalletGateWay().send(op, rq, rs);
			}

			void ok(Object r) {
				// By service id the screens take the detail with its transit detail (null if none).
				if (r instanceof ViewAppInfoRs) {
					l.onDetail(((ViewAppInfoRs) r).getService(), ((ViewAppInfoRs) r).getTransitDetail());
				} else {
					l.onDetail(((ViewAppInfoByAIDRs) r).getService());
				}
			}

			void fail(int code, String msg) {
				l.onError(code, msg);
			}
		}.start();
	}

	public void getServiceDetail(String serviceId, AppStoreListener l) {
		detail("viewAppInfo", "serviceId", serviceId, l);
	}

	public void getServiceDetailByAID(String aid, AppStoreListener l) {
		detail("viewAppInfoByAID", "aid", aid, l);
	}

	public void getExperienceServiceDetail(String serviceId, AppStoreListener l) {
		detail("viewExperienceAppInfo", "serviceId", serviceId, l);
	}

	private void search(final String op, final String provinceCd, final AppStoreListener l) {
		new ServerJob(app, l, false) {
			Object work() throws Exception {
				SearchAppListRq rq = new SearchAppListRq();
				rq.setPageInfo(new PageInfo(1, 100));
				Vector<Condition> conditions = new Vector<Condition>();
				if (provinceCd != null) {
					Condition cd = new Condition();
					cd.setType("provinceCd");
					cd.setValue(provinceCd);
					conditions.add(cd);
				}
				rq.setConditionList(conditions);
				return app.getNetworkManager().getWalletGateWay().send(op, rq, SearchAppListRs.class);
			}

			void ok(Object r) {
				Vector<SpService> list = ((SearchAppListRs) r).getServiceList();
				l.onList(list == null ? new Vector<SpService>() : list);
			}

			void fail(int code, String msg) {
				l.onError(code, msg);
			}
		}.start();
	}

	public void searchAllSpAppsOnStore(String provinceCd, AppStoreListener l) {
		search("searchAppList", provinceCd, l);
	}

	public void searchAllExperienceSpAppsOnStore(String provinceCd, AppStoreListener l) {
		search("searchExperienceAppList", provinceCd, l);
	}

	/** Blocking: the events of a service; on failure a result with the error code. */
	public EventListResult getServiceDetailNewEvent(String serviceId) {
		Map<String, String> rq = new HashMap<String, String>();
		rq.put("serviceId", serviceId);
		try {
			return app.getNetworkManager().getWalletGateWay().send("getServiceEventList", rq, EventListResult.class);
		} catch (Exception e) {
			EventListResult r = new EventListResult();
			r.setResult(new EventListResult.Result(e instanceof com.zenrevan.wallet.core.http.exception.ResNotOKException
					? ((com.zenrevan.wallet.core.http.exception.ResNotOKException) e).getCode() : -1, e.toString()));
			return r;
		}
	}

	/** Number, name and state of a membership card. */
	public void getMembershipBalance(final String serviceId, final String cardNumber, final MembershipCardinfoListener l) {
		new ServerJob(app, l, true) {
			Object work() throws Exception {
				GetMembershipCardInfoRq rq = new GetMembershipCardInfoRq();
				rq.setMobileId(app.getMobileId());
				rq.setServiceid(serviceId);
				rq.setCardNumber(cardNumber);
				return app.getNetworkManager().getWalletGateWay().send("getMembershipCardInfo", rq, JsonObject.class);
			}

			void ok(Object r) {
				JsonObject o = (JsonObject) r;
				l.onDetail(str(o, "cardNumber"), str(o, "cardName"), str(o, "cardState"));
			}

			void fail(int code, String msg) {
				l.onError(code, msg);
			}
		}.start();
	}
}
