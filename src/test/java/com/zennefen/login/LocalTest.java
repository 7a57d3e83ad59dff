/*
 * Exercises Local's three tabs against a local SQLite database seeded for each test. setUp starts
 * Stub, stores the user and the 质检员 targets in prefs, and inserts five items into lvzhi_x. row()
 * then adds xianc rows with explicit ids and times built by at(). The helpers read what the
 * screens show: rows and times for list rows, inTab to reach the screen inside a tab's
 * ActivityGroup, pick, historyOf and countOf to change month through the picker, and groups and
 * child for count lines. EditTest reuses setUp, row, at and openLocal, so changes here affect it
 * too.
 */
package com.zennefen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.google.zennefen.client.android.R;
import com.zennefen.login.support.Stub;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Local's three tabs (暂存, 历史 by month, 统计 by month), the month window and the shift counting. */
@RunWith(RobolectricTestRunner.class)
public class LocalTest {
	/**
	 * These are the current year and 1-based month, fixed when the class loads; Calendar.MONTH
	 * counts from 0. Rows placed on days 10–12 of M fall in the window that history and counts
	 * show before any month is picked.
	 */
	static final int Y = Calendar.getInstance().get(Calendar.YEAR), M = Calendar.getInstance().get(Calendar.MONTH) + 1;

	@Before
	public void setUp() {
		Stub.start();
		Context c = RuntimeEnvironment.getApplication();
		// The phone equals the one row() stores and the one EditTest looks up among the server
		// rows.
		c.getSharedPreferences("lvzhidata", Context.MODE_PRIVATE).edit().putString("user", "张三")
				.putString("phone", "13800000001").putString("chejian", "动车一车间").putString("gangwei2", "质检员")
				.putString("leibie", "1").putString("idv", "3").commit();
		// the targets of 质检员 in stubs/seed.sql, as Dateupdate stores them
		SharedPreferences.Editor z = c.getSharedPreferences("zhibiaodata", Context.MODE_PRIVATE).edit();
		// keys and vals are parallel arrays read by the same index, e.g. tiancheng 2 and faxian 3.
		// The loop is bounded by keys, so a shorter vals throws an ArrayIndexOutOfBoundsException.
		String[] keys = { "tiancheng", "xianchang", "xianchang2", "fenxihui", "faxian", "fucha", "shebei", "d181", "suiche",
				"genban", "jcchejian", "jcbanzu", "yidi", "renshen", "xiaofang", "tanxin", "jclvzhi", "jczuofeng", "jcjilv" };
		String[] vals = { "2", "8", "2", "1", "3", "1", "2", "1", "2", "1", "1", "2", "0", "1", "1", "2", "0", "0", "0" };
		for (int i = 0; i < keys.length; i++)
			z.putString(keys[i], vals[i]);
		z.commit();
		SQLiteDatabase db = new DatabaseHelper(c).getWritableDatabase();
		// Each triple is leibie, xiangdian and xiangdianid. Every item gets zhibiao 1, which
		// matches the middle number child() reads, as in 检查随车人员作业标准 1 0.
		String[][] xd = { { "发现问题", "作业标准执行不到位", "1" }, { "发现问题", "设备设施存在隐患", "2" },
				{ "动车组添乘", "检查添乘途中设备状态", "4" }, { "动车组添乘", "检查随车人员作业标准", "5" }, { "设备检查", "检查检修设备状态", "10" } };
		for (String[] x : xd) {
			ContentValues cv = new ContentValues();
			cv.put("leibie", x[0]);
			cv.put("xiangdian", x[1]);
			cv.put("xiangdianid", x[2]);
			cv.put("zhibiao", "1");
			db.insert("lvzhi_x", null, cv);
		}
		db.close();
	}

	/** A local xianc row as the scanner saves it (explicit id, state 0/1); extra = column, value pairs. */
	static void row(int id, String state, String nowtime, String... extra) {
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("phone", "13800000001");
		cv.put("chejian", "动车一车间");
		cv.put("address", "检修库");
		// The name 3号位 + id and the qrcode QR + id let assertions tell rows apart; e.g. id 2 shows
		// as 3号位2(13800000001).
		cv.put("name", "3号位" + id);
		cv.put("qrcode", "QR" + id);
		cv.put("version", "1");
		cv.put("idv", String.valueOf(id));
		cv.put("nowtime", nowtime);
		// father defaults to 设备检查, so a row without extras counts once under 设备检查. Extras are put
		// afterwards and replace any default with the same key.
		cv.put("father", "设备检查");
		cv.put("faxian", "0");
		cv.put("mycontent", "");
		cv.put("state", state);
		// extra must have an even length; an odd one throws on extra[i + 1]. A null value stores
		// SQL NULL, as the history test uses for father.
		for (int i = 0; i < extra.length; i += 2)
			cv.put(extra[i], extra[i + 1]);
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.insert("xianc", null, cv);
		db.close();
	}

	/**
	 * Builds the stored time text, e.g. month 3 with 10 09:00:00 gives <year>-03-10 09:00:00; the
	 * zero-padded month keeps the text ordered like the time.
	 */
	static String at(int y, int m, String dayTime) {
		return String.format("%d-%02d-%s", y, m, dayTime);
	}

	/**
	 * setup() runs Local through create, start and resume, so its first tab is already showing.
	 */
	static Local openLocal() {
		return Robolectric.buildActivity(Local.class, new Intent(RuntimeEnvironment.getApplication(), Local.class)).setup().get();
	}

	/** The rows a Local_Temp / Local_history list shows: "title|chejian|time". */
	static List<String> rows(ListActivity a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getListAdapter().getCount(); i++) {
			// getView with a null convertView inflates a new row for each position, so reading
			// does not depend on which rows are on screen.
			View v = a.getListAdapter().getView(i, null, a.getListView());
			out.add(((TextView) v.findViewById(R.id.array_title)).getText() + "|" + ((TextView) v.findViewById(R.id.array_text)).getText()
					+ "|" + ((TextView) v.findViewById(R.id.array_time)).getText());
		}
		return out;
	}

	static List<String> times(ListActivity a) {
		List<String> out = new ArrayList<String>();
		for (String r : rows(a))
			out.add(r.substring(r.lastIndexOf('|') + 1));
		return out;
	}

	/** Opens a tab of Local and gives the activity shown inside its ActivityGroup. */
	static Activity inTab(Local local, int tab) {
		// After switching, the looper is idled so the tab's activity starts. Tabs 1 and 2 host
		// ActivityGroups, and the screen wanted is that group's current child.
		local.getTabHost().setCurrentTab(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return ((ActivityGroup) local.getLocalActivityManager().getCurrentActivity()).getLocalActivityManager().getCurrentActivity();
	}

	static <T extends View> List<T> find(View v, Class<T> type) {
		List<T> out = new ArrayList<T>();
		// The search is depth-first with the parent before its children, left to right; pick
		// relies on this order to take the first NumberPicker as the year and the second as the
		// month. No match gives an empty list.
		if (type.isInstance(v))
			out.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(find(((ViewGroup) v).getChildAt(i), type));
		return out;
	}

	/** In the month picker shown in group: choose year and month, 确定; gives the screen shown again. */
	static Activity pick(ActivityGroup group, int y, int m) {
		Activity picker = group.getLocalActivityManager().getCurrentActivity();
		assertTrue(picker instanceof Local_Datepick || picker instanceof Local_Datepick_count);
		// the picker is what the tab shows now
		assertEquals(picker.getWindow().getDecorView(), ((ViewGroup) group.findViewById(android.R.id.content)).getChildAt(0));
		// The assertion above checks that the group swapped the picker's window into its content
		// before the values are set.
		List<NumberPicker> p = find(picker.getWindow().getDecorView(), NumberPicker.class);
		p.get(0).setValue(y);
		p.get(1).setValue(m);
		// Every button whose text is 确定 is clicked; the picker is expected to show one.
		for (Button b : find(picker.getWindow().getDecorView(), Button.class))
			if ("确定".contentEquals(b.getText()))
				b.performClick();
		// Idling lets the group replace the picker, so the current child is the reloaded list or
		// count screen.
		shadowOf(Looper.getMainLooper()).idle();
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** Local_history: its footer 月份选择 → Local_Datepick → y/m → the reloaded Local_history. */
	static Local_history historyOf(Local_history h, int y, int m) {
		ListView lv = h.getListView();
		// The footer 月份选择 is the adapter's last item; clicking a freshly built view of it fires
		// its listener. pick then looks in Local_ActivityGroup.group, the group that hosts the
		// history tab.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		return (Local_history) pick(Local_ActivityGroup.group, y, m);
	}

	static Local_count countOf(Local_count lc, int y, int m) {
		lc.findViewById(R.id.yuefen).performClick();
		return (Local_count) pick(Local_ActivityGroup_count.group, y, m);
	}

	/** The groups Local_count shows: "name target count". */
	static List<String> groups(Local_count lc) {
		ExpandableListView list = (ExpandableListView) lc.findViewById(R.id.list);
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < ad.getGroupCount(); i++) {
			View v = ad.getGroupView(i, false, null, list);
			out.add(((TextView) v.findViewById(R.id.zhibiaoname)).getText() + " " + ((TextView) v.findViewById(R.id.zhibiaoall)).getText()
					+ " " + ((TextView) v.findViewById(R.id.zhibiao)).getText());
		}
		return out;
	}

	static String child(Local_count lc, int g, int c) {
		ExpandableListView list = (ExpandableListView) lc.findViewById(R.id.list);
		// Gives child c of group g as item name, target and count.
		View v = list.getExpandableListAdapter().getChildView(g, c, false, null, list);
		return ((TextView) v.findViewById(R.id.child_text)).getText() + " " + ((TextView) v.findViewById(R.id.xdzhibiaoall)).getText()
				+ " " + ((TextView) v.findViewById(R.id.xdzhibiao)).getText();
	}

	static List<String> localIds(String where) {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// where is spliced in unescaped; the tests pass 1=1 to list every id.
		Cursor c = db.rawQuery("select id from xianc where " + where + " order by id", null);
		List<String> out = new ArrayList<String>();
		while (c.moveToNext())
			out.add(c.getString(0));
		c.close();
		db.close();
		return out;
	}

	@Test
	public void tempListOpensEditAndDeletesAfterConfirm() {
		row(1, "0", at(Y, M, "10 09:00:00"));
		row(2, "0", at(Y, M, "11 10:00:00"));
		// Row 3 has state 1, so 暂存 lists only rows 1 and 2.
		row(3, "1", at(Y, M, "12 10:00:00"));
		Local local = openLocal();
		Local_Temp temp = (Local_Temp) local.getLocalActivityManager().getCurrentActivity();
		assertEquals(Arrays.asList("3号位1(13800000001)|动车一车间|" + at(Y, M, "10 09:00:00"),
				"3号位2(13800000001)|动车一车间|" + at(Y, M, "11 10:00:00")), rows(temp));

		ListView lv = temp.getListView();
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Edit.class.getName(), edit.getComponent().getClassName());
		// Edit.localid holds the clicked row's id as a string.
		assertEquals("2", Edit.localid);

		lv.getChildAt(1).findViewById(R.id.dellocal).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Tapping dellocal only opens the dialog; the row is deleted on the positive button, and
		// Local is then restarted through a new intent.
		assertEquals(Arrays.asList("1", "2", "3"), localIds("1=1")); // nothing gone before 确定
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("1", "3"), localIds("1=1"));
		Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Local.class.getName(), again.getComponent().getClassName());
		Local local2 = Robolectric.buildActivity(Local.class, again).setup().get();
		assertEquals(Arrays.asList(at(Y, M, "10 09:00:00")), times((Local_Temp) local2.getLocalActivityManager().getCurrentActivity()));
	}

	@Test
	public void tempListEmptiesWhenItsLastRecordWasUploadedMeanwhile() {
		row(1, "0", at(Y, M, "10 09:00:00"));
		ActivityController<Local> c = Robolectric.buildActivity(Local.class, new Intent(RuntimeEnvironment.getApplication(), Local.class)).setup();
		Local_Temp temp = (Local_Temp) c.get().getLocalActivityManager().getCurrentActivity();
		assertEquals(1, temp.getListAdapter().getCount());
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("update xianc set state='1'");
		db.close();
		// Only a pause and resume, with no recreate, must make Local_Temp reload and drop to zero
		// rows.
		c.pause().resume();
		assertEquals(0, temp.getListAdapter().getCount());
	}

	@Test
	public void historyRowWithoutCategoryOpensNothing() {
		row(1, "1", at(Y, M, "10 09:00:00"), "father", null);
		Local_history h = (Local_history) inTab(openLocal(), 1);
		// The queue is cleared so that the null check below sees only what the row click started.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		h.getListView().performItemClick(h.getListView().getChildAt(0), 0, 0);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void historyTabListsTheMonthAndThePickedMonth() {
		row(1, "1", at(Y, M, "10 09:00:00"));
		row(2, "1", at(Y - 1, 11, "10 09:00:00"));
		row(3, "0", at(Y, M, "11 09:00:00"));
		Local_history h = (Local_history) inTab(openLocal(), 1);
		assertEquals(Arrays.asList("3号位1(13800000001)|动车一车间|" + at(Y, M, "10 09:00:00")), rows(h));
		// Row 3 is in this month but has state 0, so history leaves it out; row 2 appears only
		// once last November is picked.
		assertEquals(Arrays.asList(at(Y - 1, 11, "10 09:00:00")), times(historyOf(h, Y - 1, 11)));
	}

	@Test
	public void countsTabShowsShiftsAndCategoriesAgainstTargetsByMonth() {
		// Row 1 counts a day shift, 动车组添乘 item 4 on screen 1 and 设备检查 item 10 on screen 2. Row 2,
		// at 23:00 and in state 0, counts a night shift and 发现问题 item 2, while its father 无 counts
		// nothing. Row 3 belongs to last year's May.
		row(1, "1", at(Y, M, "10 09:00:00"), "father", "动车组添乘", "father_xdid", "4", "father2", "设备检查", "father2_xdid", "10");
		row(2, "0", at(Y, M, "11 23:00:00"), "father", "无", "faxian", "1", "faxian_xdid", "2");
		row(3, "1", at(Y - 1, 5, "10 09:00:00"));
		Local_count lc = (Local_count) inTab(openLocal(), 2);
		List<String> g = groups(lc);
		// Groups appear in a fixed order, with 设备检查 at index 6. The night count of 1 comes from
		// row 2, so state-0 records are counted too.
		assertEquals(Arrays.asList("白班 6 1", "夜班 2 1", "发现问题 3 1", "动车组添乘 2 1 /2", "参加车间安全分析会 1 0", "复查典型问题 1 0",
				"设备检查 2 1"), g.subList(0, 7));
		ExpandableListView list = (ExpandableListView) lc.findViewById(R.id.list);
		lc.findViewById(R.id.zhankai).performClick();
		for (int i = 0; i < g.size(); i++)
			assertTrue(list.isGroupExpanded(i));
		// Groups 2 and 3 list items 2, 4 and 5; item 5 shows 0 because no row used it.
		assertEquals("设备设施存在隐患 1 1", child(lc, 2, 1));
		assertEquals("检查添乘途中设备状态 1 1", child(lc, 3, 0));
		assertEquals("检查随车人员作业标准 1 0", child(lc, 3, 1));
		lc.findViewById(R.id.shousuo).performClick();
		for (int i = 0; i < g.size(); i++)
			assertTrue(!list.isGroupExpanded(i));

		// Last year's May covers only row 3, a 09:00 day visit under the default 设备检查.
		List<String> may = groups(countOf(lc, Y - 1, 5));
		assertEquals(Arrays.asList("白班 6 1", "夜班 2 0", "发现问题 3 0", "动车组添乘 2 0 /2"), may.subList(0, 4));
		assertEquals("设备检查 2 1", may.get(6));
	}

	/** The assessment month N runs from the 26th of N-1 to the 26th of N (both ends open); month 1 starts in December. */
	@Test
	public void monthWindowRunsFrom26thTo26thAndWrapsJanuary() {
		// y is last year, so no row falls in the current window. The times straddle the 26th to
		// test each edge.
		int y = Y - 1;
		row(1, "1", at(y - 1, 12, "25 23:59:59"));
		row(2, "1", at(y - 1, 12, "26 08:00:00"));
		row(3, "1", at(y, 1, "25 21:00:00"));
		row(4, "1", at(y, 1, "26 08:00:00"));
		row(5, "1", at(y, 10, "26 07:00:00"));
		row(6, "1", at(y, 11, "03 09:00:00"));
		row(7, "1", at(y, 11, "25 10:00:00"));
		row(8, "1", at(y, 11, "26 10:00:00"));
		Local local = openLocal();
		Local_history h = historyOf((Local_history) inTab(local, 1), y, 1);
		// January runs from row 2 (12-26 08:00) to row 3 (01-25 21:00). Row 1 on 25 December and
		// row 4 on 26 January are outside it.
		assertEquals(Arrays.asList(at(y - 1, 12, "26 08:00:00"), at(y, 1, "25 21:00:00")), times(h));
		h = historyOf(h, y, 11);
		// November spans 10-26 07:00 to 11-25 10:00 and December begins with 11-26 10:00. Row 4
		// appears in none of the three months picked.
		assertEquals(Arrays.asList(at(y, 10, "26 07:00:00"), at(y, 11, "03 09:00:00"), at(y, 11, "25 10:00:00")), times(h));
		h = historyOf(h, y, 12);
		assertEquals(Arrays.asList(at(y, 11, "26 10:00:00")), times(h));

		Local_count lc = (Local_count) inTab(local, 2);
		// every row counts 设备检查 once: 2 in January, 3 in November
		lc = countOf(lc, y, 1);
		assertEquals("设备检查 2 2", groups(lc).get(6));
		assertEquals("设备检查 2 3", groups(countOf(lc, y, 11)).get(6));
	}

	/**
	 * A day's first record is a day shift at 06-21 h, else a night shift; later records of that day add a day
	 * shift only after one before 06 h, and a night shift only when passing to 22 h or later.
	 */
	@Test
	public void shiftsCountedPerDayByHour() {
		String[] t = { "05 03:00:00", "05 08:00:00", "05 23:00:00", // night, day, night
				"06 10:00:00", "06 14:00:00", // day
				"07 22:30:00", "07 23:30:00", // night
				"08 05:00:00", "08 05:30:00", "08 21:00:00" }; // night, day
		for (int i = 0; i < t.length; i++)
			row(i + 1, i % 2 == 0 ? "0" : "1", at(Y, M, t[i]));
		Local_count lc = (Local_count) inTab(openLocal(), 2);
		// Day 05 gives night, day, night; day 06 gives one day; day 07 one night; day 08 a night
		// and then a day at 21:00 after the 05:00 record. That makes 3 day shifts and 4 night
		// shifts.
		assertEquals(Arrays.asList("白班 6 3", "夜班 2 4"), groups(lc).subList(0, 2));
		ExpandableListView list = (ExpandableListView) lc.findViewById(R.id.list);
		View day = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		// The day row, 3 against a target of 6, must use #E55858; the night row, 4 against 2, must
		// not.
		assertEquals(Color.parseColor("#E55858"), ((TextView) day.findViewById(R.id.zhibiao)).getCurrentTextColor());
		View night = list.getExpandableListAdapter().getGroupView(1, false, null, list);
		assertTrue(Color.parseColor("#E55858") != ((TextView) night.findViewById(R.id.zhibiao)).getCurrentTextColor());
	}
}
