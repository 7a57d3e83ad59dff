/*
 * Drives SetAlarm through its views. Each row opens a time picker whose confirmed time is written
 * to prefs and shown zero-padded, and the toggle writes "1" or "0".
 */
package com.zennefen.alarm;

import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.google.zennefen.client.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** SetAlarm shows and stores the two reminder times and the on/off switch in prefs "alarm". */
@RunWith(RobolectricTestRunner.class)
public class SetAlarmTest {

	/**
	 * Clicking the row must open a TimePickerDialog as the latest dialog; the positive button
	 * applies the updated time.
	 */
	private void pick(SetAlarm act, int row, int hour, int minute) {
		act.findViewById(row).performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private String text(SetAlarm act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void showsDefaultsAndStoresPickedTimesAndSwitch() {
		// Prefs start empty, so the defaults apply: 16:00 for both times and the switch on.
		SetAlarm act = Robolectric.buildActivity(SetAlarm.class).setup().get();
		SharedPreferences alarm = act.getSharedPreferences("alarm", Context.MODE_PRIVATE);
		assertEquals("16:00", text(act, R.id.gongzuoritime));
		assertEquals("16:00", text(act, R.id.zhoumotime));
		ToggleButton toggle = act.findViewById(R.id.mTogBtn);
		assertEquals(true, toggle.isChecked());

		pick(act, R.id.gongzuori, 7, 5);
		// Hours and minutes are padded to two digits, so 7 and 5 are stored as "07:05".
		assertEquals("07:05", alarm.getString("gongzuoritime", ""));
		assertEquals("07:05", text(act, R.id.gongzuoritime));
		pick(act, R.id.zhoumo, 21, 30);
		assertEquals("21:30", alarm.getString("zhoumotime", ""));
		assertEquals("21:30", text(act, R.id.zhoumotime));
		// Setting the weekend time leaves the stored weekday time unchanged.
		assertEquals("07:05", alarm.getString("gongzuoritime", ""));

		// The switch is stored as a string, "0" for off and "1" for on.
		toggle.performClick();
		assertEquals("0", alarm.getString("toggle", ""));
		toggle.performClick();
		assertEquals("1", alarm.getString("toggle", ""));
	}
}
