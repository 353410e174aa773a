package com.zenrevan.wallet.core.http;

/**
 * Name and base url of a server.
 */
public class ServerInfo {
	private String name;
	private String url;

	public ServerInfo(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
