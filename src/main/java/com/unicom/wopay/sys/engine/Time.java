package com.unicom.wopay.sys.engine;

/** One range of a tactic (<t j=interval>between</t>): "a-b" hours, or minutes for CZ, and the interval in minutes. */
public class Time {
	private String between;
	private String interval;

	public String getBetween() { return between; }
	public void setBetween(String between) { this.between = between; }
	public String getInterval() { return interval; }
	public void setInterval(String interval) { this.interval = interval; }

	@Override
	public String toString() {
		return between + "/" + interval;
	}
}
