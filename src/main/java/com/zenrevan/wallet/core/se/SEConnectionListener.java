package com.zenrevan.wallet.core.se;

/**
 * Callbacks for secure element connection state, registered through ISEMedia.setSEListener.
 */
public interface SEConnectionListener {
	
	/**
	 * Called when connecting to the secure element fails.
	 */
	public void onSEConnectionFail();

	/**
	 * Called when the secure element is connected.
	 */
	public void onSEConnected();

	/**
	 * Called when the secure element is disconnected.
	 */
	public void onSEDisconnected();
	
}
