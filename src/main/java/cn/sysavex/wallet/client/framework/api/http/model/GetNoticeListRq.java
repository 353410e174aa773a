/*
 * Request whose only field is a PageInfo. The two-int constructor builds it from pageNumber and
 * pageSize, while the default constructor leaves it null.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class GetNoticeListRq {

	public GetNoticeListRq() { }
	public GetNoticeListRq( int pageNumber, int pageSize ) {
		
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
