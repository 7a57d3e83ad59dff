/*
 * Shows the current user's own approval requests in a paged pull-to-refresh list, backed by a
 * local SQLite cache of the request table and refreshed from the server. onResume first fills
 * request_array from the cache through initData. getServerData then downloads the list on a worker
 * thread, replaces this phone's cached rows in one transaction and hands the new array back
 * through post. Every outcome (cached, downloaded, failed or paged) ends in handlerResults on the
 * UI thread, which uses what to rebuild, extend or leave the four adapter lists. Tapping a row
 * fetches that request's detail on another thread and opens Gz_request_look with it.
 */
package com.zennefen.gz;

import com.google.zennefen.client.android.BuildConfig;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zennefen.login.CheckNetWork;
import com.zennefen.login.DatabaseHelper;
import com.google.zennefen.client.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class Gz_request_my extends Activity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener,
		OnClickListener {
	/**
	 * Static, and rebuilt in onCreate with a phone query parameter, so every getServerData call
	 * uses the phone-specific form.
	 */
	public static String url = BuildConfig.SERVER+"request_my.php";
	public static String url2 = BuildConfig.SERVER+"requestlook.php";
	/**
	 * Number of usable rows in request_array. The starting 160 only holds until initData or a
	 * successful download sets it, and handlerResults never reads past it.
	 */
	public static int datasize = 160;
	private AutoListView lstv;
	/**
	 * The four lists are parallel, so index n in each belongs to the same row. The adapter holds
	 * these same list objects, so they are cleared and refilled in place and never reassigned.
	 */
	private List<String> person = new ArrayList<String>();
	private List<String> list = new ArrayList<String>();
	private List<String> time = new ArrayList<String>();
	private List<String> leibie = new ArrayList<String>();
	/**
	 * Each row holds five strings: user, content, creattime, server id, leibie. The cache and the
	 * server fill the same layout, so column 3 is always the id used for the detail request.
	 */
	private String request_array[][];
	/**
	 * Slots hold user, content, doperson, startdate, enddate, creattime, do and leibie in that
	 * order. The same array object is assigned to Gz_request_look, so a later tap overwrites the
	 * contents it sees.
	 */
	private String[] request_array_look = new String[8];
	private TextView mTipTextView;
	private ListViewAdapter_request adapter;
	/**
	 * Index of the first row not yet shown. Each handlerResults pass advances it by a full
	 * pageSize, even when fewer rows exist.
	 */
	private int i = 0;
	/**
	 * Values: 0 rebuilds the list, 1 appends a page, 3 and 4 report a failed request, and 5 means
	 * detail data is ready.
	 */
	private int what; // 表示当前的操作（刷新 or 加载）
	ProgressBar renwulook_wait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.autolist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebtn_renwu);
		TextView renwu_new_title = (TextView) findViewById(R.id.renwu_title);
		renwu_new_title.setText("发起的审批");
		// 用户手机号
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"lvzhidata", Activity.MODE_PRIVATE);
		// Falls back to an empty phone when none is stored, the same fallback used by initData and
		// by the cache delete.
		url = BuildConfig.SERVER+"request_my.php?phone="
				+ mySharedPreferences.getString("phone", "");
		lstv = (AutoListView) findViewById(R.id.lstv);
		renwulook_wait = (ProgressBar) findViewById(R.id.renwulook_wait);
		adapter = new ListViewAdapter_request(this, list, person, time, leibie);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);

		lstv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list position runs one ahead of the request_array row, so position 1 reads
				// row 0.
				url2 = BuildConfig.SERVER+"requestlook.php?id="
						+ request_array[position - 1][3];

				// Hidden again at the end of handlerResults, whichever result code arrives.
				renwulook_wait.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					public void run() {

						BufferedReader in = null;
						// Result code: 5 on success, 3 on an IOException, 4 on any other exception
						// such as a JSON parse error or a missing key. It is sent from finally, so
						// the spinner is always cleared.
						int w = 0;

						try {
							HttpParams httpParameters = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(
									httpParameters, 12000);
							HttpConnectionParams.setSoTimeout(httpParameters,
									12000);
							HttpClient client = new DefaultHttpClient(
									httpParameters);
							HttpGet request = new HttpGet();
							request.setURI(new URI(url2));

							HttpResponse response = client.execute(request);

							in = new BufferedReader(new InputStreamReader(
									response.getEntity().getContent()));

							StringBuffer sb = new StringBuffer("");

							String line = "";
							String NL = System.getProperty("line.separator");
							while ((line = in.readLine()) != null) {
								sb.append(line + NL);
							}
							in.close();
							String result = sb.toString();
							// JsonFilter cuts to the first object and the "[" is restored, so any
							// text before the array is dropped; only object 0 is read.
							result = JsonFilter(result);
							result = "[" + result;
							JSONArray json = new JSONArray(result);
							JSONObject jsondata = json.getJSONObject(0);
							request_array_look[0] = jsondata.getString("user"); // 0
							request_array_look[1] = jsondata
									.getString("content"); // 1
							request_array_look[2] = jsondata
									.getString("doperson"); // 2
							request_array_look[3] = jsondata
									.getString("startdate"); // 3
							request_array_look[4] = jsondata
									.getString("enddate"); // 4
							request_array_look[5] = jsondata
									.getString("creattime"); // 5
							request_array_look[6] = jsondata.getString("do"); // 6
							request_array_look[7] = jsondata.getString("leibie"); // 7
							// These statics are set on the worker thread before post is called,
							// and Gz_request_look is started only when w is 5.
							Gz_request_look.myid = Integer.parseInt(jsondata
									.getString("id"));
							Gz_request_look.phonecreattime = jsondata
									.getString("phonecreattime");
							w = 5;

						} catch (IOException e) {
							e.printStackTrace();
							w = 3;
						} catch (Exception e) {
							e.printStackTrace();
							w = 4;
						} finally {
							// post only reads the array when w is 0, and this thread sends 5, 3 or
							// 4, so request_array and the list stay as they were.
							post(w, null);
							if (in != null) {
								try {
									in.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}).start();
			}
		});
		/* 返回上一菜单 */
		Button btn_back = (Button) findViewById(R.id.renwu_back);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Gz_request_my.this.finish();

			}

		});
				
						
		/* 新建申请 */
		Button btn_new = (Button) findViewById(R.id.renwu_new_button);
		btn_new.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Gz_request_my.this, Gz_request_new.class);
				startActivity(intent);
				Gz_request_my.this.finish();
			}

		});

	}

	/**
	 * Loads this phone's cached rows, newest creattime first, synchronously on the UI thread, then
	 * queues a rebuild.
	 */
	private void initData() {
		what = 0;
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"lvzhidata", Activity.MODE_PRIVATE);
		DatabaseHelper myDbHelper = new DatabaseHelper(Gz_request_my.this); // 初始化DatabaseHelper创建数据库
		SQLiteDatabase sdb = myDbHelper.getWritableDatabase();
		Cursor cursor = sdb.rawQuery("select * from request where phone=? order by creattime desc", new String[]{
				mySharedPreferences.getString("phone", "")
			});

		// An empty cursor leaves the old request_array in place but sets datasize to 0, so the
		// rebuild adds nothing.
		if (cursor.moveToFirst()) {
			datasize = cursor.getCount();
			request_array = new String[datasize][5];
			for (int i = 0; i < datasize; i++) {
				request_array[i][0] = cursor.getString(cursor
						.getColumnIndex("user")); // 0
				request_array[i][1] = cursor.getString(cursor
						.getColumnIndex("content")); // 1
				request_array[i][2] = cursor.getString(cursor
						.getColumnIndex("creattime")); // 2
				request_array[i][3] = cursor.getString(cursor
						.getColumnIndex("serverid")); // 3
				request_array[i][4] = cursor.getString(cursor
						.getColumnIndex("leibie")); // 4
				cursor.moveToNext();
			}

		} else {
			datasize = 0;
		}
		cursor.close();
		sdb.close();
		// Queued rather than run directly, so it executes after onResume returns. By then
		// getServerData has reset i to 0, since what is 0, and the cache shows from its first row.
		handler.post(handlerResults); // 使用hanlder发送消息
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onRefresh() { // 下拉刷新
		// Setting 0 here makes getServerData reset i, and the posted result redoes the whole list.
		what = 0;
		getServerData();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The cache appears first; the server result replaces it when the worker finishes.
		initData();
		getServerData();
	}

	@Override
	public void onLoad() { // 加载更多的函数回调接口
		// No network call is made: the next page comes from the request_array already in memory.
		what = 1; // 设置为加载操作
		handler.post(handlerResults); // 使用hanlder发送消息
	}

	final Handler handler = new Handler();
	final Runnable handlerResults = new Runnable() {
		public void run() {
			// k is the row count reached before this pass; i is reused as the loop index and ends
			// at k + pageSize.
			int k = i;
			int ok = 0;
			switch (what) { // 根据what的不同值进行不同界面的加载与显示
			case 0: // 第一次点击进入，也是下拉刷新
				lstv.onRefreshComplete();
				list.clear();
				time.clear();
				person.clear();
				leibie.clear();
				// Refreshes arrive with i already reset, so k is 0 and the first pageSize rows are
				// shown. For example, with datasize 3 and a larger page, all three rows are added
				// and i still ends at pageSize. Rows whose user is null are skipped but still use
				// up an index.
				for (i = 0; i < (k + AutoListView.pageSize); i++) {
					if (i < datasize) {
						if (request_array[i][0] == null) {

						} else {
							ok++;
							person.add(request_array[i][0]); // 用户名
							list.add(request_array[i][1]); // 任务名信息内容
							time.add(request_array[i][2]); // 创建时间
							leibie.add(request_array[i][4]); // 类别
						}
					}
				}
				break;

			case 1: // 加载更新
				lstv.onLoadComplete();
				// Appends rows k through k + pageSize - 1 below the existing ones; rows at or
				// beyond datasize are ignored.
				for (i = k; i < (k + AutoListView.pageSize); i++) {
					if (i < datasize) { // 确保没有越界访问
						if (request_array[i][0] == null) {

						} else {
							ok++;
							person.add(request_array[i][0]); // 用户名
							list.add(request_array[i][1]); // 任务名信息内容
							time.add(request_array[i][2]); // 创建时间
							leibie.add(request_array[i][4]); // 类别
						}

					}
				}
				break;

			// Failures stop the refresh indicator and leave the lists and request_array untouched.
			case 3:
				lstv.onRefreshComplete();
				break;

			case 4:
				lstv.onRefreshComplete();
				break;
			// ok stays 0 here, so setResultSize(0) also runs after the detail screen is opened.
			case 5:
				Gz_request_look.request_array_look = request_array_look;
				Intent intent = new Intent();
				intent.setClass(Gz_request_my.this,
						Gz_request_look.class);
				startActivity(intent); 
				break;
			}

			// ok counts only the rows added in this pass, not the list total.
			lstv.setResultSize(ok); // 设置listview是否还需要加载更多数据。
			adapter.notifyDataSetChanged(); // 数据集变化后,通知adapter
			renwulook_wait.setVisibility(View.GONE);
		}

	};

	/**
	 * 异步操作，访问服务器
	 * */
	private void getServerData() {

		if (CheckNetWork.checkNet(Gz_request_my.this)) {
			if (what == 0) {
				// The reset runs on the UI thread before the worker starts, so this refresh's
				// rebuild begins at row 0.
				i = 0;
			}
			new Thread(new Runnable() {

				public void run() {

					BufferedReader in = null;
					SQLiteDatabase sdb = null;
					int w = 0;
					String[][] array = null;

					try {
						HttpParams httpParameters = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(
								httpParameters, 12000);
						HttpConnectionParams
								.setSoTimeout(httpParameters, 12000);
						HttpClient client = new DefaultHttpClient(
								httpParameters);
						HttpGet request = new HttpGet();
						request.setURI(new URI(url));

						HttpResponse response = client.execute(request);

						in = new BufferedReader(new InputStreamReader(response
								.getEntity().getContent()));

						StringBuffer sb = new StringBuffer("");

						String line = "";
						String NL = System.getProperty("line.separator");
						while ((line = in.readLine()) != null) {
							sb.append(line + NL);
						}
						in.close();
						String result = sb.toString();
						// For example, "[]" becomes "]" and then "[]" again. That gives zero rows,
						// which still empties this phone's cache and sets datasize to 0.
						result = JsonFilter(result);
						result = "[" + result;
						JSONArray json = new JSONArray(result);
						array = new String[json.length()][5];
						SharedPreferences mySharedPreferences = getSharedPreferences(
								"lvzhidata", Activity.MODE_PRIVATE);
						DatabaseHelper myDbHelper = new DatabaseHelper(
								Gz_request_my.this); // 初始化DatabaseHelper创建数据库
						sdb = myDbHelper
								.getWritableDatabase();
						sdb.beginTransaction(); // 删除与写入一起生效，解析失败时保留原缓存
						sdb.execSQL("delete from request where phone=?", new Object[] {
								mySharedPreferences.getString("phone", "") }); // 删除

						for (int i = 0; i < array.length; i++) {
							JSONObject jsondata = json.getJSONObject(i);
							array[i][0] = jsondata.getString("user"); // 0
							array[i][1] = jsondata
									.getString("content"); // 1
							array[i][2] = jsondata
									.getString("creattime"); // 2
							array[i][3] = jsondata.getString("id"); // 3
							array[i][4] = jsondata.getString("leibie"); // 4
							
						
							// The local id is the last row's id in "id asc" order plus one, or 1
							// for an empty table. It is queried per insert inside the transaction,
							// so after a last id of 7 the inserts get 8, then 9.
							Cursor cur_id = sdb.query("request", null, null, null, null, null, "id asc", null);
							int ids = 1;
							if (cur_id.moveToLast()) {
								ids = Integer.parseInt(cur_id.getString(cur_id.getColumnIndex("id")));
								ids = ids + 1;
							}
							cur_id.close();
							String sql = "insert into request (id,phone,user,content,startdate,enddate,doperson,creattime,phonecreattime,reply,do,dotime,serverid,leibie)"
								+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
							// The server id goes into serverid, which initData later reads back
							// into column 3.
							sdb.execSQL(sql, new Object[] {
								String.valueOf(ids),
								jsondata.getString("phone"),
								jsondata.getString("user"),
								jsondata.getString("content"),
								jsondata.getString("startdate"),
								jsondata.getString("enddate"),
								jsondata.getString("doperson"),
								jsondata.getString("creattime"),
								jsondata.getString("phonecreattime"),
								jsondata.getString("reply"),
								jsondata.getString("do"),
								jsondata.getString("dotime"),
								jsondata.getString("id"),
								jsondata.getString("leibie") }); // 往request表插入数据
							}
						
						// After commit and close, isOpen is false, so the finally block does not
						// end the transaction again.
						sdb.setTransactionSuccessful();
						sdb.endTransaction();
						sdb.close();

					} catch (IOException e) {
						e.printStackTrace();
						w = 3;
					} catch (Exception e) {
						e.printStackTrace();
						w = 4;
					} finally {
						// Still open only when an exception came before the close. Ending the
						// transaction without setTransactionSuccessful rolls back both the delete
						// and the inserts.
						if (sdb != null && sdb.isOpen()) {
							sdb.endTransaction();
							sdb.close();
						}
						// Posted after the database is closed; the array matters only when w is 0.
						post(w, array);
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}).start();
		} else {
			Toast toast1 = Toast.makeText(Gz_request_my.this, "没有可用网络",
					Toast.LENGTH_SHORT);
			toast1.show();

		}

	}
	
	/**
	 * Starts at the first "{" when present, otherwise just after the first "["; with neither,
	 * indexOf gives -1 and 0 keeps the whole string. Callers always prepend "[" to the result.
	 */
	public static String JsonFilter(String jsonstr) {

		jsonstr = jsonstr.substring(jsonstr.contains("{") ? jsonstr.indexOf("{") : jsonstr.indexOf("[") + 1); // 空列表"[]"只留"]"
		return jsonstr.replace("\r\n", "\n");// 兼容linux的\n和windows的\r\n分行符
	}

	// 线程的结果在UI线程上交给列表，what、request_array与datasize只在UI线程上改
	private void post(final int w, final String[][] array) {
		// what is taken from w before handlerResults runs, so a successful download (w 0) always
		// rebuilds the list from the new array.
		handler.post(new Runnable() {
			public void run() {
				what = w;
				if (w == 0) {
					request_array = array;
					datasize = array.length;
				}
				handlerResults.run();
			}
		});
	}

}
