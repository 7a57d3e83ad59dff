/*
 * Builds a form for a new approval request: a content box, a category radio group, an executor
 * label, and start and end date labels that default to today. Submit checks the network, then
 * checks that the start date is not after the end date and that executor and content are filled.
 * It then runs Up from a worker thread that waits at most 12 seconds. Up posts the fields and,
 * when the reply's success is 1, also caches a copy in the local request table. A nonempty reply
 * opens Gz_request_my and closes this screen; anything else shows a toast.
 */
package com.zennefen.gz;

import com.google.zennefen.client.android.BuildConfig;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zennefen.contacts.MyContacts;
import com.zennefen.login.CheckNetWork;
import com.zennefen.login.DatabaseHelper;
import com.zennefen.login.JSONParser;
import com.google.zennefen.client.android.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

//新建审批
public class Gz_request_new extends Activity implements OnClickListener {
	
	/**
	 * Endpoint that Up posts the form to, built from the build-time server base.
	 */
	private static String url_up = BuildConfig.SERVER+"requestnew.php";
	private static final int DATE_DIALOG = 0;
	private static final int DATE_DIALOG2 = 1;

	/**
	 * Date labels hold yyyy-MM-dd text, which submit and Up read back, so every formatter and
	 * parser here must use that same pattern.
	 */
	TextView doperson, startdate, enddate;
	ProgressDialog myDialog;
	JSONParser jsonParser = new JSONParser();
	RadioGroup group;

	/**
	 * Static, so it outlives this activity; onResume copies it into the executor label each time
	 * the screen returns.
	 */
	public static String dopersontext = "";  //执行人
	/**
	 * Label of the checked category button, sent as leibie; it is set once at start and again on
	 * every change.
	 */
	private String RadioGrouptext;   //类别
	public int radioButtonId;        //选项id	

	EditText renwu_content;   //内容

	// 日期计算
	private Calendar c = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.request_new);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebtn_renwu);
		TextView renwu_title = (TextView) findViewById(R.id.renwu_title);
		renwu_title.setText("新建审批");

		renwu_content = (EditText) findViewById(R.id.renwu_content);
		doperson = (TextView) findViewById(R.id.doperson);
		startdate = (TextView) findViewById(R.id.startdate);
		enddate = (TextView) findViewById(R.id.enddate);

		// 设置默认日期
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new java.util.Date());
		startdate.setText(date);
		enddate.setText(date);

		group = (RadioGroup) findViewById(R.id.request_leibie);
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the checked id from the group rather than using checkedId, then keeps that
				// button's label.
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				RadioGrouptext = rb.getText().toString();
			}
		});
		// 初始值
		radioButtonId = group.getCheckedRadioButtonId();
		// Relies on the layout having a category checked by default, since it reads that button's
		// label right away.
		RadioButton rb = (RadioButton) findViewById(radioButtonId);
		RadioGrouptext = rb.getText().toString();
		
		// 返回键
		Button backButton = (Button) findViewById(R.id.renwu_back);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Gz_request_new.this.finish();
			}
		});
		
		Button shareButton = (Button) findViewById(R.id.renwu_new_button);
		// The custom title bar's extra button is hidden on this screen.
		shareButton.setVisibility(View.GONE);
		
		// 提交数据
		Button upButton = (Button) findViewById(R.id.request_up);
		upButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CheckNetWork.checkNet(Gz_request_new.this)) {
					final Up tsk = new Up();
					
					//日期比较
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					// Both calendars start at now; after parsing, each holds midnight of its
					// chosen day, so compareTo orders them by day only.
					Calendar c1 = Calendar.getInstance();
					Calendar c2 = Calendar.getInstance();
					try {
						c1.setTime(df.parse(startdate.getText()
								.toString()));
						c2.setTime(df.parse(enddate.getText()
								.toString()));
					} catch (ParseException e) {
						System.err.println("格式不正确");
					}
					
					// Checks run in order and only the first failure is shown: date order, then
					// executor, then content.
					if (c1.compareTo(c2) > 0) {
						Toast.makeText(Gz_request_new.this, "开始日期不能大于结束日期",
								Toast.LENGTH_SHORT).show();
					} else if (doperson.getText().toString().equals("")) {
						Toast.makeText(Gz_request_new.this, "请选择执行人",
								Toast.LENGTH_SHORT).show();
					} else if ((renwu_content.getText().toString()).equals("")) {
						Toast.makeText(Gz_request_new.this, "内容不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						myDialog = ProgressDialog.show(Gz_request_new.this,
								"提交数据", "正在提交……", true);
						// The wait runs on its own thread because tsk.get blocks for up to 12
						// seconds.
						new Thread() {
							public void run() {
								try {
									tsk.execute();
									// Up returns an empty string on every failure, so an empty
									// result becomes an exception and shares the error path below.
									if (tsk.get(12000, TimeUnit.MILLISECONDS).equals("")) {
										throw new Exception("提交失败"); // 服务器未保存
									}
									Intent intent = new Intent();
									intent.setClass(Gz_request_new.this,
											Gz_request_my.class);
									startActivity(intent);
									Gz_request_new.this.finish();
								} catch (Exception e) {
									// Asks the task to stop, interrupting its thread. Every
									// failure, not only a timeout, shows the same toast, which
									// must be posted to the UI thread.
									tsk.cancel(true);
									runOnUiThread(new Runnable() {
										@SuppressLint("ShowToast")
										public void run() {
											Toast.makeText(
													Gz_request_new.this, "连接超时",
													Toast.LENGTH_SHORT).show();
										}

									});
								} finally {
									// Runs whatever the outcome, so the progress dialog never
									// stays up.
									myDialog.dismiss();
								}
							};
						}.start();
					}
				} else {
					Toast.makeText(Gz_request_new.this, "没有可用网络",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 选择按钮
		LinearLayout LeibieButton = (LinearLayout) findViewById(R.id.dopersonb);
		LeibieButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is requested here, so the executor label changes only when onResume
				// reads dopersontext.
				Intent intent = new Intent();
				intent.setClass(Gz_request_new.this, MyContacts.class);
				startActivity(intent);
			}
		});
		
		// 开始日期
		LinearLayout StartdateButton = (LinearLayout) findViewById(R.id.startdateb);
		StartdateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					// Dialog id 0 is the start date and 1 the end date; Activity caches a dialog
					// per id, so onCreateDialog runs once for each.
					showDialog(0);
			}
		});

		// 结束日期
		LinearLayout EnddateButton = (LinearLayout) findViewById(R.id.enddateb);
		EnddateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					showDialog(1);
			}
		});
	}

	// 执行人关联
	@Override
	protected void onResume() {
		super.onResume();
		doperson.setText(Gz_request_new.dopersontext);
	}

	// 取消默认键
	@Override
	public void onClick(View v) {
	}

	// 日期dialog
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		// The picker opens on today's date. Both dialogs' callbacks write into this shared
		// calendar before formatting it.
		c = Calendar.getInstance();
		dialog = new MyDatePickerDialog(Gz_request_new.this,
				android.R.style.Theme_Holo_Light_Dialog,new OnDateSetListener() {	
					public void onDateSet(DatePicker datePicker, int year,
							int month, int dayOfMonth) {	
						// month is zero-based like Calendar's, so it is set directly; picking the
						// third month gives 2.
						c.set(year, month, dayOfMonth);
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd");
						// id is captured when the dialog is built, so each cached dialog keeps
						// writing to its own label.
						switch (id) {
						case 0:
							startdate.setText(format.format(c.getTime()));
							break;
						case 1:
							enddate.setText(format.format(c.getTime()));
							break;
						default:
							break;
						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DATE));		
		return dialog;
	}

	// 日期比较
	public static int DateCompare(String s1, String s2) throws Exception {
		// Compares two yyyy-MM-dd strings by millisecond time, returning 1 when the first is
		// later, 0 when equal, and -1 otherwise; parse errors go to the caller.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d1 = sdf.parse(s1);
		Date d2 = sdf.parse(s2);
		return ((d1.getTime() - d2.getTime()) > 0) ? 1 : ((d1
				.getTime() - d2.getTime()) == 0 ? 0 : -1);
	}

	class Up extends AsyncTask<String, String, String> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			// Stays empty on every failure path, which the waiting thread treats as failure.
			String message = "";
			SharedPreferences mySharedPreferences = getSharedPreferences(
					"lvzhidata", Activity.MODE_PRIVATE);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");		
			String date = sDateFormat.format(new java.util.Date());
			
			// Submission time on the device, reused for the cached row so both copies carry the
			// same value.
			params.add(new BasicNameValuePair("phonecreattime", date));
			params.add(new BasicNameValuePair("phone", mySharedPreferences
					.getString("phone", "")));
			params.add(new BasicNameValuePair("user", mySharedPreferences
					.getString("user", "")));
			params.add(new BasicNameValuePair("content", renwu_content.getText()
					.toString()));
			params.add(new BasicNameValuePair("startdate", startdate.getText()
					.toString()));
			params.add(new BasicNameValuePair("enddate", enddate.getText()
					.toString()));
			params.add(new BasicNameValuePair("doperson", doperson.getText()
					.toString()));	
			params.add(new BasicNameValuePair("leibie", RadioGrouptext));					
			try {
				JSONObject json = jsonParser.makeHttpRequest(url_up, "POST",
						params);
				// message is read before success, so a reply without a message key fails even when
				// success is 1.
				message = json.getString("message"); // 获取返回信息（成功返回）
				int successtemp = json.getInt("success");
				if (successtemp == 1) {
					//增加sqlite缓存--新建id++
					DatabaseHelper dbHelper = new DatabaseHelper(Gz_request_new.this);
					SQLiteDatabase db = dbHelper.getWritableDatabase(); // lianjie sqlite
					Cursor c = db.query("request", null, null, null, null,
							null, "id asc", null); // zhao id
					int id; //id
					// An empty table gives id 0, so the first cached request gets id 1; a last id
					// of 7 gives 8.
					if (c.moveToLast()) { //cha zhao zuihou
						id = Integer.parseInt(c.getString((c.getColumnIndex("id"))));
					}
					else {
						id = 0;
					}
					c.close();
					ContentValues cv = new ContentValues();
					cv.put("id", id+1);
					cv.put("phone", mySharedPreferences.getString("phone", ""));
					cv.put("user", mySharedPreferences.getString("user", ""));
					cv.put("content", renwu_content.getText().toString());
					cv.put("startdate", startdate.getText().toString());
					cv.put("enddate", enddate.getText().toString());
					cv.put("doperson", doperson.getText().toString());
					cv.put("phonecreattime", date);
					cv.put("leibie", RadioGrouptext);	
					cv.put("do", "0");
					db.insert("request", null, cv);
					dbHelper.close();
					db.close();
				} else {
					// Any success value other than 1 clears the message, so the caller sees a
					// failure.
					message = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Network, JSON and database errors all end as an empty result.
				message = "";
			}
			return message;
		}

		/**
		 * Left empty because the result is taken through get by the waiting thread.
		 */
		protected void onPostExecute(String message) {

		}
	}
}
