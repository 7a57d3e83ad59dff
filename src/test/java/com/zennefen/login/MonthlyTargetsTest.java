/*
 * Seeds visits into the server-side xianc through Stub.rows after Site.logIn. It opens Zhibiao
 * through MyQrcode_son1's man button, and CopyOfZhibiao directly, waiting until their rows appear.
 * Only the two 13800000001 visits inside this month count. The h4000dp qualifier gives the lists a
 * very tall screen to lay rows out on, and Site.row finds rows by their label.
 */
package com.zennefen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.zennefen.client.android.R;
import com.zennefen.login.support.Site;
import com.zennefen.login.support.Stub;
import java.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Zhibiao (this month's counts against the targets) and CopyOfZhibiao (counts as a list, and the slogan). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class MonthlyTargetsTest {

	@Before
	public void setUp() {
		Stub.start();
		Site.logIn();
		// LocalDate.toString gives yyyy-MM-dd, so the first eight characters are yyyy-MM-, and
		// appending 10 10:00:00 gives day 10 of this month.
		String month = LocalDate.now().toString().substring(0, 8);
		// this month: a 动车组添乘 visit (item 4), and a 设备检查 visit (item 10) that found a problem (item 2)
		visit(month + "10 10:00:00", "动车组添乘", "4", "0", "");
		visit(month + "11 10:00:00", "设备检查", "10", "1", "2");
		// before this month's window, and another person's: not counted
		visit(LocalDate.now().minusMonths(2).toString().substring(0, 8) + "10 10:00:00", "动车组添乘", "4", "0", "");
		// The update targets the highest id, so it must run right after the visit it reassigns.
		Stub.rows("update xianc set phone='13800000002' where id=(select max(id) from xianc)");
		visit(month + "12 10:00:00", "动车组添乘", "5", "0", "");
		Stub.rows("update xianc set phone='13800000002' where id=(select max(id) from xianc)");
	}

	@Test
	public void targetsShowThisMonthsCountsPerCategoryAndItem() {
		MyQrcode_son1 son1 = Robolectric.buildActivity(MyQrcode_son1.class).setup().get();
		son1.findViewById(R.id.man).performClick();
		Zhibiao z = Robolectric.buildActivity(Zhibiao.class, shadowOf(son1).getNextStartedActivity()).setup().get();
		ExpandableListView list = (ExpandableListView) z.findViewById(R.id.list);
		Stub.waitFor(() -> Site.row(list, "动车组添乘") != null);
		// The format is count|target. Both counted visits are at 10:00, hence 白班 2 of 6 and 夜班 0
		// of 2; 发现问题 1 comes from the faxian on day 11.
		assertEquals("1 /2|2", counts(list, "动车组添乘"));
		assertEquals("1|3", counts(list, "发现问题"));
		assertEquals("1|2", counts(list, "设备检查"));
		assertEquals("2|6", counts(list, "白班"));
		assertEquals("0|2", counts(list, "夜班"));
		// Zhibiao shows this month only and hides the month button.
		assertEquals(View.GONE, z.findViewById(R.id.yuefen).getVisibility());

		z.findViewById(R.id.zhankai).performClick();
		Stub.waitFor(() -> Site.row(list, "检查添乘途中设备状态") != null);
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			assertTrue(list.isGroupExpanded(i));
		}
		// Item 5 shows 0 because its only visit was moved to another phone; item 2 comes from
		// faxian_xdid on the 设备检查 visit.
		assertEquals("1/1", item(list, "检查添乘途中设备状态"));
		assertEquals("0/1", item(list, "检查随车人员作业标准"));
		assertEquals("1/1", item(list, "设备设施存在隐患"));
		assertEquals("1/1", item(list, "检查检修设备状态"));

		z.findViewById(R.id.shousuo).performClick();
		Stub.waitFor(() -> Site.row(list, "检查添乘途中设备状态") == null);
		assertFalse(list.isGroupExpanded(0));
	}

	@Test
	public void copyOfZhibiaoListsTheCountsAndKeepsTheSlogan() {
		CopyOfZhibiao z = Robolectric.buildActivity(CopyOfZhibiao.class).setup().get();
		ListView list = (ListView) z.findViewById(R.id.lvNews);
		Stub.waitFor(() -> Site.row(list, "动车组添乘") != null && !slogan().isEmpty());
		// Each list row reads name, target in brackets and count.
		assertEquals("动车组添乘|(2)：|1 /2", Site.texts(Site.row(list, "动车组添乘")));
		assertEquals("发现问题|(3)：|1", Site.texts(Site.row(list, "发现问题")));
		assertEquals("设备检查|(2)：|1", Site.texts(Site.row(list, "设备检查")));
		assertEquals("安全第一，预防为主，综合治理", slogan());
		MyQrcode_son1 son1 = Robolectric.buildActivity(MyQrcode_son1.class).setup().get();
		// The slogan CopyOfZhibiao stored in biaoyu is what MyQrcode_son1 shows.
		assertEquals("安全第一，预防为主，综合治理", ((TextView) son1.findViewById(R.id.text)).getText().toString());
	}

	static String counts(ExpandableListView list, String group) {
		View row = Site.row(list, group);
		// This reads count before target, the reverse of LocalTest.groups.
		return ((TextView) row.findViewById(R.id.zhibiao)).getText() + "|" + ((TextView) row.findViewById(R.id.zhibiaoall)).getText();
	}

	static String item(ExpandableListView list, String name) {
		View row = Site.row(list, name);
		return ((TextView) row.findViewById(R.id.xdzhibiao)).getText() + "/" + ((TextView) row.findViewById(R.id.xdzhibiaoall)).getText();
	}

	static String slogan() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("lvzhidata", Context.MODE_PRIVATE).getString("biaoyu", "");
	}

	/**
	 * father2 and father3 are 无 and the other faxian columns 0, so each visit counts only on its
	 * first screen.
	 */
	static void visit(String time, String father, String xdid, String faxian, String faxianXdid) {
		Stub.rows("insert into xianc(time, phone, \"user\", qrcode, chejian, address, name, father, father2, father3, father_xdid,"
				+ " father2_xdid, father3_xdid, faxian, faxian2, faxian3, faxian_xdid, faxian2_xdid, faxian3_xdid, mycontent)"
				+ " values(?, '13800000001', '张三', 'A0001', '动车一车间', '检修库3道', '转向架检修台', ?, '无', '无', ?, '', '', ?, '0', '0', ?, '', '', '')",
				time, father, xdid, faxian, faxianXdid);
	}
}
