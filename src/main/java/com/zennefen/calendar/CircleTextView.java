package com.zennefen.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: to be written (issue 9)
public class CircleTextView extends View {
	public CircleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
