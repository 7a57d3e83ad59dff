package com.zennefen.calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// SKELETON: to be written (issue 9)
public class CalendarView extends LinearLayout {
	public static Calendar monthCounter = Calendar.getInstance();

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDateSelectedListener(OnDateSelectedListener l) {
	}

	public void setOnMonthChangedListener(OnMonthChangedListener l) {
	}

	public void markDatesOfMonth(int year, int month, boolean a, boolean b, boolean c, List<Calendar> cals) {
	}

	public interface OnDateSelectedListener {
		void onDateSelected(Date date);

		void onDateUnselected(Date date);
	}

	public interface OnMonthChangedListener {
		void onChangedToPreMonth(Date dateOfMonth);

		void onChangedToNextMonth(Date dateOfMonth);

		void onChangedToTodayMonth(Date dateOfMonth);
	}
}
