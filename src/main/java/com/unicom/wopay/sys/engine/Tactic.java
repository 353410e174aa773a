package com.unicom.wopay.sys.engine;

import java.util.ArrayList;

/** A poll tactic (<r t=type>): the poll intervals for hour ranges. */
public class Tactic {
	private String type;
	private ArrayList<Time> times = new ArrayList<Time>();

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public ArrayList<Time> getTimes() { return times; }
	public void setTimes(ArrayList<Time> times) { this.times = times; }

	@Override
	public String toString() {
		return "Tactic[type=" + type + ", times=" + times + "]";
	}
}
