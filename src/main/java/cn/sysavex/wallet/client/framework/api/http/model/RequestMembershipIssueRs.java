/*
 * Response that adds five strings to ResultRs: serviceId, status, MembershipRecord, recordNum and
 * barCodeType. Each one is null until its setter runs.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class RequestMembershipIssueRs extends ResultRs {

	private String serviceId;
	private String status;
	/**
	 * The field name starts with a capital M, but its accessors are getMembershipRecord and
	 * setMembershipRecord, so accessor-based bean naming gives the property name membershipRecord.
	 */
	private String MembershipRecord;
	private String recordNum;
	private String barCodeType;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getBarCodeType() {
		return barCodeType;
	}
	public void setBarCodeType(String barCodeType) {
		this.barCodeType = barCodeType;
	}
	
	public String getServiceId() {
		return serviceId;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public String getRecordNum() {
		return recordNum;
	}
	public void setRecordNum(String recordNum) {
		this.recordNum = recordNum;
	}
	public String getMembershipRecord() {
		return MembershipRecord;
	}
	public void setMembershipRecord(String membershipRecord) {
		MembershipRecord = membershipRecord;
	}

	
	
}
