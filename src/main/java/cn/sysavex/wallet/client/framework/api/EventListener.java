/*
 * Callback interface that receives a Vector of Event objects, or an integer code and message
 * through onError.
 */
package cn.sysavex.wallet.client.framework.api;

import cn.sysavex.wallet.client.framework.model.Event;

import java.util.Vector;

public interface EventListener extends NetworkListener{
	public void onList(Vector<Event> list);
	public void onError(int code, String message);
}
