/*
 * Shows the tasks created under the stored phone number as a paged pull-to-refresh list, backed by
 * a local SQLite cache. onResume first fills renwu_array from the cached renwu rows. A background
 * thread then fetches the server list, rewrites the cache and hands the new array to the UI thread
 * through post. handlerResults runs on the UI thread and turns renwu_array into the four adapter
 * lists according to what. Tapping a row fetches that task's detail on another thread and, on
 * success, opens Gz_renwu_look with it.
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

/***
 * 自动更新的ListView
 * 下拉刷新，加载更多
 */
public class Gz_renwu_my extends Activity implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener,  View.OnClickListener {

	private AutoListView lstv;
	private ListViewAdapter adapter;
	public static String url = BuildConfig.SERVER+"renwu_my.php";
	
	public static String url2 = BuildConfig.SERVER+"renwulook.php";
	
	/**
	 * Rows of five strings: user, content, creattime, server id and leibie. initData fills it from
	 * the cache and getServerData from the server, and the item click uses index 3 to build the
	 * detail URL.
	 */
	private String[][] renwu_array;
	/**
	 * Count of valid rows in renwu_array; handlerResults stops adding rows once its index reaches
	 * it.
	 */
	public static int datasize=160;
	/**
	 * The four lists are parallel, one entry per visible row, and are shared with the adapter, so
	 * every branch adds to or clears all four together.
	 */
	private List<String> person = new ArrayList<String>();
	private List<String> list = new ArrayList<String>();
	private List<String> time = new ArrayList<String>();
	private List<String> leibie = new ArrayList<String>();	
	/**
	 * Selects the branch of handlerResults: 0 rebuilds from the start, 1 appends a page, 5 opens
	 * the detail screen, and 3 and 4 end a failed request.
	 */
	private int what;
	private TextView mTipTextView;
	/**
	 * Detail fields of the tapped task, in the order the click thread reads them; they are passed
	 * to Gz_renwu_look.
	 */
	private String[] renwu_array_look=new String[8];
	
    ProgressBar renwulook_wait;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.autolist);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebtn_renwu);
		
	    TextView tv = (TextView) this.findViewById(R.id.renwu_title);
	    tv.setText("发起的工作");		
		
		SharedPreferences mySharedPreferences = getSharedPreferences("lvzhidata",
				MODE_PRIVATE);
		// The query URL is rebuilt on each creation with the stored phone, so getServerData asks
		// for this user's tasks.
		url=BuildConfig.SERVER+"renwu_my.php?phone="+mySharedPreferences.getString("phone", "");
		lstv = (AutoListView) findViewById(R.id.lstv);
		renwulook_wait=(ProgressBar)findViewById(R.id.renwulook_wait); 
		adapter = new ListViewAdapter(this, list,person,time,leibie);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {  
            	// position is reduced by one to index renwu_array, so list position 1 reads row 0.
            	url2=BuildConfig.SERVER+"renwulook.php?id="+renwu_array[position-1][3]; 

            	renwulook_wait.setVisibility(View.VISIBLE);

					new Thread(new Runnable() { //用new Runnable新建一个线程来加载网络数据

						public void run() {
							BufferedReader in = null;
							int w = 0;
							try {
								// 超时设置
								HttpParams httpParameters = new BasicHttpParams();
								HttpConnectionParams.setConnectionTimeout(
										httpParameters, 12000);
								HttpConnectionParams.setSoTimeout(httpParameters,
										12000);
								HttpClient client = new DefaultHttpClient(
										httpParameters);
								HttpGet request = new HttpGet(url2);
								HttpResponse response;
								response = client.execute(request);
								in = new BufferedReader(new InputStreamReader(
										response.getEntity().getContent()));
								StringBuffer sb = new StringBuffer("");
								String line = "";
								String NL = System.getProperty("line.separator");
								while ((line = in.readLine()) != null) {
									sb.append(line + NL);
								}
								in.close();
								// JsonFilter cuts the reply before its first brace and the next
								// line puts a bracket back, so a reply of '[{...}]' still parses
								// as a one-element array.
								String result = JsonFilter(sb.toString());
								result = "[" + result;  //处理为json字符串格式
								JSONArray json = new JSONArray(result);
								JSONObject p = json.getJSONObject(0); // 得到第0位置的json对象
								renwu_array_look[0]=p.getString("user");	
								renwu_array_look[1]=p.getString("content");
								renwu_array_look[2]=p.getString("doperson");	
								renwu_array_look[3]=p.getString("startdate");
								renwu_array_look[4]=p.getString("enddate");	
								renwu_array_look[5]=p.getString("creattime");
								renwu_array_look[6]=p.getString("do");	
								renwu_array_look[7]=p.getString("leibie");														
								// Gz_renwu_look reads these statics. w only becomes 5 after every
								// field has parsed, so a missing key leaves w at 4 and no screen
								// opens.
								Gz_renwu_look.myid=Integer.parseInt(p.getString("id"));
								Gz_renwu_look.phonecreattime=p.getString("phonecreattime");
								w = 5;

							} catch (java.io.IOException e1) {
								e1.printStackTrace();
								w = 3;
							} catch (java.lang.Exception e2) {
								e2.printStackTrace();
								w = 4;
							} finally {

								// Runs on every outcome, so handlerResults always hides the
								// progress bar. A null array is fine because post reads it only
								// when w is 0.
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
		Button renwu_back = (Button) findViewById(R.id.renwu_back);
		renwu_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Gz_renwu_my.this.finish();
			}
		});
		Button renwu_new_button = (Button) findViewById(R.id.renwu_new_button);
		renwu_new_button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(); 
				intent.setClass(Gz_renwu_my.this, Gz_renwu_new.class); 
				startActivity(intent); 	
				// This screen is closed after launching the new-task screen, so it is not left
				// beneath it.
				Gz_renwu_my.this.finish();
			}
		});		
	}	

	/**
	 * Loads the cached rows for the stored phone, newest creattime first, and posts a rebuild so
	 * the list shows them before the server replies. With no rows, datasize becomes 0 and the old
	 * renwu_array is left unread.
	 */
	private void initData() {
		what = 0;
		SharedPreferences mySharedPreferences = getSharedPreferences("lvzhidata",
				MODE_PRIVATE);		
		//////生成本地数据库 DatabaseHelper
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
	    Cursor c = db.rawQuery("select * from renwu where  phone=? order by creattime desc",new String[]{mySharedPreferences.getString("phone", "")});
		if (c.moveToFirst()) {
			datasize=c.getCount();
			renwu_array = new String[datasize][5];
			for (int i=0;i<datasize;i++){
				renwu_array[i][0]=c.getString(c.getColumnIndex("user"));
				renwu_array[i][1]=c.getString(c.getColumnIndex("content"));
				renwu_array[i][2]=c.getString(c.getColumnIndex("creattime"));
				renwu_array[i][3]=c.getString(c.getColumnIndex("serverid"));
				renwu_array[i][4]=c.getString(c.getColumnIndex("leibie"));
				c.moveToNext();
			}	
		}else{
			datasize=0;
		}		
		c.close();
		db.close();
		handler.post(handlerResults);
	}

	public void onRefresh() {
		what = 0;
		this.getServerData();
	}
	/**
	 * Each return to the screen shows the cache first and then asks the server. what is 0 for
	 * both, so both results rebuild the list from the top.
	 */
	public void onResume() {
		super.onResume();
		what =0;
		initData();
		this.getServerData();
	}	
	/**
	 * Appends the next page from the array already in memory; no request is made.
	 */
	public void onLoad() {
		what = 1;
		handler.post(handlerResults);
	}
	/**
	 * Index of the next row of renwu_array to show, carried between runs so load-more continues
	 * where the last page ended.
	 */
	private int i = 0;
	final Handler handler = new Handler();
	final Runnable handlerResults = new Runnable() {
		public void run() {
			// ii keeps the starting index, and each branch stops pageSize rows past it. With
			// pageSize 10 and 23 rows, a refresh adds rows 0 to 9, and the next two loads add 10
			// to 19 and then 20 to 22.
			int ii = i;
			// datan starts at 1 and grows per added row, so datan-1 is the number added by this
			// run: 10, 10 and 3 in that trace, and 0 for detail and failure results.
			int datan = 1;
			switch (what) {
			case 0: /* 下拉刷新 */
				lstv.onRefreshComplete();
				list.clear();
				time.clear();
				person.clear();
				leibie.clear();
				
				// ii is the old i. When getServerData did not reset it (no network), the rebuilt
				// list keeps the rows already shown plus one page.
				i = 0;
				while (i < AutoListView.pageSize + ii) {
					if (i < datasize) {
						list.add(renwu_array[i][1]);
						person.add(renwu_array[i][0]);
						time.add(renwu_array[i][2]);
						leibie.add(renwu_array[i][4]);
						++datan;
					}
					++i;
				}
				break;
			case 1: /* 加载更多 */
				lstv.onLoadComplete();
				while (i < AutoListView.pageSize + ii) {
					if (i < datasize) {
						list.add(renwu_array[i][1]);
						person.add(renwu_array[i][0]);
						time.add(renwu_array[i][2]);
						leibie.add(renwu_array[i][4]);
						++datan;
					}
					++i;
				}
				break;
			case 5:
				Gz_renwu_look.renwu_array_look=renwu_array_look;
				Intent intent = new Intent(); 
				intent.setClass(Gz_renwu_my.this, Gz_renwu_look.class); 
				startActivity(intent); 				
				break;	
			case 3:
				lstv.onRefreshComplete();
				break;
			case 4:
				lstv.onRefreshComplete();
				break;																			
			}
			lstv.setResultSize(datan-1);
			adapter.notifyDataSetChanged();
			
			// Hidden on every branch, which ends the wait that a row tap started.
			renwulook_wait.setVisibility(View.GONE);
		}
	};

	/**
	 * Without a network only a toast appears and the list keeps the cache. Otherwise a thread
	 * downloads the list, parses each row into a new array, replaces this phone's cached rows and
	 * posts w with the array. w is 0 on success, 3 for IO failures and 4 for any other error.
	 */
	private void getServerData() {
		if (CheckNetWork.checkNet(Gz_renwu_my.this)) {
			// Resetting i before the thread starts makes the later rebuild begin at row 0; a
			// load-more request leaves i as it is.
			if (what ==0) i=0;
				new Thread(new Runnable() {
					public void run() {
						BufferedReader in = null;
						SQLiteDatabase db = null;
						int w = 0;
						String[][] array = null;
						try {
							// 超时设置
							HttpParams httpParameters = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(
									httpParameters, 12000);
							HttpConnectionParams.setSoTimeout(httpParameters,
									12000);
							HttpClient client = new DefaultHttpClient(
									httpParameters);
							HttpGet request = new HttpGet(url);
							HttpResponse response;
							response = client.execute(request);
							in = new BufferedReader(new InputStreamReader(
									response.getEntity().getContent()));
							StringBuffer sb = new StringBuffer("");
							String line = "";
							String NL = System.getProperty("line.separator");
							while ((line = in.readLine()) != null) {
								sb.append(line + NL);
							}
							in.close();
							String result = JsonFilter(sb.toString());
							result = "[" + result;  //处理为json字符串格式
							JSONArray json = new JSONArray(result);
							array = new String[json.length()][5];
							SharedPreferences mySharedPreferences = getSharedPreferences("lvzhidata",
									MODE_PRIVATE);
							DatabaseHelper dbHelper = new DatabaseHelper(Gz_renwu_my.this);
							db = dbHelper.getWritableDatabase();
							db.beginTransaction(); // 删除与写入一起生效，解析失败时保留原缓存
							db.execSQL("delete from renwu where phone=?", new Object[]{mySharedPreferences.getString("phone", "")});
							for (int i = 0; i < array.length; ++i) {
							
								JSONObject p = json.getJSONObject(i); // 得到第i位位置的json对象
								array[i][0] = p.getString("user");
								array[i][1] = p.getString("content");
								array[i][2] = p.getString("creattime");
								array[i][3] = p.getString("id");
								array[i][4] = p.getString("leibie");
								
																
								// A local id is the largest existing id plus one. It is read anew
								// for each row, so rows inserted earlier in this loop are counted,
								// and an empty table gives 1.
								int id=1;
								Cursor c=db.query("renwu",null,null,null,null,null,"id asc",null);
								if (c.moveToLast()) {
									id=Integer.parseInt(c.getString(c.getColumnIndex("id")))+1;
					    		}
								c.close();
								String s="insert into renwu (id,phone,user,content,startdate,enddate,doperson,creattime,phonecreattime,reply,do,dotime,serverid,leibie)VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
						    	// serverid keeps the server id, which initData later places at
						    	// index 3 for the detail request.
						    	db.execSQL(s, new Object[]{String.valueOf(id), p.getString("phone"), p.getString("user"), p.getString("content"), p.getString("startdate"), p.getString("enddate"), p.getString("doperson"), p.getString("creattime"), p.getString("phonecreattime"), p.getString("reply"), p.getString("do"), p.getString("dotime"), p.getString("id"), p.getString("leibie")});
							}	
							db.setTransactionSuccessful();
							db.endTransaction();
							db.close();

						} catch (java.io.IOException e1) {
							e1.printStackTrace();
							w = 3;
						} catch (java.lang.Exception e2) {
							e2.printStackTrace();
							w = 4;
						} finally {
							// After a successful run db is already closed, so this runs only after
							// an exception. Ending the transaction without
							// setTransactionSuccessful rolls back the delete and any inserts.
							if (db != null && db.isOpen()) {
								db.endTransaction();
								db.close();
							}
							// array is still null if the request failed; post reads it only when w
							// is 0.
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
	
		}else{
			Toast.makeText(Gz_renwu_my.this, "没有可用网络",Toast.LENGTH_SHORT).show();
		}			
	}
	
	    /**
	     * Drops everything before the first '{', so '[{"a":1}]' becomes '{"a":1}]' and the
	     * callers' leading '[' restores it. Without a brace it cuts after the first '['. With
	     * neither, indexOf gives -1, so the whole string is kept. CRLF line ends become LF.
	     */
	    public static String JsonFilter(String jsonstr){
	    	jsonstr=jsonstr.substring(jsonstr.contains("{") ? jsonstr.indexOf("{") : jsonstr.indexOf("[")+1); // 空列表"[]"只留"]"
	    	jsonstr=jsonstr.replace("\r\n", "\n");
	    	return jsonstr;
	    }
		public void onClick(View v) {
			
		}	    

	// 线程的结果在UI线程上交给列表，what、renwu_array与datasize只在UI线程上改
	private void post(final int w, final String[][] array) {
		handler.post(new Runnable() {
			public void run() {
				// Only a successful list download (w of 0) swaps the data; failures and detail
				// results keep the current array and count.
				what = w;
				if (w == 0) {
					renwu_array = array;
					datasize = array.length;
				}
				handlerResults.run();
			}
		});
	}
}
