/*
 * Plain holder for one geography entry: code, name, an int type and shortFied, each with a getter
 * and setter and no checks. The strings start null and type starts at 0.
 */
package com.unicom.wopay.life.bean;


/** One province of the GPS list (BB05). */
public class MyGeography {
	private String code;
	private String name;
	private int type;
	private String shortFied;

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getShortFied() { return shortFied; }
	public void setShortFied(String shortFied) { this.shortFied = shortFied; }
}
