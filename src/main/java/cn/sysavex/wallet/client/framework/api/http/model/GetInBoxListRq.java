/*
 * Request whose only field is a PageInfo. The two-int constructor builds it from pageNumber and
 * pageSize, while the no-argument constructor leaves it null.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class GetInBoxListRq {

	public GetInBoxListRq() { }
	public GetInBoxListRq( int pageNumber, int pageSize ) {
		
		pageInfo = new PageInfo(pageNumber, pageSize);		
		
	}
	
	private PageInfo pageInfo = null;
	
	public PageInfo getPageInfo() {
		return pageInfo;
	}
	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
}
