/*
 * Runs the data update against the stub to fill the tongshi table, then opens the colleague list
 * from the new-task screen's executor button. Tapping the second colleague closes the list and
 * sets the static executor name, which both the new-task and new-request screens then show.
 */
package com.zennefen.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.widget.ListView;
import android.widget.TextView;
import com.google.zennefen.client.android.R;
import com.zennefen.gz.Gz_renwu_new;
import com.zennefen.gz.Gz_request_new;
import com.zennefen.login.DatabaseHelper;
import com.zennefen.login.Dateupdate;
import com.zennefen.login.login;
import com.zennefen.login.support.Stub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The colleagues that the data update stored; tapping one makes them the executor of a new task/request. */
@RunWith(RobolectricTestRunner.class)
public class MyContactsTest {

	@Test
	public void tappingAColleagueMakesThemTheExecutor() {
		Stub.start();
		// The data update runs for this phone.
		login.phoneId = "13800000003";
		Robolectric.buildActivity(Dateupdate.class).setup();
		// The update is done once a toast has shown and five colleagues are stored.
		Stub.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && colleagues() == 5);
		// Both names are cleared so the later checks cannot pass on values left over from another
		// test.
		Gz_renwu_new.dopersontext = "";
		Gz_request_new.dopersontext = "";
		ActivityController<Gz_renwu_new> task = Robolectric.buildActivity(Gz_renwu_new.class).setup();
		task.get().findViewById(R.id.dopersonb).performClick();
		// The list is built from the intent that the executor button started.
		MyContacts contacts = Robolectric.buildActivity(MyContacts.class,
				shadowOf((Activity) task.get()).getNextStartedActivity()).setup().get();
		ListView list = contacts.findViewById(R.id.country_lvcountry);
		assertEquals(5, list.getCount());
		assertEquals("李四", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(contacts.isFinishing());
		// Pausing and resuming makes the task screen read the chosen name again.
		task.pause().resume();
		assertEquals("李四", ((TextView) task.get().findViewById(R.id.doperson)).getText().toString());
		// A fresh request screen shows the same name, so one tap sets the executor for both.
		Gz_request_new request = Robolectric.buildActivity(Gz_request_new.class).setup().get();
		assertEquals("李四", ((TextView) request.findViewById(R.id.doperson)).getText().toString());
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
