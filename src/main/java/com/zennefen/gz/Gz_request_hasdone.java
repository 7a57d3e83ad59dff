/*
 * Shows the current user's approved requests in a paged pull-to-refresh list. It reads a local
 * SQLite cache first and then replaces it from the server. initData fills request_array from the
 * request table. getServerData downloads JSON on a worker thread, rewrites the cached approved
 * rows in one transaction and hands the parsed rows back through post. Every result, success or
 * failure, reaches handlerResults on the UI thread through the shared Handler, where the field
 * what decides whether the visible lists are rebuilt, extended, cleared or left alone; tapping a
 * row fetches its detail the same way and, on success, opens Gz_request_look.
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

public class Gz_request_hasdone extends Activity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener,View.OnClickListener{
	//已审批的请求列表
	private ListViewAdapter_request adapter;
	private AutoListView lstv;
	
	private TextView mTipTextView;
	ProgressBar renwulook_wait;//进度条
	
	/**
	 * Starts at 160 but is overwritten by initData with the cached row count (or 0) and by post
	 * with the downloaded row count; handlerResults never reads a row at or past it.
	 */
	public static int datasize=160;//数据条数
	/**
	 * The four lists run in parallel and feed the adapter: entry n of each belongs to the same
	 * request, so they are always added to and cleared together.
	 */
	private List<String> person = new ArrayList<String>();
	private List<String> list = new ArrayList<String>();
	private List<String> time = new ArrayList<String>();
	private List<String> leibie = new ArrayList<String>();//请求类别
	/**
	 * Replaced in onCreate by a version carrying the doperson query parameter; being static, the
	 * last value set is shared by every instance.
	 */
	public static String url=BuildConfig.SERVER+"request_hasdone.php";
	public static String url2=BuildConfig.SERVER+"requestlook.php";
	/**
	 * One row per request holding user, content, creattime, server id and leibie in that column
	 * order; the click handler reads column 3 to build the detail URL.
	 */
	private String[][]  request_array;
	/**
	 * Filled by the detail thread in the order user, content, doperson, startdate, enddate,
	 * creattime, do, leibie, and handed to Gz_request_look in case 5.
	 */
	private String[] request_array_look =new String[8];//查看单条动态
	/**
	 * Mode read by handlerResults: 0 rebuilds the first page, 1 appends a page, 3 only stops the
	 * refresh indicator, 4 clears the list, 5 opens the detail screen.
	 */
	private int what;
	/**
	 * Next index of request_array to display; handlerResults advances it while paging and a
	 * refresh resets it to 0.
	 */
	private int i=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView and set with
		// setFeatureInt after it, or the custom title layout is not applied.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.autolist);

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebtn_renwu);
		TextView renwutitle = (TextView)this.findViewById(R.id.renwu_title);
		renwutitle.setText("已审批");
		
		SharedPreferences mySharedPreferences=getSharedPreferences("lvzhidata", Activity.MODE_PRIVATE);
		//按办理人重写url
		url = BuildConfig.SERVER+"request_hasdone.php?doperson="+mySharedPreferences.getString("user", "");
		
		lstv = (AutoListView) findViewById(R.id.lstv);
		renwulook_wait=(ProgressBar)this.findViewById(R.id.renwulook_wait);
		// The adapter receives these four list objects; handlerResults mutates the same objects
		// and then calls notifyDataSetChanged.
		adapter = new ListViewAdapter_request(this, list, person, time,leibie);
        lstv.setAdapter(adapter);
        lstv.setOnRefreshListener(this);// 设置刷新时事件监听器
        lstv.setOnLoadListener(this);// 设置加载时事件监听器
        //先显示本地数据
        initData();
        
        lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
        	
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	//改url2
        		url2=BuildConfig.SERVER+"requestlook.php?id="+request_array[position-1][3];
        		//开启新线程，显示进度条等信息
        		renwulook_wait.setVisibility(View.VISIBLE);
        		// The array is indexed at position minus one, so list position 1 maps to
        		// request_array[0]. The download runs off the UI thread and reports back only
        		// through post.
        		new Thread(new Runnable(){
        			public void run() {
        				BufferedReader reader = null;
        				StringBuffer sb = null;
        				try {
        					
        					//读取json数据，出现网络问题直接退出
        					HttpParams params = new BasicHttpParams(); 
        					//设置连接超时和Socket超时（该时间为Socket没有传输数据的时间）
        					HttpConnectionParams.setConnectionTimeout(params, 12000); 
        					// Both limits are 12 seconds; a timeout surfaces as an IOException and
        					// ends in post(3), which keeps the list and hides the progress bar.
        					HttpConnectionParams.setSoTimeout(params, 12000); 
        					HttpClient httpClient = new DefaultHttpClient(params); 
        					HttpGet httpGet = new HttpGet(url2);
        					HttpResponse response = httpClient.execute(httpGet); 
        					reader = new BufferedReader( new InputStreamReader( response.getEntity().getContent()));
        		            sb = new StringBuffer("");
        					String line = "";
        		            String NL = System.getProperty("line.separator");
        					while ((line = reader.readLine()) != null) 
        					{
        						sb.append(line + NL);
        					}
        					reader.close();
        				} 
        				catch (IOException e) 
        				{
        					e.printStackTrace();
        					post(3, null);//无法读取网络Json数据，停止！
        					return;
        				}
        				catch (Exception e)
        				{
        					e.printStackTrace();	
        					post(3, null);//未知异常，停止！详情失败不清空列表
        					return;
        				}
        				finally
        				{
        					if (reader != null)
        					{
        						try {
        							reader.close();
        						} catch (IOException e) {
        							e.printStackTrace();
        						}
        					}
        				}
        				// JsonFilter drops everything before the first '{' and '[' is put back, so
        				// a reply like [{"id":"7"}] parses as a one-element array and only its
        				// first object is read.
        				try {
        					//获取Json数据，处理后通知ui刷新显示
        					String JsonStr=JsonFilter(sb.toString());
        					//必须表明是jsonArry格式，不能解析成json JSONObject
        					JsonStr="[" + JsonStr;
        					JSONArray json = new JSONArray(JsonStr);
        					JSONObject result =  json.getJSONObject(0);
        					
        					request_array_look[0]=result.getString("user");
        					request_array_look[1]=result.getString("content");
        					request_array_look[2]=result.getString("doperson");
        					request_array_look[3]=result.getString("startdate");
        					request_array_look[4]=result.getString("enddate");
        					request_array_look[5]=result.getString("creattime");
        					request_array_look[6]=result.getString("do");
        					request_array_look[7]=result.getString("leibie");
        					// id must be an integer string; a parse failure lands in the catch
        					// below and posts 3, so the list is kept and no detail screen opens.
        					Gz_request_look.myid=Integer.parseInt(result.getString("id"));
        					Gz_request_look.phonecreattime=result.getString("phonecreattime");
        				} catch (Exception e) {
        					
        					e.printStackTrace();
        					post(3, null);//未知异常Json解析中，停止！详情失败不清空列表
        					return;
        				}
        				
        				// All detail values are assigned before this post, so case 5 hands over a
        				// complete array.
        				post(5, null);//ui刷新显示，5表示成功
        			}   //for run()
        		}).start();
        		
        	} //on OnItemClick
        });
        	
		
		Button new_back = (Button) this.findViewById(R.id.renwu_back);
		new_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		Button renwu_new_button = (Button) this.findViewById(R.id.renwu_new_button);
		renwu_new_button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent_jump = new Intent();
				intent_jump.setClass(Gz_request_hasdone.this, Gz_request_new.class);
				startActivity(intent_jump);
				// finish removes this screen, so going back from the new-request screen does not
				// return here.
				finish();
			}
		});
		
	}
	
	/**
	 * Required by View.OnClickListener; the real click handling lives in the anonymous listeners
	 * set in onCreate.
	 */
	public void onClick(View arg0) {
		
	}
	
	/**
	 * Loads cached approved requests (do = 1) for the stored user, newest creattime first, so the
	 * list has content before the network answers. When rows exist it queues handlerResults with
	 * what 0; with no rows only datasize becomes 0 and request_array keeps its previous value.
	 */
	private void initData() {
		what=0;
    	SharedPreferences mySharedPreferences=getSharedPreferences("lvzhidata", Activity.MODE_PRIVATE);
    	
		//从本地数据库读取已审批的请求
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select * from request where do=? and doperson=? order by creattime desc", new String[]{"1",mySharedPreferences.getString("user", "")});
		if (c.moveToFirst()) {
			datasize=c.getCount();
			//初始化数组
			request_array = new String[datasize][5];
        	for(int i=0; i<datasize; i++) {
       		    request_array[i][0]=c.getString(c.getColumnIndex("user"));//数据序列字段	
        		request_array[i][1]=c.getString(c.getColumnIndex("content"));
       		    request_array[i][2]=c.getString(c.getColumnIndex("creattime"));//数据序列字段	
       		    request_array[i][3]=c.getString(c.getColumnIndex("serverid"));//对应服务器的ID号
       		    request_array[i][4]=c.getString(c.getColumnIndex("leibie"));//请求类别
       		    // The loop is bounded by getCount, so the cursor is never read past its last row.
       		    c.moveToNext();
        	}
        	// Queued on the UI thread's Handler, so the list is filled after onCreate has
        	// finished.
        	handler.post(handlerResults);
		}else{
			datasize=0;
		}
		c.close();
		db.close();
	}
	
	/**
	 * Pull-to-refresh reloads from the server and rebuilds the list from its first row.
	 */
	public void onRefresh() {
		what=0;
		getServerData();
	}

	@Override
	public void onResume(){
		super.onResume();
		what=0;
		getServerData();//更新后台数据

	}
	
	/**
	 * Paging uses only rows already held in request_array and makes no network request;
	 * handlerResults appends the next page starting at i.
	 */
	public void onLoad() {
		what=1;//表示翻页增加数据
		handler.post(handlerResults);
	}
	
	final Handler handler = new Handler();
	//用于在子线程中更新UI
	private void getServerData()
	{
		//先检测网络是否可用，不可用跳出
		if (!CheckNetWork.checkNet(this))
		{			
			// Returns without starting a thread, so no result is posted and the current list stays
			// as it is.
			Toast.makeText(Gz_request_hasdone.this, "没有可用网络", Toast.LENGTH_SHORT).show();
			return;
		}	
		
		//设立规则，如果what等于0，则为刷新数据，则i为0，如果为1，则为加加
		if(what==0)
		    i=0;

		// The worker reads the whole reply, then parses and caches it. A network error posts 3 and
		// keeps the list; any other error posts 4 and clears it.
		new Thread(new Runnable(){
			
			public void run() {
				BufferedReader reader = null;
				StringBuffer sb = null;
				String JsonStr;
				
				try {
					
					//读取json数据，出现网络问题直接退出
					HttpParams params = new BasicHttpParams(); 
					//设置连接超时和Socket超时（该时间为Socket没有传输数据的时间）
					HttpConnectionParams.setConnectionTimeout(params, 12000); 
					HttpConnectionParams.setSoTimeout(params, 12000); 
					HttpClient httpClient = new DefaultHttpClient(params); 
					HttpGet httpGet = new HttpGet(url);
					HttpResponse response = httpClient.execute(httpGet); 
					reader = new BufferedReader( new InputStreamReader( response.getEntity().getContent()));
		            sb = new StringBuffer("");
					String line = "";
		            String NL = System.getProperty("line.separator");
					while ((line = reader.readLine()) != null) 
					{
						sb.append(line + NL);
					}
					reader.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					post(3, null);//无法读取网络Json数据，停止！
					return;
				}
				catch (Exception e)
				{
					e.printStackTrace();	
					post(4, null);//未知异常，停止！
					return;
				}
				finally
				{
					if (reader != null)
					{
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				SQLiteDatabase db = null;
				String[][] array = null;
				try {
					//获取Json数据，处理后通知ui刷新显示
					JsonStr=JsonFilter(sb.toString());
					//必须表明是jsonArry格式，不能解析成json JSONObject
					JsonStr="[" + JsonStr;
					JSONArray json = new JSONArray(JsonStr);
					// Five columns, matching request_array, so post can swap this array in
					// directly.
					array = new String[json.length()][5];
					
					//此时把获取的数据填到物理数据库
					DatabaseHelper dbHelper = new DatabaseHelper(Gz_request_hasdone.this);
					db = dbHelper.getWritableDatabase();
					db.beginTransaction(); // 删除与写入一起生效，解析失败时保留原缓存
					// Rows with other do values stay in the table; only cached approved rows are
					// replaced.
					db.execSQL("delete from request where do='1'");

					// This loop's i shadows the field i, so the paging position is untouched while
					// rows are parsed.
					for(int i=0;i<array.length; i++)
					{
						//获取一个目标对象
						JSONObject result =  json.getJSONObject(i);
						array[i][0]=result.getString("user");
						array[i][1]=result.getString("content");
						array[i][2]=result.getString("creattime");
						array[i][3]=result.getString("id");//服务器传回的id作为本地数据的serverid
						array[i][4]=result.getString("leibie");//请求类别
						//把url的数据填到数据库各字段
						String phone=result.getString("phone");
						String user=result.getString("user");
						String content=result.getString("content");
						String startdate=result.getString("startdate");
						String enddate=result.getString("enddate");
						
						String doperson=result.getString("doperson");
						String creattime=result.getString("creattime");
						String phonecreattime=result.getString("phonecreattime");
						String reply=result.getString("reply");
						String dostr=result.getString("do");
						String dotime=result.getString("dotime");
						String serverid=result.getString("id");//序列号作为serverid
						String leibie=result.getString("leibie");//请求类别

						// Local ids are assigned by hand as the highest existing id plus one,
						// re-queried for every row so that rows inserted earlier in this loop
						// count. Example: if the last id is 41, the next three inserts get 42, 43
						// and 44; an empty table starts at 1.
						Cursor c = db.query("request", null, null, null,null, null,"id asc",null);
						//有的话取最后个 id+1，没有的话为1
						int idpara;
						if (c.moveToLast()) {
							idpara=Integer.parseInt(c.getString(c.getColumnIndex("id")))+1;
						}
						else
						{
							idpara=1;
						}
						c.close();

						String sql="insert into request (id,phone,user,content,startdate,enddate,doperson,creattime,phonecreattime,reply,do,dotime,serverid,leibie)"+
								"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
						// The server id is stored as serverid, which initData later reads back
						// into column 3 for the detail URL.
						db.execSQL(sql, new Object[]{String.valueOf(idpara),phone,user,content,startdate,enddate,doperson,creattime,phonecreattime,reply,dostr,
								dotime,serverid,leibie});
					}
					// Marking success before endTransaction commits the delete and all inserts as
					// one unit.
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				} catch (Exception e) {
					
					e.printStackTrace();
					// db is still null if the failure came before the database was opened;
					// otherwise ending without the success mark rolls the delete and inserts back.
					if (db != null && db.isOpen()) {
						db.endTransaction();
						db.close();
					}
					post(4, null);//未知异常Json解析中，停止！
					return;
				}
				
				// The parsed rows reach the UI thread through post, which swaps them into
				// request_array before the list is rebuilt.
				post(0, array);//ui刷新显示此次加载的数据json
			}   //for run()
		}).start();
		
	}   //getServerData()
	
	
	//用于 runable 更新UI
		final Runnable handlerResults = new Runnable(){
			// Must run on the UI thread because it changes the adapter's lists and the list view;
			// it is only ever reached through the Handler.
			public void run() {
				int ii=i;//本次显示前的位置
				int k=0;//本次加入的条数
		    	switch(what)
		    	{
		    	case 0:
		    		lstv.onRefreshComplete();
		    		list.clear();
		    		time.clear();
		    		person.clear();
		    		leibie.clear();
		    		// Rebuilds from row 0 up to ii plus one page, and a refresh has reset i to 0,
		    		// so one page is shown. Example with a page size of 20 and 45 rows: rows 0 to
		    		// 19 are added, k is 20 and i ends at 20.
		    		for(i=0; i<(ii+AutoListView.pageSize); i++)
		    		{
		    			//数据大小和有数据为条件
		    			if(i<datasize&&request_array[i][0]!=null)
		    			{
		    				k++;
		    			    person.add(request_array[i][0]);
			        		list.add(request_array[i][1]);
			        		time.add(request_array[i][2]);
			        		leibie.add(request_array[i][4]);
		    			}
		    		}	
		    		
		    		break;
		    		
		    	case 1:
		    		lstv.onLoadComplete();
		    		// Continues from i: with 45 rows the next load adds rows 20 to 39 (k 20), the
		    		// one after adds 40 to 44 (k 5), and later loads add nothing.
		    		for(; i<(ii+AutoListView.pageSize); i++)
		    		{
		    			//数据大小和有数据为条件
		    			if(i<datasize&&request_array[i][0]!=null)
		    			{
		    				k++;
		    			    person.add(request_array[i][0]);
			        		list.add(request_array[i][1]);
			        		time.add(request_array[i][2]);
			        		leibie.add(request_array[i][4]);
		    			}
		    		}	
	                break;
	                
		    	case 3:
		    		// Network failure: only the refresh indicator stops, and the rows already
		    		// shown stay.
		    		lstv.onRefreshComplete();
		    		break;
		    		
			    case 4:
		    		lstv.onRefreshComplete();
		    		list.clear();
		    		time.clear();
		    		person.clear();
		    		leibie.clear();
		    		break;
			    	
		    	case 5://跳转查看
					// Gz_request_look reads the eight values from its static field, so they are
					// set before startActivity.
					Gz_request_look.request_array_look = request_array_look;//activity中是静态的变量
					Intent intent = new Intent();
					intent.setClass(Gz_request_hasdone.this, Gz_request_look.class);
					startActivity(intent);
					break;

		    	
		    	}
		    	//告知列表本次加入的条数
		    	lstv.setResultSize(k);
		    	//适应数据
				adapter.notifyDataSetChanged();
				// Hidden in every case, so a detail request ends the progress bar whether it
				// succeeded or failed.
				renwulook_wait.setVisibility(View.GONE);
		    }
	};

	/**
	 * Cuts the reply so it starts at its first '{', and callers then prepend '['. Example:
	 * [{"id":"7"}] becomes {"id":"7"}] and then [{"id":"7"}] again. A reply with neither '{' nor
	 * '[' is returned whole, because indexOf gives -1 and adding one yields 0.
	 */
	public static String JsonFilter(String Jsonstr)
	{
			int index=Jsonstr.contains("{") ? Jsonstr.indexOf("{") : Jsonstr.indexOf("[")+1;//去掉第一个{之前的内容，空列表"[]"只留"]"
			Jsonstr=Jsonstr.substring(index);
			Jsonstr=Jsonstr.replace("\r\n", "\n");//统一换行符
			return Jsonstr;
	}

	// 线程的结果在UI线程上交给列表，what、request_array与datasize只在UI线程上改
	private void post(final int w, final String[][] array) {
		handler.post(new Runnable() {
			public void run() {
				what = w;
				// Only a success carries rows; the other codes keep request_array and datasize as
				// they were.
				if (w == 0) {
					request_array = array;
					datasize = array.length;
				}
				// Called directly inside this posted Runnable, so handlerResults sees the value of
				// what set just above.
				handlerResults.run();
			}
		});
	}
	
}
