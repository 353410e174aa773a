/*
 * Request bean with a PageInfo plus serviceid and provinceCd strings. The two-int constructor
 * builds only the PageInfo from pageNumber and pageSize, so serviceid and provinceCd stay null
 * until their setters run. The no-argument constructor leaves all three fields null.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class GetMembershipMerchantListRq {

	public GetMembershipMerchantListRq() { }
	public GetMembershipMerchantListRq( int pageNumber, int pageSize ) {
		
		pageInfo = new PageInfo(pageNumber, pageSize);		
		
	}
	
	private PageInfo pageInfo = null;
	private String serviceid = null;
	private String provinceCd = null;
	
	public PageInfo getPageInfo() {
		return pageInfo;
	}
	
	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
	
	public String getServiceid() {
		return serviceid;
	}
	
	public void setServiceid(String serviceid) {
		this.serviceid = serviceid;
	}
	
	public String getProvinceCd() {
		return provinceCd;
	}
	
	public void setProvinceCd(String provinceCd) {
		this.provinceCd = provinceCd;
	}
	
}
