package com.zennefen.login;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

// 统计标签页：在本组内显示Local_count，月份选择Local_Datepick_count也在本组内替换显示
public class Local_ActivityGroup_count extends ActivityGroup {
	public static ActivityGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
		Intent intent = new Intent(this, Local_count.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w = getLocalActivityManager().startActivity("Local_count", intent);
		setContentView(w.getDecorView());
	}
}
