package unnamed;

/**
 * Transport to a secure element: connect, exchange APDUs, then disconnect.
 */
public interface SecureElement {
	
	/**
	 * Connect to Internal UICC
	 * @return connect success or fail.
	 */
	boolean connect();
	
	/**
	 * Send apdu and return response  
	 * @param apdu command to send
	 * @return response data 
	 */
	byte[] transmit(byte[] apdu) throws SeException;
	
	/**
	 * Disconnect to Internal UICC, close channel
	 */
	void disconnect();
	
}
