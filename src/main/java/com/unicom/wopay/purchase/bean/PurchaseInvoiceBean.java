/*
 * Serializable record of an order's invoice choice: three strings and a hasInvoice flag, all with
 * plain accessors.
 */
package com.unicom.wopay.purchase.bean;

import java.io.Serializable;

/** The invoice choice of an order. */
public class PurchaseInvoiceBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String type;
	private String head;
	private String content;
	/**
	 * Starts as false in a new instance, with type, head and content null. Nothing here clears
	 * those strings when the flag is false.
	 */
	private boolean hasInvoice;

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getHead() { return head; }
	public void setHead(String head) { this.head = head; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public boolean isHasInvoice() { return hasInvoice; }
	public void setHasInvoice(boolean hasInvoice) { this.hasInvoice = hasInvoice; }
}
