/*
 * Paging values for list requests and replies, held as plain ints with no checks on range or
 * consistency between them.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

/**
 * Paging of a list request and reply.
 */
public class PageInfo {
	private int pageNumber;
	private int pageSize;
	private int totalPage;
	private int totalCount;

	/**
	 * Leaves all four counts at 0.
	 */
	public PageInfo() {}

	/**
	 * Sets only the requested page and size; totalPage and totalCount stay 0 until their setters
	 * are called.
	 */
	public PageInfo(int pageNumber, int pageSize) {
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
