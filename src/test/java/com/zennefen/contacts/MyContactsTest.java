package com.zennefen.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.widget.ListView;
import android.widget.TextView;
import com.google.zennefen.client.android.R;
import com.zennefen.gz.Gz_renwu_new;
import com.zennefen.gz.Gz_request_new;
import com.zennefen.login.DatabaseHelper;
import com.zennefen.login.Dateupdate;
import com.zennefen.login.MyQrcode;
import com.zennefen.login.login;
import com.zennefen.login.support.Stub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J23: the colleagues that the data update stored; tapping one makes them the executor of a new task/request. */
@RunWith(RobolectricTestRunner.class)
public class MyContactsTest {

	@Test
	public void tappingAColleagueMakesThemTheExecutor() {
		Stub.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstRun2", false).commit();
		login.phoneId = "13800000003";
		Robolectric.buildActivity(Dateupdate.class).setup();
		Stub.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && colleagues() == 5);
		MyQrcode.currentView = 0;
		MyQrcode m = Robolectric.buildActivity(MyQrcode.class).setup().get();
		m.findViewById(R.id.tongshi).performClick();
		MyContacts contacts = Robolectric.buildActivity(MyContacts.class,
				shadowOf((android.app.Activity) m).getNextStartedActivity()).setup().get();
		ListView list = contacts.findViewById(R.id.country_lvcountry);
		assertEquals(5, list.getCount());
		assertEquals("李四", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("李四", Gz_renwu_new.dopersontext);
		assertEquals("李四", Gz_request_new.dopersontext);
		assertTrue(contacts.isFinishing());
	}

	private long colleagues() {
		DatabaseHelper h = new DatabaseHelper(RuntimeEnvironment.getApplication());
		try {
			return DatabaseUtils.queryNumEntries(h.getReadableDatabase(), "tongshi");
		} finally {
			h.close();
		}
	}
}
