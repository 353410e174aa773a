/*
 * Fills the shared header map held by RequestHeaders for two kinds of request and sends nothing
 * itself. Each method first sets the fixed headers, then the transaction ID, then the request
 * headers; pullActivation fixes action "SEActivation" and mode "pull" and passes gcmId as the
 * registration ID.
 */
package unnamed;

import java.util.Map;

public final class ActivationClient {
	
	
	
	private static ActivationClient instance = new ActivationClient();

	private ActivationClient() { }

	public static ActivationClient getInstance() {
		return instance;
	}


	public static void sendRequest(String action, String id, String mode, String transactionId, String qualifier, String version, Map parameters) {
		
		RequestHeaders requestHeaders = RequestHeaders.prepareHeaders();
		RequestHeaders.setTransactionId(transactionId);
		
		requestHeaders.addHeaders(action, id, null, mode, qualifier, version, parameters);
        
    }
	

	public static void pullActivation(String gcmId, String transactionId) {
		RequestHeaders requestHeaders = RequestHeaders.prepareHeaders();
		RequestHeaders.setTransactionId(transactionId);
		requestHeaders.addHeaders("SEActivation", null, gcmId, "pull", null, null, null);
	}
	
}
