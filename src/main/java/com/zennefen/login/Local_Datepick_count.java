package com.zennefen.login;

import android.app.Activity;

// SKELETON: to be written (issue 6)
public class Local_Datepick_count extends Activity {
	public static Integer checkyear = 0, checkmonth = 0;
}
