/*
 * Hands the theme, callback, starting hour, minute and 24-hour flag straight to TimePickerDialog
 * and adds nothing else.
 */
package com.zennefen.alarm;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * 值班提醒时间选择对话框
 */
public class MyTimePickerDialog extends TimePickerDialog {

	public MyTimePickerDialog(Context context, int theme, OnTimeSetListener callBack, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context, theme, callBack, hourOfDay, minute, is24HourView);
	}
}
