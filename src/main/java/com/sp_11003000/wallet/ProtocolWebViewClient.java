/*
 * Keeps link navigation inside the activity's own WebView by loading each requested URL into
 * activity.webView.
 */
package com.sp_11003000.wallet;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ProtocolWebViewClient extends WebViewClient {
    final ProtocalActivity activity;

    ProtocolWebViewClient(ProtocalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        this.activity.webView.loadUrl(url);
        // Returning true marks the URL as handled, so the WebView does not also load it by
        // default.
        return true;
    }
}
