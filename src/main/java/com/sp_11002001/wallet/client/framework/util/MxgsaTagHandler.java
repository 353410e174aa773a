package com.sp_11002001.wallet.client.framework.util;

import android.content.Context;

/**
 * 协议标签&lt;mxgsa&gt;: the same bank's handler as SP 11001000's
 */
public class MxgsaTagHandler extends com.sp_11001000.wallet.client.framework.util.MxgsaTagHandler {

	public MxgsaTagHandler(Context context) {
		super(context);
	}
}
