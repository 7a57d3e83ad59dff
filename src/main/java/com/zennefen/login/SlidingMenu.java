package com.zennefen.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

// SKELETON: to be written (issue 4)
public class SlidingMenu extends HorizontalScrollView {
	public static boolean isOpen = false;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void toggle() {
	}
}
