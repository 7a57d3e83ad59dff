/*
 * Reuses the picker but records into its own static fields, which hide the parent's, and shows
 * statistics in the statistics group.
 */
package com.zennefen.login;

// 统计的月份选择：选定年、月后在Local_ActivityGroup_count内重新显示Local_count（该月26日前的考核月）
public class Local_Datepick_count extends Local_Datepick {
	public static Integer checkyear = 0, checkmonth = 0;

	@Override
	protected void show(int year, int month) {
		checkyear = year;
		checkmonth = month;
		Local_ActivityGroup.show(Local_ActivityGroup_count.group, Local_count.class);
	}
}
