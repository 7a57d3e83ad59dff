/*
 * Covers the workflow tab MyQrcode_son2 and the task screens: posting a task, the open, done and
 * own lists with paging and pull-to-refresh, the task detail with its QR code, and finishing a
 * task by scanning that code. It also holds the helpers that DongtaiTest and RequestFlowTest
 * import. login writes the user into shared preferences, task seeds backend rows through Stub, and
 * local reads the app's own database. The screen helpers chain together: listed builds a list and
 * waits for rows, tap clicks a row, and next waits for the started activity and builds it from its
 * intent.
 */
package com.zennefen.gz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.zennefen.client.android.CaptureActivity;
import com.google.zennefen.client.android.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zennefen.login.DatabaseHelper;
import com.zennefen.login.support.Site;
import com.zennefen.login.support.Stub;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 工作流 tab's counts, a new task, the task lists, the task detail and finishing a task by its QR. */
@RunWith(RobolectricTestRunner.class)
public class TaskFlowTest {
	/**
	 * The creator's and the executor's phones; task() always stores ZHANG as the creator and names
	 * LI as the executor.
	 */
	static final String ZHANG = "13800000001", LI = "13800000002";

	@Before
	public void setUp() {
		Stub.start();
	}

	@Test
	public void newTaskChecksItsFieldsThenPostsAndOpensMyTasks() {
		login(ZHANG, "张三");
		// An empty executor makes the executor check fail once the dates are valid.
		Gz_renwu_new.dopersontext = "";
		ActivityController<Gz_renwu_new> c = Robolectric.buildActivity(Gz_renwu_new.class).setup();
		Gz_renwu_new a = c.get();
		// An end year of 2000 lies before the form's start date, so the first submit is refused on
		// dates.
		pickEndDate(a, 2000);
		assertEquals("2000-01-01", text(a, R.id.enddate));
		a.findViewById(R.id.renwu_up).performClick();
		assertEquals("开始日期不能大于结束日期", ShadowToast.getTextOfLatestToast());
		// With a valid end date the next check is the executor, then the content, in that order.
		pickEndDate(a, 2099);
		a.findViewById(R.id.renwu_up).performClick();
		assertEquals("请选择执行人", ShadowToast.getTextOfLatestToast());
		Gz_renwu_new.dopersontext = "李四"; // what MyContacts sets when the user picks a colleague
		// A pause and resume makes the form reread dopersontext, as it does after returning from
		// the contact picker.
		c.pause().resume();
		assertEquals("李四", text(a, R.id.doperson));
		a.findViewById(R.id.renwu_up).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((Spinner) a.findViewById(R.id.spinner)).setSelection(1);
		((EditText) a.findViewById(R.id.renwu_content)).setText("检查三号车库");
		// Lets the spinner's selection callback run, so the chosen category is set before the
		// submit reads it.
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.renwu_up).performClick();
		Gz_renwu_my my = next(a, Gz_renwu_my.class);
		Map<String, Object> row = Stub.rows("select * from renwu").get(0);
		// Spinner position 1 is the category stored here, and the 2099 pick becomes its last day
		// of the year.
		assertEquals("检查三号车库|张三|李四|质检卡控|0|2099-12-31", row.get("content") + "|" + row.get("user") + "|"
				+ row.get("doperson") + "|" + row.get("leibie") + "|" + row.get("do") + "|" + row.get("enddate"));
		ListView lstv = (ListView) my.findViewById(R.id.lstv);
		Stub.waitFor(() -> rows(lstv) == 1);
		assertEquals("检查三号车库", rowText(lstv, 1, R.id.text));
		assertEquals("质检卡控", rowText(lstv, 1, R.id.renwu_leibie));
		// The cached copy's serverid equals the new backend id.
		assertEquals(row.get("id") + "", local("select serverid from renwu where content='检查三号车库'"));
	}

	@Test
	public void newTaskTheServerRefusesStaysOnTheForm() {
		login("", "张三"); // the stand-in refuses a task without a phone (success 0)
		Gz_renwu_new.dopersontext = "李四";
		Gz_renwu_new a = Robolectric.buildActivity(Gz_renwu_new.class).setup().get();
		((EditText) a.findViewById(R.id.renwu_content)).setText("检查三号车库");
		a.findViewById(R.id.renwu_up).performClick();
		Stub.waitFor(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		assertEquals(null, local("select id from renwu"));
	}

	@Test
	public void myTasksShowTheServerEmptyingThem() {
		task("renwu", "检查三号车库", "0", "2024-05-01 08:00:00");
		login(ZHANG, "张三");
		Gz_renwu_my my = listed(Gz_renwu_my.class);
		// The backend is emptied after the list has loaded, so only a refresh can remove the row.
		Stub.rows("delete from renwu");
		my.onRefresh();
		ListView lstv = (ListView) my.findViewById(R.id.lstv);
		Stub.waitFor(() -> rows(lstv) == 0);
		// The refresh also clears the local cache, not just the rows on screen.
		assertEquals(null, local("select id from renwu"));
	}

	@Test
	public void taskTappedWhileTheListRefreshesOpensOnceAndTheListRefreshes() throws Exception {
		task("renwu", "检查三号车库", "0", "2024-05-01 08:00:00");
		login(LI, "李四");
		Gz_renwu_nodone list = listed(Gz_renwu_nodone.class);
		task("renwu", "复查四号车库", "0", "2024-05-02 08:00:00");
		// Two rows are expected: the one listed at first and the one added while the list was
		// open.
		tapWhileItRefreshes(list, Gz_renwu_look.class, 2);
	}

	@Test
	public void executorSeesOpenTaskPullsToRefreshAndOpensItsDetail() {
		task("renwu", "检查三号车库", "0", "2024-05-01 08:00:00");
		login(LI, "李四");
		// The tab's button starts the open-task list the way a user reaches it.
		MyQrcode_son2 son2 = Robolectric.buildActivity(MyQrcode_son2.class).setup().get();
		son2.findViewById(R.id.gz_renwu_nodone).performClick();
		Gz_renwu_nodone list = next(son2, Gz_renwu_nodone.class);
		AutoListView lstv = (AutoListView) list.findViewById(R.id.lstv);
		Stub.waitFor(() -> rows(lstv) == 1);
		task("renwu", "复查四号车库", "0", "2024-05-02 08:00:00");
		// One gesture: down near the top, a drag of 390 pixels down, then up, all sharing one down
		// time, which AutoListView takes as a pull to refresh.
		long t = SystemClock.uptimeMillis();
		lstv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lstv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		lstv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
		Stub.waitFor(() -> rows(lstv) == 2);
		// The newer task is first, so the older one moves to row 2.
		assertEquals("复查四号车库", rowText(lstv, 1, R.id.text));
		assertEquals("张三", rowText(lstv, 2, R.id.renwu_person));
		Gz_renwu_look look = tap(list, 2, Gz_renwu_look.class);
		// task() takes the start date from the first ten characters of the creation time and sets
		// a fixed end date; "0" shows as not finished.
		assertEquals("张三|检查三号车库|李四|2024-05-01|2024-05-31|2024-05-01 08:00:00|工作未完成",
				text(look, R.id.text_person) + "|" + text(look, R.id.text_content) + "|" + text(look, R.id.text_doperson) + "|"
						+ text(look, R.id.text_startdate) + "|" + text(look, R.id.text_enddate) + "|"
						+ text(look, R.id.text_creattime) + "|" + text(look, R.id.text_do));
	}

	@Test
	public void listsShowAPageThenLoadTheRestAtTheEnd() {
		// Twelve open tasks named by day i, so a higher number means a newer task.
		for (int i = 10; i < 22; i++) {
			task("renwu", "工作" + i, "0", "2024-05-" + i + " 08:00:00");
		}
		login(LI, "李四");
		Gz_renwu_nodone list = Robolectric.buildActivity(Gz_renwu_nodone.class).setup().get();
		AutoListView lstv = (AutoListView) list.findViewById(R.id.lstv);
		// Only the first page loads, newest first, and the more footer shows that rows remain.
		Stub.waitFor(() -> rows(lstv) == AutoListView.pageSize);
		assertEquals("工作21", rowText(lstv, 1, R.id.text));
		assertEquals(View.VISIBLE, lstv.findViewById(R.id.more).getVisibility());
		// The footer is the last adapter item, so count minus 2 is the last data row, and reaching
		// it triggers loading the next page.
		lstv.setSelection(lstv.getCount() - 2); // the last row; the footer follows it
		shadowOf(Looper.getMainLooper()).idle();
		// All twelve tasks are now shown and the oldest is last; loadFull replaces more.
		Stub.waitFor(() -> rows(lstv) == 12);
		assertEquals("工作10", rowText(lstv, 12, R.id.text));
		assertEquals(View.VISIBLE, lstv.findViewById(R.id.loadFull).getVisibility());
		assertEquals(View.GONE, lstv.findViewById(R.id.more).getVisibility());
		// There are no done tasks, so the done list shows its noData view.
		Gz_renwu_hasdone done = Robolectric.buildActivity(Gz_renwu_hasdone.class).setup().get();
		View noData = done.findViewById(R.id.lstv).findViewById(R.id.noData);
		Stub.waitFor(() -> noData.getVisibility() == View.VISIBLE);
	}

	@Test
	public void executorMarksDoneAndCreatorDeletesOthersAreRefused() {
		long id = task("renwu", "检查三号车库", "0", "2024-05-01 08:00:00");
		login(LI, "李四");
		Gz_renwu_look look = tap(listed(Gz_renwu_nodone.class), 1, Gz_renwu_look.class);
		// The detail's QR code holds fourteen digits followed by the task id.
		assertTrue(qr(look).matches("\\d{14}" + id));
		// The executor is not the creator, so deleting is refused.
		look.findViewById(R.id.renwu_del).performClick();
		assertEquals("只有发布人能删除", ShadowToast.getTextOfLatestToast());
		look.findViewById(R.id.renwu_do).performClick();
		confirm();
		Stub.waitFor(() -> text(look, R.id.text_do).equals("工作已完成"));
		// Marking done writes do=1 on the backend and in the cached copy.
		assertEquals("1", Stub.rows("select do from renwu where id=?", id).get(0).get("do"));
		assertEquals("1", local("select do from renwu where serverid='" + id + "'"));

		login(ZHANG, "张三");
		Gz_renwu_look mine = tap(listed(Gz_renwu_my.class), 1, Gz_renwu_look.class);
		mine.findViewById(R.id.renwu_do).performClick();
		// The creator is not the executor, so marking done is refused.
		assertEquals("需要执行人确认", ShadowToast.getTextOfLatestToast());
		mine.findViewById(R.id.renwu_del).performClick();
		confirm();
		Stub.waitFor(() -> mine.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Stub.rows("select id from renwu").isEmpty());
		assertEquals(null, local("select id from renwu where serverid='" + id + "'"));
	}

	@Test
	public void executorFinishesTaskByScanningItsQr() {
		long id = task("renwu", "检查三号车库", "0", "2024-05-01 08:00:00");
		login(LI, "李四");
		String code = qr(tap(listed(Gz_renwu_nodone.class), 1, Gz_renwu_look.class));
		MyQrcode_son2 son2 = Robolectric.buildActivity(MyQrcode_son2.class).setup().get();
		son2.findViewById(R.id.gz_renwu_qrcode).performClick();
		// Camera permission is granted before the capture screen is built, so it can start
		// scanning.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		CaptureActivity capture = next(son2, CaptureActivity.class);
		Site.scan(capture, code);
		// The capture screen starts Gz_renwu_qrcode, which finishes the task and then opens the
		// done list.
		Gz_renwu_hasdone done = next(next(capture, Gz_renwu_qrcode.class), Gz_renwu_hasdone.class);
		Map<String, Object> row = Stub.rows("select * from renwu where id=?", id).get(0);
		// Scanning sets do=1 and leaves the scanner, who is the executor, as doperson.
		assertEquals("1|李四", row.get("do") + "|" + row.get("doperson"));
		ListView lstv = (ListView) done.findViewById(R.id.lstv);
		Stub.waitFor(() -> rows(lstv) == 1);
		assertEquals("检查三号车库", rowText(lstv, 1, R.id.text));
	}

	@Test
	public void scanningTheCodeOfADeletedTaskSaysSoAndOpensNoList() {
		login(LI, "李四");
		Gz_renwu_qrcode.myid = "99"; // the id that CaptureActivity takes from the code; the stand-in has no task 99
		Gz_renwu_qrcode q = Robolectric.buildActivity(Gz_renwu_qrcode.class).setup().get();
		// A code for a task the backend lacks ends with this toast, the screen closes and no list
		// is started.
		Stub.waitFor(() -> "找不到该工作".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(q.isFinishing());
		assertEquals(null, shadowOf(q).getNextStartedActivity());
	}

	@Test
	public void workflowTabCountsTheLoadedLists() {
		// Two open tasks, one done task, one open request and one done request, which match the
		// counts checked below.
		task("renwu", "工作一", "0", "2024-05-01 08:00:00");
		task("renwu", "工作二", "0", "2024-05-02 08:00:00");
		task("renwu", "工作三", "1", "2024-05-03 08:00:00");
		task("request", "请示一", "0", "2024-05-04 08:00:00");
		task("request", "请示二", "1", "2024-05-05 08:00:00");
		login(LI, "李四");
		ActivityController<MyQrcode_son2> c = Robolectric.buildActivity(MyQrcode_son2.class).setup();
		MyQrcode_son2 son2 = c.get();
		// Counts stay at zero until each list has loaded.
		assertEquals("0", text(son2, R.id.remwu_nodone_count));
		int[][] lists = { { R.id.gz_renwu_nodone, 2 }, { R.id.gz_renwu_hasdone, 1 }, { R.id.gz_request_nodone, 1 },
				{ R.id.gz_request_hasdone, 1 } };
		for (int[] l : lists) {
			son2.findViewById(l[0]).performClick();
			// Activity.class accepts whichever list screen the button started.
			ListView lstv = (ListView) next(son2, Activity.class).findViewById(R.id.lstv);
			Stub.waitFor(() -> rows(lstv) == l[1]);
		}
		// Counts are read again on resume, so they reflect the lists opened above.
		c.pause().resume();
		assertEquals("2|1|1|1", text(son2, R.id.remwu_nodone_count) + "|" + text(son2, R.id.remwu_hasdone_count) + "|"
				+ text(son2, R.id.request_nodone_count) + "|" + text(son2, R.id.request_hasdone_count));
	}

	// --- the logged-in user, the stand-in's data and the screens ---

	static void login(String phone, String name) {
		// Every screen reads the current user from this file; commit writes it at once, so a
		// screen built next sees it. Only the phone and the name change between users.
		RuntimeEnvironment.getApplication().getSharedPreferences("lvzhidata", Context.MODE_PRIVATE).edit()
				.putString("user", name).putString("phone", phone).putString("chejian", "动车一车间")
				.putString("gangwei2", "质检员").putString("leibie", "1").putString("idv", "1").commit();
	}

	/** A task or request of 张三 for 李四 on the stand-in; its id. */
	static long task(String table, String content, String done, String creattime) {
		// Always written as the creator (ZHANG) for the executor (LI) with a fixed category. The
		// start date is the first ten characters of creattime, and dotime is set only when done is
		// "1".
		Stub.rows("insert into " + table + "(phone,\"user\",content,startdate,enddate,doperson,creattime,phonecreattime,"
				+ "reply,do,dotime,leibie) values(?,?,?,?,?,?,?,?,'',?,?,?)", ZHANG, "张三", content, creattime.substring(0, 10),
				"2024-05-31", "李四", creattime, creattime, done, done.equals("1") ? "2024-06-01 09:00:00" : "", "其它");
		// The highest id is the row just inserted; it comes back as a Number whose type depends on
		// the driver, so it is widened to long.
		return ((Number) Stub.rows("select max(id) m from " + table).get(0).get("m")).longValue();
	}

	static String local(String sql) {
		// try-with-resources closes the cursor; each call opens the app's database through a new
		// helper.
		try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null)) {
			// First column of the first row, or null when the query finds nothing, which the tests
			// use to assert absence.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int rows(ListView lstv) {
		// The adapter counts header and footer views too: an adapter count of 4 with one header
		// and one footer gives 2 data rows.
		return lstv.getAdapter().getCount() - lstv.getHeaderViewsCount() - lstv.getFooterViewsCount();
	}

	/** A text of list row `position` (row 0 is the pull-to-refresh header). */
	static String rowText(ListView lstv, int position, int id) {
		// A null convertView makes the adapter build a fresh row, so the text does not depend on
		// what is laid out on screen.
		return ((TextView) lstv.getAdapter().getView(position, null, lstv).findViewById(id)).getText().toString();
	}

	/** The activity that `from` starts next (from its own threads too), created as the intent says. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// The start may come from a background thread, so it polls with peek, which leaves the
		// intent in place until it is taken on the next line.
		Stub.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		try {
			// asSubclass throws ClassCastException when a different screen was started, which
			// fails the test there.
			Class<? extends T> c = Class.forName(i.getComponent().getClassName()).asSubclass(type);
			// Building from the same intent passes its extras on to the new screen.
			return Robolectric.buildActivity(c, i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A list screen, started as MyQrcode_son2 starts it, once it shows its first row. */
	static <T extends Activity> T listed(Class<T> type) {
		T list = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
		ListView lstv = (ListView) list.findViewById(R.id.lstv);
		// Waits for at least one row, so callers must seed data first or this wait never ends.
		Stub.waitFor(() -> rows(lstv) > 0);
		return list;
	}

	/** Taps list row `position` and returns the detail screen that it opens. */
	static <T extends Activity> T tap(Activity list, int position, Class<T> type) {
		ListView lstv = (ListView) list.findViewById(R.id.lstv);
		// The row view is passed as well as the position, so a listener that reads the clicked
		// view gets a real row.
		lstv.performItemClick(lstv.getAdapter().getView(position, null, lstv), position, position);
		return next(list, type);
	}

	/** Taps row 1 while the list refreshes: the detail opens once and the list then shows `count` rows. */
	static void tapWhileItRefreshes(Activity list, Class<? extends Activity> look, int count) throws InterruptedException {
		ListView lstv = (ListView) list.findViewById(R.id.lstv);
		((AutoListView.OnRefreshListener) list).onRefresh();
		lstv.performItemClick(lstv.getAdapter().getView(1, null, lstv), 1, 1);
		Thread.sleep(1500); // both threads answer before the main looper runs their results
		Stub.waitFor(() -> rows(lstv) == count);
		// Takes the one started detail screen.
		next(list, look);
		shadowOf(Looper.getMainLooper()).idle();
		// After the looper runs the remaining results, no second detail has been started.
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}

	static void confirm() {
		// Presses the positive button of the most recently shown dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static void pickEndDate(Activity a, int year) {
		a.findViewById(R.id.enddateb).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from zero: year 2000 picks month 0 and day 1, and any other year picks
		// month 11 and day 31.
		d.updateDate(year, year == 2000 ? 0 : 11, year == 2000 ? 1 : 31);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date callback so the picked date reaches the form before it is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the QR code that the task detail shows. */
	static String qr(Activity look) {
		// The QR view is assumed to hold a BitmapDrawable.
		Bitmap b = ((BitmapDrawable) ((ImageView) look.findViewById(R.id.renwu_qr)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		for (int i = 0; i < px.length; i++) {
			// A pixel value of 0 is fully transparent black; it becomes opaque white so the reader
			// sees light modules.
			px[i] = px[i] == 0 ? 0xffffffff : px[i]; // the code leaves the light modules transparent
		}
		try {
			// The zxing reader decodes the pixels, and any failure becomes an AssertionError.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
