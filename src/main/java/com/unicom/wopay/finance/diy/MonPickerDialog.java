package com.unicom.wopay.finance.diy;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;

/**
 * Month picker (card validity dates): a DatePickerDialog whose day column is hidden and whose
 * title shows the picked year and month as yyyy-MM.
 */
public class MonPickerDialog extends DatePickerDialog {

	public MonPickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		setTitle(title(year, monthOfYear));
		hideDay(getDatePicker(), dayOfMonth);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		setTitle(title(year, month));
	}

	private static String title(int year, int month) {
		return String.format("%d-%02d", year, month + 1);
	}

	/** The day column is the spinner showing the day of month (range 1..28-31). */
	private static void hideDay(View v, int dayOfMonth) {
		if (v instanceof NumberPicker) {
			NumberPicker np = (NumberPicker) v;
			if (np.getMinValue() == 1 && np.getMaxValue() >= 28 && np.getMaxValue() <= 31 && np.getValue() == dayOfMonth) {
				np.setVisibility(View.GONE);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				hideDay(((ViewGroup) v).getChildAt(i), dayOfMonth);
			}
		}
	}
}
