/*
 * Counts one month's inspection records from the local SQLite database against per-category
 * targets kept in shared preferences, and shows the result in an expandable list with one group
 * per category and one child per inspection item. onCreate runs getLocalData, which fills the
 * count arrays, and then initializeAdapter, which copies those counts and the stored targets into
 * parallel lists and 30-slot rows. The anonymous adapter reads those lists and rows by group
 * position. The click handlers track each group's expand state in group_checked, and getGroupView
 * reads it back. getLocalData takes its year and month from static fields of Local_Datepick_count
 * when a month is set there, and clears that month after using it.
 */
package com.zennefen.login;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zennefen.client.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Local_count extends Activity {
	

	/**
	 * Set to the number of records found by the getLocalData query; it keeps its earlier value
	 * when the query returns nothing.
	 */
	public static int datasize = 160;
	public static Integer groupposition;
	ExpandableListView expandableListView; // 可扩展ListView
	private String[] group_title_arry; // 组文本信息
	/**
	 * Rows 0 and 1 are the day and night shift groups, and row i+2 holds the items of
	 * zhibiaoname[i]; an empty string in slot 0 marks a row without items. arrxdid and arrxdzb use
	 * the same layout for item ids and item targets.
	 */
	private String[][] arrxd; // 项点二维数组
	private String[][] arrxdid; // 项点id二维数组
	private String[][] arrxdzb; // 项点指标二维数组
	private Double[][] gps_data; // 数据数组
	/**
	 * Counts clicks per group, so an odd value means the group was last expanded; the expand-all
	 * and collapse-all buttons reset it to 1 or 0.
	 */
	private int[] group_checked = new int[20]; // 组展开/收起状态数组
	private int child_groupId = -1; // 子列表项所属组id
	private int child_childId = -1; // 子列表项id
	/**
	 * Uses the same row layout as arrxd; rows 0 and 1 are never incremented.
	 */
	private int[][] arrxddo = new int[30][30]; // 每个指标中每个项点的点检数数组
	/**
	 * Position i pairs with zhibiaostring[i] and aryzhibiao[i], and is matched against
	 * lvzhi_x.leibie and the father columns of xianc.
	 */
	private String[] zhibiaoname = {"发现问题", "动车组添乘", "参加车间安全分析会", "复查典型问题", "设备检查", "检查181兑现",
			"检查随车机械师作业", "跟班写实", "检查车间", "检查班组", "异地车间职能检查", "人身安全检查", "消防安全检查",
			"岗位履职情况检查", "干部作风检查", "劳动组织纪律检查", "见面谈心"};
	/**
	 * Shared preference keys holding the target for the category at the same position in
	 * zhibiaoname.
	 */
	private String[] zhibiaostring = {"faxian", "tiancheng", "fenxihui", "fucha",
			"shebei", "d181", "suiche", "genban", "jcchejian", "jcbanzu",
			"yidi", "renshen", "xiaofang", "jclvzhi", "jczuofeng", "jcjilv",
			"tanxin"};
	/**
	 * Slots 0 to 16 count records per category in zhibiaoname order, 17 counts day shifts and 18
	 * counts night shifts.
	 */
	public int[] aryzhibiao = new int[20];
	/* 数据列表 */
	private List<String> aryzhibiaoname = new ArrayList<String>();
	/**
	 * These lists run in parallel with one entry per displayed group: name, target text and count
	 * text.
	 */
	private List<String> aryzhibiaoall = new ArrayList<String>();
	private List<String> aryzhibiaodo = new ArrayList<String>();
	/**
	 * Rows are indexed by displayed group position; a row may be the very array object of a row in
	 * arrxd, arrxdzb or arrxddo.
	 */
	private String[][] aryxdzhibiaoname = new String[30][30];
	private String[][] aryxdzhibiaoall = new String[30][30];
	private int[][] aryxdzhibiaodo = new int[30][30];


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_list);
		SharedPreferences mySharedPreferences = getSharedPreferences("lvzhidata",
				Activity.MODE_PRIVATE);

		// Must run before initializeAdapter, which reads aryzhibiao, arrxd, arrxdzb and arrxddo.
		getLocalData(); // 加载点检数据
		initializeAdapter(); // 初始化标题列数组

		expandableListView = (ExpandableListView) findViewById(R.id.list);
		expandableListView.setGroupIndicator(null); // 去掉前面的小箭头
		expandableListView.setAdapter(adapter); // 设置Expand适配器
		expandableListView // 设置组列表项单击事件
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Incrementing flips the parity that getGroupView reads; returning false
						// lets the list still expand or collapse the group itself.
						group_checked[groupPosition]++;
						((BaseExpandableListAdapter) adapter)
								.notifyDataSetChanged();
						return false;
					}

				});
		
		expandableListView // 设置子列表单击事件
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						child_groupId = groupPosition;
						child_childId = childPosition;

						((BaseExpandableListAdapter) adapter)
								.notifyDataSetChanged();
						// Returning true consumes the click, so the list does no default handling.
						return true;
					}

				});
		Button yuefen = (Button) findViewById(R.id.yuefen);
		yuefen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Local_count.this,
						Local_Datepick_count.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				/* 取得ActivityGroup的LocalActivityManager */
				LocalActivityManager manager = Local_ActivityGroup_count.group
						.getLocalActivityManager();
				/* 透过LocalActivityManager启动ChildActivity */
				Window w = manager.startActivity("Local_Datepick_count", intent);
				/* 取得Activity的View,转型成View(TextView、Button....都是View的子类) */
				View view = w.getDecorView();
				/* 将View填入ActivityGroup内 */
				Local_ActivityGroup_count.group.setContentView(view);
			}
		});
		Button zhankai = (Button) findViewById(R.id.zhankai);
		zhankai.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Setting each counter to 1 keeps its parity in step with the expanded state, so
				// later single clicks keep toggling correctly.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					group_checked[i] = 1;
					expandableListView.expandGroup(i);
				}
				((BaseExpandableListAdapter) adapter).notifyDataSetChanged();
			}
		});
		Button shousuo = (Button) findViewById(R.id.shousuo);
		shousuo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					group_checked[i] = 0;
					expandableListView.collapseGroup(i);
				}
				((BaseExpandableListAdapter) adapter).notifyDataSetChanged();
			}
		});
	}
	
	// 查询点检数
	private void getLocalData() {
		// Cleared first so every slot reads 0 when no records match.
		for (int i = 0; i < 20; i++) {
			aryzhibiao[i] = 0;
		}
		//当前日期
		SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
		String   nowdate   =   sDateFormat.format(new   Date());
		// 当前月份
		
		Integer nian, yueh, yuel, nianl;
		int j;
		// A month set on the picker is used once: checkmonth is reset to 0 so the next load falls
		// back to the current month.
		if (Local_Datepick_count.checkmonth != null
				&& Local_Datepick_count.checkmonth != 0) {
			nian = Local_Datepick_count.checkyear;
			yueh = Local_Datepick_count.checkmonth;
			Local_Datepick_count.checkmonth = 0;
		} else {
			// Only the year and month substrings are read, so the extra spaces in the pattern do
			// not matter.
			nian = Integer.parseInt(nowdate.substring(0, 4));
			yueh = Integer.parseInt(nowdate.substring(5, 7));
		}
		// The window runs from the 26th of the previous month to the 26th of the chosen month; for
		// month 1 the previous month becomes 12 of the year before.
		yuel = yueh - 1;
		nianl = nian;
		if (yueh == 1) {
			nianl = nian - 1;
			yuel = 12;
		}
		String nianyuel, nianyueh;
		// Months are zero-padded so the bounds compare as strings in date order; for example,
		// month 3 gives bounds ending in -02-26 00:00:00 and -03-26 00:00:00.
		if (yuel.toString().length() == 1)
			nianyuel = nianl + "-0" + yuel + "-26 00:00:00";
		else
			nianyuel = nianl + "-" + yuel + "-26 00:00:00";

		if (yueh.toString().length() == 1)
			nianyueh = nian + "-0" + yueh + "-26 00:00:00";
		else
			nianyueh = nian + "-" + yueh + "-26 00:00:00";

		DatabaseHelper mHelper = new DatabaseHelper(this);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Two extra rows in front hold the day and night shift groups, which have no items of
		// their own.
		arrxd = new String[zhibiaoname.length + 2][30];
		arrxdid = new String[zhibiaoname.length + 2][30];
		arrxdzb = new String[zhibiaoname.length + 2][30];
		// 白班、夜班项点初始化
		arrxd[0][0] = "";
		arrxd[1][0] = "";
		arrxdid[0][0] = "";
		arrxdid[1][0] = "";
		arrxdzb[0][0] = "";
		arrxdzb[1][0] = "";

		for (int i = 0; i < zhibiaoname.length; i++) {
			Cursor xd = db.rawQuery("select * from lvzhi_x where leibie=?",
					new String[] { zhibiaoname[i] });
			if (xd.moveToFirst()) {
				for (j = 0; j < xd.getCount(); j++) {
					arrxd[i + 2][j] = xd.getString(xd.getColumnIndex("xiangdian"));
					arrxdid[i + 2][j] = xd.getString(xd.getColumnIndex("xiangdianid"));
					arrxdzb[i + 2][j] = xd.getString(xd.getColumnIndex("zhibiao"));
					xd.moveToNext();
				}
			} else {
				// initializeAdapter turns this empty marker into one unnamed child that carries
				// the group totals.
				arrxd[i + 2][0] = "";
				arrxdid[i + 2][0] = "";
				arrxdzb[i + 2][0] = "";
			}
			xd.close();
		}
		// Both bounds are strict, so a record stamped exactly at 26 00:00:00 falls outside every
		// monthly window.
		Cursor c = db.query("xianc", null, "nowtime>? and nowtime<?",
				new String[] { nianyuel, nianyueh }, null, null, "id asc", null);
		if (c.moveToFirst()) {
			datasize = c.getCount();
			String temp1 = "0";// 上一条记录的日期
			Integer temp2 = 25;// 上一条记录的小时
			for (int i = 0; i < 30; i++)
				for (j = 0; j < 30; j++)
					arrxddo[i][j] = 0;
			for (int i = 0; i < c.getCount(); i++) {
				// Category 0 is found from the three flag columns. A record adds at most 1 to the
				// category, but it can add to several items when its three item ids differ.
				if ((c.getString(c.getColumnIndex("faxian")).equals("1"))
						|| ((c.getString(c.getColumnIndex("faxian2")) != null) && (c
								.getString(c.getColumnIndex("faxian2"))
								.equals("1")))
						|| ((c.getString(c.getColumnIndex("faxian3")) != null) && (c
								.getString(c.getColumnIndex("faxian3"))
								.equals("1")))) {
					aryzhibiao[0] = aryzhibiao[0] + 1;
					for (j = 0; j < arrxd[2].length; j++) {
						if (((c.getString(c.getColumnIndex("faxian_xdid")) != null) && (c
								.getString(c.getColumnIndex("faxian_xdid"))
								.equals(arrxdid[2][j])))
								|| ((c.getString(c.getColumnIndex("faxian2_xdid")) != null) && (c
										.getString(
												c.getColumnIndex("faxian2_xdid"))
										.equals(arrxdid[2][j])))
								|| ((c.getString(c.getColumnIndex("faxian3_xdid")) != null) && (c
										.getString(
												c.getColumnIndex("faxian3_xdid"))
										.equals(arrxdid[2][j]))))
							arrxddo[2][j] = arrxddo[2][j] + 1;
					}
				}
				// Categories 1 to 16 match by name in any of the three father columns. t is a
				// flag, so a record that matches in several columns still counts once for the
				// category.
				for (int ii = 1; ii < 17; ii++) {
					int t = 0;
					if ((c.getString(c.getColumnIndex("father")) != null)
							&& (c.getString(c.getColumnIndex("father")).equals(
									zhibiaoname[ii])))
						t = 1;
					if ((c.getString(c.getColumnIndex("father2")) != null)
							&& (c.getString(c.getColumnIndex("father2"))
									.equals(zhibiaoname[ii])))
						t = 1;
					if ((c.getString(c.getColumnIndex("father3")) != null)
							&& (c.getString(c.getColumnIndex("father3"))
									.equals(zhibiaoname[ii])))
						t = 1;

					if (t == 1) {
						aryzhibiao[ii] = aryzhibiao[ii] + 1;
						// Each item whose id equals any of the three father item ids gets one more
						// check.
						for (j = 0; j < arrxd[ii + 2].length; j++) {
							if (((c.getString(c.getColumnIndex("father_xdid")) != null) && (c
									.getString(c.getColumnIndex("father_xdid"))
									.equals(arrxdid[ii + 2][j])))
									|| ((c.getString(c
											.getColumnIndex("father2_xdid")) != null) && (c
											.getString(
													c.getColumnIndex("father2_xdid"))
											.equals(arrxdid[ii + 2][j])))
									|| ((c.getString(c
											.getColumnIndex("father3_xdid")) != null) && (c
											.getString(
													c.getColumnIndex("father3_xdid"))
											.equals(arrxdid[ii + 2][j]))))
								arrxddo[ii + 2][j] = arrxddo[ii + 2][j] + 1;
						}
					}
				}
				// 统计白班、夜班次数
				String time1 = c.getString(c.getColumnIndex("nowtime"));
				// Reads the day of month and the hour from fixed offsets of the yyyy-MM-dd
				// HH:mm:ss text.
				String day1 = time1.substring(8, 10);
				Integer hour1 = Integer.parseInt(time1.substring(11, 13));
				// The first record of a new day counts one shift: hours 6 to 21 count as day and
				// all other hours as night.
				if (!day1.equals(temp1)) {
					if ((hour1 > 5) && (hour1 < 22))
						aryzhibiao[17] = aryzhibiao[17] + 1;
					else
						aryzhibiao[18] = aryzhibiao[18] + 1;
					temp1 = day1;
					temp2 = hour1;
				} else {
					// On the same day, another shift counts only when the hour moves from before 6
					// into day hours, or from before 22 into 22 or later. For records at 03, 09,
					// 23 and 10 on one day, 03 counts night, 09 counts day and 23 counts night; 10
					// adds nothing because the last counted hour is 23.
					if ((temp2 < 6) && (hour1 > 5) && (hour1 < 22)) {
						aryzhibiao[17] = aryzhibiao[17] + 1;
						temp2 = hour1;
					} else if ((temp2 < 22) && (hour1 > 21)) {
						aryzhibiao[18] = aryzhibiao[18] + 1;
						temp2 = hour1;
					}
				}
				c.moveToNext();
			}
		}
		if (!c.isClosed()) {
			c.close();
		}
		db.close();
	}

	private void initializeAdapter() {
		// k is the displayed group index; it advances together with each add, so the child rows
		// stay aligned with the three lists.
		int k = 0;

		SharedPreferences mySharedPreferences = getSharedPreferences("zhibiaodata",
				Activity.MODE_PRIVATE);
		// Without a stored xianchang target the screen starts Dateupdate and finishes, leaving the
		// group lists empty.
		if (mySharedPreferences.getString("xianchang", "") == null
				|| (mySharedPreferences.getString("xianchang", "")).equals("")) {
			Intent intent = new Intent();
			intent.setClass(Local_count.this, Dateupdate.class);
			startActivity(intent);
			Local_count.this.finish();
			return;
		}

		if (!(mySharedPreferences.getString("xianchang", "")).equals("0")) {
			aryzhibiaoname.add("白班");// 白班
			// The day shift target is xianchang minus xianchang2, so 20 and 8 give 12; both values
			// must parse as integers.
			aryzhibiaoall
					.add(String.valueOf(Integer.parseInt(mySharedPreferences
							.getString("xianchang", ""))
							- Integer.parseInt(mySharedPreferences.getString(
									"xianchang2", ""))));
			aryzhibiaodo.add(String.valueOf(aryzhibiao[17]));
			// Slot 0 of arrxd row 0 is always an empty string, so the day shift gets one unnamed
			// child that repeats the group target and count.
			aryxdzhibiaoname[k] = arrxd[0];
			if (arrxd[0][0].equals("")) {
				aryxdzhibiaoall[k][0] = String.valueOf(Integer
						.parseInt(mySharedPreferences.getString("xianchang",
								""))
						- Integer.parseInt(mySharedPreferences.getString(
								"xianchang2", "")));
				aryxdzhibiaodo[k][0] = aryzhibiao[17];
			} else {
				aryxdzhibiaoall[k] = arrxdzb[0];
				aryxdzhibiaodo[k] = arrxddo[0];
			}
			k++;
		}
		if (!(mySharedPreferences.getString("xianchang2", "")).equals("0")) {
			aryzhibiaoname.add("夜班");// 夜班
			aryzhibiaoall.add(mySharedPreferences.getString("xianchang2", ""));
			aryzhibiaodo.add(String.valueOf(aryzhibiao[18]));
			aryxdzhibiaoname[k] = arrxd[1];
			if (arrxd[1][0].equals("")) {
				aryxdzhibiaoall[k][0] = mySharedPreferences.getString(
						"xianchang2", "");
				aryxdzhibiaodo[k][0] = aryzhibiao[18];
			} else {
				aryxdzhibiaoall[k] = arrxdzb[1];
				aryxdzhibiaodo[k] = arrxddo[1];
			}
			k++;
		}

		for (int i = 0; i < 17; i++) {
			if (!(mySharedPreferences.getString(zhibiaostring[i], "")).equals("0")) {
				aryzhibiaoname.add(zhibiaoname[i]);
				aryzhibiaoall.add(mySharedPreferences.getString(
						zhibiaostring[i], ""));
				// Category 1 shows its count with a /2 suffix, which getGroupView strips before
				// comparing.
				if (i == 1)
					aryzhibiaodo.add(String.valueOf(aryzhibiao[i]) + " /2");
				else
					aryzhibiaodo.add(String.valueOf(aryzhibiao[i]));
				aryxdzhibiaoname[k] = arrxd[i + 2];
				if (arrxd[i + 2][0].equals("")) {
					aryxdzhibiaoall[k][0] = mySharedPreferences.getString(
							zhibiaostring[i], "");
					aryxdzhibiaodo[k][0] = aryzhibiao[i];
				} else if (arrxd[i + 2][0] == null) {
					aryxdzhibiaoall[k][0] = "0";
					aryxdzhibiaodo[k][0] = 0;
				} else {
					// Items take their own targets from the zhibiao column and their counts from
					// arrxddo, and share those row arrays.
					aryxdzhibiaoall[k] = arrxdzb[i + 2];
					aryxdzhibiaodo[k] = arrxddo[i + 2];
				}
				k++;
			}
		}

	}

	// 自定义扩展的适配器
	final ExpandableListAdapter adapter = new BaseExpandableListAdapter() {
		// 定义组箭头图片
		int[] group_state_array = { R.drawable.group_down, R.drawable.group_up };

		@Override
		public int getGroupCount() {
			// The count is zero when initializeAdapter returned early.
			return aryzhibiaoname.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return aryzhibiaoname.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Items fill a row from slot 0 with no gaps, so this equals the item count. A category
			// without items counts its empty-string slot as one child.
			int cc = 0;
			for (int i = 0; i < 30; i++) {
				if (aryxdzhibiaoname[groupPosition][i] != null)
					cc++;
			}
			return cc;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return aryxdzhibiaoname[groupPosition][childPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/* 设置组显示样式 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A new layout is inflated on every call; convertView is not reused.
			LinearLayout ll = (LinearLayout) LinearLayout.inflate(
					getBaseContext(), R.layout.gps_list_group_layout, null);

			RelativeLayout myLayout = (RelativeLayout) ll
					.findViewById(R.id.gps_list_group_layout);
			ImageView group_gps_marka = (ImageView) ll
					.findViewById(R.id.group_gps_marka);
			TextView zhibiaoname = (TextView) ll
					.findViewById(R.id.zhibiaoname);
			TextView zhibiaoall = (TextView) ll.findViewById(R.id.zhibiaoall);
			TextView zhibiao = (TextView) ll.findViewById(R.id.zhibiao);
			ImageView group_state = (ImageView) ll
					.findViewById(R.id.group_state);

			zhibiaoname.setText(aryzhibiaoname.get(groupPosition));
			zhibiaoall.setText(aryzhibiaoall.get(groupPosition));
			zhibiao.setText(aryzhibiaodo.get(groupPosition));
			if (aryzhibiaoname.get(groupPosition).equals("白班"))
				group_gps_marka.setBackgroundResource(R.drawable.sun);
			else if (aryzhibiaoname.get(groupPosition).equals("夜班"))
				group_gps_marka.setBackgroundResource(R.drawable.moon);
			else if (aryzhibiaoname.get(groupPosition).equals("发现问题"))
				group_gps_marka.setBackgroundResource(R.drawable.question);
			else if (aryzhibiaoname.get(groupPosition).equals("动车组添乘"))
				group_gps_marka.setBackgroundResource(R.drawable.crh);

			// The count turns red when it is below the target; the /2 suffix is removed first so
			// the text parses.
			if (Integer.parseInt(aryzhibiaodo.get(groupPosition).replace(" /2",
					"")) < Integer.parseInt(aryzhibiaoall.get(groupPosition)))
				zhibiao.setTextColor(Color.parseColor("#E55858"));
			/* 根据组展开/收起状态，设置组当前背景及箭头方向 */
			if (group_checked[groupPosition] % 2 == 1) {
				// An odd click count gives the expanded look with the up arrow.
				group_state.setBackgroundResource(group_state_array[1]);
				myLayout.setBackgroundResource(R.drawable.gps_list_text_item_top_bg);
			} else {
				// At most 19 groups use the 20 slots of group_checked, so at least one entry stays
				// 0 and this loop always applies the collapsed look.
				for (int test : group_checked) {
					if (test == 0 || test % 2 == 0) {
						myLayout.setBackgroundResource(R.drawable.gps_list_text_item_bg);
						group_state.setBackgroundResource(group_state_array[0]);
					}
				}
			}

			return ll;
		}

		/* 取得子项View */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			RelativeLayout ll = (RelativeLayout) RelativeLayout.inflate(
					getBaseContext(), R.layout.gps_list_child_layout, null);

			TextView child_text = (TextView) ll.findViewById(R.id.child_text);
			TextView xdzhibiaoall = (TextView) ll.findViewById(R.id.xdzhibiaoall);
			TextView xdzhibiao = (TextView) ll.findViewById(R.id.xdzhibiao);
			// Text, target and count come from the same displayed group row; the count turns red
			// when it is below the target, which must parse as an integer.
			child_text.setText(aryxdzhibiaoname[groupPosition][childPosition]);
			xdzhibiaoall.setText(aryxdzhibiaoall[groupPosition][childPosition]);
			xdzhibiao.setText(aryxdzhibiaodo[groupPosition][childPosition] + "");
			if (aryxdzhibiaodo[groupPosition][childPosition] < Integer
					.parseInt(aryxdzhibiaoall[groupPosition][childPosition]))
				xdzhibiao.setTextColor(Color.parseColor("#E55858"));
			return ll;
		}

	};

}
