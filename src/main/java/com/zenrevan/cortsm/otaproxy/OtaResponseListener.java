package com.zenrevan.cortsm.otaproxy;

/**
 *  callback status 값은
 *  LOADING 1, INSTALLING 2, COMPLETE 3 으로 정의
 */
public interface OtaResponseListener {
	
	/**
	 * Values for the status argument of onChangedProvisioningStatus.
	 */
	public static final int	LOADING = 1;
	public static final int	INSTALLING = 2;
	public static final int COMPLETE = 3;

	/**  
	 * changed Application status 
	 */
	void onChangedProvisioningStatus(String transactionId, int status);	
	
	/**  
	 * received data or sending data over network status
	 */
	void onReceivedMessage(String transactionId, int result);		
}
