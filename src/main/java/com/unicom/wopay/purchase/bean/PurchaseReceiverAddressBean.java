/*
 * Serializable node of a region list: its own id, the id of its parent entry, and a display name.
 */
package com.unicom.wopay.purchase.bean;

import java.io.Serializable;

/** One province, city or area of the address pickers. */
public class PurchaseReceiverAddressBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * Links a node to its parent by id string only; no object reference or lookup is kept here.
	 */
	private String parentId;
	private String areaName;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getParentId() { return parentId; }
	public void setParentId(String parentId) { this.parentId = parentId; }
	public String getAreaName() { return areaName; }
	public void setAreaName(String areaName) { this.areaName = areaName; }
}
