package com.zennefen.login;

import android.app.ActivityGroup;

// SKELETON: to be written (issue 6)
public class Local_ActivityGroup extends ActivityGroup {
	public static ActivityGroup group;
}
