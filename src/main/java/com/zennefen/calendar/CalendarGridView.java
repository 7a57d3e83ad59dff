/*
 * Makes a grid report the full height of all its rows instead of scrolling.
 */
package com.zennefen.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

// 月历的日期格：不滚动，按全部行的高度量出自己，一个月的日子都显示出来
public class CalendarGridView extends GridView {

	public CalendarGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A measure spec keeps the size in 30 bits, so the largest int is shifted right twice;
		// AT_MOST with that bound lets GridView measure every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
