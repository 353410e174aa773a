/*
 * Request type built on PushInfo that declares no fields of its own.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class RegisterPushInfoRq extends PushInfo {
	

	public RegisterPushInfoRq() { }
	
	public RegisterPushInfoRq( String pushType, String pushId ) {
		
	}
	
}
