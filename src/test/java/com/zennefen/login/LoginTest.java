/*
 * Logs in twice. With the phone MyQrcodeTest.loggedIn left in prefs, the field is prefilled, login
 * opens MyQrcode, and idv reads 4 afterwards. With another phone typed in, login opens Dateupdate
 * and keeps the number in the static login.phoneId.
 */
package com.zennefen.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import com.google.zennefen.client.android.R;
import com.zennefen.login.support.Stub;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved phone logs straight in and counts the login; another phone goes to the data update. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		Stub.start();
	}

	@Test
	public void savedPhoneOpensMainOtherPhoneUpdatesData() {
		MyQrcodeTest.loggedIn();
		login l = Robolectric.buildActivity(login.class).setup().get();
		EditText phone = l.findViewById(R.id.phonetext);
		assertEquals("13800000001", phone.getText().toString());
		l.findViewById(R.id.phonelogin).performClick();
		assertEquals(MyQrcode.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
		assertEquals("4", RuntimeEnvironment.getApplication().getSharedPreferences("lvzhidata", Context.MODE_PRIVATE)
				.getString("idv", ""));

		// A new login activity is built, so the second attempt starts from the same prefilled
		// field before the phone is replaced.
		l = Robolectric.buildActivity(login.class).setup().get();
		((EditText) l.findViewById(R.id.phonetext)).setText("13800000002");
		l.findViewById(R.id.phonelogin).performClick();
		assertEquals(Dateupdate.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13800000002", login.phoneId);
	}
}
