package com.zennefen.login;

import android.content.Intent;
import android.view.Window;

// 统计的月份选择：选定年、月后在Local_ActivityGroup_count内重新显示Local_count（该月26日前的考核月）
public class Local_Datepick_count extends Local_Datepick {
	public static Integer checkyear = 0, checkmonth = 0;

	@Override
	protected void show(int year, int month) {
		checkyear = year;
		checkmonth = month;
		Intent intent = new Intent(this, Local_count.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w = Local_ActivityGroup_count.group.getLocalActivityManager().startActivity("Local_count", intent);
		Local_ActivityGroup_count.group.setContentView(w.getDecorView());
	}
}
