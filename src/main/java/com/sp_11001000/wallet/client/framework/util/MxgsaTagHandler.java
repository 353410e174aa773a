/*
 * Turns text wrapped in an mxgsa tag into a clickable span that opens the agreement screen for a
 * result. The opening tag records where the wrapped text begins, and the closing tag spans from
 * there to the current end of the output.
 */
package com.sp_11001000.wallet.client.framework.util;

import org.xml.sax.XMLReader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 处理协议文字中的&lt;mxgsa&gt;标签: 点击打开用户协议, 协议页以extra "result"=ok/cancel返回
 */
public class MxgsaTagHandler implements Html.TagHandler {

	private Context context;
	/**
	 * Offset in the output where the last opening tag was seen; a closing tag relies on it being
	 * set first.
	 */
	private int start;

	public MxgsaTagHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (!"mxgsa".equalsIgnoreCase(tag)) {
			return;
		}
		if (opening) {
			start = output.length();
		} else {
			output.setSpan(new ClickableSpan() {
				// Casts context to Activity, so a handler built with any other Context throws
				// ClassCastException on click; the request code is 1.
				@Override
				public void onClick(View widget) {
					((Activity) context).startActivityForResult(new Intent(context,
							com.sp_11005000.wallet.client.framework.ui.AgreementView.class), 1);
				}
			}, start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
