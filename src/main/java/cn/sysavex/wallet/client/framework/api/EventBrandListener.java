package cn.sysavex.wallet.client.framework.api;

import cn.sysavex.wallet.client.framework.model.Brand;

import java.util.Vector;

/**
 * Callbacks for the event brand list. onError gives no code or message, only the fact of failure.
 */
public interface EventBrandListener extends NetworkListener {
	/**
	 * For asynchronously getting brand list. 
	 * 
	 * @param brandList
	 * 					a list of brand
	 */
	public void onList(Vector<Brand> brandList);

	/**
	 * For asynchronously getting notified of an error that occurred while getting the brand list.
	 */
	public void onError();
	
}
