package cn.sysavex.wallet.client.framework.api;

import cn.sysavex.wallet.client.framework.model.Event;
import cn.sysavex.wallet.client.framework.model.Merchant;

import java.util.Vector;

/**
 * Callbacks for an event detail request. onDetail delivers the event, onList its merchants, and
 * onError a failure with code and message.
 */
public interface EventDetailListener extends NetworkListener {

	/**
	 * For getting the detail information of a event asynchronously
	 * 
	 * @param event
	 *            the request for the event
	 */
	public void onDetail(Event event);
	
	/**
	 * For asynchronously get the list of merchants
	 * 
	 * @param list
	 *			  merchantlist
	 */
	public void onList(Vector<Merchant> list);

	/**
	 * For asynchronously getting the error that occurred while getting the event detail
	 * 
	 * @param returnCode
	 *            the error code
	 * @param errMsg
	 *            the error message
	 */
	public void onError(int returnCode, String errMsg);

}
