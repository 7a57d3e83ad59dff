/*
 * Starts MyQrcode on an empty install and checks what it seeds before moving on: alarm prefs with
 * both times at 16:00 and toggle 1, and idv 1 in lvzhidata. It then checks for an intent for login
 * while MyQrcode finishes.
 */
package com.zennefen.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.zennefen.login.support.Stub;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher on a new phone seeds its first-run prefs and sends the user to log in. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@Before
	public void setUp() {
		Stub.start();
	}

	@Test
	public void firstStartSeedsPrefsAndOpensLogin() {
		MyQrcode main = Robolectric.buildActivity(MyQrcode.class).setup().get();
		Context c = RuntimeEnvironment.getApplication();
		SharedPreferences alarm = c.getSharedPreferences("alarm", Context.MODE_PRIVATE);
		assertEquals("16:00", alarm.getString("gongzuoritime", ""));
		assertEquals("16:00", alarm.getString("zhoumotime", ""));
		assertEquals("1", alarm.getString("toggle", ""));
		assertEquals("1", c.getSharedPreferences("lvzhidata", Context.MODE_PRIVATE).getString("idv", ""));
		// The cast makes shadowOf take its Activity overload, whose shadow records the started
		// intent.
		Intent next = shadowOf((android.app.Activity) main).getNextStartedActivity();
		assertEquals(login.class.getName(), next.getComponent().getClassName());
		assertEquals(true, main.isFinishing());
		// Building login from the forwarded intent checks that it starts on the freshly seeded
		// prefs.
		Robolectric.buildActivity(login.class, next).setup();
	}
}
