/*
 * Builds a year and month picker in code and, on confirm, stores the choice in static fields and
 * shows the history screen again inside its tab group. Subclasses override show to send the choice
 * to another group.
 */
package com.zennefen.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

// 历史的月份选择：选定年、月后在Local_ActivityGroup内重新显示Local_history（该月26日前的考核月）
public class Local_Datepick extends Activity {
	/**
	 * Both stay 0 until a month is confirmed.
	 */
	public static Integer checkyear = 0, checkmonth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Calendar now = Calendar.getInstance();
		final NumberPicker nian = new NumberPicker(this);
		// Six years are offered: from five before the current year up to the current year.
		nian.setMinValue(now.get(Calendar.YEAR) - 5);
		nian.setMaxValue(now.get(Calendar.YEAR));
		nian.setValue(now.get(Calendar.YEAR));
		final NumberPicker yue = new NumberPicker(this);
		yue.setMinValue(1);
		yue.setMaxValue(12);
		// Calendar counts months from 0, so 1 is added to match the picker's 1 to 12.
		yue.setValue(now.get(Calendar.MONTH) + 1);
		LinearLayout row = new LinearLayout(this);
		row.addView(nian);
		TextView text = new TextView(this);
		text.setText("年");
		row.addView(text);
		row.addView(yue);
		text = new TextView(this);
		text.setText("月");
		row.addView(text);
		Button button = new Button(this);
		button.setText("确定");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				show(nian.getValue(), yue.getValue());
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		text = new TextView(this);
		text.setText("月份选择");
		layout.addView(text);
		layout.addView(row);
		layout.addView(button);
		setContentView(layout);
	}

	// 记下选定的月份，在本组内重新显示历史
	protected void show(int year, int month) {
		checkyear = year;
		checkmonth = month;
		// Needs Local_ActivityGroup.group to be set, which happens once the history tab has been
		// created.
		Local_ActivityGroup.show(Local_ActivityGroup.group, Local_history.class);
	}
}
