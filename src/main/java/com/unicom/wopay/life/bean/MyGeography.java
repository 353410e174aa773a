package com.unicom.wopay.life.bean;


/** One province of the GPS list (BB05). */
public class MyGeography {
	private String code;
	private String name;
	private String type;
	private String shortFied;

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getShortFied() { return shortFied; }
	public void setShortFied(String shortFied) { this.shortFied = shortFied; }
}
