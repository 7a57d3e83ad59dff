/*
 * Drives the edit flow for one 暂存 record. setUp reuses LocalTest's fixture, inserts row 5 in state
 * 0 under 动车组添乘, opens Local and clicks that row, which queues Edit's launch intent. openEdit
 * builds Edit from that intent and checks its header. Each test then fills the category screens
 * and presses 暂存 or 提交. The static local helper reads row 5 back from the local xianc table, and
 * the upload test also reads the rows Stub.rows returns.
 */
package com.zennefen.login;

import static com.zennefen.login.LocalTest.M;
import static com.zennefen.login.LocalTest.Y;
import static com.zennefen.login.LocalTest.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.google.zennefen.client.android.R;
import com.zennefen.login.support.Stub;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Edit on a 暂存 record: 暂存 keeps the fields locally, 提交 posts up.php and moves the record to history. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {
	Local_Temp temp;

	@Before
	public void setUp() {
		// Reuses LocalTest's fixture: Stub started, user prefs with phone 13800000001, the
		// targets, and the lvzhi_x items the category screens read.
		new LocalTest().setUp();
		// row() gives row 5 the name 3号位5 and the qrcode QR5; the extra pairs override father and
		// mycontent and add the item columns the first screen shows.
		LocalTest.row(5, "0", at(Y, M, "10 09:00:00"), "father", "动车组添乘", "father_xd", "检查添乘途中设备状态", "father_xdid", "4",
				"mycontent", "原内容");
		// the user taps the record in 暂存
		Local local = LocalTest.openLocal();
		// Local's first tab is Local_Temp itself rather than an ActivityGroup, so the current
		// activity casts directly.
		temp = (Local_Temp) local.getLocalActivityManager().getCurrentActivity();
		ListView lv = temp.getListView();
		// Position 0 is row 5, the only state-0 row; the click queues an Edit intent on the
		// application shadow and sets Edit.localid.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
	}

	Edit openEdit() {
		// getNextStartedActivity removes the intent it returns, so each setUp click serves one
		// openEdit call.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Edit edit = Robolectric.buildActivity(Edit.class, intent).setup().get();
		ListView info = (ListView) edit.findViewById(R.id.editlist);
		// The header holds nowtime, then chejian, then address joined to name with a full-width
		// colon: 检修库 + ： + 3号位5.
		assertEquals(Arrays.asList(at(Y, M, "10 09:00:00"), "动车一车间", "检修库：3号位5"),
				Arrays.asList(info.getAdapter().getItem(0), info.getAdapter().getItem(1), info.getAdapter().getItem(2)));
		return edit;
	}

	/**
	 * Reads the named columns of row 5, in the order given, as strings. The names go straight into
	 * the SQL, and moveToFirst is not checked, so row 5 must exist. It opens and closes its own
	 * handle on each call, so it sees what Edit committed.
	 */
	static String[] local(String... cols) {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery("select " + String.join(",", cols) + " from xianc where id=5", null);
		c.moveToFirst();
		String[] out = new String[cols.length];
		for (int i = 0; i < cols.length; i++)
			out[i] = c.getString(i);
		c.close();
		db.close();
		return out;
	}

	@Test
	public void zancunSavesTheFieldsLocally() {
		Edit edit = openEdit();
		Edit_father1 f1 = (Edit_father1) edit.getLocalActivityManager().getCurrentActivity();
		assertEquals("检查添乘途中设备状态", ((TextView) f1.findViewById(R.id.fatherxd1)).getText().toString());
		// 动车组添乘 shows the train and section fields
		assertEquals(View.VISIBLE, f1.findViewById(R.id.tclay1).getVisibility());
		assertEquals(View.VISIBLE, f1.findViewById(R.id.tclay2).getVisibility());
		assertEquals("原内容", ((EditText) f1.findViewById(R.id.mycontent)).getText().toString());
		((EditText) f1.findViewById(R.id.checi)).setText("G101");
		((EditText) f1.findViewById(R.id.qujian1)).setText("北京南");
		((EditText) f1.findViewById(R.id.mycontent)).setText("添乘检查正常");

		// tab_rb1 switches to Edit_father2; row 5 has no father2, so this screen hides the train
		// and section fields.
		edit.findViewById(R.id.tab_rb1).performClick();
		Edit_father2 f2 = (Edit_father2) edit.getLocalActivityManager().getCurrentActivity();
		assertEquals(View.GONE, f2.findViewById(R.id.tclay1).getVisibility());
		((EditText) f2.findViewById(R.id.mycontent)).setText("第二项");
		edit.findViewById(R.id.tab_rb2).performClick();
		Edit_father3 f3 = (Edit_father3) edit.getLocalActivityManager().getCurrentActivity();
		((EditText) f3.findViewById(R.id.mycontent)).setText("第三项");

		// 暂存 finishes Edit and writes each screen's text to its own column (mycontent, mycontent2,
		// mycontent3). father and father_xdid keep their seeded values and state stays 0, so the
		// record remains in 暂存.
		edit.findViewById(R.id.zancun).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(Arrays.asList("添乘检查正常", "第二项", "第三项", "G101", "北京南", "动车组添乘", "4", "0"),
				Arrays.asList(local("mycontent", "mycontent2", "mycontent3", "checi", "qujian1", "father", "father_xdid", "state")));
	}

	/** The category screens keep the saved sub-items when they open and when 发现问题 is ticked. */
	@Test
	public void categoryScreensKeepTheSavedItems() {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Before Edit opens, screens 1 and 2 both get item 5 with sub-item 2.
		db.execSQL("update xianc set father_xd='检查随车人员作业标准', father_xdid='5', faxian_xdid='2', father2='动车组添乘',"
				+ " father2_xd='检查随车人员作业标准', father2_xdid='5', faxian2_xdid='2' where id=5");
		db.close();
		Edit edit = openEdit();
		// Idling the main looper runs work the screens post; this is repeated after each click
		// below.
		shadowOf(Looper.getMainLooper()).idle();
		Edit_father1 f1 = (Edit_father1) edit.getLocalActivityManager().getCurrentActivity();
		assertEquals("检查随车人员作业标准", ((TextView) f1.findViewById(R.id.fatherxd1)).getText().toString());
		f1.findViewById(R.id.faxian).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		edit.findViewById(R.id.tab_rb1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Edit_father2 f2 = (Edit_father2) edit.getLocalActivityManager().getCurrentActivity();
		f2.findViewById(R.id.faxian).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		edit.findViewById(R.id.zancun).performClick();
		// faxian becomes 1 on both screens while faxian_xdid and faxian2_xdid keep 2, so ticking
		// 发现问题 does not clear the saved sub-item.
		assertEquals(Arrays.asList("5", "1", "2", "5", "1", "2"),
				Arrays.asList(local("father_xdid", "faxian", "faxian_xdid", "father2_xdid", "faxian2", "faxian2_xdid")));
	}

	@Test
	public void tijiaoTheServerRefusesKeepsTheRecordInTemp() {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("update xianc set phone='' where id=5"); // the stand-in refuses it (success 0)
		db.close();
		Edit edit = openEdit();
		edit.findViewById(R.id.tijiao).performClick();
		// The result arrives after the click returns, so the test waits for the error toast before
		// checking anything.
		Stub.waitFor(() -> "服务器连接错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!edit.isFinishing());
		// Edit stays open and state stays 0, so the record is still listed in 暂存.
		assertEquals("0", local("state")[0]);
	}

	@Test
	public void tijiaoPostsAndMovesTheRecordToHistory() {
		Edit edit = openEdit();
		Edit_father1 f1 = (Edit_father1) edit.getLocalActivityManager().getCurrentActivity();
		((EditText) f1.findViewById(R.id.mycontent)).setText("已提交内容");
		edit.findViewById(R.id.tijiao).performClick();
		Stub.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(edit.isFinishing());

		// The server row is found by the phone and qrcode that row() wrote. Exactly one row means
		// a single post, carrying nowtime as time and the local id 5 as sqliteid.
		List<Map<String, Object>> up = Stub.rows("select * from xianc where phone=? and qrcode=?", "13800000001", "QR5");
		assertEquals(1, up.size());
		assertEquals(at(Y, M, "10 09:00:00"), up.get(0).get("time"));
		assertEquals("已提交内容", up.get(0).get("mycontent"));
		assertEquals("动车组添乘", up.get(0).get("father"));
		assertEquals("5", up.get(0).get("sqliteid"));
		assertEquals("1", local("state")[0]);

		// A fresh Local lists nothing in 暂存 and shows the record under 历史, because day 10 of this
		// month falls inside the window shown first.
		Local local = LocalTest.openLocal();
		assertEquals(0, ((Local_Temp) local.getLocalActivityManager().getCurrentActivity()).getListAdapter().getCount());
		assertEquals(Arrays.asList(at(Y, M, "10 09:00:00")), LocalTest.times((Local_history) LocalTest.inTab(local, 1)));
	}
}
