/*
 * Builds the grid cells for the month held in monthCounter: leading nulls pad the first week so
 * that day 1 falls under its weekday, followed by one Calendar per day. Marks are kept as
 * year-month-day strings with a zero-based month in three sets that markDatesOfMonth fills, and
 * each cell compares its own key with them and with today. A click on a day updates the selection
 * and tells the date listener; the month buttons and the title change monthCounter, rebuild the
 * cells and tell the month listener. monthCounter is static, so all instances share the displayed
 * month and each new instance resets it.
 */
package com.zennefen.calendar;

import com.google.zennefen.client.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

// 月历：月份标题（点它回到本月）、上月/下月按钮、星期栏和日期格；标出今天、选中的日子和任务/值班/下现场三种记号
public class CalendarView extends LinearLayout {
	public static Calendar monthCounter = Calendar.getInstance();//显示的月份
	private TextView month_title;
	private CalendarGridView calendar_grid;
	private DayAdapter adapter;
	private List<Calendar> days = new ArrayList<Calendar>();//格子里的日子，月初前的空格为null
	private Calendar today;
	private Calendar selected;
	private Set<String> renwuDays = new HashSet<String>();
	private Set<String> zhibanDays = new HashSet<String>();
	private Set<String> xiancDays = new HashSet<String>();
	private OnDateSelectedListener onDateSelectedListener;
	private OnMonthChangedListener onMonthChangedListener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.calendar_month, this);
		today = Calendar.getInstance();
		monthCounter = Calendar.getInstance();
		month_title = (TextView) findViewById(R.id.month_title);
		calendar_grid = (CalendarGridView) findViewById(R.id.calendar_grid);
		adapter = new DayAdapter();
		calendar_grid.setAdapter(adapter);
		calendar_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Padding cells are null and ignore clicks.
				Calendar day = days.get(position);
				if (day == null)
					return;
				Calendar old = selected;
				selected = day;
				adapter.notifyDataSetChanged();
				if (onDateSelectedListener != null) {
					// onDateUnselected fires only when a different day was selected before;
					// clicking the same day again just repeats onDateSelected.
					if (old != null && !old.equals(day))
						onDateSelectedListener.onDateUnselected(old.getTime());
					onDateSelectedListener.onDateSelected(day.getTime());
				}
			}
		});
		findViewById(R.id.btn_pre_month).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Moving to day 1 first keeps the counter on the first of the month, and that is
				// the date the listener receives.
				monthCounter.set(Calendar.DAY_OF_MONTH, 1);
				monthCounter.add(Calendar.MONTH, -1);
				showMonth();
				if (onMonthChangedListener != null)
					onMonthChangedListener.onChangedToPreMonth(monthCounter.getTime());
			}
		});
		findViewById(R.id.btn_next_month).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				monthCounter.set(Calendar.DAY_OF_MONTH, 1);
				monthCounter.add(Calendar.MONTH, 1);
				showMonth();
				if (onMonthChangedListener != null)
					onMonthChangedListener.onChangedToNextMonth(monthCounter.getTime());
			}
		});
		month_title.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Unlike the arrow buttons, this keeps today's day of the month, so the listener
				// gets the current date.
				monthCounter = Calendar.getInstance();
				showMonth();
				if (onMonthChangedListener != null)
					onMonthChangedListener.onChangedToTodayMonth(monthCounter.getTime());
			}
		});
		showMonth();
	}

	public void setOnDateSelectedListener(OnDateSelectedListener l) {
		onDateSelectedListener = l;
	}

	public void setOnMonthChangedListener(OnMonthChangedListener l) {
		onMonthChangedListener = l;
	}

	/** 给某年某月（month 从0起）的这些日子打上一种记号，换掉这个月原有的同种记号 */
	public void markDatesOfMonth(int year, int month, boolean renwu, boolean zhiban, boolean xianc, List<Calendar> cals) {
		// Only one flag counts: renwu wins over zhiban, and when neither is set the site-visit set
		// is used.
		Set<String> marks = renwu ? renwuDays : zhiban ? zhibanDays : xiancDays;
		// The trailing dash stops month 1 from matching the keys of months 11 and 12 in the same
		// year.
		String prefix = year + "-" + month + "-";
		for (Iterator<String> it = marks.iterator(); it.hasNext();) {
			if (it.next().startsWith(prefix))
				it.remove();
		}
		for (Calendar cal : cals) {
			// Dates outside the given month are skipped, so one call never changes another month's
			// marks.
			if (cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) == month)
				marks.add(key(cal));
		}
		adapter.notifyDataSetChanged();
	}

	private static String key(Calendar cal) {
		// The month is Calendar's zero-based value, the same form markDatesOfMonth takes, so its
		// prefixes match these keys.
		return cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DAY_OF_MONTH);
	}

	private void showMonth() {
		month_title.setText(monthCounter.get(Calendar.YEAR) + "年" + (monthCounter.get(Calendar.MONTH) + 1) + "月");
		days.clear();
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(monthCounter.get(Calendar.YEAR), monthCounter.get(Calendar.MONTH), 1);
		// One blank is added for each weekday before the first of the month: a month that starts
		// on a Wednesday (DAY_OF_WEEK 4) gets three, which puts day 1 in the fourth column of a
		// week starting on Sunday.
		for (int i = Calendar.SUNDAY; i < first.get(Calendar.DAY_OF_WEEK); i++)
			days.add(null);
		for (int i = 1; i <= first.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
			Calendar day = (Calendar) first.clone();
			day.set(Calendar.DAY_OF_MONTH, i);
			days.add(day);
		}
		adapter.notifyDataSetChanged();
	}

	class DayAdapter extends BaseAdapter {
		public int getCount() {
			return days.size();
		}

		public Object getItem(int position) {
			return days.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.calendar_cell, parent, false);
			Calendar day = days.get(position);
			// Blank cells get an empty key, which matches no mark and not today, so they show no
			// mark and no highlight.
			String k = day == null ? "" : key(day);
			((TextView) convertView.findViewById(R.id.calendar_day)).setText(day == null ? "" : "" + day.get(Calendar.DAY_OF_MONTH));
			convertView.findViewById(R.id.mark_renwu).setVisibility(renwuDays.contains(k) ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.mark_zhiban).setVisibility(zhibanDays.contains(k) ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.mark_xianc).setVisibility(xiancDays.contains(k) ? View.VISIBLE : View.GONE);
			// The selected day takes precedence over today, and a background is set in every case
			// because a recycled cell keeps its previous color.
			if (day != null && day.equals(selected))
				convertView.setBackgroundColor(getResources().getColor(R.color.calendar_selected));
			else if (k.equals(key(today)))
				convertView.setBackgroundColor(getResources().getColor(R.color.calendar_today));
			else
				convertView.setBackgroundColor(0);
			return convertView;
		}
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
