package cn.sysavex.wallet.client.framework.api;

import cn.sysavex.wallet.client.framework.api.http.model.ResultRs;
import cn.sysavex.wallet.client.framework.model.Event;

import java.util.Vector;

/**
 * Answer of the new-event request of a service: the result and the service's events.
 */
public class EventListResult extends ResultRs {

	private Vector<Event> event;

	public Vector<Event> getEvent() {
		return event;
	}

	public void setEvent(Vector<Event> event) {
		this.event = event;
	}
}
