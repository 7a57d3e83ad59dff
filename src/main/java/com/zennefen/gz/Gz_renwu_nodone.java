/*
 * Shows the current user's unfinished tasks in a paged pull-to-refresh list, first from the local
 * SQLite renwu cache and then from the server. initData fills renwu_array from cached rows with
 * do='0'. onResume and onRefresh run getServerData, which downloads the list on a worker thread,
 * swaps the cached rows for it inside one transaction, and returns the rows through post. All list
 * updates go through handlerResults, which acts on the what code and copies pageSize rows at a
 * time from renwu_array into the four adapter lists, with i as the next row to copy. Tapping a row
 * fetches that task's detail and opens Gz_renwu_look with it.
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
import android.view.Window;
import android.widget.AdapterView;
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

public class Gz_renwu_nodone extends Activity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener,View.OnClickListener {

	/**
	 * Row count of renwu_array; the paging loop copies only rows below it. It is reset by initData
	 * and by post after each download, and being static it is shared by every instance.
	 */
	public static int datasize = 160; 
	/**
	 * Static and rewritten in onCreate to add the doperson query parameter, so getServerData
	 * always requests the logged-in user's list.
	 */
	public static String url = BuildConfig.SERVER+"renwu_nodone.php";
	/**
	 * Rebuilt with the tapped task's server id before the detail thread reads it.
	 */
	public static  String url2 = BuildConfig.SERVER+"renwulook.php";
	private TextView mTipTextView;
	private AutoListView lstv;
	/**
	 * The four lists are parallel: index k of each holds one visible row's person, content,
	 * creation time and leibie, taken from columns 0, 1, 2 and 4 of renwu_array.
	 */
	private List<String> person = new ArrayList<String>();
	private List<String> list = new ArrayList<String>();
	private List<String> time = new ArrayList<String>();
	private List<String> leibie = new ArrayList<String>();
	
	private ListViewAdapter adapter;
	/**
	 * One row per task: user, content, creattime, server id, leibie.
	 */
	private String[][] renwu_array;
	/**
	 * Filled by the detail thread in the order user, content, doperson, startdate, enddate,
	 * creattime, do, leibie, then handed to Gz_renwu_look when code 5 arrives.
	 */
	private String[] renwu_array_look =new String[8];
	/**
	 * Index of the next renwu_array row to copy; it advances by a full page even past datasize.
	 */
	private int i=0;
	private int what;// 0 refresh, 1 load more, 3 network error, 4 server error, 5 open detail page
	ProgressBar renwulook_wait;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.autolist);
		// use the custom title bar
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebtn_renwu);
		((TextView) findViewById(R.id.renwu_title)).setText("未完成工作");
		SharedPreferences mySharedPreferences = getSharedPreferences("lvzhidata",MODE_PRIVATE);
		url = BuildConfig.SERVER+"renwu_nodone.php?doperson="+ mySharedPreferences.getString("user","");
		lstv = (AutoListView) findViewById(R.id.lstv);
		renwulook_wait = (ProgressBar)findViewById(R.id.renwulook_wait);
		// The adapter holds these same list objects, so handlerResults only mutates them and calls
		// notifyDataSetChanged.
		adapter = new ListViewAdapter(this, list, person, time,leibie);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		// Shows cached rows at once; onResume then reloads from the server.
		initData();
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				// Column 3 holds the server id, and position is shifted down by one to reach the
				// array row. The spinner stays visible until handlerResults hides it.
				url2 = BuildConfig.SERVER+"renwulook.php?id="+renwu_array[position-1][3];
				renwulook_wait.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					BufferedReader in = null;
					int w = 0;
					try {
					        HttpParams params = new BasicHttpParams();
					        // Both the connect and the read wait are capped at 12 seconds; after
					        // that an IOException yields code 3.
					        HttpConnectionParams.setConnectionTimeout(params, 12*1000);
					        HttpConnectionParams.setSoTimeout(params, 12*1000);
					        HttpClient client = new DefaultHttpClient(params);  
							HttpGet request = new HttpGet(url2);
							HttpResponse response = client.execute(request);
							in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
							StringBuffer sb = new StringBuffer("");
							String line = "";
							String NL = System.getProperty("line.separator");
							while ((line = in.readLine()) != null) {
								sb.append(line + NL);
							}
							in.close();
							String result = sb.toString();
							result = JsonFilter(result);
							// JsonFilter cuts the body to start at the first object, so the
							// leading bracket is added back before parsing; only the first element
							// is read.
							result = "["+result;
							JSONArray json = new JSONArray(result);
							JSONObject p = json.getJSONObject(0);	
							renwu_array_look[0] =p.getString("user");
							renwu_array_look[1] =p.getString("content");
							renwu_array_look[2] =p.getString("doperson");
							renwu_array_look[3] =p.getString("startdate");
							renwu_array_look[4] =p.getString("enddate");
							renwu_array_look[5] =p.getString("creattime");
							renwu_array_look[6] =p.getString("do");
							renwu_array_look[7] =p.getString("leibie");
							// Gz_renwu_look receives the id and phonecreattime through its static
							// fields rather than through the intent.
							Gz_renwu_look.myid =Integer.parseInt(p.getString("id"));
							Gz_renwu_look.phonecreattime = p.getString("phonecreattime");
							w=5;
					} catch (IOException e) {
						e.printStackTrace();
						w=3;
					} catch (Exception e) {
						e.printStackTrace();
						w=3; //详情失败不清空列表
					} finally {
						// Runs on success and failure alike, so the spinner is always hidden on
						// the UI thread.
						post(w, null);// update the UI when finished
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
		
		// back button
		((Button) findViewById(R.id.renwu_back))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Gz_renwu_nodone.this.finish();
					}
				});
		((Button) findViewById(R.id.renwu_new_button))
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Gz_renwu_nodone.this,
						Gz_renwu_new.class);
				Gz_renwu_nodone.this.startActivity(intent);
				Gz_renwu_nodone.this.finish();
			}
		});
		
	}
	
	private void initData() {
		what = 0;
		SharedPreferences mySharedPreferences = getSharedPreferences("lvzhidata", Activity.MODE_PRIVATE);
        DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Loads only tasks not yet done (do='0') that are assigned to the stored user, newest
		// first.
		Cursor c = db.rawQuery("select * from renwu where do=? and doperson=? order by creattime desc", new String[]{"0",mySharedPreferences.getString("user","")});	
			if (c.moveToFirst()) {
				  datasize = c.getCount();
					renwu_array = new String[datasize][5];
					for(int i=0;i<datasize;i++){
								renwu_array[i][0] = c.getString(c.getColumnIndex("user"));
								renwu_array[i][1] = c.getString(c.getColumnIndex("content"));
								renwu_array[i][2] = c.getString(c.getColumnIndex("creattime"));
								renwu_array[i][3] = c.getString(c.getColumnIndex("serverid"));
								renwu_array[i][4] = c.getString(c.getColumnIndex("leibie"));
								c.moveToNext();
					}
					// Posted rather than run directly, so it runs after onCreate finishes; what is
					// 0, so the lists are rebuilt from row 0. With no cached rows nothing is
					// posted, and the list stays empty until the server answers.
					handler.post(handlerResults);		}
		else datasize = 0;
		c.close();
		db.close();
		}
	
	@Override
	public void onRefresh() {
		what = 0;
		getServerData();
	}

	   @Override
		public void onResume() {
			super.onResume();
		    // Every return to this screen reloads from the server, including the first start after
		    // onCreate.
		    what = 0;
			getServerData();
		}

	@Override
	public void onLoad() {
		what = 1;
		// Needs no network, because renwu_array already holds every row.
		handler.post(handlerResults);
	}

	final Handler handler = new Handler();
	final Runnable handlerResults = new Runnable() {
		public void run() {
			// start fixes where this page begins, and the loop copies the existing rows from start
			// to start+pageSize-1. For example, with 25 rows and a pageSize of 10, a refresh
			// copies rows 0–9 and two loads copy 10–19 and then 20–24. getdatanum is 10 and then
			// 5, and i ends at 30.
			int start = i;
			int getdatanum=0;
			boolean fill = false;
			switch (what) {
			case 0:
				lstv.onRefreshComplete();
				list.clear();
				time.clear();
				person.clear();
				leibie.clear();
				i=0;
				fill = true;
				break;
			case 1:// load the next page
				lstv.onLoadComplete();
				fill = true;
				break;
			case 3:// network error
				// A network failure keeps the rows already shown.
				lstv.onRefreshComplete();
				break;
			case 4:// server error
				lstv.onRefreshComplete();
				// A server or parse failure empties the lists, but renwu_array keeps its rows and
				// i is not reset.
				list.clear();
				time.clear();
				person.clear();
				leibie.clear();
				break;
			case 5:// open the detail page
				// Passes the detail through a static field; the array object itself is shared.
				Gz_renwu_look.renwu_array_look = renwu_array_look;
				Intent intent = new Intent();
				intent.setClass(Gz_renwu_nodone.this,
						Gz_renwu_look.class);
				Gz_renwu_nodone.this.startActivity(intent);
				break;
			default:
				break;
			}
			if (fill) {
				while (i < AutoListView.pageSize + start)
				{
					if(i<datasize){
					getdatanum++;
					person.add(renwu_array[i][0]);
					list.add(renwu_array[i][1]);
					time.add(renwu_array[i][2]);
					leibie.add(renwu_array[i][4]);
					}
					i++;
				}
			}
			// getdatanum is 0 for every code except 0 and 1, and also when a page finds no rows
			// left.
			lstv.setResultSize(getdatanum);
			adapter.notifyDataSetChanged();
			renwulook_wait.setVisibility(View.GONE);
		}
	};

	
	private void getServerData() {
		if (CheckNetWork.checkNet(this)) {
			// i is reset here on the UI thread so a refresh starts from the first row; post sets
			// what again when the thread ends.
			if (what == 0){
				i=0;
				}	
		new Thread(new Runnable() {
			@Override
			public void run() {
				BufferedReader in = null;
				SQLiteDatabase db = null;
				int w = 0;
				String[][] array = null;
				try {
				        HttpParams params = new BasicHttpParams();
				        HttpConnectionParams.setConnectionTimeout(params, 12*1000);
				        HttpConnectionParams.setSoTimeout(params, 12*1000);
				        HttpClient client = new DefaultHttpClient(params);  
						HttpGet request = new HttpGet(url);
						HttpResponse response = client.execute(request);
						in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
						StringBuffer sb = new StringBuffer("");
						String line = "";
						String NL = System.getProperty("line.separator");
						while ((line = in.readLine()) != null) {
							sb.append(line + NL);
						}
						in.close();
						String result = sb.toString();
						DatabaseHelper dbHelper = new DatabaseHelper(Gz_renwu_nodone.this);
						db = dbHelper.getWritableDatabase();
						db.beginTransaction(); // 删除与写入一起生效，解析失败时保留原缓存
						db.execSQL("delete from renwu where do='0'");
						result = JsonFilter(result);
						result = "["+result;
						JSONArray json = new JSONArray(result);
						array = new String[json.length()][5]; 
						for (int i=0; i<array.length; i++) {
							JSONObject p = json.getJSONObject(i);	
							array[i][0] = p.getString("user");
							array[i][1] = p.getString("content");
							array[i][2] = p.getString("creattime");
							array[i][3] = p.getString("id");
							array[i][4] = p.getString("leibie");
							int tempid =1;
							// New local ids continue after the highest id, read from the last row
							// in id order, or start at 1 when the table is empty. The query runs
							// for each row because every insert changes the answer.
							Cursor c2 = db.query("renwu", null, null, null, null, null, "id asc", null);
							if (c2.moveToLast()) {
								tempid = Integer.parseInt(c2.getString(c2.getColumnIndex("id")))+1;
							}
							c2.close();
							String sql = "insert into renwu (id,phone,user,content,startdate,enddate,doperson,creattime,phonecreattime,reply,do,dotime,serverid,leibie)VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
							// serverid stores the server's id, which initData later reads into
							// column 3.
							db.execSQL(sql, new Object[] {
				String.valueOf(tempid),
				p.getString("phone"),
				p.getString("user"),
				p.getString("content"),
				p.getString("startdate"),
				p.getString("enddate"),
				p.getString("doperson"),
				p.getString("creattime"),
				p.getString("phonecreattime"),
				p.getString("reply"),
				p.getString("do"),
				p.getString("dotime"),
				p.getString("id"),
				p.getString("leibie") });
			             }
						db.setTransactionSuccessful();
						// Ending and closing here leaves db closed, so the finally block does not
						// end the transaction a second time.
						db.endTransaction();
						db.close();
				} catch (IOException e) {					
					e.printStackTrace();
					w=3;
				} catch (Exception e) {
					e.printStackTrace();
					w=4;					
				} finally {
					if (db != null && db.isOpen()) {
						// Reached only after a failure; ending the transaction without
						// setTransactionSuccessful rolls back the delete and the inserts.
						db.endTransaction();
						db.close();
					}
					// array stays null on failure, and post uses it only when w is 0.
					post(w, array);// update the UI when finished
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
		// Without a network no thread starts and nothing is posted.
		Toast.makeText(this, "没有可用网络", Toast.LENGTH_SHORT).show();
	}
	}
	
	public static String JsonFilter(String jsonstr) {
		// Cuts everything before the first '{', or, when there is none, everything up to and
		// including the first '['; callers then prepend '['. For example, [{"id":1}] becomes
		// {"id":1}] and is rebuilt as [{"id":1}].
		jsonstr = jsonstr.substring(jsonstr.contains("{") ? jsonstr.indexOf("{") : jsonstr.indexOf("[")+1); // 空列表"[]"只留"]"
        jsonstr = jsonstr.replace("\r\n", "\n");
        return jsonstr;
    }


	@Override
	public void onClick(View v) {
		
	}

	// 线程的结果在UI线程上交给列表，what、renwu_array与datasize只在UI线程上改
	private void post(final int w, final String[][] array) {
		handler.post(new Runnable() {
			public void run() {
				what = w;
				if (w == 0) {
					// Only a successful download replaces the rows; codes 3, 4 and 5 keep the
					// previous array.
					renwu_array = array;
					datasize = array.length;
				}
				// Called directly because this runnable already runs on the handler's thread.
				handlerResults.run();
			}
		});
	}
	
}
