/*
 * Receives the service-ready callback from SEService and marks its SimAllianceSecureElement owner
 * as connected and no longer connecting.
 */
package unnamed;

import org.simalliance.openmobileapi.SEService;

final class ServiceConnectionCallback implements SEService.CallBack {
	
	private SimAllianceSecureElement owner;

	ServiceConnectionCallback(SimAllianceSecureElement seServiceLayer) {
		this.owner = seServiceLayer;
	}

	public void serviceConnected(SEService service) {
		SeLog.logVerbose("SeUICCSimAlliance","SE Servie Conneted.. ");

		owner.connected = true;
		owner.connecting = false;
	}
}
