/*
 * Tests the calendar tab against rows written straight into the local database and a stubbed
 * server. It checks which days get duty, task and visit marks as the view moves between months,
 * and what a tapped day lists and opens. It also checks how the duty button stores a day and sets
 * a reminder on the day before, at the weekday or weekend time from prefs "alarm".
 */
package com.zennefen.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import com.google.zennefen.client.android.R;
import com.zennefen.alarm.AlarmReceiver;
import com.zennefen.gz.Gz_renwu_look;
import com.zennefen.gz.Gz_renwu_new;
import com.zennefen.login.DatabaseHelper;
import com.zennefen.login.Edit;
import com.zennefen.login.support.Stub;
import java.time.Duration;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The 值班日程 tab (CalendarActivity) over the local zhiban/renwu/xianc tables. */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
	private Context ctx;
	private SQLiteDatabase db;
	private CalendarActivity act;
	private final Calendar now = Calendar.getInstance();
	/**
	 * The month is 0-based, as in Calendar, which is also how the zhiban table stores monthi.
	 */
	private final int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH);

	@Before
	public void setUp() {
		Stub.start();
		ctx = RuntimeEnvironment.getApplication();
		// The phone matches the visit rows below, and the user name is what the new-task screen
		// takes as its executor.
		ctx.getSharedPreferences("lvzhidata", 0).edit().putString("user", "张三").putString("phone", "13800000001").commit();
		// Weekday reminders ring at 08:30 and weekend ones at 19:45 with the switch on; the alarm
		// tests expect exactly these two times.
		ctx.getSharedPreferences("alarm", 0).edit().putString("gongzuoritime", "08:30").putString("zhoumotime", "19:45")
				.putString("toggle", "1").commit();
		db = new DatabaseHelper(ctx).getWritableDatabase();
	}

	private String ymd(int year, int month, int day) {
		// Turns a 0-based month into the stored text form, so ymd(y, 0, 5) gives y-01-05.
		return String.format("%d-%02d-%02d", year, month + 1, day);
	}

	private void zhiban(int year, int month, int day) {
		// Stores the 0-based month, matching the row the duty button adds in the duty-button test.
		db.execSQL("insert into zhiban (id,yeari,monthi,dayi) values (?,?,?,?)", new Object[] {day, year, month, day});
	}

	/**
	 * A task from the 1st of the current month to enddate, still open; serverid ties it to the
	 * server task with that id.
	 */
	private void renwu(String enddate, String serverid) {
		ContentValues v = new ContentValues();
		v.put("user", "李四"); v.put("content", "检查工装"); v.put("startdate", ymd(y, m, 1)); v.put("enddate", enddate);
		v.put("doperson", "张三"); v.put("do", "0"); v.put("serverid", serverid);
		db.insert("renwu", null, v);
	}

	/**
	 * A visit with local id 7 under the phone from prefs; the date part of nowtime decides which
	 * day it marks.
	 */
	private void xianc(String nowtime) {
		ContentValues v = new ContentValues();
		v.put("id", 7); v.put("phone", "13800000001"); v.put("chejian", "动车一车间"); v.put("address", "检修库");
		v.put("name", "3道"); v.put("nowtime", nowtime); v.put("father", "设备检查"); v.put("mycontent", "正常"); v.put("state", "0");
		db.insert("xianc", null, v);
	}

	private void open() {
		act = Robolectric.buildActivity(CalendarActivity.class).setup().get();
	}

	/**
	 * Finds the grid cell whose day text equals day and fails the test when none is shown.
	 */
	private View cell(int day) {
		GridView grid = act.findViewById(R.id.calendar_grid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View c = grid.getChildAt(i);
			if (((TextView) c.findViewById(R.id.calendar_day)).getText().toString().equals("" + day))
				return c;
		}
		throw new AssertionError("no cell " + day);
	}

	private boolean marked(int day, int mark) {
		// Forces the grid to lay out again and runs the main looper, so the cell reflects the
		// latest loaded marks.
		act.findViewById(R.id.calendar_grid).requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		return cell(day).findViewById(mark).getVisibility() == View.VISIBLE;
	}

	private void tap(int day) {
		GridView grid = act.findViewById(R.id.calendar_grid);
		View c = cell(day);
		// Clicks through the grid's item listener, as a real tap on that cell would.
		grid.performItemClick(c, grid.getPositionForView(c), 0);
	}

	private String title() {
		return ((TextView) act.findViewById(R.id.month_title)).getText().toString();
	}

	@Test
	public void marksDutyTasksAndVisitsOfTheMonthShown() {
		// In the current month there is a duty on day 10, a task ending on day 12 and a visit on
		// day 15.
		zhiban(y, m, 10);
		renwu(ymd(y, m, 12), "1");
		xianc(ymd(y, m, 15) + " 09:00:00");
		// Starting from the 1st, adding a month lands on the 1st of the following month, whose
		// duty on day 3 must not show in the current month.
		Calendar next = (Calendar) now.clone();
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		zhiban(next.get(Calendar.YEAR), next.get(Calendar.MONTH), 3);
		open();
		// Waits until the month's marks have loaded, then checks that each mark sits only on its
		// own day.
		Stub.waitFor(() -> marked(10, R.id.mark_zhiban));
		assertTrue(marked(12, R.id.mark_renwu));
		assertTrue(marked(15, R.id.mark_xianc));
		assertTrue(!marked(10, R.id.mark_renwu) && !marked(12, R.id.mark_zhiban) && !marked(3, R.id.mark_zhiban));

		act.findViewById(R.id.btn_next_month).performClick();
		// The title shows the year and then the 1-based month.
		assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月", title());
		// The next month loads its own marks: its duty on day 3 shows, and the current month's
		// task is gone.
		Stub.waitFor(() -> marked(3, R.id.mark_zhiban));
		assertTrue(!marked(12, R.id.mark_renwu));

		act.findViewById(R.id.btn_pre_month).performClick();
		assertEquals(y + "年" + (m + 1) + "月", title());
		// Going back loads the current month's marks again.
		Stub.waitFor(() -> marked(12, R.id.mark_renwu));
		assertTrue(marked(10, R.id.mark_zhiban) && !marked(3, R.id.mark_zhiban));
	}

	@Test
	public void tappedDayListsItsTasksAndVisitsWhichOpen() {
		// The stub serves server task 41, which the local task below points to through serverid.
		Stub.rows("insert into renwu(id, phone, \"user\", content, startdate, enddate, doperson, creattime, phonecreattime, leibie)"
				+ " values (41, '13800000002', '李四', '检查工装', ?, ?, '张三', '2020-01-01 08:00:00', '2020-01-01 08:00:00', '1')",
				ymd(y, m, 1), ymd(y, m, 12));
		zhiban(y, m, 12);
		renwu(ymd(y, m, 12), "41");
		xianc(ymd(y, m, 12) + " 09:00:00");
		open();
		// The visit mark shows that the month has loaded.
		Stub.waitFor(() -> marked(12, R.id.mark_xianc));
		tap(12);
		// On a duty day the duty word follows the date after two spaces.
		assertEquals(y + "年" + (m + 1) + "月12日  值班", ((TextView) act.findViewById(R.id.zhiban_text)).getText().toString());
		// Gives the drawer's opening a second to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(((SlidingDrawer) act.findViewById(R.id.sildingDrawer)).isOpened());
		ListView list = act.findViewById(R.id.contentlist);
		// The task comes first and the visit second.
		assertEquals(2, list.getAdapter().getCount());
		View task = list.getAdapter().getView(0, null, list);
		assertEquals("工作", ((TextView) task.findViewById(R.id.type)).getText().toString());
		assertEquals("未完成", ((TextView) task.findViewById(R.id.hasdo)).getText().toString());
		View visit = list.getAdapter().getView(1, null, list);
		assertEquals("下现场", ((TextView) visit.findViewById(R.id.type)).getText().toString());
		// A visit line joins father and mycontent with a colon after a triangle.
		assertEquals("▲设备检查:正常", ((TextView) visit.findViewById(R.id.text)).getText().toString());

		list.performItemClick(visit, 1, 0);
		assertEquals(Edit.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// Edit receives the visit's local id as a string.
		assertEquals("7", Edit.localid);
		list.performItemClick(task, 0, 0);
		// Opening a task fetches it from the server first, so the test waits for the new screen to
		// start.
		Stub.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertEquals(Gz_renwu_look.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertEquals(41, Gz_renwu_look.myid);
		// Index 1 of the fetched array holds the task's content.
		assertEquals("检查工装", Gz_renwu_look.renwu_array_look[1]);

		tap(13);
		// A day without duty shows only the date and an empty list.
		assertEquals(y + "年" + (m + 1) + "月13日", ((TextView) act.findViewById(R.id.zhiban_text)).getText().toString());
		assertEquals(0, list.getAdapter().getCount());
		act.findViewById(R.id.add_circle_view).performClick();
		assertEquals(Gz_renwu_new.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// The add button names the user from prefs as the executor.
		assertEquals("张三", Gz_renwu_new.dopersontext);
	}

	private long alarmAt(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear zeroes every field, milliseconds included, so the value compares exactly with the
		// trigger time.
		c.clear();
		c.set(year, month, day, hour, minute, 0);
		return c.getTimeInMillis();
	}

	/** The duty button toggles: a first press stores the day and sets the alarm, a second undoes both. */
	@Test
	public void dutyButtonTwiceAddsThenRemovesDayAndAlarm() {
		// The duty on day 1 serves as the sign that the month has loaded.
		zhiban(y, m, 1);
		open();
		Stub.waitFor(() -> marked(1, R.id.mark_zhiban)); // the month is loaded
		tap(20);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		View duty = act.findViewById(R.id.zhiban_circle_view);
		duty.performClick();
		// The added row stores the 0-based month.
		assertEquals(1, db.rawQuery("select * from zhiban where yeari=? and monthi=? and dayi=?",
				new String[] {"" + y, "" + m, "20"}).getCount());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar before = Calendar.getInstance();
		before.clear();
		before.set(y, m, 19);
		int dow = before.get(Calendar.DAY_OF_WEEK);
		// Monday to Friday count as weekdays; if the 19th is a Sunday, the alarm rings at 19:45 on
		// that day.
		boolean weekday = dow > Calendar.SUNDAY && dow < Calendar.SATURDAY;
		assertEquals(weekday ? alarmAt(y, m, 19, 8, 30) : alarmAt(y, m, 19, 19, 45), alarm.getTriggerAtMs());
		// The alarm's pending intent targets AlarmReceiver.
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		Stub.waitFor(() -> marked(20, R.id.mark_zhiban));

		duty.performClick();
		// Only the day-1 row remains, and the alarm is gone.
		assertEquals(1, db.rawQuery("select * from zhiban", null).getCount());
		assertNull(alarms.peekNextScheduledAlarm());
		Stub.waitFor(() -> !marked(20, R.id.mark_zhiban));
	}

	/** The reminder rings the day before at the weekday time when that day is Monday-Friday, else at the weekend time. */
	@Test
	public void reminderTimeFollowsWeekdayOfTheDayBefore() {
		zhiban(y, m, 1);
		open();
		Stub.waitFor(() -> marked(1, R.id.mark_zhiban)); // the month is loaded
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m, 2);
		// Days 2 to 8 always include a Sunday, so sunday is at most 8 and both sunday - 1 and
		// sunday + 2 fall inside the month; if the 2nd is a Wednesday, sunday is 6.
		while (c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
			c.add(Calendar.DATE, 1);
		int sunday = c.get(Calendar.DAY_OF_MONTH); // the day before is Saturday, the day after is Monday
		tap(sunday);
		act.findViewById(R.id.zhiban_circle_view).performClick();
		// The day before is a Saturday, so the weekend time applies.
		assertEquals(alarmAt(y, m, sunday - 1, 19, 45), alarms.peekNextScheduledAlarm().getTriggerAtMs());
		Stub.waitFor(() -> marked(sunday, R.id.mark_zhiban));
		// sunday + 2 is a Tuesday, so its reminder rings on Monday at 08:30, and the first alarm
		// stays scheduled.
		tap(sunday + 2);
		act.findViewById(R.id.zhiban_circle_view).performClick();
		assertEquals(2, alarms.getScheduledAlarms().size());
		long monday = alarmAt(y, m, sunday + 1, 8, 30);
		assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.getTriggerAtMs() == monday));
	}
}
