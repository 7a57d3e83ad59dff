/*
 * Each case sets LEIBIE, builds a fresh scanner and feeds it one rejected code and one accepted
 * code. Type 3 opens the task screen with the code's id. Type 2 opens Footlog with the label. Type
 * 1 only writes the label's text into res_text and starts nothing.
 */
package com.google.zennefen.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.zennefen.gz.Gz_renwu_qrcode;
import com.zennefen.login.Footlog;
import com.zennefen.login.support.Site;
import com.zennefen.login.support.Stub;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The scanner's dispatch by LEIBIE, which signing in at a site, who was here and finishing a task by its QR rest on; a code of the wrong kind keeps it scanning. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/**
	 * Runs before every test so each case starts from the stub and Site.logIn.
	 */
	@Before
	public void setUp() {
		Stub.start();
		Site.logIn();
	}

	@Test
	public void eachLeibieTakesItsOwnKindOfCode() {
		CaptureActivity scan = scanner(3);
		Site.scan(scan, Site.LABEL);
		assertEquals("不是工作二维码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(scan).getNextStartedActivity());
		// Fourteen digits followed by the id; the tail "42" becomes Gz_renwu_qrcode.myid.
		Site.scan(scan, "20261216093000" + "42");
		assertEquals("42", Gz_renwu_qrcode.myid);
		assertEquals(Gz_renwu_qrcode.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());

		scan = scanner(2);
		Site.scan(scan, "2026121609300042");
		assertEquals("不是现场标签", ShadowToast.getTextOfLatestToast());
		Site.scan(scan, Site.LABEL);
		assertEquals("A0001", Footlog.qrcode);
		assertEquals(Footlog.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());

		scan = scanner(1);
		// A text made of two parts joined by a bar is not accepted as a label for type 1 either.
		Site.scan(scan, "动车一车间|检修库3道");
		assertEquals("不是现场标签", ShadowToast.getTextOfLatestToast());
		Site.scan(scan, Site.LABEL);
		assertNull(shadowOf(scan).getNextStartedActivity());
		assertEquals("动车一车间\n检修库3道：转向架检修台", ((TextView) scan.findViewById(R.id.res_text)).getText().toString());
	}

	static CaptureActivity scanner(int leibie) {
		// Set before building, so the new activity already sees it when it is created.
		CaptureActivity.LEIBIE = leibie;
		return Robolectric.buildActivity(CaptureActivity.class, new Intent()).setup().get();
	}
}
