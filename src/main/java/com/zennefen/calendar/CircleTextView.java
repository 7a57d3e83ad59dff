/*
 * Draws a filled circle centered in the view, as large as the shorter side allows, with the text
 * from the layout attribute in white at its center; the view is made clickable so click listeners
 * fire.
 */
package com.zennefen.calendar;

import com.google.zennefen.client.android.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

// 圆形按钮：画一个圆，圆中写上 text 属性的字
public class CircleTextView extends View {
	private String text;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleTextView);
		text = a.getString(R.styleable.CircleTextView_text);
		a.recycle();
		setClickable(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;
		float r = Math.min(x, y);
		paint.setColor(getResources().getColor(R.color.calendar_circle));
		canvas.drawCircle(x, y, r, paint);
		if (text != null) {
			paint.setColor(Color.WHITE);
			paint.setTextSize(r * 0.6f);
			paint.setTextAlign(Paint.Align.CENTER);
			// Moving the baseline down by half of descent plus ascent centers the glyphs
			// vertically: with ascent -20 and descent 5, the baseline sits 7.5 pixels below the
			// center.
			canvas.drawText(text, x, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
