/*
 * Implements the secure element medium without any card: it always reports itself connected and
 * answers APDU and channel requests with null or true. Opening a connection returns true at once
 * and starts a thread that calls the registered listener's onSEConnected.
 */
package com.zenrevan.wallet.core.se.mock;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SEConnectionListener;
import com.zenrevan.wallet.core.se.SException;

import java.io.IOException;

public class MockUICC implements ISEMedia {
	/**
	 * ConnectionNotifier reads this on its own thread, so a listener set just after openConnection
	 * may or may not be called, and no callback happens while it is null.
	 */
	SEConnectionListener seListener;
	
	@Override
	public boolean openConnection() throws IOException {
		// Notify the listener asynchronously, as a real connection would
		(new Thread(new ConnectionNotifier(this))).start();
		return true;
	}

	@Override
	public void closeConnection() throws IOException {
	}

	@Override
	public byte[] exchangeAPDU(byte[] data) throws IOException, SException {
		return null;
	}

	@Override
	public boolean isConnected() {
		return true;
	}

	@Override
	public byte[] openChannel(byte[] aid) throws SException {
		return null;
	}

	@Override
	public void closeChannel() {
	}
	
	@Override
	public org.simalliance.openmobileapi.Channel openMultiChannel(byte[] aid) throws SException {
		return null;
	}

	@Override
	public boolean closeMultiChannel(org.simalliance.openmobileapi.Channel channel) {
		return true;
	}

	@Override
	public byte[] exchangeMultiAPDU(byte[] data, org.simalliance.openmobileapi.Channel channel) throws IOException, SException {
		return null;
	}

	@Override
	public void setSEListener(SEConnectionListener listener) {
		seListener = listener;
	}

}
