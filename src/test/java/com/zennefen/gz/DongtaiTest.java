/*
 * Checks the colleague feed screen Gz_dongtai, first filled from backend task and site-visit rows
 * seeded through Stub, then from rows already in the local dongtai table while no network is
 * active. Each test writes the current user with login, builds the screen and waits until the list
 * shows its rows. It then taps rows by adapter position, where position 0 is the pull-to-refresh
 * header. A visit row opens Look and a task row opens Gz_renwu_look, and the chosen server id is
 * passed through their static myid fields.
 */
package com.zennefen.gz;

import static com.zennefen.gz.TaskFlowTest.LI;
import static com.zennefen.gz.TaskFlowTest.login;
import static com.zennefen.gz.TaskFlowTest.next;
import static com.zennefen.gz.TaskFlowTest.rowText;
import static com.zennefen.gz.TaskFlowTest.rows;
import static com.zennefen.gz.TaskFlowTest.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import com.google.zennefen.client.android.R;
import com.zennefen.login.DatabaseHelper;
import com.zennefen.login.Look;
import com.zennefen.login.support.Stub;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The 同事动态 tab, from the stand-in and from its local cache. */
@RunWith(RobolectricTestRunner.class)
public class DongtaiTest {

	@Before
	public void setUp() {
		// Each test seeds its own backend rows only after this call, so setup must run first.
		Stub.start();
	}

	@Test
	public void feedShowsTasksAndVisitsNewestFirstAndOpensThem() {
		// One open task ("0") and one done task ("1"); only the done task's id is kept, to check
		// which record the detail opens.
		task("renwu", "检查三号车库", "0", "2024-05-01 08:00:00");
		long done = task("renwu", "复查四号车库", "1", "2024-05-02 08:00:00");
		long visit = visit();
		login(LI, "李四");
		Gz_dongtai feed = Robolectric.buildActivity(Gz_dongtai.class).setup().get();
		ListView lstv = (ListView) feed.findViewById(R.id.lstv_dongtai);
		// Three backend records give four rows, because the done task shows a completion entry as
		// well as its creation entry.
		Stub.waitFor(() -> rows(lstv) == 4);
		assertTrue(Gz_dongtai.url.endsWith("renwu_chejian.php"));
		// The list runs newest first: the completion entry carries the dotime that task() sets for
		// done rows, which is later than every creation time, so it leads, and the visit sits
		// between the two creations.
		String[] expected = { "李四 完成了工作 复查四号车库 工作", "王五 动车一车间(三号库:3道) ▲设备检查:状态良好 下现场",
				"张三 发布了新工作 复查四号车库 工作", "张三 发布了新工作 检查三号车库 工作" };
		for (int i = 0; i < 4; i++) {
			assertEquals(expected[i], rowText(lstv, i + 1, R.id.renwu_person) + " " + rowText(lstv, i + 1, R.id.updatewhat)
					+ " " + rowText(lstv, i + 1, R.id.text) + " " + rowText(lstv, i + 1, R.id.type));
		}
		assertEquals("5", TaskFlowTest.local("select count(*) from dongtai"));
		// Position 2 is the second data row, the visit, because position 0 is the header.
		lstv.performItemClick(null, 2, 2);
		assertEquals(Look.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
		// Look receives the backend id of the xianc row that visit() returned.
		assertEquals(visit, Look.myid);
		// Position 1 is the completion entry, whose detail is the done task.
		lstv.performItemClick(null, 1, 1);
		Gz_renwu_look look = next(feed, Gz_renwu_look.class);
		assertEquals(done, Gz_renwu_look.myid);
		assertEquals("复查四号车库", TaskFlowTest.text(look, R.id.text_content));
		// The footer view belongs to the list, so it is looked up through the ListView and not
		// through the activity.
		assertEquals(View.GONE, lstv.findViewById(R.id.noData).getVisibility()); // the list still holds its rows
		assertEquals(View.VISIBLE, lstv.findViewById(R.id.loadFull).getVisibility());
	}

	@Test
	public void cachedRowTappedBeforeTheRefreshOpensItsServerRecord() {
		// The local database is written directly and the backend is left empty, so every row shown
		// must come from this cache.
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		String sql = "insert into dongtai (id,user,content,time,updatewhat,type,serverid,do) values (?,?,?,?,?,?,?,?)";
		// The id column is the local key, while serverid (9 here, 7 below) is what a tap sends on.
		db.execSQL(sql, new Object[] { "1", "张三", "检查三号车库", "2024-05-02 08:00:00", "发布了新工作", "工作", "9", "0" });
		db.execSQL(sql, new Object[] { "2", "王五", "▲设备检查:状态良好", "2024-05-01 12:00:00", "动车一车间(三号库:3道)", "下现场",
				"7", "3" });
		login(LI, "李四");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null); // no refresh: the feed stays as cached
		Gz_dongtai feed = Robolectric.buildActivity(Gz_dongtai.class).setup().get();
		// Runs the main looper's pending work so the cached rows are bound to the adapter before
		// they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lstv = (ListView) feed.findViewById(R.id.lstv_dongtai);
		assertEquals(2, rows(lstv));
		lstv.performItemClick(null, 2, 2);
		Intent look = shadowOf(feed).getNextStartedActivity();
		assertEquals(Look.class.getName(), look.getComponent().getClassName());
		// The visit opens by its serverid 7, not by its local id 2.
		assertEquals(7, Look.myid);
		lstv.performItemClick(null, 1, 1);
		// The task detail is requested by its serverid, which the URL built for the detail shows.
		assertTrue(Gz_dongtai.url3.endsWith("renwulook.php?id=9"));
		Stub.waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast())); // no task 9 on the stand-in
	}

	/** A site visit of 王五 on the stand-in; its id. */
	static long visit() {
		// Inserts one visit whose workshop, place, track and first item:result pair make up the
		// feed text that the first test expects.
		Stub.rows("insert into xianc(time,phone,\"user\",qrcode,chejian,address,name,father,mycontent,father2,mycontent2,"
				+ "father3,mycontent3) values(?,?,?,?,?,?,?,?,?,?,?,?,?)", "2024-05-02 12:00:00", "13800000003", "王五", "Q3",
				"动车一车间", "三号库", "3道", "设备检查", "状态良好", "无", "", "无", "");
		// The highest id is the row just inserted, because no other xianc rows are seeded; it
		// comes back as a Number whose exact type depends on the driver.
		return ((Number) Stub.rows("select max(id) m from xianc").get(0).get("m")).longValue();
	}
}
