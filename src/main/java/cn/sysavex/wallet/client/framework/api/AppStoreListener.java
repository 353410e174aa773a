package cn.sysavex.wallet.client.framework.api;

import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.client.framework.model.TransitDetail;

import java.util.Vector;

/**
 * Callbacks for store queries. onDetail has two overloads: one with only the service, one that
 * also carries transit information. onError reports failures with a code and message.
 */
public interface AppStoreListener extends NetworkListener {

	/**
	 * For getting the detail information of a service asynchronously
	 * 
	 * @param spAppInfo
	 *            the request for the service
	 */
	public void onDetail(SpService spAppInfo);

	/**
	 * For getting the detail information of a service asynchronously
	 * 
	 * @param spAppInfo
	 *            the request for the service
	 * @param transitDetail
	 *            the transit information
	 */
	public void onDetail(SpService spAppInfo, TransitDetail transitDetail);

	/**
	 * For asynchronously get the list of services
	 * 
	 * @param spServiceList
	 *            the list of service list
	 */
	public void onList(Vector<SpService> spServiceList);

	/**
	 * For asynchronously getting the error that occurred while getting the service list
	 * 
	 * @param returnCode
	 *            the error code
	 * @param errMsg
	 *            the error message
	 */
	public void onError(int returnCode, String errMsg);

}
