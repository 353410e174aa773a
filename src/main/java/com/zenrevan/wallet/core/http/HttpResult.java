package com.zenrevan.wallet.core.http;

/**
 * HTTP code (or -4 no connection, -8 timeout), body and the cookie the server set.
 */
public class HttpResult {
	private int httpCode;
	private String res;
	private String cookie;

	public HttpResult(int httpCode, String res, String cookie) {
		this.httpCode = httpCode;
		this.res = res;
		this.cookie = cookie;
	}

	public int getHttpCode() {
		return httpCode;
	}

	public String getRes() {
		return res;
	}

	public String getCookie() {
		return cookie;
	}
}
