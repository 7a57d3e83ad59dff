package com.zennefen.calendar;

import android.content.Context;
import android.widget.GridView;

// SKELETON: to be written (issue 9)
public class CalendarGridView extends GridView {
	public CalendarGridView(Context context) {
		super(context);
	}
}
