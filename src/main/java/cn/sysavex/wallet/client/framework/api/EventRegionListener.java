/*
 * Callback that receives a Vector of Region objects, or an error code and message through onError.
 */
package cn.sysavex.wallet.client.framework.api;

import cn.sysavex.wallet.client.framework.api.http.model.Region;

import java.util.Vector;

public interface EventRegionListener extends NetworkListener{
	public void onList(Vector<Region> list);
	public void onError(int code, String message);
}
