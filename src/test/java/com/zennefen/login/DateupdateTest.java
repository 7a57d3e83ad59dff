/*
 * Logs in through the login screen with a phone and follows its button to Dateupdate, which loads
 * the user's data from the backend. A known phone stores the user's profile in preferences, the
 * targets in a second preferences file, the items for the user's post and the colleagues in the
 * local database, and then opens MyQrcode. An unknown phone is refused with a toast and leaves the
 * earlier user's data unchanged.
 */
package com.zennefen.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.widget.EditText;
import com.google.zennefen.client.android.R;
import com.zennefen.login.support.Stub;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The data update after logging in with a phone, and its refusal of an unknown phone. */
@RunWith(RobolectricTestRunner.class)
public class DateupdateTest {

	/**
	 * The application context, used for both preference files and the database helper.
	 */
	Context c = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Stub.start();
	}

	@Test
	public void updateStoresUserTargetsItemsAndColleagues() {
		Dateupdate d = loginWith("13800000001");
		// The update runs off the main thread, so the test waits for its first toast.
		Stub.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("数据更新成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MyQrcode.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		SharedPreferences p = c.getSharedPreferences("lvzhidata", Context.MODE_PRIVATE);
		assertEquals("13800000001", p.getString("phone", ""));
		assertEquals("张三", p.getString("user", ""));
		assertEquals("动车一车间", p.getString("chejian", ""));
		assertEquals("质检员", p.getString("gangwei2", ""));
		assertEquals("1", p.getString("leibie", ""));
		// The target file holds exactly this many entries after the update.
		assertEquals(19, c.getSharedPreferences("zhibiaodata", Context.MODE_PRIVATE).getAll().size());
		Object items = Stub.rows("select count(*) n from lvzhi_x where gangwei2='质检员'").get(0).get("n");
		// The local item table matches the backend's items for the user's post, row for row.
		assertEquals(((Number) items).longValue(), count("lvzhi_x"));
		// Colleagues are stored after the success toast, so this is polled until the counts match.
		Stub.waitFor(() -> count("tongshi") == Stub.rows("select id from tongshi").size());
	}

	@Test
	public void unknownPhoneIsRefusedAndLeavesTheUser() {
		// A user is already logged in, and the refused update must leave that user's phone and
		// name in place.
		MyQrcodeTest.loggedIn();
		loginWith("13900000009");
		Stub.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("手机号读取出错或网络异常！", ShadowToast.getTextOfLatestToast());
		SharedPreferences p = c.getSharedPreferences("lvzhidata", Context.MODE_PRIVATE);
		assertEquals("13800000001", p.getString("phone", ""));
		assertEquals("张三", p.getString("user", ""));
	}

	/** Types the phone on the login screen and opens the screen that its button starts. */
	private Dateupdate loginWith(String phone) {
		login l = Robolectric.buildActivity(login.class).setup().get();
		((EditText) l.findViewById(R.id.phonetext)).setText(phone);
		l.findViewById(R.id.phonelogin).performClick();
		// The login button's intent carries the typed phone to Dateupdate, which is built from
		// that intent.
		Intent next = shadowOf(l).getNextStartedActivity();
		return Robolectric.buildActivity(Dateupdate.class, next).setup().get();
	}

	private long count(String table) {
		DatabaseHelper h = new DatabaseHelper(c);
		try {
			// queryNumEntries counts all rows in the table; the helper is closed even if the query
			// throws.
			return DatabaseUtils.queryNumEntries(h.getReadableDatabase(), table);
		} finally {
			h.close();
		}
	}
}
