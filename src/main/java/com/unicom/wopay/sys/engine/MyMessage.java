/*
 * Serializable holder for one message's fields, filled in by MessageHandler one text chunk at a
 * time. setMs rebuilds text that reaches it in pieces around an "&" instead of keeping only the
 * last piece.
 */
package com.unicom.wopay.sys.engine;

import java.io.Serializable;

/**
 * 消息的封装类
 */
public class MyMessage implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String t;
	private String ms;
	private String ty;
	private String curl;
	private String ctype;//内容类型
	private String webaddress;//网络地址
	
	public String getCtype() {
		return ctype;
	}
	public void setCtype(String ctype) {
		this.ctype = ctype;
	}
	public String getWebaddress() {
		return webaddress;
	}
	public void setWebaddress(String webaddress) {
		this.webaddress = webaddress;
	}
	@Override
	public String toString() {
		// ctype and webaddress are left out of this string.
		return "MyMessage [t=" + t + ", ms=" + ms + ", ty=" + ty + ", curl="
				+ curl + "]";
	}
	public String getT() {
		return t;
	}
	public void setT(String t) {
		this.t = t;
	}
	public String getMs() {
		return ms;
	}
	/**
	 * Set after a chunk that is exactly "&", so the next chunk is appended. Chunks "a", "&", "b"
	 * give "a&b".
	 */
	private boolean append=false;
	public void setMs(String ms) {
		if("&".equals(ms)){
			this.ms+=ms;
			append=true;
		}else{
			if(append){
				this.ms+=ms;
				append=false;
			}else{
				this.ms = ms;
			}
		}
		
	}
	public String getTy() {
		return ty;
	}
	public void setTy(String ty) {
		this.ty = ty;
	}
	public String getCurl() {
		return curl;
	}
	public void setCurl(String curl) {
		this.curl = curl;
	}
	
}
