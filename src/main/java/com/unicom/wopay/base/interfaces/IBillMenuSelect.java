/*
 * Callback through which a bill menu reports the position of the clicked item.
 */
package com.unicom.wopay.base.interfaces;

public interface IBillMenuSelect {
	public void onItemClick(int postion);
}
