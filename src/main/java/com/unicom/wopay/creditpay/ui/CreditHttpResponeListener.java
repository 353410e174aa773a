/*
 * Volley listener for XML responses read as a single record. It closes the loading dialog, parses
 * the response, and turns the first result row into a string map. The result code and reason are
 * added to that map under "return_resultcode" and "return_reason" before bindView runs. A failed
 * parse shows a toast instead.
 */
package com.unicom.wopay.creditpay.ui;

import com.android.volley.Response;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class CreditHttpResponeListener implements Response.Listener<XmlPullParser> {
	OnUiResponseListener uiresponse;
	/**
	 * Starts empty and is replaced by the first result row on a reply with rows, so getMap returns
	 * whatever map was last handed to bindView.
	 */
	HashMap<String, String> map = new HashMap<String, String>();
	public CreditHttpResponeListener(OnUiResponseListener uilistener) {
		this.uiresponse = uilistener;
	}

	
	public HashMap<String, String> getMap() {
		return map;
	}

	@Override
	public void onResponse(XmlPullParser response) {

		MyLog.e("credit", "onresponse..=======================");
		if (uiresponse != null) {
			uiresponse.closeLoadingProgressDialog();
			
			ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
			
			if (bean == null) {
				uiresponse.showToast("服务器未返回数据.");
			}
			else if (bean != null && bean.getResults() != null && bean.getResults().size() > 0) {
					// The bean's own row map is used directly, so the two status keys are added
					// into it.
					map = bean.getResults().get(0);
					map.put("return_resultcode", bean.getResultcode());
					map.put("return_reason",bean.getReason());
					uiresponse.bindView(map);
			} else {
				// With no rows, the code and reason are added to the current map, which may still
				// hold a row from an earlier reply to this listener.
				map.put("return_resultcode", bean.getResultcode());
				map.put("return_reason",bean.getReason());
				uiresponse.bindView(map);
			}
		}

	}
	
}
