/*
 * Shows a feed of task and site-visit events. It reads the local SQLite table dongtai first, then
 * loads two server JSON endpoints and merges their rows, sorts them newest-first and writes them
 * back to that table. The raw rows live in renwu_array, seven strings each, and the handlerResults
 * runnable copies a filtered page of them into six parallel lists that the adapter renders.
 * Network threads report an outcome code through post, which sets what on the UI thread and then
 * runs that same runnable. Tapping a row either opens Look directly or fetches one task's details
 * and opens Gz_renwu_look.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zennefen.login.CheckNetWork;
import com.zennefen.login.DatabaseHelper;
import com.zennefen.login.Look;
import com.google.zennefen.client.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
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

public class Gz_dongtai extends Activity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener,View.OnClickListener {
	private AutoListView lstv;
	private ListViewAdapter_dongtai adapter;
	/**
	 * Parallel lists: index n in each of the six lists describes the same displayed row, and sid
	 * holds the server id used when that row is tapped.
	 */
	private List<String> sid=new ArrayList<String>();
	private List<String> person=new ArrayList<String>();
	private List<String> list=new ArrayList<String>();
	private List<String> time=new ArrayList<String>();
	private List<String> updatewhat=new ArrayList<String>();
	private List<String> type=new ArrayList<String>();
	private TextView mTipTextView;
	/**
	 * Outcome code read by handlerResults: 0 rebuilds from the start, 1 appends a page, 3 is an
	 * IOException, 4 is any other failure and 5 means task details are ready.
	 */
	private int what;
	/**
	 * Row count of renwu_array; initData replaces the initial 160 with the cursor count or 0
	 * before any scan uses it.
	 */
	private static int datasize=160;
	/**
	 * Each row holds [0] user, [1] content, [2] time, [3] server id, [4] update text, [5] type and
	 * [6] the do flag.
	 */
	private String renwu_array[][] ;
	private String[] renwu_array_look = new  String[7];
	/**
	 * Index in renwu_array where the next page scan starts; each scan leaves it at its start plus
	 * pageSize, counting skipped rows too.
	 */
	private int i=0;
	private long exitTime = 0;
	/**
	 * Reassigned by getServerData from the department preference; url3 is rewritten on every tap
	 * and read later by the detail thread.
	 */
	public static String url = BuildConfig.SERVER+"renwu_all.php";
	public static String url2= BuildConfig.SERVER+"xianc_all.php";
	public static String url3= BuildConfig.SERVER+"renwulook.php";
	ProgressBar dongtailook_wait; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autolist_dongtai);
		lstv = (AutoListView) findViewById(R.id.lstv_dongtai);
		dongtailook_wait=(ProgressBar) findViewById(R.id.dongtailook_wait);
		// The adapter keeps these list objects, so the lists are only cleared and refilled, never
		// replaced.
		adapter = new ListViewAdapter_dongtai(this, list, person, time, updatewhat,type);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
     	initData();
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				
				// The row at adapter position p is the list entry at p - 1, so the code treats
				// position 1 as the first entry.
				if (type.get(position-1).equals("下现场")) {
					Intent intent=new Intent();
					intent.setClass(Gz_dongtai.this, Look.class);
					Look.myid=Integer.parseInt(sid.get(position-1));
					startActivity(intent);
					
				}else {
					// Stored in the static field before the thread starts, because the thread
					// reads url3 rather than a local copy.
					url3= BuildConfig.SERVER+"renwulook.php?id="+sid.get(position-1);
					new Thread(new Runnable() {
						public void run() {
							HttpParams httpParameters = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(
									httpParameters, 20000);
							HttpConnectionParams.setSoTimeout(
									httpParameters, 20000);
							BufferedReader bufferedReader = null;
							int w = 0;
							try {
								HttpClient httpclient_3 = new DefaultHttpClient(httpParameters);
								HttpGet httpget3 = new HttpGet(url3); // 建立HTTP Get联机
								HttpResponse response3 = httpclient_3
										.execute(httpget3); // 发送GET请求并取得回复

								bufferedReader = new BufferedReader(
										new InputStreamReader(
												response3.getEntity()
														.getContent())); // 取得JSON数据

								StringBuffer sb = new StringBuffer("");
								String line = "";
								String NL = System.getProperty("line.separator");
								while ((line = bufferedReader.readLine()) != null) {
									sb.append(line + NL);
								}
								bufferedReader.close(); // 关闭bufferedReader
								String result = sb.toString();
                                		// JsonFilter cuts the text at the first "{", and the "["
                                		// added back makes a parseable array whose first object is
                                		// the requested task.
                                		result = JsonFilter(result);
                                		result = "[" + result;
								JSONArray jsarray = new JSONArray(result);
								JSONObject json_data = jsarray.getJSONObject(0);
								// Only a "工作" row sets w to 5. For any other type w stays 0, and
								// post(0, null) makes the handler rebuild the list from the
								// current data instead of opening details.
								if (type.get(position-1).equals("工作")) {
									renwu_array_look[0]=json_data.getString("user");
									renwu_array_look[1]=json_data.getString("content");
									renwu_array_look[2]=json_data.getString("doperson");
									renwu_array_look[3]=json_data.getString("startdate");
									renwu_array_look[4]=json_data.getString("enddate");
									renwu_array_look[5]=json_data.getString("creattime");
									renwu_array_look[6]=json_data.getString("do");
									// These statics are written on the background thread before
									// post, so they are in place when case 5 starts Gz_renwu_look
									// on the UI thread.
									Gz_renwu_look.myid=Integer.parseInt(json_data.getString("id"));
									Gz_renwu_look.phonecreattime=json_data.getString("phonecreattime");
									w = 5;
								}
							} catch (IOException e) {
								e.printStackTrace();
								w = 3;
							} catch (Exception e) {
								e.printStackTrace();
								w = 4;
							} finally {
								// Posted even on failure, so the handler can show the error toast
								// and end the refresh state. The background thread passes the
								// outcome only through post, which sets what on the UI thread.
								post(w, null);
								if (bufferedReader != null) {
									try {
										bufferedReader.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
						}).start();
				}	
			}
		});
	}

	/**
	 * Shows the cached feed at once, then always asks the server for fresh data. With an empty
	 * table renwu_array stays null, but the i < datasize test runs first in the scan and keeps it
	 * from being read.
	 */
	private void initData() {
		what = 0;
		DatabaseHelper dbHelper= new DatabaseHelper(this);
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		// The same newest-first order that sort gives the server rows before they are stored.
		Cursor c=db.query("dongtai",null,null,null,null,null,"time desc",null);
	if (c.moveToFirst()) {
			datasize=c.getCount();
		renwu_array= new String[datasize][7];
		for (int i = 0; i < datasize; i++) {
			renwu_array[i][0] =c.getString(c.getColumnIndex("user"));
			renwu_array[i][1] = c.getString(c.getColumnIndex("content"));
			renwu_array[i][2] = c.getString(c.getColumnIndex("time"));
			renwu_array[i][3] = c.getString(c.getColumnIndex("serverid"));
			renwu_array[i][4] = c.getString(c.getColumnIndex("updatewhat"));
			renwu_array[i][5] = c.getString(c.getColumnIndex("type"));
			renwu_array[i][6] = c.getString(c.getColumnIndex("do"));
			c.moveToNext();	
		}
		// Queued rather than run directly, so the list fills after onCreate returns; what is 0
		// here, so it is a full rebuild.
		handler.post(handlerResults);
		}else {
			datasize=0;
		}
		c.close();
		db.close();
	getServerData();
		}

	@Override
	public void onRefresh() {
		// Setting what to 0 makes getServerData reset i, so the rebuild after the download starts
		// again at the first page.
		what = 0;
	     getServerData();
	}

	@Override
	public void onLoad() {
		// Loading more uses only the rows already in renwu_array and makes no network call.
		what = 1;
		handler.post(handlerResults);
	}

	/**
	 * Created during construction on the UI thread, so every posted runnable runs on the main
	 * looper.
	 */
	final Handler handler = new Handler();

	final Runnable handlerResults = new Runnable() {
		public void run() {
		int j=i;
		// number of entries actually added to the list
		int k=0;
			// what is set on the UI thread by post from a background thread's outcome, and it
			// selects the branch taken here.
			switch (what) {
			case 0:
				lstv.onRefreshComplete();
				list.clear();
				time.clear();
				person.clear();
				updatewhat.clear();
				type.clear();
				sid.clear();
				i=0;
				// With i reset to 0, j is 0, and a pageSize of 10 would scan indices 0 to 9. A row
				// is skipped when it is a "完成了工作" entry whose do flag is "0" or whose time is
				// empty, so k can end below 10.
				for (i = 0; i < j + lstv.pageSize; i++) {
					if ((i < datasize)&&!(renwu_array[i][6].equals("0")&&renwu_array[i][4].equals("完成了工作"))&&!(renwu_array[i][2].equals("")&&renwu_array[i][4].equals("完成了工作"))) {
						k++;
						person.add(renwu_array[i][0]);
						list.add(renwu_array[i][1]);
						time.add(renwu_array[i][2]);
						updatewhat.add(renwu_array[i][4]);
						type.add(renwu_array[i][5]);
						sid.add(renwu_array[i][3]);
					}
					}	
				break;
				case 1:
					lstv.onLoadComplete();
					// Appends the next window after the rows already scanned, using the same
					// filter as case 0.
					for (i = j; i < j + lstv.pageSize; i++) {
						if (!time.equals("")&&(i < datasize)&&!(renwu_array[i][6].equals("0")&&renwu_array[i][4].equals("完成了工作"))&&!(renwu_array[i][2].equals("")&&renwu_array[i][4].equals("完成了工作"))) {
							k++;
							person.add(renwu_array[i][0]);
							list.add(renwu_array[i][1]);
							time.add(renwu_array[i][2]);
							updatewhat.add(renwu_array[i][4]);
							type.add(renwu_array[i][5]);
							sid.add(renwu_array[i][3]);
						}
						}
					break;
				case 3:
				Toast.makeText(Gz_dongtai.this, "连接超时", Toast.LENGTH_SHORT)
						.show();
				lstv.onRefreshComplete();
				break;
				case 4:
				Toast.makeText(Gz_dongtai.this, "获取数据失败", Toast.LENGTH_SHORT)
						.show();
				lstv.onRefreshComplete();
				break;
				case 5:
				Gz_renwu_look.renwu_array_look=renwu_array_look;	
				Intent intent=new Intent();
				intent.setClass(Gz_dongtai.this, Gz_renwu_look.class);
				startActivity(intent);
				break;					
			default:
				break;
			}

			lstv.setResultSize(k);
			adapter.notifyDataSetChanged();
			//隐藏进度条
			dongtailook_wait.setVisibility(View.GONE);
		}
	};

	private void getServerData() {
		// Without a network only a toast is shown, and the existing list stays as it is.
		if (CheckNetWork.checkNet(Gz_dongtai.this)) {
			if (what == 0) {
				i = 0;
			}
		SharedPreferences mySharedPreferences = Gz_dongtai.this
				.getSharedPreferences("lvzhidata", Activity.MODE_PRIVATE);
		// The stored "chejian" value picks department endpoints when it contains "车间" or "所"; the
		// default empty string selects the all-data endpoints.
		if (mySharedPreferences.getString("chejian","").contains("车间")||mySharedPreferences.getString("chejian","").contains("所")) {
			url = BuildConfig.SERVER+"renwu_chejian.php";
			url2= BuildConfig.SERVER+"xianc_chejian.php";
		}else {
			url = BuildConfig.SERVER+"renwu_all.php";
			url2= BuildConfig.SERVER+"xianc_all.php";
		}
		new Thread(new Runnable() {
		public void run() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(
		httpParameters, 20000);
		HttpConnectionParams.setSoTimeout(
		httpParameters, 20000);
		BufferedReader bufferedReader = null;
		SQLiteDatabase db = null;
		int w = 0;
		String[][] array = null;
		try {
		HttpClient httpclient_1 = new DefaultHttpClient(httpParameters);
		HttpGet httpget1 = new HttpGet(url); // 建立HTTP Get联机
		HttpResponse response1 = httpclient_1
				.execute(httpget1); // 发送GET请求并取得回复

		bufferedReader = new BufferedReader(
				new InputStreamReader(
						response1.getEntity()
								.getContent())); // 取得JSON数据

		StringBuffer sb = new StringBuffer("");
		String line = "";
		String NL = System.getProperty("line.separator");
		while ((line = bufferedReader.readLine()) != null) {
			sb.append(line + NL);
		}
		bufferedReader.close(); // 关闭bufferedReader
		String result = sb.toString();
            result = JsonFilter(result);
			 result = "[" + result;
		JSONArray json=new JSONArray(result);
		HttpClient httpclient_2 = new DefaultHttpClient(httpParameters);
		HttpGet httpget2 = new HttpGet(url2); // 建立HTTP Get联机
		HttpResponse response2 = httpclient_2
				.execute(httpget2); // 发送GET请求并取得回复

		bufferedReader = new BufferedReader(
				new InputStreamReader(
						response2.getEntity()
								.getContent())); // 取得JSON数据

		sb = new StringBuffer("");
		line = "";
		String NL2 = System.getProperty("line.separator");
		while ((line = bufferedReader.readLine()) != null) {
			sb.append(line + NL2);
		}
		bufferedReader.close(); // 关闭bufferedReader
		String result2 = sb.toString();
		result2 = JsonFilter(result2);
			 result2 = "[" + result2;
		JSONArray json2=new JSONArray(result2);
		// Each task gives two rows and each site visit one: 3 tasks and 2 visits make 8 rows,
		// tasks filling 0 to 5 in pairs and visits 6 and 7.
		array= new String[json.length()*2+json2.length()][7];
		int k;
		// Even index k holds the "published" event, timed by creattime, and k + 1 holds the
		// "completed" event by doperson, timed by dotime.
		for (k = 0; k < json.length()*2; k+=2) {
			//工作表
			JSONObject json_data = json.getJSONObject(k/2);
			array[k][0] = json_data.getString("user");
			array[k][1] = json_data.getString("content");
			array[k][2] = json_data.getString("creattime");
			array[k][3] = json_data.getString("id");
			array[k][4] = "发布了新工作";
			array[k][5] = "工作";
			array[k][6] = json_data.getString("do");
			//动态表
			array[k+1][0] = json_data.getString("doperson");
			array[k+1][1] = json_data.getString("content");
			array[k+1][2] = json_data.getString("dotime");
			array[k+1][3] = json_data.getString("id");
			array[k+1][4] = "完成了工作";
			array[k+1][5] = "工作";
			array[k+1][6] = json_data.getString("do");
		}
		//下现场表
		for (int kk=0;kk<json2.length();kk++) {
			JSONObject json_list = json2.getJSONObject(kk);
				array[k][0] = json_list.getString("user");
			String mycontent = "";
			// Builds "▲father:mycontent" pieces. Father "A" with mycontent "x" and father2 and
			// father3 both "无" give "▲A:x", and all three "无" give "无". Comparing with the text
			// "null" handles JSON nulls that getString returns as text.
			if (!json_list.getString("father").equals("无")) {
				mycontent+="▲"+json_list.getString("father");
				if (json_list.getString("mycontent")!=null&&!json_list.getString("mycontent").equals("null")) {
					mycontent += ":" + json_list.getString("mycontent");
				}
			}
			if (json_list.getString("father2")!=null&&!json_list.getString("father2").equals("无")) {
				mycontent+="▲"+json_list.getString("father2");
				if (json_list.getString("mycontent2")!=null&&!json_list.getString("mycontent2").equals("null")) {
					mycontent += ":" + json_list.getString("mycontent2");
				}
			}
			if (json_list.getString("father3")!=null&&!json_list.getString("father3").equals("无")) {
				mycontent+="▲"+json_list.getString("father3");
				if (json_list.getString("mycontent3")!=null&&!json_list.getString("mycontent3").equals("null")) {
					mycontent += ":" + json_list.getString("mycontent3");
				}
			}
			if (mycontent.equals("")) {
				mycontent="无";
			}
			array[k][1] = mycontent;
			array[k][2] = json_list.getString("time");
			array[k][3] = json_list.getString("id");
			// For visits the update column shows the workshop with address and name in brackets
			// instead of an action phrase.
			array[k][4] = json_list.getString("chejian")+"("+json_list.getString("address")+":"+json_list.getString("name")+")";
			array[k][5] = "下现场";
			array[k][6] = "3";
			k++;
		}
			// Sorted before storing, so the table ids run in the same newest-first order.
			sort(array);
		DatabaseHelper dbHelper= new DatabaseHelper(Gz_dongtai.this);
		db=dbHelper.getWritableDatabase();
		db.beginTransaction(); // 删除与写入一起生效，失败时保留原缓存
		db.execSQL("delete from dongtai");
		int num=0;
		// The table was just emptied inside this transaction, so no row is found, num stays 0 and
		// the inserted ids run from 1 to array.length.
		Cursor cc=db.query("dongtai",null,null,null,null,null,"id asc",null);
		  if (cc.moveToLast()) {
			  num=Integer.parseInt((cc.getString((cc.getColumnIndex("id")))));
		  }		
		cc.close();
		for (int i = 0; i < array.length; i++) {
			num++;
			String sql="insert into dongtai (id,user,content,time,updatewhat,type,serverid,do)VALUES (?,?,?,?,?,?,?,?)";
			db.execSQL(sql, new Object[] {String.valueOf(num),array[i][0],array[i][1],array[i][2],
			array[i][4],array[i][5],array[i][3],array[i][6]});
		} 
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();	
		} catch (IOException e) {
		e.printStackTrace();
		w = 3;
		} catch (Exception e) {
		e.printStackTrace();
		w = 4;
		} finally {
		// After a success the database is already closed and this is skipped. After a failure
		// mid-transaction it is still open, so endTransaction without setTransactionSuccessful
		// rolls back the delete and keeps the old cache.
		if (db != null && db.isOpen()) {
		db.endTransaction();
		db.close();
		}
		// The array may be non-null after a database failure, but post installs it only when w is
		// 0.
		post(w, array);
		if (bufferedReader != null) {
		try {
		bufferedReader.close();
		} catch (IOException e) {
		e.printStackTrace();
		}
		}
		}
		}
		}).start();
	}else 		Toast.makeText(Gz_dongtai.this, "没有可用网络",
			Toast.LENGTH_SHORT).show();

		}
	
	public void onClick(View v) {
	}

	// 线程的结果在UI线程上交给列表，what、renwu_array与datasize只在UI线程上改
	private void post(final int w, final String[][] array) {
		handler.post(new Runnable() {
			public void run() {
				what = w;
				// Installing the array here keeps renwu_array and datasize in step on the UI
				// thread, with nothing read between the two assignments.
				if (w == 0 && array != null) {
					renwu_array = array;
					datasize = array.length;
				}
				handlerResults.run();
			}
		});
	}
	public static String JsonFilter(String jsonstr) {
		// Drops everything before the first "{" so that the caller can prepend "[". For example,
		// "xx{\"a\":1}]" becomes "[{\"a\":1}]". A response with no "{", such as the empty list
		// "[]", keeps what follows its first "[", so "[" + "]" parses as an empty list.
		jsonstr = jsonstr.substring(jsonstr.contains("{") ? jsonstr.indexOf("{") : jsonstr.indexOf("[") + 1);
	        // 将\r\n转化成\n
	        jsonstr = jsonstr.replace("\r\n", "\n");
	        return jsonstr;
	    }
	/**
	 * Bubble sort, descending by the time column, that swaps whole rows. It compares strings
	 * lexicographically, so the order is chronological only when every time string uses the same
	 * fixed-width format; a null time throws, and getServerData reports that as code 4.
	 */
	private void sort(String[][] arr) {
		for (int j = 0; j < arr.length; j++) {
		for (int i = 0; i < arr.length - 1;  i++) {
			if (arr[i][2].compareTo(arr[i+1][2]) < 0) {
				String[] t = arr[i];
				arr[i] = arr[i+1];
				arr[i+1] = t;
			}
		}
		}
		return;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back needs two presses within 2000 ms. The first only shows a toast and records the
		// time, and the second goes to the home screen and ends the process; returning true stops
		// the default back handling.
		boolean flag = false;  
       if (keyCode == KeyEvent.KEYCODE_BACK) {  
		if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
            	Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                System.exit(0);
            }
          flag = true;  
      }else { 
      flag = super.onKeyDown(keyCode, event);  
    } 
		return flag;
	}
}
