package com.zennefen.login;

import static com.zennefen.login.LocalTest.M;
import static com.zennefen.login.LocalTest.Y;
import static com.zennefen.login.LocalTest.at;
import static org.junit.Assert.assertEquals;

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

/** J25: CopyOfLocal_count lists this month's local counts against the targets. */
@RunWith(RobolectricTestRunner.class)
public class CopyOfLocalCountTest {

	@Test
	public void listsTheLocalCounts() {
		new LocalTest().setUp();
		LocalTest.row(1, "1", at(Y, M, "10 09:00:00"), "father", "动车组添乘", "faxian", "1");
		LocalTest.row(2, "0", at(Y, M, "11 21:00:00"));
		LocalTest.row(3, "1", at(Y - 1, 5, "10 09:00:00"));
		CopyOfLocal_count screen = Robolectric.buildActivity(CopyOfLocal_count.class).setup().get();
		ListView lv = (ListView) screen.findViewById(R.id.lvNews);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 6; i++) {
			View v = lv.getChildAt(i);
			rows.add(((TextView) v.findViewById(R.id.zhibiaoname)).getText() + " " + ((TextView) v.findViewById(R.id.zhibiaoall)).getText()
					+ " " + ((TextView) v.findViewById(R.id.zhibiao)).getText());
		}
		assertEquals(Arrays.asList("白班 6 1", "夜班 2 1", "发现问题 3 1", "动车组添乘 2 1 /2", "复查典型问题 1 0", "设备检查 2 1"), rows);
	}
}
