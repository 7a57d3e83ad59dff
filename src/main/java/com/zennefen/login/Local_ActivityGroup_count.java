/*
 * Works like the history group but for the statistics tab; its static group field lets
 * Local_Datepick_count show Local_count here.
 */
package com.zennefen.login;

import android.app.ActivityGroup;
import android.os.Bundle;

// 统计标签页：在本组内显示Local_count，月份选择Local_Datepick_count也在本组内替换显示
public class Local_ActivityGroup_count extends ActivityGroup {
	public static ActivityGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
		Local_ActivityGroup.show(this, Local_count.class);
	}
}
