/*
 * Serializable shop entry whose name, phone, address and coordinates are all held as strings.
 * Unlike Merchant it does not implement Parcelable, so it can go into an intent only as
 * Serializable.
 */
package cn.sysavex.wallet.client.framework.model;

import java.io.Serializable;

/**
 * A shop of a membership card's merchant.
 */
public class MembershipStore implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String tel;
	private String address;
	/**
	 * Coordinates are text; parse them before any numeric use.
	 */
	private String latitude;
	private String longitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
