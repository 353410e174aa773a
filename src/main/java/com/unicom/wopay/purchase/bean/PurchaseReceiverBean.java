/*
 * Serializable record of one receiver: name, phone and address line, plus province, city and area,
 * each stored both as a display name and as an id, and a user string. Every accessor stores or
 * returns its field unchanged.
 */
package com.unicom.wopay.purchase.bean;

import java.io.Serializable;

/** One receiver address of the purchase orders (kept in the local DB). */
public class PurchaseReceiverBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The id is held as given; nothing here generates it or checks it for uniqueness.
	 */
	private String id;
	private String name;
	private String phone;
	private String address;
	/**
	 * Each region level is a name-and-id pair held in two separate fields. Setting one does not
	 * update the other, so a change of province must set both to keep them consistent.
	 */
	private String province;
	private String provinceId;
	private String city;
	private String cityId;
	private String area;
	private String areaId;
	/**
	 * A plain string with no tie to any other field here.
	 */
	private String user;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getProvince() { return province; }
	public void setProvince(String province) { this.province = province; }
	public String getProvinceId() { return provinceId; }
	public void setProvinceId(String provinceId) { this.provinceId = provinceId; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getCityId() { return cityId; }
	public void setCityId(String cityId) { this.cityId = cityId; }
	public String getArea() { return area; }
	public void setArea(String area) { this.area = area; }
	public String getAreaId() { return areaId; }
	public void setAreaId(String areaId) { this.areaId = areaId; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
}
