/*
 * Loads one inspection record from the local SQLite table xianc, lets the user edit it across
 * three category tabs, and either saves it back locally or uploads it to the server. onCreate
 * first calls getLocalData, which fills the public static form fields, the item arrays and
 * listItems from the row whose id is the static localid. It then builds the tabs, a radio group
 * that switches them and slides a cursor image, and a three-line summary list. Because the form
 * fields are public and static, they are shared across the process. Submitting runs Up on a worker
 * thread, waits up to 13 seconds, sets what, and posts handlerResults to the main thread; saving
 * writes the fields to the row and closes the screen.
 */
package com.zennefen.login;

import com.google.zennefen.client.android.BuildConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.google.zennefen.client.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Edit extends TabActivity implements View.OnClickListener {
	/**
	 * Category names chosen by getLocalData from the "leibie" preference; index i here matches
	 * index i in arrxd and arrxdid.
	 */
	public static String[] leibie;
	/**
	 * Id of the xianc row being edited, read by getLocalData, the save branch and Up; it is never
	 * assigned in this class, so it must name an existing row before onCreate.
	 */
	public static String localid;
	public static String checiv = "";// 车次
	public static String time;
	public static String qujianv1 = "";// 区间
	public static String qujianv2 = "";// 设备区间
	public static String jixieshiv = "";// 机械师
	/**
	 * "无" means no category chosen; Up treats a value other than "无" as a filled second or third
	 * slot.
	 */
	public static String fatherv = "无";// 父类选择
	public static String fatherv2 = "无";// 父类选择
	public static String fatherv3 = "无";// 父类选择
	public static String father_xd = "";
	public static String father2_xd = "";
	public static String father3_xd = "";
	public static String father_xdid = "";
	public static String father2_xdid = "";
	public static String father3_xdid = "";
	/**
	 * Up compares the second and third slots against "0", so the "" default counts as a chosen
	 * value there.
	 */
	public static String faxianv = "";// 发现选择是
	public static String faxianv2 = "";// 发现选择是
	public static String faxianv3 = "";// 发现选择是
	public static String faxian_xd = "";
	public static String faxian2_xd = "";
	public static String faxian3_xd = "";
	public static String faxian_xdid = "";
	public static String faxian2_xdid = "";
	public static String faxian3_xdid = "";
	public static String mycontentv = "";// 内容说明
	public static String mycontentv2 = "";// 内容说明
	public static String mycontentv3 = "";// 内容说明

	/**
	 * [0] record time, [1] chejian, [2] address and name joined by a colon; shown in the list and
	 * sent as uptime, chejian and address.
	 */
	private String[] listItems = new String[3];
	private String qrcode = "";
	private String phone = "";
	private String name = "";
	private String version = "";
	private String user = "";
	private String idv = "";// 本地库id
	/**
	 * One array per leibie entry, parallel to arrxdid; a category with no rows gets the
	 * one-element array {""}.
	 */
	public static ArrayList<String[]> arrxd = new ArrayList<String[]>();
	public static ArrayList<String[]> arrxdid = new ArrayList<String[]>();
	/**
	 * Items under the category "发现问题", parallel to arrfxxdid, or a single "" when there are none.
	 */
	public static ArrayList<String> arrfxxd = new ArrayList<String>();
	public static ArrayList<String> arrfxxdid = new ArrayList<String>();
	/**
	 * Screen width divided by the number of radio buttons, so tab n sits at x = n * moveSize.
	 */
	private int moveSize = 0;// 横线长度
	private int oldIndex = 0;// 横线当前位置
	/**
	 * Result code written on the worker thread and read by handlerResults: 1 is a connection
	 * error, 2 is success, and any other value shows a system error.
	 */
	private int what = 0;	

	ImageView cursor;
	RadioGroup radioGroup;
	ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	/**
	 * Built once from BuildConfig.SERVER, so every upload goes to the same endpoint.
	 */
	private static String url_up = BuildConfig.SERVER+"up.php";

	private static final String TAG_MESSAGE = "message";

	/**
	 * Created while the activity is being constructed on the main thread, so posted runnables run
	 * on the UI thread where dialogs and toasts may be touched.
	 */
	final Handler handler = new Handler();
	final Runnable handlerResults = new Runnable() {
		public void run() {
			// Dismisses the progress dialog before any toast, and skips this step when no dialog
			// is showing.
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			switch (what) {
			case 1:
				Toast.makeText(Edit.this, "服务器连接错误",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(Edit.this, "提交成功",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(Edit.this, "系统错误", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit);
		// Runs first so the static fields and listItems are filled before the tabs and the list
		// adapter use them.
		getLocalData();
		// /设置顶栏
		final TabHost tabHost = getTabHost();
		Intent mAIntent = new Intent(this, Edit_father1.class);
		TabHost.TabSpec tAbSpec = tabHost.newTabSpec("tab0")
				.setIndicator("类别1", null).setContent(mAIntent);
		tabHost.addTab(tAbSpec);
		Intent mBIntent = new Intent(this, Edit_father2.class);
		tAbSpec = tabHost.newTabSpec("tab1")
				.setIndicator("类别2", null).setContent(mBIntent);
		tabHost.addTab(tAbSpec);
		Intent mCIntent = new Intent(this, Edit_father3.class);
		tAbSpec = tabHost.newTabSpec("tab2")
				.setIndicator("类别3", null).setContent(mCIntent);
		tabHost.addTab(tAbSpec);
		tabHost.setCurrentTab(0);

		radioGroup = (RadioGroup) findViewById(R.id.tab_main_radio);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Stays 0 for an unknown id, so the cursor then slides back to the first
						// position.
						int currIndex = 0;
						switch (checkedId) {
						case R.id.tab_rb0:
							tabHost.setCurrentTabByTag("tab0");
							currIndex = 0;
							break;
						case R.id.tab_rb1:
							tabHost.setCurrentTabByTag("tab1");
							currIndex = 1;
							break;
						case R.id.tab_rb2:
							tabHost.setCurrentTabByTag("tab2");
							currIndex = 2;
							break;
						default:
							break;
						}
						// Moving from tab 0 to tab 2 with moveSize 240 animates x from 0 to 480;
						// oldIndex is then stored so the next move starts from 480.
						Animation animation = new TranslateAnimation(oldIndex
								* moveSize, moveSize * currIndex, 0, 0);
						oldIndex = currIndex;
						animation.setFillAfter(true);// True:图片停在动画结束位置
						animation.setDuration(300);
						cursor.startAnimation(animation);
					}
				});
		// Must come after radioGroup is assigned, because it divides by the group's child count.
		InitCursorImageView();
		ListView editlist = (ListView) findViewById(R.id.editlist);
		// The adapter wraps the listItems array itself; its entries are null if getLocalData found
		// no matching row.
		ArrayAdapter<String> adapaterData = new ArrayAdapter<String>(this,
				R.layout.editlist, listItems);
		editlist.setAdapter(adapaterData);
	}

	private void InitCursorImageView() {

		cursor = (ImageView) findViewById(R.id.cursor);
		// With a 720-pixel-wide screen and three buttons, moveSize is 240 and the cursor width
		// becomes 240 - 3 + 1 = 238.
		moveSize = getWindowManager().getDefaultDisplay().getWidth()
				/ radioGroup.getChildCount();
		ViewGroup.LayoutParams params1 = cursor.getLayoutParams();
		params1.width = moveSize - radioGroup.getChildCount()+1;
		cursor.setLayoutParams(params1);

	}

	/**
	 * Reacts only to the tijiao (submit) and zancun (save) ids; any other view is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tijiao:
			// When checkNet reports no network, only a toast is shown and nothing is saved or
			// sent.
			if (CheckNetWork.checkNet(this)) {
				pDialog = new ProgressDialog(this);
				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pDialog.setTitle("提交数据");
				pDialog.setMessage("提交中……");
				pDialog.setIndeterminate(false);
				pDialog.show();
				final Up tsk = new Up();
				// The wait on tsk.get blocks, so it runs on its own thread to keep the UI
				// responsive while the dialog spins.
				new Thread() {
					public void run() {
						try {
							tsk.execute();
							// A timeout, cancellation or error in the task throws here, which
							// marks the result as a connection error and cancels the task.
							// doInBackground returns "" when the server refuses or the request
							// fails, which counts as a connection error too.
							if (tsk.get(13000,TimeUnit.MILLISECONDS).equals("")) {
								throw new Exception("提交失败");
							}
							// On success the screen is closed and what is set to 2; the finally
							// block then posts handlerResults in every case, so the dialog is
							// always dismissed and one toast always appears.
							finish();
							what = 2;
						} catch (Exception e) {
							what = 1;
							tsk.cancel(true);
						} finally {
							handler.post(handlerResults);
						}
						
					}
				}.start();

			} else {
				Toast.makeText(this, "没有可用网络", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.zancun:
			// Saves without network: copies every static field into the row localid with an update
			// only, so no row is created when none matches, and the state column is left
			// unchanged.
			DatabaseHelper zancun_dh = new DatabaseHelper(this);
			SQLiteDatabase zancun_db = zancun_dh.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("father", fatherv);
			values.put("father2", fatherv2);
			values.put("father3", fatherv3);
			values.put("father_xd", father_xd);
			values.put("father2_xd", father2_xd);
			values.put("father3_xd", father3_xd);
			values.put("father_xdid", father_xdid);
			values.put("father2_xdid", father2_xdid);
			values.put("father3_xdid", father3_xdid);
			values.put("faxian", faxianv);
			values.put("faxian2", faxianv2);
			values.put("faxian3", faxianv3);
			values.put("faxian_xd", faxian_xd);
			values.put("faxian2_xd", faxian2_xd);
			values.put("faxian3_xd", faxian3_xd);
			values.put("faxian_xdid", faxian_xdid);
			values.put("faxian2_xdid", faxian2_xdid);
			values.put("faxian3_xdid", faxian3_xdid);
			values.put("mycontent", mycontentv);
			values.put("mycontent2", mycontentv2);
			values.put("mycontent3", mycontentv3);
			values.put("checi", checiv);
			values.put("qujian1", qujianv1);
			values.put("qujian2", qujianv2);
			values.put("jixieshi", jixieshiv);
			String where = "id=?";
			String[] wherevalue = { localid };
			zancun_db.update("xianc", values, where, wherevalue);
			zancun_dh.close();
			zancun_db.close();
			finish();
			break;
		}

	}

	/**
	 * Writes the form to the local row, posts it to url_up, and marks the row state '1' only when
	 * the server replies with success 1. Returns the server message, or "" when the server does
	 * not reply with success 1 or on any exception.
	 */
	class Up extends AsyncTask<String, String, String> {
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * Gathers every form value into POST parameters, writes the same values to the local row,
		 * then sends the request.
		 */
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("qrcode", qrcode));
			params.add(new BasicNameValuePair("uptime", listItems[0]));
			params.add(new BasicNameValuePair("chejian", listItems[1]));
			params.add(new BasicNameValuePair("address", listItems[2]));
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("phone", phone));
			params.add(new BasicNameValuePair("mycontent", mycontentv));
			// An empty second content with a filled second slot borrows the first content.
			// Example: mycontentv2 is "" and fatherv2 is "动车组添乘", so mycontentv is sent as
			// mycontent2. Because getLocalData turns a null faxian2 into "", which is not "0", the
			// borrowing also happens when fatherv2 is "无".
			if (((mycontentv2 == null || mycontentv2.equals("")) && (!fatherv2
					.equals("无") || !faxianv2.equals("0")))) {
				params.add(new BasicNameValuePair("mycontent2", mycontentv));
			} else {
				params.add(new BasicNameValuePair("mycontent2", mycontentv2));
			}
			// Same rule for the third slot, again falling back to the first content.
			if (((mycontentv3 == null || mycontentv3.equals("")) && (!fatherv3
					.equals("无") || !faxianv3.equals("0")))) {
				params.add(new BasicNameValuePair("mycontent3", mycontentv));
			} else {
				params.add(new BasicNameValuePair("mycontent3", mycontentv3));
			}
			params.add(new BasicNameValuePair("checi", checiv));
			params.add(new BasicNameValuePair("qujian1", qujianv1));
			params.add(new BasicNameValuePair("qujian2", qujianv2));
			params.add(new BasicNameValuePair("jixieshi", jixieshiv));
			params.add(new BasicNameValuePair("father", fatherv));
			params.add(new BasicNameValuePair("father2", fatherv2));
			params.add(new BasicNameValuePair("father3", fatherv3));
			params.add(new BasicNameValuePair("father_xd", father_xd));
			params.add(new BasicNameValuePair("father2_xd", father2_xd));
			params.add(new BasicNameValuePair("father3_xd", father3_xd));
			params.add(new BasicNameValuePair("father_xdid", father_xdid));
			params.add(new BasicNameValuePair("father2_xdid", father2_xdid));
			params.add(new BasicNameValuePair("father3_xdid", father3_xdid));
			params.add(new BasicNameValuePair("faxian", faxianv));
			params.add(new BasicNameValuePair("faxian2", faxianv2));
			params.add(new BasicNameValuePair("faxian3", faxianv3));
			params.add(new BasicNameValuePair("faxian_xd", faxian_xd));
			params.add(new BasicNameValuePair("faxian2_xd", faxian2_xd));
			params.add(new BasicNameValuePair("faxian3_xd", faxian3_xd));
			params.add(new BasicNameValuePair("faxian_xdid", faxian_xdid));
			params.add(new BasicNameValuePair("faxian2_xdid", faxian2_xdid));
			params.add(new BasicNameValuePair("faxian3_xdid", faxian3_xdid));
			params.add(new BasicNameValuePair("version", version));
			params.add(new BasicNameValuePair("sqliteid", idv));
			SharedPreferences mySharedPreferences = getSharedPreferences(
					"lvzhidata", Activity.MODE_PRIVATE);
			// The user name comes from the "lvzhidata" preferences and is cached in the user
			// field; it defaults to "" when absent.
			user = mySharedPreferences.getString("user", "");
			params.add(new BasicNameValuePair("user", user));
			DatabaseHelper dh = new DatabaseHelper(Edit.this);
			SQLiteDatabase dbRead = dh.getWritableDatabase();
			// The row is updated before the request, so the local copy matches what was sent even
			// if the upload fails.
			Cursor chaxuninfo = dbRead.rawQuery(
					"select * from xianc where id=?", new String[] { localid });
			String back = "";
			if (chaxuninfo.moveToFirst()) {
				// Parsing the id happens outside the try, so a non-numeric id ends the task with
				// an exception, which the waiting thread reports as a connection error.
				int cid = Integer.parseInt(chaxuninfo.getString(chaxuninfo
						.getColumnIndex("id")));
				String updatesql = "update xianc set  mycontent=? ,  mycontent2=? "
						+ ",  mycontent3=? ,  father=? , father2=? ,  father3=?"
						+ ",  father_xd=? , father2_xd=? ,  father3_xd=?"
						+ " ,  father_xdid=? , father2_xdid=? ,  father3_xdid=?"
						+ ",  faxian=? ,  faxian2=? ,  faxian3=?"
						+ ",  faxian_xd=? ,  faxian2_xd=? ,  faxian3_xd=?"
						+ " ,  faxian_xdid=? ,  faxian2_xdid=? ,  faxian3_xdid=?"
						+ ", qujian1=?  ,  qujian2=? ,  checi=? ,  jixieshi=?"
						+ "   where id=?";
				// Parameters bind in the same order as the placeholders in updatesql, with cid
				// last for the where clause.
				dbRead.execSQL(updatesql, new Object[] { mycontentv,
						mycontentv2, mycontentv3, fatherv, fatherv2, fatherv3,
						father_xd, father2_xd, father3_xd, father_xdid,
						father2_xdid, father3_xdid, faxianv, faxianv2,
						faxianv3, faxian_xd, faxian2_xd, faxian3_xd,
						faxian_xdid, faxian2_xdid, faxian3_xdid, qujianv1,
						qujianv2, checiv, jixieshiv, cid });
			}
			try {
				JSONObject json = jsonParser.makeHttpRequest(url_up, "POST",
						params);
				// The message is read before success is checked, so it is kept only when success
				// is 1.
				back = json.getString(TAG_MESSAGE);
				int success = json.getInt("success");
				if (success == 1) {
					// Reads the id again from the same cursor, so this branch relies on the row
					// found above.
					int cid = Integer.parseInt(chaxuninfo.getString(chaxuninfo
							.getColumnIndex("id")));
					// State '1' marks the row as uploaded; it is set only after the server
					// confirms success.
					String updatesql = "update xianc set state='1'  where id='"
							+ cid + "'";
					dbRead.execSQL(updatesql);
					if (!chaxuninfo.isClosed()) {
						chaxuninfo.close();
					}
					dbRead.close();
				} else {
					back = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				back = "";
			} finally {
				// Closes the cursor and database on every path; the isOpen check skips a second
				// close after the success branch has already closed it.
				chaxuninfo.close();
				if (dbRead.isOpen()) {
					dbRead.close();
				}
			}
			return back;
		}

		/**
		 * Left empty because the submitting thread handles the result through get and the handler.
		 */
		protected void onPostExecute(String message) {
		}
	}

	private void getLocalData() {
		SharedPreferences preference = this.getSharedPreferences("lvzhidata",
				Activity.MODE_PRIVATE);
		// A stored "leibie" of "2" selects the six-entry list; any other value, including a
		// missing one read as "", selects the fourteen-entry list.
		if (preference.getString("leibie", "").equals("2")) {
			leibie = new String[] { "无", "动车组添乘", "岗位履职情况检查", "干部作风检查",
					"劳动组织纪律检查", "见面谈心" };
		} else {
			leibie = new String[] { "无", "动车组添乘", "参加车间安全分析会", "复查典型问题",
					"设备检查", "检查181兑现", "检查随车机械师作业", "跟班写实", "检查车间", "检查班组",
					"异地车间职能检查", "人身安全检查", "消防安全检查", "见面谈心" };
		}
		DatabaseHelper dh = new DatabaseHelper(Edit.this);
		SQLiteDatabase dbRead = dh.getWritableDatabase();
		// These lists are static and would otherwise keep entries from an earlier opening of this
		// screen.
		arrxd.clear();
		arrxdid.clear();
		arrfxxd.clear();
		arrfxxdid.clear();
		// Runs one query per category, so arrxd.get(i) and arrxdid.get(i) hold the items and item
		// ids for leibie[i].
		for (int i = 0; i < leibie.length; i++) {
			String[] tmp = new String[1];
			String[] tmpid = new String[1];
			Cursor xiangdian = dbRead.rawQuery(
					"select * from lvzhi_x where leibie=?",
					new String[] { leibie[i] });
			if (xiangdian.moveToFirst()) {
				// Replaces the one-element placeholder arrays with arrays sized to the row count,
				// filled in cursor order.
				tmp = new String[xiangdian.getCount()];
				tmpid = new String[xiangdian.getCount()];
				for (int j = 0; j < xiangdian.getCount(); j++) {
					tmp[j] = xiangdian.getString(xiangdian
							.getColumnIndex("xiangdian"));
					tmpid[j] = xiangdian.getString(xiangdian
							.getColumnIndex("xiangdianid"));
					xiangdian.moveToNext();
				}
			}else {
				tmp[0] = "";
				tmpid[0] = "";
			}
			xiangdian.close();
			arrxd.add(tmp);
			arrxdid.add(tmpid);
		}
		// The "发现问题" items go into flat lists instead of one array per category.
		Cursor xiangdian = dbRead.rawQuery(
				"select * from lvzhi_x where leibie=?",
				new String[] { "发现问题" });
		if (xiangdian.moveToFirst()) {
			for (int j = 0; j < xiangdian.getCount(); j++) {
				arrfxxd.add(xiangdian.getString(xiangdian
						.getColumnIndex("xiangdian")));
				arrfxxdid.add(xiangdian.getString(xiangdian
						.getColumnIndex("xiangdianid")));
				xiangdian.moveToNext();
			}
		}else
		{
			arrfxxd.add("");
			arrfxxdid.add("");
		}
		xiangdian.close();
		Cursor chaxuninfo = dbRead.rawQuery("select * from xianc where id=?",
				new String[] { localid });
		// When no row matches localid, listItems and the fields keep their earlier values.
		if (chaxuninfo.moveToFirst()) {
			listItems[0] = chaxuninfo.getString(chaxuninfo
					.getColumnIndex("nowtime"));
			listItems[1] = chaxuninfo.getString(chaxuninfo
					.getColumnIndex("chejian"));
			// Joins address and name with a full-width colon for the third summary line.
			listItems[2] = chaxuninfo.getString(chaxuninfo
					.getColumnIndex("address"))
					+ "："
					+ chaxuninfo.getString(chaxuninfo.getColumnIndex("name"));
			name = chaxuninfo.getString(chaxuninfo.getColumnIndex("name"));
			phone = chaxuninfo.getString(chaxuninfo.getColumnIndex("phone"));
			qrcode = chaxuninfo.getString(chaxuninfo.getColumnIndex("qrcode"));
			version = chaxuninfo.getString(chaxuninfo
					.getColumnIndex("version"));
			idv = chaxuninfo.getString(chaxuninfo.getColumnIndex("idv"));
			// faxian and mycontent are copied without a null check and may be null; the other
			// columns fall back to "" when null.
			faxianv = chaxuninfo.getString(chaxuninfo.getColumnIndex("faxian"));
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("faxian2")) != null) {
				faxianv2 = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("faxian2"));
			} else {
				faxianv2 = "";
			}
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("faxian3")) != null) {
				faxianv3 = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("faxian3"));
			} else {
				faxianv3 = "";
			}
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("faxian_xd")) != null) {
				faxian_xd = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("faxian_xd"));
			} else {
				faxian_xd = "";
			}
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("faxian2_xd")) != null) {
				faxian2_xd = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("faxian2_xd"));
			} else {
				faxian2_xd = "";
			}
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("faxian3_xd")) != null) {
				faxian3_xd = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("faxian3_xd"));
			} else {
				faxian3_xd = "";
			}
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("faxian_xdid")) != null) {
				faxian_xdid = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("faxian_xdid"));
			} else {
				faxian_xdid = "";
			}
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("faxian2_xdid")) != null) {
				faxian2_xdid = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("faxian2_xdid"));
			} else {
				faxian2_xdid = "";
			}
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("faxian3_xdid")) != null) {
				faxian3_xdid = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("faxian3_xdid"));
			} else {
				faxian3_xdid = "";
			}
			mycontentv = chaxuninfo.getString(chaxuninfo
					.getColumnIndex("mycontent"));
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("mycontent2")) != null) {
				mycontentv2 = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("mycontent2"));
			} else {
				mycontentv2 = "";
			}
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("mycontent3")) != null) {
				mycontentv3 = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("mycontent3"));
			}else {
				mycontentv3 = "";
			}
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("checi")) != null) {
				checiv = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("checi"));
			} else {
				checiv = "";
			}
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("qujian1")) != null) {
				qujianv1 = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("qujian1"));
			} else {
				qujianv1 = "";
			}
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("qujian2")) != null) {
				qujianv2 = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("qujian2"));
			} else {
				qujianv2 = "";
			}
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("jixieshi")) != null) {
				jixieshiv = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("jixieshi"));
			} else {
				jixieshiv = "";
			}
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("father")) != null) {
				fatherv = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("father"));
			} else {
				// A null father column becomes "无", the same no-category value used by the field
				// defaults and by Up.
				fatherv = "无";
			}
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("father_xd")) != null) {
				father_xd = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("father_xd"));
			} else {
				father_xd = "";
			}
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("father_xdid")) != null) {
				father_xdid = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("father_xdid"));
			} else {
				father_xdid = "";
			}
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("father2")) != null) {
				fatherv2 = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("father2"));
			} else {
				fatherv2 = "无";
			}
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("father2_xd")) != null) {
				father2_xd = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("father2_xd"));
			} else {
				father2_xd = "";
			}
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("father2_xdid")) != null) {
				father2_xdid = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("father2_xdid"));
			} else {
				father2_xdid = "";
			}
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("father3")) != null) {
				fatherv3 = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("father3"));
			} else {
				fatherv3 = "无";
			}
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("father3_xd")) != null) {
				father3_xd = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("father3_xd"));
			} else {
				father3_xd = "";
			}
			if (chaxuninfo.getString(chaxuninfo.getColumnIndex("father3_xdid")) != null) {
				father3_xdid = chaxuninfo.getString(chaxuninfo
						.getColumnIndex("father3_xdid"));
			} else {
				father3_xdid = "";
			}
		}
		// Closes the cursor only when it is still open, then closes the database opened at the
		// start of this method.
		if (!chaxuninfo.isClosed()) {
			chaxuninfo.close();
		}
		dbRead.close();
	}
}
