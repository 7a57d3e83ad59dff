/*
 * Hosts the history tab and offers show, which swaps the group's visible content for another
 * activity started inside it; the statistics group reuses show.
 */
package com.zennefen.login;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

// 历史标签页：在本组内显示Local_history，月份选择Local_Datepick也在本组内替换显示
public class Local_ActivityGroup extends ActivityGroup {
	public static ActivityGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The month picker reaches this group through this field, so the tab must have been
		// created before a month is chosen.
		group = this;
		show(this, Local_history.class);
	}

	// 在组内显示一个界面，替换组的当前内容
	static void show(ActivityGroup group, Class<?> c) {
		Intent intent = new Intent(group, c).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The simple class name is the id in the group's activity manager, so each screen class
		// has one slot.
		Window w = group.getLocalActivityManager().startActivity(c.getSimpleName(), intent);
		group.setContentView(w.getDecorView());
	}
}
