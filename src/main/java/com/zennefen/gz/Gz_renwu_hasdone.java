/*
 * Shows the signed-in user's completed tasks in a paged list and opens a task's detail screen when
 * a row is tapped. Rows come first from the local SQLite "renwu" cache (rows with do=1). They are
 * then refreshed from the server on resume or pull-to-refresh: a background thread rewrites the
 * cache and hands the parsed rows to the UI thread through post. Every result goes through
 * handlerResults, which reads the shared fields what, i, renwu_array and datasize to decide what
 * the list shows.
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

public class Gz_renwu_hasdone extends Activity implements  AutoListView.OnRefreshListener, AutoListView.OnLoadListener, View.OnClickListener{
	/**
	 * Shown while a tapped row's detail is being fetched; hidden at the end of every
	 * handlerResults run, whatever the outcome.
	 */
	ProgressBar renwulook_wait;
	/**
	 * list, person, time and leibie are parallel lists passed to the adapter, so index n in each
	 * belongs to the same row; they must always grow and shrink together.
	 */
	private List<String> list = new ArrayList<String>();
	private List<String> person = new ArrayList<String>();
	private List<String> time = new ArrayList<String>();
	private List<String> leibie = new ArrayList<String>();
    private AutoListView lstv;
    private TextView mTipTextView;
    private ListViewAdapter adapter;
    /**
     * One row per task: 0 user, 1 content, 2 creattime, 3 server id, 4 leibie; the item click
     * handler reads column 3 to build the detail request.
     */
    private String[][] renwu_array;
    
    /**
     * Filled by the detail thread in a fixed order (user, content, doperson, startdate, enddate,
     * creattime, do, leibie) and handed to Gz_renwu_look by reference in case 5.
     */
    private String[] renwu_array_look = new String[8];
    /**
     * Selects the handlerResults branch: 0 refill from the start, 1 append a page, 3 network
     * failure, 4 other failure, 5 open the detail screen.
     */
    private int what;
    /**
     * Index of the next renwu_array row to display; it can run past datasize because each page
     * advances it by a full page size.
     */
    private int i=0;
    /**
     * Replaced by the real row count on every local load or server result; initData sets it to 0
     * when the cache is empty.
     */
    public static int datasize=160;
    
	public static String url = BuildConfig.SERVER+"renwu_hasdone.php";
	public static String url2 = BuildConfig.SERVER+"renwulook.php";
	final Handler handler = new Handler(); 
	
	final Runnable handlerResults= new Runnable() {
		@Override
		public void run(){	
			// Saves the position before the reset, so a refresh at position p refills p plus one
			// page of rows.
			int ii = i;
			int k=0;
	    	switch (what) {
	    	case 0:
	    		lstv.onRefreshComplete();
	    		list.clear(); 
	    		time.clear();
	    		person.clear();
	    		leibie.clear();
	    		i=0;
	    		// With a page size of 10, 23 rows and ii 0, this adds rows 0 to 9, leaves i at 10,
	    		// and sets k to 10.
	    		while( ( i<(AutoListView.pageSize+ii) )){
	    			if( i<datasize ){
	    				k++;
	    				person.add(  renwu_array[i][0] );
	        			list.add(  renwu_array[i][1] );
	        			time.add(  renwu_array[i][2] );
	        			leibie.add(  renwu_array[i][4] );
	        		}
	        		i++;
	    		}
	    		break;
	    	case 1:
	    		lstv.onLoadComplete();
	    		// Continuing the example, two loads add rows 10 to 19 and then 20 to 22, giving k
	    		// values of 10 and 3, with i ending at 30.
	    		while( ( i<(AutoListView.pageSize+ii) )){
	    			if( i<datasize ){
	    				k++;
	    				person.add(  renwu_array[i][0] );
	        			list.add(  renwu_array[i][1] );
	        			time.add(  renwu_array[i][2] );
	        			leibie.add(  renwu_array[i][4] );
	        		}
	    			i++;
	    		}
	    		break;
	    	// An I/O failure only stops the refresh indicator and keeps the rows already shown.
	    	case 3:
	    		lstv.onRefreshComplete();
	    		
	    		break;
	    	// Any other failure, such as bad JSON, empties the shown list; this branch also runs
	    	// when the detail fetch fails that way.
	    	case 4:
	    		lstv.onRefreshComplete();
	    		list.clear(); 
	    		time.clear();
	    		person.clear();
	    		leibie.clear();
	    		break;
	    	// Passes the detail through static fields of Gz_renwu_look, so they must be set before
	    	// the activity starts.
	    	case 5:
	    		Gz_renwu_look.renwu_array_look = renwu_array_look;
	    		Intent intent = new Intent();   
				intent.setClass(Gz_renwu_hasdone.this, Gz_renwu_look.class);  
				startActivity(intent); 
				
	    		break;
	    	}
	    	// Reports only the rows added by this run; k stays 0 for cases 3, 4 and 5.
	    	lstv.setResultSize(k);
	    	adapter.notifyDataSetChanged();
	    	renwulook_wait.setVisibility(View.GONE);
		} 
	};
    public void onClick(View v) {
    }
    	@Override  
        protected void onCreate(Bundle savedInstanceState) {  
    	    super.onCreate(savedInstanceState);
    	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
     	   	setContentView(R.layout.autolist);
     	   	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebtn_renwu);
     	   	((TextView) findViewById(R.id.renwu_title)).setText("已完成工作");

     	   	SharedPreferences mySharedPreferences= getSharedPreferences("lvzhidata", Activity.MODE_PRIVATE);
     	 
     	   	// Adds the saved user name as the doperson query parameter; the same preference value
     	   	// filters the local query in initData.
     	   	url = BuildConfig.SERVER+"renwu_hasdone.php?doperson="+mySharedPreferences.getString("user", "");

     	   	
     	   	lstv = (AutoListView) findViewById(R.id.lstv); 
     	   	renwulook_wait = (ProgressBar)findViewById(R.id.renwulook_wait);
     	   	
            // The adapter holds these list instances, so handlerResults must change them in place
            // rather than replace them.
            adapter = new ListViewAdapter(this, list, person, time, leibie);   
            lstv.setAdapter(adapter);
            lstv.setOnRefreshListener(this);
            lstv.setOnLoadListener(this);
            initData();
            lstv.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
                public void onItemClick(AdapterView<?> parent,
                        View view, int position, long id)               
                {
             
                	// The row index is position minus one, so the first data row is expected at
                	// position 1.
                	url2=BuildConfig.SERVER+"renwulook.php?id="+renwu_array[position - 1][3];
                	renwulook_wait.setVisibility(View.VISIBLE);
                	new Thread(new Runnable() {
		    			public void run() {	  
		    				String result = "";  
		    				BufferedReader bufReader = null;
		    				int w = 0;
		    				 try {  
		    					 HttpParams params = new BasicHttpParams();  
		    					 HttpConnectionParams.setConnectionTimeout(params, 12000);  
		    					 HttpConnectionParams.setSoTimeout(params, 12000);  
		    					 HttpClient httpClient = new DefaultHttpClient(params);  
		    					 HttpGet get = new HttpGet(url2);  
		    					 HttpResponse response = httpClient.execute(get); 	    					 
		    					 bufReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		    					
			    				StringBuffer sb = new StringBuffer("");
			    				String line = "";
			    				String NL = System.getProperty("line.separator");
			    				while ((line = bufReader.readLine()) != null) {
			    					sb.append(line + NL);
							 	
			    				}
			    				bufReader.close();
			    				result = sb.toString();
			    				
			    				
			    				// Together with the bracket prepended below, this rebuilds a JSON
			    				// array, and only its first object is read.
			    				result = JsonFilter(result);
			    				result = "[" + result;
			    				JSONArray jsonArray = new JSONArray(result);			    				
			    			    JSONObject jsonObject = jsonArray.getJSONObject(0);   // 得到 JSONObject
			    			    
			    			    renwu_array_look[0] = jsonObject.getString("user");
			    			    renwu_array_look[1] = jsonObject.getString("content");
			    			    renwu_array_look[2] = jsonObject.getString("doperson");
			    			    renwu_array_look[3] = jsonObject.getString("startdate");
			    			    renwu_array_look[4] = jsonObject.getString("enddate");
			    			    renwu_array_look[5] = jsonObject.getString("creattime");
			    			    renwu_array_look[6] = jsonObject.getString("do");
			    			    renwu_array_look[7] = jsonObject.getString("leibie");
			    			    
			    			    // The id must be an integer string; otherwise parseInt throws, and
			    			    // the catch turns the result into case 4.
			    			    Gz_renwu_look.myid=Integer.parseInt(jsonObject.getString("id"));
			    			    Gz_renwu_look.phonecreattime=jsonObject.getString("phonecreattime");
			    			    w = 5;
                			
			    			} catch (IOException e) {
			    				e.printStackTrace();
			    				w = 3;
			    			} catch (Exception e) {
			    				e.printStackTrace();		
			    				w = 4;
			    			} finally {
			    				post(w, null);
			    				try {
			    					if (bufReader != null) {
			    						bufReader.close();
			    					}
			    				} catch (IOException e) {e.printStackTrace();}						
			    			}
                	
                		}
                	}).start();
                }
            }   
          );
            
    		Button renwu_back=(Button) findViewById(R.id.renwu_back);		 
    		renwu_back.setOnClickListener(new Button.OnClickListener() {
    			@Override
    				public void onClick(View arg0) {
    				finish();
    				
    			}
    		});
    		Button renwu_new_button=(Button) findViewById(R.id.renwu_new_button);		 
    		renwu_new_button.setOnClickListener(new Button.OnClickListener() {
    			@Override
    				public void onClick(View arg0) {
    				Intent intent = new Intent();   
            		intent.setClass(Gz_renwu_hasdone.this, Gz_renwu_new.class);   
            		startActivity(intent);  
            		finish();
    			}
    		});
    		
        } 
 

    	
    	/**
    	 * Fills the list from the cache before any server call, so rows appear without network;
    	 * onResume then replaces them with server data.
    	 */
    	private void initData() {
    		
    	    what = 0;
    	    
    	    SharedPreferences mySharedPreferences= getSharedPreferences("lvzhidata", Gz_renwu_hasdone.MODE_PRIVATE);   		    	
        	DatabaseHelper dbHelper = new DatabaseHelper(Gz_renwu_hasdone.this);
		    SQLiteDatabase db = dbHelper.getWritableDatabase();  	    
		    Cursor c = db.rawQuery("select * from renwu" +" where do=? and doperson=? order by creattime desc",new String[] { "1",mySharedPreferences.getString("user", "")});	
    		 
    		 // An empty cursor skips the post, leaving the list as it was while datasize becomes
    		 // 0.
    		 if(c.moveToFirst()){
    			 datasize=c.getCount();
    			 renwu_array = new String[datasize][5];
    			 // This loop's i is local, so it does not move the shared display position.
    			 for(int i = 0; i <datasize ; i++){
    				 renwu_array[i][0]= c.getString(c.getColumnIndex("user"));
    				 renwu_array[i][1]= c.getString(c.getColumnIndex("content"));
    				 renwu_array[i][2]= c.getString(c.getColumnIndex("creattime"));
    				 renwu_array[i][3]= c.getString(c.getColumnIndex("serverid"));
    				 renwu_array[i][4]= c.getString(c.getColumnIndex("leibie"));
    				 c.moveToNext();
    			 }
    			 handler.post(handlerResults);
    		 }else{
    			 datasize=0;
    		 }
    		 c.close();
    		 db.close();
    	}
        public void onRefresh() {
        	what = 0;
        	getServerData();
        }
        
        @Override
        public void onResume() {
            super.onResume();
            // Runs after onCreate too, so the first open loads the cache in initData and then
            // fetches from the server.
            what = 0;
            getServerData();
        }
        
        /**
         * Pages only through renwu_array already in memory; no network request is made.
         */
        public void onLoad() {
        	what = 1;
        	handler.post(handlerResults);
        }
        
        private void getServerData() {
        	if(CheckNetWork.checkNet(Gz_renwu_hasdone.this)){
	        	// A refresh restarts display from row 0; case 0 then reads this reset i as ii.
	        	if (what==0) {
	        		i=0;
				}
	        	new Thread(new Runnable() {
	    			public void run() {	  
	    				String result = "";  
	    				BufferedReader bufReader = null;
	    				SQLiteDatabase db = null;
	    				int w = 0;
	    				String[][] array = null;
	    				 try {  
	    					 HttpParams params = new BasicHttpParams();  
	    					 HttpConnectionParams.setConnectionTimeout(params, 12000);  
	    					 HttpConnectionParams.setSoTimeout(params, 12000);  
	    					 HttpClient httpClient = new DefaultHttpClient(params);  
	    					 HttpGet get = new HttpGet(url);  
	    					 HttpResponse response = httpClient.execute(get); 	    					 
	    					 bufReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	    					
		    				StringBuffer sb = new StringBuffer("");
		    				String line = "";
		    				String NL = System.getProperty("line.separator");
		    				while ((line = bufReader.readLine()) != null) {
		    					sb.append(line + NL);
						 	
		    				}
		    				bufReader.close();
		    				result = sb.toString();
		    				
	    					
		    				DatabaseHelper dbHelper = new DatabaseHelper(Gz_renwu_hasdone.this);
		    				db = dbHelper.getWritableDatabase();   					
		    				db.beginTransaction(); // 删除与写入一起生效，解析失败时保留原缓存
		    				db.delete("renwu", "do=?", new String[]{"1"});
		    				
		    				result = JsonFilter(result);
		    				result = "[" + result;
		    				JSONArray jsonArray = new JSONArray(result);			    				
		    			    // The local array reaches the UI only through post when w is still 0,
		    			    // that is, when the whole parse and every insert succeeded.
		    			    array = new String[jsonArray.length()][5];   //JSONArray 中的对象个数
		    			    for (int i = 0; i < array.length; i++) {
		    			    						    			    	
		    			    	JSONObject jsonObject = jsonArray.getJSONObject(i);   // 得到 JSONObject
		    			    	array[i][0] = jsonObject.getString("user");
		    			    	array[i][1] = jsonObject.getString("content");
		    			    	array[i][2] = jsonObject.getString("creattime");
		    			    	array[i][3] = jsonObject.getString("id");	
		    			    	array[i][4] = jsonObject.getString("leibie");	
		    			    	
		    			    	SQLiteDatabase db2 = dbHelper.getWritableDatabase();   
		    		    		// Reads every row ordered by id to find the largest id; the new
		    		    		// local id is that plus one, or 1 when the table is empty, so the
		    		    		// stored ids must be numeric.
		    		    		Cursor cc = db2.query("renwu", null, null,null, null,null, "id asc",null);  //查看最大id
		    		    		int myid = 1;
		    					
		    			    	if(cc.moveToLast()){
		    			   			myid = Integer.parseInt(cc.getString(cc.getColumnIndex("id")))+1;
		    			   		}
		    			    	cc.close();
		    	    			String sql=
		    	    					"insert into renwu (id,phone,user,content,startdate,enddate,doperson,creattime,phonecreattime,reply,do,dotime,serverid,leibie)VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
		    	    			// The server's id is stored in serverid, which initData later
		    	    			// copies into column 3 for detail requests.
		    	    			db2.execSQL(sql, new Object[]{
		    	    					String.valueOf(myid), jsonObject.getString("phone"), jsonObject.getString("user"), jsonObject.getString("content"), jsonObject.getString("startdate"),
		    	    					jsonObject.getString("enddate"), jsonObject.getString("doperson"), jsonObject.getString("creattime"),
		    	    					jsonObject.getString("phonecreattime"), jsonObject.getString("reply"), jsonObject.getString("do"),
		    	    					jsonObject.getString("dotime"), jsonObject.getString("id"), jsonObject.getString("leibie")});
		    						 							     

		    			    }
		    			    // After commit the database is closed, so isOpen is false in finally
		    			    // and endTransaction is not called a second time.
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
		    				// Reached with the transaction still open only when something threw
		    				// after beginTransaction; ending it without setTransactionSuccessful
		    				// rolls back the delete and the inserts.
		    				if (db != null && db.isOpen()) {
		    					db.endTransaction();
		    					db.close();
		    				}
		    				// Runs in finally so the list always leaves its refresh state, whether
		    				// the fetch succeeded or failed.
		    				post(w, array);
		    				try {
		    					if (bufReader != null) {
		    						bufReader.close();
		    					}
		    				} catch (IOException e) {e.printStackTrace();}						
		    			}
	    				}
	        	}).start();
        	}else{
        		Toast.makeText(Gz_renwu_hasdone.this, "没有可用网络", Toast.LENGTH_SHORT).show();
        	}
        	
        }


    	/**
    	 * Cuts everything before the first "{", or through the first "[" when no object exists,
    	 * and normalises CRLF line endings to LF. For example, "[{a},{b}]" becomes "{a},{b}]", and
    	 * the caller's "[" restores the array. With neither character, indexOf gives -1, so the +1
    	 * keeps the whole string.
    	 */
    	public static  String JsonFilter(String jsonstr){
    		jsonstr = jsonstr.substring(jsonstr.contains("{") ? jsonstr.indexOf("{") : jsonstr.indexOf("[")+1); // 空列表"[]"只留"]"
    		jsonstr = jsonstr.replace("\r\n","\n");
    		
    		return jsonstr;
    	}  

	// 线程的结果在UI线程上交给列表，what、renwu_array与datasize只在UI线程上改
	private void post(final int w, final String[][] array) {
		handler.post(new Runnable() {
			public void run() {
				// Setting what here, on the UI thread, keeps a background result from changing the
				// branch while handlerResults is running.
				what = w;
				// Only a successful result replaces the rows, so failures keep the old
				// renwu_array; case 5 passes a null array and also leaves it as it is.
				if (w == 0) {
					renwu_array = array;
					datasize = array.length;
				}
				handlerResults.run();
			}
		});
	}

}
