/*
 * Serializable brand entry delivered in GetBrandListRs; its four string fields hold the values
 * exactly as received, with no checks.
 */
package cn.sysavex.wallet.client.framework.model;

import java.io.Serializable;

/**
 * A brand holding events.
 */
public class Brand implements Serializable {
	/**
	 * Fixed at 1, so serialized copies stay readable while fields are only added; changing a
	 * field's type still breaks reading older copies.
	 */
	private static final long serialVersionUID = 1L;

	private String brandId;
	private String brandName;
	private String provinceCd;
	private String iconImageUrl;

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getProvinceCd() {
		return provinceCd;
	}

	public void setProvinceCd(String provinceCd) {
		this.provinceCd = provinceCd;
	}

	public String getIconImageUrl() {
		return iconImageUrl;
	}

	public void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}
}
