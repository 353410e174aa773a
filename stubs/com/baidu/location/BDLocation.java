/* Stand-in for the Baidu location SDK (com.baidu.location): one location fix. */
package com.baidu.location;

/**
 * An immutable fix, set only through its constructor, unlike the Baidu SDK's BDLocation, which has
 * setters.
 */
public class BDLocation {
	private final String province, city, addr;
	private final double latitude, longitude;

	public BDLocation(String province, String city, String addr, double latitude, double longitude) {
		this.province = province;
		this.city = city;
		this.addr = addr;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getProvince() { return province; }
	public String getCity() { return city; }
	public String getAddrStr() { return addr; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
}
