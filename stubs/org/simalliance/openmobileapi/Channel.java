package org.simalliance.openmobileapi;

import java.io.IOException;

import standin.SimCard;

/** Stand-in OMAPI logical channel (see SEService): APDUs to one applet of the stand-in SIM. */
public class Channel {
	private final Session session;
	private final SimCard.Sel sel;
	private final byte[] selectResponse;
	private boolean closed;

	Channel(Session session, SimCard.Sel sel) {
		this.session = session;
		this.sel = sel;
		this.selectResponse = session.getReader().card.fci(sel);
	}

	public byte[] getSelectResponse() {
		return selectResponse;
	}

	public Session getSession() {
		return session;
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean isBasicChannel() {
		return false;
	}

	/** As OMAPI: MANAGE CHANNEL and SELECT by name are refused (SecurityException). */
	public byte[] transmit(byte[] command) throws IOException {
		if (closed) {
			throw new IllegalStateException("channel is closed");
		}
		if (command == null || command.length < 4) {
			throw new IllegalArgumentException("command must not be shorter than 4 bytes");
		}
		if (command[1] == 0x70 || (command[1] == (byte) 0xA4 && command[2] == 0x04)) {
			throw new SecurityException("MANAGE CHANNEL and SELECT by DF name are not allowed");
		}
		return session.getReader().card.transmit(sel, command);
	}

	public void close() {
		closed = true;
	}
}
