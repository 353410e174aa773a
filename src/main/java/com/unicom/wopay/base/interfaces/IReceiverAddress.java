package com.unicom.wopay.base.interfaces;

/**
 * Callback fired with the position of the chosen receiver address.
 */
public interface IReceiverAddress {
	/**
	 * choose receiver address
	 */
	public void onItemClick(int postion);
}
