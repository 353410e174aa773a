/*
 * Holds one shared session object with an enabled flag, a result code and a path, and provides
 * encodeScript to run a script against the secure element. encodeScript decodes a hex TLV whose
 * value is a run of command TLVs, sends each command through SeManager in order, and returns the
 * collected responses wrapped in a 0xAB TLV as hex. It also resets the fixed request headers and
 * records the outcome in RequestHeaders.
 */
package unnamed;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public final class ScriptSession {


	private static ScriptSession instance = new ScriptSession();
 	private boolean enabled = false;

 	

    private String label = null; 
    private String code = null; 
    private String path = null; 

    
    private final static byte[] headerOne = { (byte)0x84, (byte)0xE6, (byte)0x02 };
    private final static byte[] headerTwo = { (byte)0x84, (byte)0xE6, (byte)0x04 };
    
    private ScriptSession() { }
    
 	public static ScriptSession getInstance() {
		return instance;
	}

 	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


 	/**
	 * @return always null
	 */
	public String getSessionKey() {
		return null;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the code, "5002" when none is set
	 */
	public String getCode() {
		// The default is stored in the field, so it sticks until setCode replaces it.
		if(TextUtils.isEmpty(code)){
			code ="5002";
		}
		return code;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
    	Logger.verbose("MsgInput", "setPath : " + path);
		this.path = path;
	}
	

	public static String encodeScript(String serviceId, String sessionHex) {
		
		// Resets the fixed headers before this run's status code and script status are added.
		RequestHeaders.prepareHeaders();
		
		byte[] session = HexUtils.hexToBytes(sessionHex);		
		
		
		TlvEntry sessionTlv = new TlvEntry(session, 0);
		
		byte[] commandTlvs = sessionTlv.value;
        boolean result = true;
        int statements = 0;
        int offset = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// The third byte holds the statement count and is overwritten after the loop, once the
		// count is known.
		byte[] reportHeader = { (byte)0x80, 0x01, (byte)statements };
		
        
		try {

			SeManager seManager = new SeManager();
			baos.write(reportHeader);

		    while (offset < commandTlvs.length) {

		    	TlvEntry commandTlv = new TlvEntry(commandTlvs, offset);
		    	
		    	// Advances past the whole entry: a 1-byte tag, 1-byte length and 10-byte value
		    	// move the offset by 12.
		    	offset += commandTlv.tag.length + commandTlv.length.length + commandTlv.value.length;

		    	byte[] commandBytes = commandTlv.value; 

		        // copyOfRange pads commands shorter than three bytes with zeros before the
		        // comparison.
		        if(Arrays.equals(Arrays.copyOfRange(commandBytes, 0,3), headerOne)) {
		        	OtaUtils.notifyProvisioningStatus(serviceId, 1);
		        } else if(Arrays.equals(Arrays.copyOfRange(commandBytes, 0,3), headerTwo)) {
		        	OtaUtils.notifyProvisioningStatus(serviceId, 2);
		        }

		        byte[] response = null;
			    response = SeManager.sendApdu(commandBytes);
			    SeManager.logApdu(commandBytes, response);
			    

			    // Each response is appended as byte 0x23, one length byte and the response bytes;
			    // a null response marks the run failed but later commands are still sent.
			    if(response != null) {
		            baos.write(0x23);
		            baos.write(response.length);
		            baos.write(response);
			    	statements++;
			    } else {
			    	result = false;
			    }

		    }
		} catch(Exception e) {
		    // An exception ends the loop and marks the run as failed; the report keeps the responses gathered so far.
		    result = false;
		    e.printStackTrace();
		}

		
        byte[] script_report = baos.toByteArray();
        // Only the low 8 bits of the count are kept, as with each length byte written above.
        script_report[2] = (byte)statements;

		TlvEntry scriptTlv = new TlvEntry((byte)0xAB, script_report); 
		
		String responseCode = "";
		// The run counts as ok only when no command returned null and no exception was thrown.
		if(result) {
			responseCode = "ok";
			RequestHeaders.setStatusCode(3000);
		} else {
			responseCode = "nok";
			RequestHeaders.setStatusCode(6000);
		}
		RequestHeaders.setScriptStatus(responseCode);
		
		byte[] encoded = new byte[scriptTlv.tag.length + scriptTlv.length.length + scriptTlv.value.length];
		
		System.arraycopy(scriptTlv.tag, 0, encoded, 0, scriptTlv.tag.length);
		System.arraycopy(scriptTlv.length, 0, encoded, scriptTlv.tag.length, scriptTlv.length.length);
		if (scriptTlv.value != null)  System.arraycopy(scriptTlv.value, 0, encoded, scriptTlv.tag.length + scriptTlv.length.length, scriptTlv.value.length);
		
		return HexUtils.toHexString(encoded);
	}
	

}
