package com.unicom.wopay.coupons.bean;

import java.io.Serializable;

/** One shop where a coupon can be used (DZJ05). */
public class ShopBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String _201101;
	private String _201102;
	private String _201103;
	private String _201104;
	private String _201105;
	private String _201106;
	private String _201107;
	private String _201108;

	public String get_201101() { return _201101; }
	public void set_201101(String _201101) { this._201101 = _201101; }
	public String get_201102() { return _201102; }
	public void set_201102(String _201102) { this._201102 = _201102; }
	public String get_201103() { return _201103; }
	public void set_201103(String _201103) { this._201103 = _201103; }
	public String get_201104() { return _201104; }
	public void set_201104(String _201104) { this._201104 = _201104; }
	public String get_201105() { return _201105; }
	public void set_201105(String _201105) { this._201105 = _201105; }
	public String get_201106() { return _201106; }
	public void set_201106(String _201106) { this._201106 = _201106; }
	public String get_201107() { return _201107; }
	public void set_201107(String _201107) { this._201107 = _201107; }
	public String get_201108() { return _201108; }
	public void set_201108(String _201108) { this._201108 = _201108; }
}
