/*
 * A horizontal scroll view whose single child holds the menu and the content side by side. Scroll
 * position 0 shows the menu and mMenuWidth hides it. Widths are fixed in onMeasure, the position
 * is restored in onLayout, and a release or toggle snaps to one end.
 */
package com.zennefen.login;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.google.zennefen.client.android.R;

// 侧滑菜单：左边菜单layout_menu(宽=屏宽-rightPadding)，右边内容(宽=屏宽)，滑动或toggle()打开/关闭
public class SlidingMenu extends HorizontalScrollView {
	/**
	 * Static, so it is shared by every instance; the constructor resets it.
	 */
	public static boolean isOpen = false;
	private int mMenuRightPadding;
	private int mMenuWidth;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
		// Defaults to 100 pixels when the attribute is absent.
		mMenuRightPadding = a.getDimensionPixelSize(R.styleable.SlidingMenu_rightPadding, 100);
		a.recycle();
		isOpen = false;//新建的菜单是关闭的
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
		ViewGroup wrapper = (ViewGroup) getChildAt(0);
		View menu = wrapper.getChildAt(0);
		View content = wrapper.getChildAt(1);
		// Widths must be set before super.onMeasure so the children are measured with them; a 1080
		// screen with padding 100 gives a 980 menu.
		mMenuWidth = menu.getLayoutParams().width = screenWidth - mMenuRightPadding;
		content.getLayoutParams().width = screenWidth;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			scrollTo(isOpen ? 0 : mMenuWidth, 0);//菜单先隐藏
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With a 980 menu, releasing at scroll 400 is under 490, so the menu opens.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			//松手时，菜单露出一半以上就打开，否则关闭
			scrollMenu(getScrollX() < mMenuWidth / 2);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void toggle() {
		scrollMenu(!isOpen);
	}

	private void scrollMenu(boolean open) {
		// The flag changes at once, while the scroll still animates.
		smoothScrollTo(open ? 0 : mMenuWidth, 0);
		isOpen = open;
	}
}
