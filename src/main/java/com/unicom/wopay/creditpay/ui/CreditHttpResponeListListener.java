/*
 * Volley listener for XML responses that carry a list of result rows. It closes the loading
 * dialog, parses the response with ResponceXmlAnalyze, and hands the whole bean to bindView when
 * there is at least one row. It passes null when the bean has no rows and shows a toast when
 * parsing yields no bean. With a null UI listener the response is ignored.
 */
package com.unicom.wopay.creditpay.ui;

import com.android.volley.Response;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;

import org.xmlpull.v1.XmlPullParser;

public class  CreditHttpResponeListListener implements Response.Listener<XmlPullParser>{
	OnUiResponseListListener listuiresponse;

	public CreditHttpResponeListListener(OnUiResponseListListener uilistener) {
		this.listuiresponse = uilistener;
	}
	@Override
	public void onResponse(XmlPullParser response) {
		MyLog.e("credit", "list onresponse..=======================");
		if (listuiresponse != null) {
			listuiresponse.closeLoadingProgressDialog();
			ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
			if (bean == null) {
				listuiresponse.showToast("服务器未返回数据.");
			}else if (bean != null && bean.getResults()!=null && bean.getResults().size() > 0) {
				listuiresponse.bindView(bean);
			}else{
				// A parsed reply with null or empty results reaches the UI as null, so bindView
				// must accept null.
				listuiresponse.bindView(null);
			}
		}
	}

}
