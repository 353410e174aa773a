package com.unicom.wopay.utils.diy;

import android.content.Context;
import android.widget.Toast;

/** One toast at a time: a new message replaces the one showing. */
public class AntiOverLappedToast {
	private static Toast toast;

	public static void showToast(Context context, String msg, int duration) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), msg,
				duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}
}
