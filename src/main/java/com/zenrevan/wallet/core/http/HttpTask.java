package com.zenrevan.wallet.core.http;

/**
 * One POST to the wallet server: the url and the JSON body, sent wrapped in its root tag
 * ({"rootTag":body}); BaseGateWay strips the same outer object from the reply.
 */
public class HttpTask {
	private String url;
	private String rootTag;
	private String reqBody = "{}";

	public HttpTask(String url, String rootTag) {
		this.url = url;
		this.rootTag = rootTag;
	}

	public void setReqBody(String reqBody) {
		this.reqBody = reqBody;
	}

	public String getUrl() {
		return url;
	}

	public String getBody() {
		return "{\"" + rootTag + "\":" + reqBody + "}";
	}
}
