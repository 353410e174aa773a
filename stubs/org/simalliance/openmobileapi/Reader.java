package org.simalliance.openmobileapi;

import java.io.IOException;

import standin.SimCard;

/** Stand-in OMAPI reader (see SEService): the stand-in SIM. */
public class Reader {
	private final SEService service;
	final SimCard card;

	Reader(SEService service, SimCard card) {
		this.service = service;
		this.card = card;
	}

	public String getName() {
		return "SIM1";
	}

	public SEService getSEService() {
		return service;
	}

	/**
	 * Fixed true here; OMAPI reports whether a Secure Element is present.
	 */
	public boolean isSecureElementPresent() {
		return true;
	}

	public Session openSession() throws IOException {
		if (!service.isConnected()) {
			throw new IOException("service not connected");
		}
		return new Session(this);
	}
}
