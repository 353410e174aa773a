/*
 * Response that adds a notiList Vector of PushNotificationVO items to ResultRs. The list is null
 * until setNotiList stores one.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

import cn.sysavex.wallet.client.framework.model.PushNotificationVO;

import java.util.Vector;

public class GetMyNotiRs extends ResultRs {
	private Vector<PushNotificationVO> notiList = null;

	public Vector<PushNotificationVO> getNotiList() {
		return notiList;
	}

	public void setNotiList(Vector<PushNotificationVO> notiList) {
		this.notiList = notiList;
	}
	
}
