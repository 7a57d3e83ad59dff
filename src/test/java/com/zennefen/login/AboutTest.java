/*
 * Builds the about screen, checks that the shared title bar shows its title with the new button
 * hidden, and that the back button finishes the activity.
 */
package com.zennefen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.google.zennefen.client.android.R;
import com.zennefen.login.support.Stub;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about screen (menu 关于) with its title bar; back closes it. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Before
	public void setUp() {
		Stub.start();
	}

	@Test
	public void aboutShowsItsTitleAndBackCloses() {
		About a = Robolectric.buildActivity(About.class).setup().get();
		assertEquals("关于", ((TextView) a.findViewById(R.id.renwu_title)).getText().toString());
		// The title bar is shared with the list screens, and this screen hides its new button.
		assertEquals(View.GONE, a.findViewById(R.id.renwu_new_button).getVisibility());
		a.findViewById(R.id.renwu_back).performClick();
		// isFinishing is true once back has called finish.
		assertTrue(a.isFinishing());
	}
}
