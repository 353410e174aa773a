/*
 * Binding to the SE service is asynchronous: openConnection only starts it, and connected turns
 * true when serviceConnected runs, which also notifies the listener. Once connected, open takes
 * the first reader and opens a session and a logical channel on an AID. openChannel keeps one such
 * channel for exchangeAPDU, while openMultiChannel hands channels to the caller, who closes them
 * through closeMultiChannel.
 */
package com.zenrevan.wallet.core.se;

import android.content.Context;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

/**
 * ISEMedia on the SIM through the Open Mobile API (first reader), as unnamed.SimAllianceSecureElement
 * does for the OTA proxy: one logical channel for openChannel/exchangeAPDU, plus caller-held
 * channels. An applet the SIM doesn't hold answers 6A82.
 */
public class SimAllianceUICC implements ISEMedia, SEService.CallBack {
	private final Context context;
	private SEService seService;
	/**
	 * Volatile because serviceConnected writes it and isConnected reads it without taking the
	 * lock.
	 */
	private volatile boolean connected;
	private Session session;
	private Channel channel;
	private SEConnectionListener listener;

	public SimAllianceUICC(Context context) {
		this.context = context;
	}

	@Override
	public synchronized boolean openConnection() throws IOException {
		if (seService == null) {
			seService = new SEService(context, this);
		}
		// False on the first call, as the service has not bound yet; wait for onSEConnected or
		// call again.
		return connected;
	}

	@Override
	public void serviceConnected(SEService service) {
		connected = true;
		if (listener != null) {
			listener.onSEConnected();
		}
	}

	@Override
	public synchronized void closeConnection() throws IOException {
		closeChannel();
		if (seService != null) {
			seService.shutdown();
		}
		seService = null;
		connected = false;
		if (listener != null) {
			listener.onSEDisconnected();
		}
	}

	private Channel open(byte[] aid) throws SException {
		if (!connected) {
			throw new SException(-1);
		}
		Reader[] readers = seService.getReaders();
		if (readers.length == 0) {
			throw new SException(-1);
		}
		Session s = null;
		try {
			s = readers[0].openSession();
			Channel c = s.openLogicalChannel(aid);
			// Cleared once the channel exists so finally leaves open the session the channel still
			// needs; on failure the session is closed.
			s = null;
			return c;
		} catch (IOException e) {
			throw new SException(-16);
		} catch (SecurityException e) {
			throw new SException(-4);
		} finally {
			if (s != null) {
				s.close();
			}
		}
	}

	@Override
	public synchronized byte[] openChannel(byte[] aid) throws SException {
		// Only one default channel at a time: the previous channel and its session are closed
		// first.
		closeChannel();
		try {
			channel = open(aid);
		} catch (NoSuchElementException e) {
			return new byte[]{0x6A, (byte) 0x82};
		}
		session = channel.getSession();
		byte[] res = channel.getSelectResponse();
		// A null select response is reported as 9000 so selApplet's status-word check passes.
		return res == null ? new byte[]{(byte) 0x90, 0x00} : res;
	}

	@Override
	public synchronized void closeChannel() {
		if (channel != null) {
			channel.close();
			channel = null;
		}
		if (session != null) {
			session.close();
			session = null;
		}
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public synchronized byte[] exchangeAPDU(byte[] apdu) throws IOException, SException {
		// openChannel must come first; without a channel this is error -1.
		if (channel == null) {
			throw new SException(-1);
		}
		return channel.transmit(apdu);
	}

	/** Null when the SIM doesn't hold aid. */
	@Override
	public Channel openMultiChannel(byte[] aid) throws SException {
		try {
			return open(aid);
		} catch (NoSuchElementException e) {
			return null;
		}
	}

	@Override
	public boolean closeMultiChannel(Channel channel) {
		channel.close();
		channel.getSession().close();
		return channel.isClosed();
	}

	@Override
	public byte[] exchangeMultiAPDU(byte[] apdu, Channel channel) throws IOException, SException {
		return channel.transmit(apdu);
	}

	@Override
	public void setSEListener(SEConnectionListener listener) {
		this.listener = listener;
	}
}
