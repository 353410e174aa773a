package com.sp_11005000.wallet.client.framework.util;

import android.content.Context;

/**
 * 协议标签&lt;mxgsa&gt;: opens this SP's ui.AgreementView, as SP 11001000's handler does
 */
public class MxgsaTagHandler extends com.sp_11001000.wallet.client.framework.util.MxgsaTagHandler {

	public MxgsaTagHandler(Context context) {
		super(context);
	}
}
