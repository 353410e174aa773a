package cn.sysavex.wallet.client.framework.api.http.model;

/**
 * A filter of a list request: type (provinceCd, serviceId, brandId...) and value.
 */
public class Condition {
	private String type;
	private String value;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
