/*
 * Callback that receives a Vector of InBoxMessage items, or an onError call with no details.
 */
package cn.sysavex.wallet.client.framework.api;

import cn.sysavex.wallet.client.framework.model.InBoxMessage;

import java.util.Vector;

public interface InBoxListener extends NetworkListener{
	public void onList(Vector<InBoxMessage> list);
	public void onError();
}
