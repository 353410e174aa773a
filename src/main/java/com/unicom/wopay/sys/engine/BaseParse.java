package com.unicom.wopay.sys.engine;

/** A parser of a push-server reply: fills its result code and reason. */
public abstract class BaseParse {
	protected String resultcode;
	protected String reason;

	public abstract void parseXML(String xml) throws XmlException;

	public String getResultcode() {
		return resultcode;
	}

	public String getReason() {
		return reason;
	}
}
