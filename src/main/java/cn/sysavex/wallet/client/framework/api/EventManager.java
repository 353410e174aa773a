/*
 * Fetches the wallet server's events and event merchants, optionally for one province. events
 * makes the blocking getEventList request, which countNewEvents reuses. The public methods run
 * their request inside a ServerJob and hand the outcome to the listener's list, detail or error
 * method. Whether an event is new comes from the server's flag, overridden by SPServiceManager's
 * seen-event record.
 */
package cn.sysavex.wallet.client.framework.api;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.http.model.Condition;
import cn.sysavex.wallet.client.framework.api.http.model.GetEventListRq;
import cn.sysavex.wallet.client.framework.model.Event;
import cn.sysavex.wallet.client.framework.model.Merchant;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.Vector;

/**
 * Events (promotions) of the wallet server by province, their details and merchants.
 */
public class EventManager {
	private WApplication app;

	public EventManager(WApplication app) {
		this.app = app;
	}

	/** Blocking: the events of the province (null: all). */
	Vector<Event> events(String provinceCd) throws Exception {
		GetEventListRq rq = new GetEventListRq(1, 100);
		Vector<Condition> conditions = new Vector<Condition>();
		// With no province, the condition list is sent empty.
		if (provinceCd != null) {
			Condition cd = new Condition();
			cd.setType("provinceCd");
			cd.setValue(provinceCd);
			conditions.add(cd);
		}
		rq.setConditionList(conditions);
		EventListResult rs = app.getNetworkManager().getWalletGateWay().send("getEventList", rq, EventListResult.class);
		// An answer with no event list gives an empty Vector rather than null.
		Vector<Event> events = rs.getEvent() == null ? new Vector<Event>() : rs.getEvent();
		for (Event e : events) {
			// an event the user opened here (SPServiceManager.insertNewEvent) is no longer new
			if (app.getSpServiceManager().isSeenEvent(e.getEventId())) {
				// Example: the server sends "Y" for an event whose id was stored as seen. The flag
				// becomes "N", and countNewEvents then skips that event.
				e.setIsNew("N");
			}
		}
		return events;
	}

	/** Blocking: the new events of the province. */
	int countNewEvents(String provinceCd) throws Exception {
		int n = 0;
		// Each call runs a full getEventList request. A flag of "y" counts, but null does not.
		for (Event e : events(provinceCd)) {
			if ("Y".equalsIgnoreCase(e.getIsNew())) {
				n++;
			}
		}
		return n;
	}

	public void getEventOnProvinceCode(final String provinceCd, final EventListener l) {
		new ServerJob(app, l, false) {
			Object work() throws Exception {
				return events(provinceCd);
			}

			@SuppressWarnings("unchecked")
			void ok(Object r) {
				l.onList((Vector<Event>) r);
			}

			void fail(int code, String msg) {
				l.onError(code, msg);
			}
		}.start();
	}

	public void getEventDetail(final String eventId, final EventDetailListener l) {
		new ServerJob(app, l, false) {
			Object work() throws Exception {
				JsonObject rs = ServerJob.request(app, "getEventDetail", "eventId", eventId);
				// Without an "event" member in the answer, Gson returns null here.
				return new Gson().fromJson(rs.get("event"), Event.class);
			}

			void ok(Object r) {
				l.onDetail((Event) r);
			}

			void fail(int code, String msg) {
				l.onError(code, msg);
			}
		}.start();
	}

	public void getMerchantData(final String eventId, final String provinceCd, final EventDetailListener l) {
		new ServerJob(app, l, false) {
			Object work() throws Exception {
				JsonObject rs = ServerJob.request(app, "getEventMerchantList", "eventId", eventId, "provinceCd", provinceCd);
				return new Gson().fromJson(rs.get("merchantList"), new TypeToken<Vector<Merchant>>() {}.getType());
			}

			@SuppressWarnings("unchecked")
			void ok(Object r) {
				// A null result becomes an empty Vector, so onList never receives null.
				l.onList(r == null ? new Vector<Merchant>() : (Vector<Merchant>) r);
			}

			void fail(int code, String msg) {
				l.onError(code, msg);
			}
		}.start();
	}
}
