package com.zenrevan.wallet.core.se;

import java.io.IOException;

import org.simalliance.openmobileapi.Channel;

/** 
 * Access to a secure element.
 */
public interface ISEMedia {
	
	/**
	 * Connects to the secure element.
	 * @return whether the connection succeeded
	 * @throws IOException
	 */
	public boolean openConnection() throws IOException;

	/**
	 * Disconnects from the secure element.
	 */
	public void closeConnection() throws IOException;
	
	/**
	 * Opens a channel to an applet.
	 * @param aid applet AID
	 * @return response to the channel opening
	 * @throws SException 
	 */
	public byte[] openChannel(byte aid[]) throws SException;
	
	/**
	 * Closes the applet channel.
	 */
	public void closeChannel();
	
	/**
	 * @return whether the secure element is connected
	 */
	public boolean isConnected();
	
	/**
	 * Sends an APDU over the channel.
	 * @param aid command APDU
	 * @return response APDU
	 * @throws IOException
	 * @throws SException
	 */
	public byte[] exchangeAPDU( byte aid[] ) throws IOException, SException;
	
	/**
	 * These variants work on a caller-held Channel instead of the single channel used by
	 * openChannel and exchangeAPDU.
	 */
	public Channel openMultiChannel(byte aid[]) throws SException;
	/**
	 * Returns whether the given channel was closed.
	 */
	public boolean closeMultiChannel(Channel channel);
	public byte[] exchangeMultiAPDU( byte aid[], Channel channel ) throws IOException, SException;
	/**
	 * The listener receives the events declared in SEConnectionListener.
	 */
	public void setSEListener(SEConnectionListener listener);
}
