/*
 * Volley error listener like HttpResponseError, but it reports to an OnUiResponseListListener: it
 * closes its loading dialog, maps the Volley error text through HttpState's table, logs the pair
 * and shows the message as a toast.
 */
package com.unicom.wopay.creditpay.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.net.HttpState;

public class HttpResponseListError implements Response.ErrorListener {
	private static final String TAG = "http list error";
	
    /**
     * Receiver of the close-dialog and toast calls, given at construction.
     */
    OnUiResponseListListener uiresponse;
    
    public HttpResponseListError(OnUiResponseListListener listener){
    	uiresponse = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    	uiresponse.closeLoadingProgressDialog();
    	
		String state = VolleyErrorHelper.getMessage(error);
		String errorMsg = HttpState.getHttpStateMap().get(state);
		MyLog.e(TAG, "state:"+state+"===errorMsg:"+ errorMsg);
		
		uiresponse.showToast(errorMsg);
    	
    }
    
}
