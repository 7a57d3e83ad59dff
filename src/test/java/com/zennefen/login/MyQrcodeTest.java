package com.zennefen.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;
import com.google.zennefen.client.android.R;
import com.zennefen.alarm.SetAlarm;
import com.zennefen.calendar.CalendarActivity;
import com.zennefen.contacts.MyContacts;
import com.zennefen.gz.Gz_dongtai;
import com.zennefen.gz.MyQrcode_son2;
import com.zennefen.login.support.Stub;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen and its side menu, for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class MyQrcodeTest {

	/** 张三 logged in (data update done) and coming back for the third time. */
	static void loggedIn() {
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences("share", 0).edit().putBoolean("isFirstRun2", false).commit();
		c.getSharedPreferences("lvzhidata", 0).edit().putString("user", "张三").putString("phone", "13800000001")
				.putString("chejian", "动车一车间").putString("gangwei2", "质检员").putString("leibie", "1")
				.putString("idv", "3").commit();
	}

	MyQrcode m;

	@Before
	public void setUp() {
		Stub.start();
		loggedIn();
		MyQrcode.currentView = 0;
		m = Robolectric.buildActivity(MyQrcode.class).setup().get();
	}

	@Test
	public void mainScreenShowsUserTabsSwipeAndMenu() {
		assertEquals("姓名：张三", text(R.id.uname));
		assertEquals("岗位：质检员", text(R.id.ujob));
		assertEquals("部门：动车一车间", text(R.id.ubumen));
		assertEquals("这是您第3次登陆", text(R.id.logintime));
		SlidingMenu menu = m.findViewById(R.id.id_menu);
		int closed = menu.getScrollX();
		assertTrue(closed > 0);
		m.findViewById(R.id.leftbut).performClick();
		frame();
		assertTrue(SlidingMenu.isOpen);
		assertEquals(0, menu.getScrollX());
		m.findViewById(R.id.leftbut).performClick();
		frame();
		assertFalse(SlidingMenu.isOpen);
		assertEquals(closed, menu.getScrollX());

		TabWidget tabs = m.getTabWidget();
		String[] labels = { "履职签到", "工作流", "同事动态", "值班日程" };
		for (int i = 0; i < 4; i++) {
			assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
		}
		assertTrue(current() instanceof MyQrcode_son1);
		swipe(300, 20);
		assertEquals(1, m.getTabHost().getCurrentTab());
		assertTrue(current() instanceof MyQrcode_son2);
		tabs.getChildTabViewAt(2).performClick();
		assertTrue(current() instanceof Gz_dongtai);
		tabs.getChildTabViewAt(3).performClick();
		assertTrue(current() instanceof CalendarActivity);
		assertEquals(View.GONE, m.findViewById(R.id.gztitle).getVisibility());
		swipe(20, 300);
		assertEquals(2, m.getTabHost().getCurrentTab());
		assertEquals(View.VISIBLE, m.findViewById(R.id.gztitle).getVisibility());
	}

	@Test
	public void menuItemsOpenTheirScreens() {
		m.findViewById(R.id.leftbut).performClick();
		ShadowActivity s = shadowOf((Activity) m);
		int[] items = { R.id.zhiban_set, R.id.tongshi, R.id.info, R.id.shujuupdata, R.id.uzhuxiao };
		Class<?>[] screens = { SetAlarm.class, MyContacts.class, About.class, Dateupdate.class, login.class };
		for (int i = 0; i < items.length; i++) {
			m.findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), s.getNextStartedActivity().getComponent().getClassName());
		}
		assertTrue(m.isFinishing());
	}

	@Test
	public void updateCheckDownloadsAndInstallsOnlyANewerVersion() throws Exception {
		View check = m.findViewById(R.id.updatecheck);
		check.performClick();
		assertEquals("感谢您的关注，此为最新版本！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		Stub.rows("update version set vercode=?", 2);
		check.performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检查到有新版本，功能更强大~", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowActivity s = shadowOf((Activity) m);
		Stub.waitFor(() -> s.peekNextStartedActivity() != null);
		Intent install = s.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/crhup.apk")),
				Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	private String text(int id) {
		return ((TextView) m.findViewById(id)).getText().toString();
	}

	private Activity current() {
		return m.getLocalActivityManager().getCurrentActivity();
	}

	/** The screen draws a frame a second later (the menu's scroll animation has ended). */
	private void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = m.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** A quick horizontal fling across the screen, from x to x2. */
	private void swipe(float x, float x2) {
		long t = SystemClock.uptimeMillis();
		m.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
		for (int i = 1; i <= 4; i++) {
			m.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 5, 200, 0));
		}
		m.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, 200, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
