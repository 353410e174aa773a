/*
 * Extends ResultRs with spList, a Vector of SP items that stays null until setSpList is called.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

import cn.sysavex.wallet.client.framework.model.SP;

import java.util.Vector;

public class GetSpListRs extends ResultRs {

	private Vector<SP> spList = null;

	public Vector<SP> getSpList() {
		return spList;
	}

	public void setSpList(Vector<SP> spList) {
		this.spList = spList;
	}
	
}
