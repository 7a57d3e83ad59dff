/*
 * Fills the local records and target preferences through LocalTest's setUp and row helper, then
 * builds CopyOfLocal_count. Each list row is read as title, target and count joined by spaces. The
 * second test drops one target, taps rows, and reuses one row view for another position to see
 * that text and colour follow the row's own data.
 */
package com.zennefen.login;

import static com.zennefen.login.LocalTest.M;
import static com.zennefen.login.LocalTest.Y;
import static com.zennefen.login.LocalTest.at;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.google.zennefen.client.android.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CopyOfLocal_count lists this month's local counts against the targets. */
@RunWith(RobolectricTestRunner.class)
public class CopyOfLocalCountTest {

	@Test
	public void listsTheLocalCounts() {
		// LocalTest's setUp is run by hand because this class has no @Before.
		new LocalTest().setUp();
		LocalTest.row(1, "1", at(Y, M, "10 09:00:00"), "father", "动车组添乘", "faxian", "1");
		LocalTest.row(2, "0", at(Y, M, "11 21:00:00"));
		// A record from a year earlier falls outside this month and adds to no count.
		LocalTest.row(3, "1", at(Y - 1, 5, "10 09:00:00"));
		CopyOfLocal_count screen = Robolectric.buildActivity(CopyOfLocal_count.class).setup().get();
		ListView lv = (ListView) screen.findViewById(R.id.lvNews);
		List<String> rows = new ArrayList<String>();
		// The rows are read as laid-out children, so all six must fit on screen after setup.
		for (int i = 0; i < 6; i++) {
			View v = lv.getChildAt(i);
			rows.add(((TextView) v.findViewById(R.id.zhibiaoname)).getText() + " " + ((TextView) v.findViewById(R.id.zhibiaoall)).getText()
					+ " " + ((TextView) v.findViewById(R.id.zhibiao)).getText());
		}
		assertEquals(Arrays.asList("白班 6 1", "夜班 2 1", "发现问题 3 1", "动车组添乘 2 1 /2", "复查典型问题 1 0", "设备检查 2 1"), rows);
	}

	/** A missing night target leaves its row out; a tap and a reused row go by the row's own title and count. */
	@Test
	public void rowsGoByTheirOwnTitleAndCount() {
		new LocalTest().setUp();
		// Without this target, the row that depends on it is left out of the list.
		RuntimeEnvironment.getApplication().getSharedPreferences("zhibiaodata", 0).edit().remove("xianchang2").commit();
		LocalTest.row(1, "1", at(Y, M, "10 09:00:00"), "father", "复查典型问题");
		CopyOfLocal_count screen = Robolectric.buildActivity(CopyOfLocal_count.class).setup().get();
		ListView lv = (ListView) screen.findViewById(R.id.lvNews);
		assertEquals("白班 8 1|发现问题 3 0", row(lv.getChildAt(0)) + "|" + row(lv.getChildAt(1)));
		// Tapping the first row starts nothing.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		// Tapping the second row starts an intent with this action.
		assertEquals("com.wps.android.LINEARLAYOUT", shadowOf(screen).getNextStartedActivity().getAction());
		// A row view is reused for another position; setting the text alone would leave the reused
		// view's values behind.
		View reused = lv.getAdapter().getView(3, lv.getAdapter().getView(0, null, lv), lv); // 白班's red count view
		assertEquals("复查典型问题 1 1", row(reused));
		// The count text is recoloured for the new row and does not keep the reused view's colour.
		assertEquals(Color.parseColor("#2E8B57"), ((TextView) reused.findViewById(R.id.zhibiao)).getCurrentTextColor());
	}

	static String row(View v) {
		// Title, target and count joined by spaces, the same format as the first test.
		return ((TextView) v.findViewById(R.id.zhibiaoname)).getText() + " " + ((TextView) v.findViewById(R.id.zhibiaoall)).getText()
				+ " " + ((TextView) v.findViewById(R.id.zhibiao)).getText();
	}
}
