/*
 * Plain holder of one saved payee: an id, a contacts text that the select adapter shows, and a
 * user number, with no checks in any accessor.
 */
package com.unicom.wopay.transfer.bean;


/** One saved transfer payee. */
public class UserItem {
	private String id;
	private String contacts;
	private String userNumber;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getContacts() { return contacts; }
	public void setContacts(String contacts) { this.contacts = contacts; }
	public String getUserNumber() { return userNumber; }
	public void setUserNumber(String userNumber) { this.userNumber = userNumber; }
}
