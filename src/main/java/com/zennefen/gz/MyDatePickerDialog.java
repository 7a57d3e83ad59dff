/*
 * Hands the theme, callback, starting year, zero-based month and day straight to DatePickerDialog
 * and changes nothing else.
 */
package com.zennefen.gz;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 开始、结束日期选择对话框
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, theme, callBack, year, monthOfYear, dayOfMonth);
	}
}
