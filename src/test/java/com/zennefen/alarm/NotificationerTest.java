/*
 * Writes the switch into prefs "alarm", fires the alarm broadcast and follows the activity that
 * the receiver starts. With the switch at "1", Notificationer posts one titled notification and
 * finishes; with "0" it finishes without posting.
 */
package com.zennefen.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The duty alarm's broadcast reaches AlarmReceiver, whose Notificationer reminds only while the switch is on. */
@RunWith(RobolectricTestRunner.class)
public class NotificationerTest {

	private Notificationer fire(Application app, String toggle) {
		app.getSharedPreferences("alarm", Context.MODE_PRIVATE).edit().putString("toggle", toggle).commit();
		app.sendBroadcast(new Intent(app, AlarmReceiver.class)); // what the alarm of CalendarActivity sends
		// Runs the queued broadcast so AlarmReceiver has started its activity before that activity
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Notificationer.class.getName(), started.getComponent().getClassName());
		// Builds Notificationer from the very intent the receiver sent, so it sees the same
		// extras.
		return Robolectric.buildActivity(Notificationer.class, started).setup().get();
	}

	@Test
	public void remindsOnlyWhileSwitchIsOn() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		assertTrue(fire(app, "1").isFinishing());
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("值班提醒", n.extras.getString(Notification.EXTRA_TITLE));

		// Clears the first notification so the second count only sees what the "0" run posts.
		nm.cancelAll();
		assertTrue(fire(app, "0").isFinishing());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}
}
