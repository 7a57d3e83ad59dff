package com.zennefen.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import com.google.zennefen.client.android.CaptureActivity;
import com.google.zennefen.client.android.R;
import com.zennefen.login.support.Site;
import com.zennefen.login.support.Stub;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Who was here and my records: the server's site records listed, newest first, and opened in Look. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SiteRecordsTest {

	@Before
	public void setUp() {
		Stub.start();
		Site.logIn();
		for (int i = 1; i <= 12; i++) {
			record(i % 2 == 0 ? "13800000002" : "13800000001", i % 2 == 0 ? "李四" : "张三", "A0001", String.format("2026-03-%02d 09:30:00", i), "记录" + i);
		}
		record("13800000001", "张三", "B0002", "2026-03-20 10:00:00", "别处");
	}

	@Test
	public void whoWasHereListsTheSiteTenAtATimeAndOpensOne() {
		MyQrcode_son1 son1 = Robolectric.buildActivity(MyQrcode_son1.class).setup().get();
		son1.findViewById(R.id.foot).performClick();
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, shadowOf(son1).getNextStartedActivity()).setup().get();
		Site.scan(scan, Site.LABEL);
		Footlog foot = Robolectric.buildActivity(Footlog.class, shadowOf(scan).getNextStartedActivity()).setup().get();
		ListView list = (ListView) foot.findViewById(R.id.lvNews);
		Stub.waitFor(() -> list.getAdapter() != null);
		assertEquals(10 + 1, list.getAdapter().getCount());
		assertEquals("动车一车间转向架检修台|李四|2026-03-12 09:30:00", Site.texts(list.getChildAt(0)));
		Button more = (Button) foot.findViewById(R.id.loadMoreButton);
		more.performClick();
		assertEquals("正在加载中...", more.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		shadowOf(list).populateItems();
		// all 12 shown: the footer goes
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("数据全部加载完!", ShadowToast.getTextOfLatestToast());
		shadowOf(list).performItemClick(11);
		assertLook(shadowOf(foot).getNextStartedActivity(), "内容：记录1");
	}

	@Test
	public void whoWasHereListsNothingForASiteNobodyVisited() {
		Footlog.qrcode = "C0003";
		Footlog foot = Robolectric.buildActivity(Footlog.class).setup().get();
		ListView list = (ListView) foot.findViewById(R.id.lvNews);
		Stub.waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	@Test
	public void myRecordsListMineNewestFirstAndOpenOne() {
		MyQrcode_son1 son1 = Robolectric.buildActivity(MyQrcode_son1.class).setup().get();
		son1.findViewById(R.id.scanning_check).performClick();
		HistoryListView history = Robolectric.buildActivity(HistoryListView.class, shadowOf(son1).getNextStartedActivity()).setup().get();
		ListView list = (ListView) history.findViewById(R.id.lvNews);
		Stub.waitFor(() -> list.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("动车一车间(检修库3道：转向架检修台)|2026-03-20 10:00:00", Site.texts(list.getChildAt(0)));
		assertEquals("动车一车间(检修库3道：转向架检修台)|2026-03-11 09:30:00", Site.texts(list.getChildAt(1)));
		shadowOf(list).performItemClick(1);
		assertLook(shadowOf(history).getNextStartedActivity(), "内容：记录11");
	}

	/** Look, started with this intent, shows the record's nine lines. */
	static void assertLook(Intent intent, String content) {
		assertEquals(Look.class.getName(), intent.getComponent().getClassName());
		Look look = Robolectric.buildActivity(Look.class, intent).setup().get();
		ListView lines = (ListView) look.findViewById(R.id.looklist);
		Stub.waitFor(() -> lines.getAdapter() != null);
		assertEquals(9, lines.getAdapter().getCount());
		assertEquals("标题：转向架检修台", lines.getAdapter().getItem(4));
		assertEquals(content, lines.getAdapter().getItem(8));
	}

	static void record(String phone, String user, String qrcode, String time, String content) {
		Stub.rows("insert into xianc(time, phone, \"user\", qrcode, chejian, address, name, father, father2, father3, mycontent)"
				+ " values(?, ?, ?, ?, '动车一车间', '检修库3道', '转向架检修台', '设备检查', '无', '无', ?)", time, phone, user, qrcode, content);
	}
}
