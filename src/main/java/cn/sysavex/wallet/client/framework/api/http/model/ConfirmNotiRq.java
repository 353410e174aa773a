/*
 * Request bean that names a notification by notiTid and carries a confirmType.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class ConfirmNotiRq {
	/**
	 * These are the constant values for confirmType, but setConfirmType stores whatever Integer it
	 * is given, including null.
	 */
	public static final int CONFORM_RECEIVED = 1;
	public static final int CONFORM_FINISH = 2;
	
	private String notiTid = null;
	private Integer confirmType = null;
	
	public String getNotiTid() {
		return notiTid;
	}
	public void setNotiTid(String notiTid) {
		this.notiTid = notiTid;
	}
	public Integer getConfirmType() {
		return confirmType;
	}
	public void setConfirmType(Integer confirmType) {
		this.confirmType = confirmType;
	}
	
}
