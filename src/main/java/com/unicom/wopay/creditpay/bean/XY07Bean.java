package com.unicom.wopay.creditpay.bean;

import java.io.Serializable;

/** One unpaid credit bill (XY07). */
public class XY07Bean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String _201101;
	private String _201102;
	private String _201103;
	private String _201104;
	private String _201105;
	private String _201106;
	private String _201107;
	private String _201108;
	private String _201109;
	private String _201110;
	private String _201111;
	private String _201112;
	private String _201113;
	private String _201114;
	private String _201115;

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
	public String get_201109() { return _201109; }
	public void set_201109(String _201109) { this._201109 = _201109; }
	public String get_201110() { return _201110; }
	public void set_201110(String _201110) { this._201110 = _201110; }
	public String get_201111() { return _201111; }
	public void set_201111(String _201111) { this._201111 = _201111; }
	public String get_201112() { return _201112; }
	public void set_201112(String _201112) { this._201112 = _201112; }
	public String get_201113() { return _201113; }
	public void set_201113(String _201113) { this._201113 = _201113; }
	public String get_201114() { return _201114; }
	public void set_201114(String _201114) { this._201114 = _201114; }
	public String get_201115() { return _201115; }
	public void set_201115(String _201115) { this._201115 = _201115; }
}
