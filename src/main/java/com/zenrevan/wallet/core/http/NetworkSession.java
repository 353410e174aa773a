package com.zenrevan.wallet.core.http;

import android.content.Context;

/**
 * The client's session with one server: the context for the network check and the session cookie.
 */
public class NetworkSession {
	protected Context context;
	private String cookie;

	public NetworkSession(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public synchronized String getCookie() {
		return cookie;
	}

	public synchronized void setCookie(String cookie) {
		if (cookie != null) {
			this.cookie = cookie;
		}
	}

	public synchronized void clearCookie() {
		this.cookie = null;
	}
}
