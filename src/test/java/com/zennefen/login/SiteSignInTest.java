package com.zennefen.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.zennefen.client.android.CaptureActivity;
import com.google.zennefen.client.android.R;
import com.zennefen.login.support.Site;
import com.zennefen.login.support.Stub;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 扫码签到 → scanner → a site label → the form's picks and text → a local record (state 0) → up → the server's record. */
@RunWith(RobolectricTestRunner.class)
public class SiteSignInTest {

	@Before
	public void setUp() {
		Stub.start();
		Site.logIn();
	}

	@Test
	public void signInSavesTheVisitAndUploadsIt() {
		MyQrcode_son1 son1 = Robolectric.buildActivity(MyQrcode_son1.class).setup().get();
		SQLiteDatabase db = new DatabaseHelper(son1).getWritableDatabase();
		ContentValues old = new ContentValues();
		old.put("id", 7);
		old.put("state", "1");
		db.insert("xianc", null, old);
		son1.findViewById(R.id.scanning_analytic).performClick();
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, shadowOf(son1).getNextStartedActivity()).setup().get();
		Site.scan(scan, Site.LABEL);
		assertEquals("动车一车间\n检修库3道：转向架检修台", ((TextView) scan.findViewById(R.id.res_text)).getText().toString());
		pick(scan, R.id.chejian_spinner, "动车组添乘");
		pick(scan, R.id.myspinner11, "检查随车人员作业标准");
		((CheckBox) scan.findViewById(R.id.faxian_checkBox)).performClick();
		pick(scan, R.id.Spinnerfaxian, "安全防护不到位");
		((EditText) scan.findViewById(R.id.mycontent)).setText("车门状态良好");
		scan.findViewById(R.id.tijiao).performClick();

		Cursor c = db.rawQuery("select id, idv, state, qrcode, father, father_xdid, faxian, faxian_xdid, mycontent, father2, faxian2, father3,"
				+ " faxian3 from xianc where id>7", null);
		c.moveToFirst();
		String saved = c.getString(0);
		for (int i = 1; i < c.getColumnCount(); i++) {
			saved += "|" + c.getString(i);
		}
		assertEquals("8|8|0|A0001|动车组添乘|5|1|3|车门状态良好|无|0|无|0", saved); // categories 2 and 3 as Edit stores unused ones
		Intent next = shadowOf(scan).getNextStartedActivity();
		assertEquals(up.class.getName(), next.getComponent().getClassName());
		up upload = Robolectric.buildActivity(up.class, next).setup().get();
		Stub.waitFor(() -> !Stub.rows("select * from xianc where phone=?", "13800000001").isEmpty());
		Map<String, Object> row = Stub.rows("select * from xianc where phone=?", "13800000001").get(0);
		assertEquals("张三|A0001|动车一车间|检修库3道|转向架检修台|动车组添乘|5|1|3|车门状态良好", row.get("user") + "|" + row.get("qrcode") + "|"
				+ row.get("chejian") + "|" + row.get("address") + "|" + row.get("name") + "|" + row.get("father") + "|"
				+ row.get("father_xdid") + "|" + row.get("faxian") + "|" + row.get("faxian_xdid") + "|" + row.get("mycontent"));
		assertEquals(MyQrcode.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void uploadTheServerRefusesSaysSo() {
		// a phone the stand-in refuses (success 0)
		RuntimeEnvironment.getApplication().getSharedPreferences("lvzhidata", 0).edit().putString("phone", "").commit();
		Robolectric.buildActivity(up.class).setup();
		Stub.waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Picks the entry with this text in a spinner of the form, as a tap in its dropdown does. */
	static void pick(CaptureActivity a, int id, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		Spinner s = (Spinner) a.findViewById(id);
		for (int i = 0; i < s.getCount(); i++) {
			if (text.equals(s.getItemAtPosition(i))) {
				s.setSelection(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(text, s.getSelectedItem());
	}
}
