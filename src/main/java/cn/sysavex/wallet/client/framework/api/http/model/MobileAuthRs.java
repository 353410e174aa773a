/*
 * Adds one HRV string to the ResultRs fields; it is null until setHRV stores a value.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

/**
*
* 手机认证的返回结果
*
*/
public class MobileAuthRs extends ResultRs {
	private String HRV = null;

	public String getHRV() {
		return HRV;
	}

	public void setHRV(String hRV) {
		HRV = hRV;
	}
	
}
