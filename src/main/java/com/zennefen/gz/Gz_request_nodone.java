/*
 * Shows the current user's pending requests (rows with do = "0" for that doperson) in a paged
 * pull-to-refresh list, and opens a detail screen on tap. On create, the list is filled from the
 * local SQLite request table. On every resume or pull-to-refresh, a worker thread fetches the list
 * from the server, replaces the pending rows of that table in one transaction and hands the parsed
 * rows back. Every thread result goes through post, which sets what and, after a successful fetch,
 * the row array on the UI thread before running handlerResults. handlerResults then fills the four
 * parallel lists shown by ListViewAdapter_request, one page at a time.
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

public class Gz_request_nodone extends Activity implements  AutoListView.OnRefreshListener, AutoListView.OnLoadListener,
android.view.View.OnClickListener {
	private TextView mTipTextView;
	ProgressBar renwulook_wait;
	/**
	 * Picks the branch handlerResults takes: 0 rebuilds from the first row, 1 appends the next
	 * page, 3 stops refreshing, 4 stops refreshing and empties the list, and 5 opens the detail
	 * screen.
	 */
	private int what;
	 /**
	  * These four lists are parallel, so entry k of each belongs to the same row. They are handed
	  * to the adapter by reference, so handlerResults changes them in place and then notifies it.
	  */
	 private List<String> person=new ArrayList<String>();
	 private List<String> list=new ArrayList<String>();
	 private List<String> time=new ArrayList<String>();
	 private List<String> leibie=new ArrayList<String>();
	 /**
	  * One row per request, with columns 0 user, 1 content, 2 creattime, 3 server id and 4 leibie.
	  * It is filled from the local table by initData, or from the server response through post.
	  */
	 private String [][]request_array;
	 /**
	  * Holds the fields of one request fetched for the detail screen, in the order user, content,
	  * doperson, startdate, enddate, creattime, do, leibie.
	  */
	 private String [] request_array_look=new String[8];
	 private AutoListView lstv;
		/**
		 * Index of the next row of request_array to show; handlerResults advances it, and it is
		 * reset to 0 before a full refresh.
		 */
		private int i=0;
		 public static String url=BuildConfig.SERVER+"request_nodone.php";
		 /**
		  * Number of valid rows in request_array; handlerResults never reads a row at or past it.
		  */
		 public static int datasize=160;
		 public static String url2=BuildConfig.SERVER+"requestlook.php";
	private ListViewAdapter_request adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//定义标题，这句话必须放在setContentView之前执行
		setContentView(R.layout.autolist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebtn_renwu);
		TextView mTitle = (TextView) findViewById(R.id.renwu_title);//自定义标题栏中间文字
	    mTitle.setText("待批示");  //设置标题栏中间的文字
	    

		 //下列代码从本地获取用户名信息
			SharedPreferences mySharedPreferences = this.getSharedPreferences("lvzhidata",Activity.MODE_PRIVATE);
			String username=mySharedPreferences.getString("user", "");
			// The list request is filtered by the stored user name; getServerData reads this
			// static field from its worker thread.
			url=BuildConfig.SERVER+"request_nodone.php?doperson="+username;
		    
		    
		 lstv = (AutoListView) findViewById(R.id.lstv);
		 renwulook_wait = (ProgressBar) findViewById(R.id.renwulook_wait);
		 adapter=new ListViewAdapter_request(Gz_request_nodone.this, list,person,time,leibie);
		 lstv.setAdapter(adapter);
		 lstv.setOnRefreshListener(this);
		 lstv.setOnLoadListener(this);
		
		 
		 initData();









		 lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
                 // The click position is one more than the row index in request_array, and column
                 // 3 holds the server id that requestlook.php is queried with.
                 url2=BuildConfig.SERVER+"requestlook.php?id="+request_array[position-1][3];
                 renwulook_wait.setVisibility(View.VISIBLE);//进度条可见
               //打开新的线程来下载数据
      			new Thread(new Runnable(){
      			    public void run(){
      			    	BufferedReader in = null;
      			    	int w = 0;
      		        try {
      		                HttpParams params = new BasicHttpParams();
      		                HttpConnectionParams.setConnectionTimeout(params, 12000);//设置连接超时
      		                HttpConnectionParams.setSoTimeout(params, 12000); //设置请求超时12秒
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
      		                // JsonFilter keeps the text from the first "{" on, so a "[" is put
      		                // back in front to rebuild the array; only its first object is read.
      		                String jsonstr=JsonFilter(sb.toString());
    		       			jsonstr="["+jsonstr;
                          JSONArray json = new JSONArray(jsonstr);
                          JSONObject jsonlook = json.getJSONObject(0);
                          request_array_look[0]=jsonlook.getString("user");
                          request_array_look[1]=jsonlook.getString("content");
                          request_array_look[2]=jsonlook.getString("doperson");
                          request_array_look[3]=jsonlook.getString("startdate");
                          request_array_look[4]=jsonlook.getString("enddate");
                          request_array_look[5]=jsonlook.getString("creattime");
                          request_array_look[6]=jsonlook.getString("do");
                          request_array_look[7]=jsonlook.getString("leibie");
                          // A non-numeric id throws here and falls into the generic catch, so the
                          // detail screen is not opened.
                          Gz_request_look.myid=Integer.parseInt(jsonlook.getString("id"));
                          Gz_request_look.phonecreattime=jsonlook.getString("phonecreattime");
                          // A value of 5 makes handlerResults pass request_array_look to
                          // Gz_request_look and start it.
                          w=5;
      			      }catch (IOException e) {
      		                w=3;
      		                e.printStackTrace();
      		        } catch (Exception e) {
      		                w=3; //详情失败不清空列表
      		                e.printStackTrace();
      		        } finally {
      		                // This runs on success and on failure alike, so the progress bar shown
      		                // on click is always hidden again; the null array is ignored because w
      		                // is never 0 here.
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
		 
		 
		//返回键：
			Button back = (Button) findViewById(R.id.renwu_back);
			    back.setOnClickListener(new View.OnClickListener() { 
			            public void onClick(View v) { 
			            	Gz_request_nodone.this.finish();
			            } 
			    });
		
			    //添加按钮：
				Button new_renwu = (Button) findViewById(R.id.renwu_new_button);
				    new_renwu.setOnClickListener(new View.OnClickListener() { 
				            public void onClick(View v) { 

				            Intent intent_new_renwu=new Intent();
				            intent_new_renwu.setClass(Gz_request_nodone.this,Gz_request_new.class);
				    		startActivity(intent_new_renwu);
				    		Gz_request_nodone.this.finish();//关闭当前页面
				            } 
				    });
	}
	
	
	  private void initData(){
		    // With what set to 0, the handlerResults posted below rebuilds the list from the first
		    // row.
		    what=0;
		    //下面是数据库读取并显示数据
			SharedPreferences mySharedPreferences = this.getSharedPreferences("lvzhidata",Activity.MODE_PRIVATE);
			String username=mySharedPreferences.getString("user", "");
			DatabaseHelper dbHelper = new DatabaseHelper(this); //实例化SQLite辅助类DatabaseHelper
			SQLiteDatabase db = dbHelper.getWritableDatabase();	//获取DatabaseHelper实例的数据库链接
			Cursor c=db.rawQuery("select * from request where do=? and doperson=? order by creattime desc", new String[]{"0",username});
		    if (c.moveToFirst()){
		    	datasize=c.getCount();
		    	 // The array is rebuilt with exactly datasize rows; for example, 3 cached rows
		    	 // give a 3-by-5 array.
		    	 request_array=new String[datasize][5];
		    	 String creattime;
		    	 for(int i=0;i<datasize;i++){
		    		 request_array[i][0]=c.getString(c.getColumnIndex("user"));
		    		 request_array[i][1]=c.getString(c.getColumnIndex("content"));
		    		 creattime=c.getString(c.getColumnIndex("creattime"));
		    		 request_array[i][2]=creattime;
		    		 request_array[i][3]=c.getString(c.getColumnIndex("serverid"));
		    		 request_array[i][4]=c.getString(c.getColumnIndex("leibie"));
		    		
		    		 c.moveToNext();
		    	 }
		    	 // Posting queues the list fill behind the current UI message, so it runs after
		    	 // onCreate has finished wiring up the list.
		    	 handler.post(handlerResults);
		    }else{
		    	// With an empty cache nothing is posted, and the list stays empty until the server
		    	// fetch started in onResume returns.
		    	datasize=0;
		    }
		    c.close();
		    db.close();
		  }
	
	
	final Handler handler = new Handler();
	// Create runnable for posting
	final Runnable handlerResults = new Runnable() {

		@Override
		public void run() {
			// count is the number of rows actually added in this pass, and it is reported to the
			// list through setResultSize.
			int count = 0;
			// start is read before case 0 resets i, so a refresh shows rows 0 up to start plus
			// pageSize. getServerData sets i to 0 first, which makes that exactly one page.
			int start=i;
			switch (what) {
			case 0:
				lstv.onRefreshComplete();
				list.clear();
				time.clear();
				person.clear();
				leibie.clear();
				
				
				i=0;
				// Indices at or past datasize, and rows with a null user, are skipped but still
				// advance i. For example, with datasize 5 and start 0, only rows 0 to 4 are added
				// and count is 5, while i still ends at pageSize.
				while(i<start+AutoListView.pageSize){   //后面多余的无效别拿出来显示，下同
					if(i<datasize){
						if(request_array[i][0]!=null){
					count++;
					person.add(request_array[i][0]);
			    	list.add(request_array[i][1]);
			    	time.add(request_array[i][2]);
			    	leibie.add(request_array[i][4]);}}
					i++;
				}
				break;
			case 1:
				// Appends the next page after the rows already shown, without clearing the lists.
				lstv.onLoadComplete();
				while(i<start+AutoListView.pageSize){
					if(i<datasize){
						if(request_array[i][0]!=null){
					count++;
					person.add(request_array[i][0]);
			    	list.add(request_array[i][1]);
			    	time.add(request_array[i][2]);
			    	leibie.add(request_array[i][4]);}}
					i++;
				}
				break;
			// A value of 3 comes from a network failure in either thread, and the rows already
			// shown stay visible.
			case 3:
				lstv.onRefreshComplete();
				break;
			// A value of 4 comes from a parse or database failure of the list fetch. It empties
			// the shown list, while the local table keeps its old rows because the transaction is
			// rolled back.
			case 4:
				lstv.onRefreshComplete();
				list.clear();
				time.clear();
				person.clear();
				leibie.clear();
				break;
			case 5:
				Gz_request_look.request_array_look=request_array_look;
				 Intent intent_look=new Intent();
				 intent_look.setClass(Gz_request_nodone.this,Gz_request_look.class);
				 startActivity(intent_look);
				break;
			default:
				break;
			}

			// In cases 3, 4 and 5, count stays 0.
			lstv.setResultSize(count);
			adapter.notifyDataSetChanged();
			renwulook_wait.setVisibility(View.GONE);//隐藏进度条
		}
	};

	@Override
	public void onLoad() {
		 // Only shows more of the rows already held in request_array; the server is not contacted.
		 what=1;
		handler.post(handlerResults);
	}
	@Override
	public void onRefresh() {
		 what=0;
		getServerData();
	}
	
	  @Override
	  public void onResume(){
		    super.onResume();
		    what=0;
		    getServerData();
	  }
	
	private void getServerData() {
		// Without a network the fetch is skipped and only a toast appears; i and what keep their
		// values.
		if(CheckNetWork.checkNet(Gz_request_nodone.this)){

		// i is reset here on the UI thread so that case 0 of handlerResults starts from row 0.
		if (what == 0)
			i = 0;
		new Thread(new Runnable() {
			public void run() {
				BufferedReader in = null;
				SQLiteDatabase db = null;
				int w = 0;
				// array stays null on failure; post reads it only when w is still 0, that is, when
				// no exception was caught.
				String[][] array = null;
		        try {
		                HttpParams params = new BasicHttpParams();
		                HttpConnectionParams.setConnectionTimeout(params, 12000);//设置连接超时
		                HttpConnectionParams.setSoTimeout(params, 12000); //设置请求超时12秒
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
		       			String jsonstr=JsonFilter(sb.toString());
		       			jsonstr="["+jsonstr;
			       			 JSONArray json = new JSONArray(jsonstr);
			       			 //下面是拿数据做adapter
			       			 array=new String[json.length()][5];
			       			 DatabaseHelper dbHelper = new DatabaseHelper(Gz_request_nodone.this);  //打开数据库
			       						db = dbHelper.getWritableDatabase();	
			       						db.beginTransaction(); // 删除与写入一起生效，解析失败时保留原缓存
			       						// Rows already marked done stay in the cache; only the
			       						// pending ones are replaced by the server's list.
			       						db.execSQL("delete from request where do='0'");  //只删除未完成的。
						       			for(int i=0;i<array.length;i++){
				       						JSONObject jsondata = json.getJSONObject(i);   	
										  	 array[i][0]=jsondata.getString("user");
										  	 array[i][1]=jsondata.getString("content");
										  	 array[i][2]=jsondata.getString("creattime");
										  	 array[i][3]=jsondata.getString("id");
										  	 array[i][4]=jsondata.getString("leibie");
										  	 
					       					// 下面获取数据库中最新的id号来手动增加id号为新加数据分配id号
					       					   Cursor c=db.query("request", null, null, null, null, null, "id asc", null);
					       					   int new_id;
					       					   if (c.moveToLast()){
					       						   String lastId=c.getString(c.getColumnIndex("id"));  
					       						   new_id=Integer.parseInt(lastId)+1;
					    					  }else{
					    						  new_id=1;
					    					  } 
					    					  c.close();
											  	 // The server's id is stored as serverid, which
											  	 // initData later reads into column 3 for the detail
											  	 // request.
											  	 String sql = "insert into request (id,phone,user,content,startdate,enddate,doperson,creattime,phonecreattime,reply,do,dotime,serverid,leibie)VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
										  	db.execSQL(sql, new Object[]{
										                String.valueOf(new_id),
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
										                jsondata.getString("leibie")});
						       			}
						       			 // After this commit db is closed, so the isOpen check in
						       			 // the finally block skips a second endTransaction.
						       			 db.setTransactionSuccessful();
						       			 db.endTransaction();
						       			 db.close();    //关闭数据库
		      						
		       					 
		       		   
		       			
		       			
		       		 //以上是从服务器获取JSON并解析相关代码
		      			         
	      }catch (IOException e) {
	                w=3;
	                e.printStackTrace();
	        } catch (Exception e) {
	                w=4;
	                e.printStackTrace();
	        } finally {
	                // Ending the transaction without setTransactionSuccessful rolls back the
	                // delete and any inserts made before the failure.
	                if (db != null && db.isOpen()) {
	                        db.endTransaction();
	                        db.close();
	                }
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
		
		
		}
		else{
			Toast.makeText(this, "没有可用网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	
    //下面JsonFilter函数把发的返回的JSON字符串头部的一些杂乱的字符去掉。
	  public static String JsonFilter(String jsonstr) 
	  { 
	      // For example, xx[{"a":1}] becomes {"a":1}], and the "[" the caller puts in front gives
	      // [{"a":1}] again. "[]" becomes "]" and then "[]", an empty array. If neither bracket is
	      // present, indexOf gives -1, so the whole string is kept.
	      jsonstr=jsonstr.substring(jsonstr.contains("{") ? jsonstr.indexOf("{") : jsonstr.indexOf("[")+1);  //此方法把返回的JSON字符串头部的一些杂乱的字符去掉，空列表"[]"只留"]"。
	      // Turns CRLF line endings into LF.
	      jsonstr=jsonstr.replace("\r\n", "\n");  
	      return jsonstr; 
	  }

	// 线程的结果在UI线程上交给列表，what、request_array与datasize只在UI线程上改
	private void post(final int w, final String[][] array) {
		handler.post(new Runnable() {
			public void run() {
				what = w;
				// Only w = 0 marks a successful list fetch, so only then is the shown data
				// replaced.
				if (w == 0) {
					request_array = array;
					datasize = array.length;
				}
				// Called directly, because this Runnable already runs on the UI thread once what
				// is set.
				handlerResults.run();
			}
		});
	}
	
}
