package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import standin.SimCard;

/** Stand-in OMAPI session (see SEService): opens logical channels on the stand-in SIM. */
public class Session {
	private final Reader reader;
	private final List<Channel> channels = new ArrayList<Channel>();
	private boolean closed;

	Session(Reader reader) {
		this.reader = reader;
	}

	public Reader getReader() {
		return reader;
	}

	public boolean isClosed() {
		return closed;
	}

	/** Throws NoSuchElementException when the SIM holds no such applet, as OMAPI does. */
	public Channel openLogicalChannel(byte[] aid) throws IOException {
		if (closed) {
			throw new IllegalStateException("session is closed");
		}
		SimCard.Sel sel = reader.card.select(aid);
		if (sel == null) {
			throw new NoSuchElementException("Applet with the defined aid does not exist in the SE");
		}
		Channel channel = new Channel(this, sel);
		channels.add(channel);
		return channel;
	}

	public void closeChannels() {
		for (Channel c : new ArrayList<Channel>(channels)) {
			c.close();
		}
	}

	public void close() {
		closeChannels();
		closed = true;
	}
}
