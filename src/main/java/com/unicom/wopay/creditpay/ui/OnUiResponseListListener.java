/*
 * UI callbacks for a request that delivers its whole parsed response bean: close the loading
 * dialog, show a toast, bind the result.
 */
package com.unicom.wopay.creditpay.ui;

import com.unicom.wopay.utils.net.ResponceXmlBean;

public interface OnUiResponseListListener {
	  
    public void closeLoadingProgressDialog();

    public void showToast(String tip);

    public void bindView(ResponceXmlBean bean);
}
