/*
 * Lets a fragment ask its host to swap in another fragment and set the title from a string
 * resource.
 */
package com.unicom.wopay.creditpay.ui;

import android.support.v4.app.Fragment;

public interface OnFragmentSwitchListener {
	public void fragmentSwitch(Fragment frag);
	public void setTitle(int resourceID);
}
