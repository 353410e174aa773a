/*
 * UI callbacks for a request whose result arrives as a string map, used by the login fragment, its
 * sign listener and HttpResponseError.
 */
package com.unicom.wopay.creditpay.ui;

import java.util.HashMap;

public interface OnUiResponseListener {
	  
    public void closeLoadingProgressDialog();

    public void showToast(String tip);

    public void bindView(HashMap<String, String> map);
}
