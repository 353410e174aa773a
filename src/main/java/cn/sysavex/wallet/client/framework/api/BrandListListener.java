package cn.sysavex.wallet.client.framework.api;

import cn.sysavex.wallet.client.framework.model.Brand;

import java.util.Vector;

/**
 * Callbacks for the brand list request. Unlike EventBrandListener, errors here carry a return code
 * and message.
 */
public interface BrandListListener extends NetworkListener {
	/**
	 * For asynchronously getting brand list. 
	 * 
	 * @param brandlist
	 * 					a list of brand
	 */
	public void onList(Vector<Brand> brandlist);

	/**
	 * For asynchronously getting the error that occurred while getting the brand list.
	 * 
	 * @param returnCode
	 *            the error code.
	 * @param message
	 *            the error message.
	 */
	public void onError(int returnCode, String message);
}
