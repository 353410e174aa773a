/*
 * Builds request headers in one static name-to-value map shared by every caller; the instance
 * returned by prepareHeaders only gives access to addHeaders. prepareHeaders puts the fixed
 * headers first, then the static setters and addHeaders add or overwrite single entries, and
 * getHeaders hands out the map. Entries are removed only by clear, so a header from an earlier
 * request stays until the same name is put again.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class RequestHeaders {
	
	
    /**
     * Keys and values are Strings; a later put with the same name replaces the earlier value.
     */
    private static Map headers = new HashMap();
	
	private static RequestHeaders instance = new RequestHeaders();

	private RequestHeaders(){ }

	public static RequestHeaders prepareHeaders() {

		headers.put("X-Admin-Protocol", "globalplatform-remote-admin/1.1");
		DeviceInfo dev = DeviceInfo.getInstance();
		String imei = dev.getImei();
		String msisdn = dev.getMsisdn();

		// Set when either IMEI or MSISDN is non-empty; the value is the two strings joined with no
		// separator.
		if (TextUtils.isEmpty(imei) == false || TextUtils.isEmpty(msisdn) == false) {
			headers.put("X-Admin-From", imei + msisdn);
		}
		headers.put("Content-Type", "application/vnd.globalplatform.card-content-mgt-response;version=1.0");
		headers.put("X-Admin-Resume", "false");
		
		return instance;
	}
	
	
	public static void setStatusCode(int statusCode) {
		// Zero or negative codes leave any earlier status header in place.
		if(statusCode > 0) {
			headers.put("TSM-Admin-Status-Code", String.valueOf(statusCode));
		}
	}


	public static void setTransactionId(String transactionId) {
		if(TextUtils.isEmpty(transactionId) == false) {
			headers.put("TSM-Admin-Transaction-ID", transactionId);
		}
	}
	
	/**
	 * Each header is put only when its input is non-empty, so an empty argument keeps whatever an
	 * earlier request left for that name. For example id "7", version "2" and no qualifier give
	 * "//id/7;version/2;", trimmed to "//id/7;version/2".
	 */
	public final void addHeaders(String action, String id, String registrationId, String mode, String qualifier, String version, Map parameters) {


		if(TextUtils.isEmpty(action) == false)
			headers.put("TSM-Admin-Request-Action", action);

		if(TextUtils.isEmpty(registrationId) == false)
			headers.put("TSM-Admin-Registration-ID", registrationId);

		StringBuffer buffer = new StringBuffer();

		buffer.append("//");

		if(TextUtils.isEmpty(id) == false)
			buffer.append("id").append('/').append(id).append(';');
			
		if(TextUtils.isEmpty(version) == false)
			buffer.append("version").append('/').append(version).append(';');
		
		if(TextUtils.isEmpty(qualifier) == false)
			buffer.append("qualifier").append('/').append(qualifier).append(';');

		if(buffer.toString().equals("//") == false) {
			buffer.delete(buffer.length() -1, buffer.length());
			headers.put("TSM-Admin-Service-Information", buffer.toString());
		}

		StringBuilder builder = new StringBuilder();


		builder.append("//");
		// Entries follow the map's iteration order; a pair whose key or value is empty is skipped,
		// and both are cast to String.
		if( (parameters==null) || parameters.size() == 0 ) {
		}
		else {
			for( Iterator iter = parameters.keySet().iterator(); iter.hasNext(); ) {
				String key = (String)iter.next();
				String value = (String)parameters.get(key);

				if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) ) {
					builder.append(key).append("/").append(value).append(';');
				}
			}
		}

		if( builder.toString().equals("//") == false)
		{
			builder.delete(builder.length() -1, builder.length());
			headers.put("TSM-Admin-Request-Param", builder.toString());
		}

		String cin = null, cplc = null, iin = null, iccid = null;
		SeManager SE = new SeManager();
		SimInfo simInfo = null;
		try {
			simInfo = SE.readIccid();
		} catch (OtaException e) {
			Logger.error("RamMessage", e.getMessage());
		}
		
		// A failed or null SIM read sets status 6000 and leaves all four SE identifiers null, so
		// no SE list header is put; a successful read sets 3000, replacing any earlier status.
		if(simInfo == null)
		{
			setStatusCode(6000);
		}
		else
		{
			setStatusCode(3000);
			cin = simInfo.cin;
			cplc = simInfo.cplc;
			iin = simInfo.iin;
			iccid = simInfo.iccid;
		}

		// StringBuffer.delete limits the end to the current length, so this cuts the buffer back
		// to its leading "//".
		buffer.delete(2, buffer.capacity());

		if(!TextUtils.isEmpty(cin)) {
			buffer.append("se-id/cin").append('/').append(cin).append(';');
		}

		if(!TextUtils.isEmpty(cplc)) {
			buffer.append("se-id/cplc").append('/').append(cplc).append(';');
		}

		if(!TextUtils.isEmpty(iin)) {
			buffer.append("se-id/iin").append('/').append(iin).append(';');
		}

		if(!TextUtils.isEmpty(iccid)) {
			buffer.append("se-id/iccid").append('/').append(iccid).append(';');
		}

		if(buffer.toString().equals("//") == false) {
			buffer.delete(buffer.length() -1, buffer.length());
			headers.put("X-Admin-SE-List", buffer.toString());
		}

		buffer.delete(2, buffer.capacity());

		DeviceInfo dev = DeviceInfo.getInstance();
		String imei = dev.getImei();
		String msisdn = dev.getMsisdn();
		String imsi = dev.getImsi();

		if(!TextUtils.isEmpty(imei)) {
			buffer.append("imei").append('/').append(imei).append(';');
		}

		if(!TextUtils.isEmpty(msisdn)) {
			buffer.append("msisdn").append('/').append(msisdn).append(';');
		}

		if(!TextUtils.isEmpty(imsi)) {
			buffer.append("imsi").append('/').append(imsi).append(';');
		}

		if(!TextUtils.isEmpty(Build.MODEL)) {
			buffer.append("modelName").append('/').append(Build.MODEL).append(';');
		}
		
		// The platform pair is always added and has no trailing semicolon, so the handset header
		// is always put and needs no trimming.
		buffer.append("platform").append('/').append( "gcm" );
		
		if(buffer.toString().equals("//") == false) {
			headers.put("TSM-Admin-Handset-Information", buffer.toString());
		}

		headers.put("TSM-Admin-Target-SE", "USIM_SKT");
		
		if(TextUtils.isEmpty(mode) == false)
			headers.put("TSM-Admin-Mode", mode);
	}

	

	/**
	 * Returns the shared map itself, so the caller sees later puts and clear.
	 */
	public final static Object getHeaders() {		
		return headers;
	}
	

	public static void setScriptStatus(String status) {
		if(TextUtils.isEmpty(status) == false) {
			headers.put("X-Admin-Script-Status", status);
		}
	}

	public static void clear() {
		headers.clear();
	}

}
