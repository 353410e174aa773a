/*
 * Pairs one SpService with an int status flag, so a list can show each service together with its
 * state; serializing it also serializes the wrapped SpService.
 */
package cn.sysavex.wallet.client.framework.model;

import java.io.Serializable;

/**
 * A service with its status in the add-service lists.
 */
public class MySpService implements Serializable {
	private static final long serialVersionUID = 1L;

	private SpService spService;
	/**
	 * 0 until set; the meaning of each value is defined by callers.
	 */
	private int statusFlag;

	public SpService getSpService() {
		return spService;
	}

	public void setSpService(SpService spService) {
		this.spService = spService;
	}

	public int getStatusFlag() {
		return statusFlag;
	}

	public void setStatusFlag(int statusFlag) {
		this.statusFlag = statusFlag;
	}
}
