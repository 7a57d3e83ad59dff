/*
 * Declares a tab activity with the same swipe thresholds, tab index, update fields and version URL
 * as MyQrcode. It also declares static progress dialogs, a LocalActivityManager and a ViewPager
 * with its page list. onCreate only calls the superclass without setting a layout, and onClick has
 * an empty body, so no field here is read or assigned beyond its initializer.
 */
package com.zennefen.login;

import com.google.zennefen.client.android.BuildConfig;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.List;

public class MyQrcode_NoSlidingMenu extends TabActivity implements
		View.OnClickListener {

	public static ProgressDialog listDialog;
	public static ProgressDialog zhibiaoDialog;

	/**
	 * Kept apart from MyQrcode.currentView; each class holds its own static tab index.
	 */
	public static int currentView = 0;
	private static int maxTabIndex = 3;
	private static final int SWIPE_MIN_DISTANCE = 150;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	TabHost tabHost;
	TabWidget tabWidget;

	Context context = null;
	LocalActivityManager manager = null;

	private ViewPager pager = null;
	List<View> listViews;

	private SlidingMenu mMenu;
	private UpdateManager mUpdateManager;
	private int newVersionCode;
	private int curVersionCode;
	private boolean uupdate = false;
	private String updateMsg = "检查到有新版本，功能更强大~";
	public static final String UPDATE_CHECKURL = BuildConfig.SERVER+"update_version.txt";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		
	}
}
