/*
 * Shows who has been at the place identified by the static qrcode. onCreate shows a progress
 * dialog and starts a background thread that fetches foot.php with that code, parses the JSON
 * records into parallel fixed arrays and posts handlerResults to the main thread whatever the
 * outcome. handlerResults closes the dialog, adds the load-more footer, builds the adapter with at
 * most the first ten records and makes each row open Look. The footer button adds ten more rows
 * after a two-second delay, and onScroll removes the footer once every record is listed. qrcode
 * must be set before this activity starts.
 */
package com.zennefen.login;

import com.google.zennefen.client.android.BuildConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

//到过此处的人员记录列表页面
public class Footlog extends Activity implements AbsListView.OnScrollListener {
	//上拉加载
	private PaginationAdapter adapter;
	
	private ListView listView;
	private View loadMoreView;
	private Button loadMoreButton;
	/**
	 * Created on the main thread, so Runnables the worker thread posts to it run on the UI thread,
	 * where views may be touched.
	 */
	final Handler handler = new Handler();
	//变量定义
    public static String qrcode;
    /**
     * Both values are written by onScroll: first visible item 5 with 4 items visible gives a last
     * visible index of 8.
     */
    private int visibleLastIndex = 0; //最后的可视项索引
    private int visibleItemCount;  //当前窗口可见项总数 
    /**
     * Starts at 0 and is replaced by the record count of the response, at most 60, because every
     * array below is fixed at 60; records past the 60th are not shown.
     */
    public int datasize = 0;//返回数据量
    /**
     * The four string arrays and mId are parallel: index i of each holds one record, in the order
     * the server sent them.
     */
    public String aryuser[] = new String[60];//用户
    public String aryname[] = new String[60];//标签描述
    public String arychejian[] = new String[60];//车间
    public String arytime[] = new String[60];//时间
    private int  mId[] = new int[60];//记录id

	private ProgressDialog listDialog;
    /**
     * Replaced in onCreate by the same address with the qrcode query appended.
     */
    public static String url = BuildConfig.SERVER+"foot.php";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.list);		
		//title样式引入
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,  
				R.layout.titlebtn);
		//内容布局文件
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("这些人到过这");		
		//返回按钮
	    Button homebutton = (Button) this.findViewById(R.id.look_back);
	    homebutton.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(final View v) {
	        	Footlog.this.finish();	        	
	        }        
	    });	
		// qrcode is appended as is, so the launching code must assign it before this activity
		// starts, and a null value becomes the text null.
		url = BuildConfig.SERVER+"foot.php?qrcode="+qrcode;
		//底部加载视图
		this.setLoadMoreView();
		//进度条
		listDialog = new ProgressDialog(this);
		listDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		listDialog.setTitle("记录详情");
		listDialog.setMessage("努力加载中……");
		listDialog.setIndeterminate(false);
		// The dialog stays up until handlerResults runs, which happens on every path below.
		listDialog.show();
		//判断网络情况
		if (CheckNetWork.checkNet(this)) {
			getServerData();
		} else {
			Toast.makeText(this, "没有可用网络", Toast.LENGTH_SHORT).show();
			// Offline, handlerResults runs with datasize still 0, so the list holds nothing but
			// the footer.
			handler.post(handlerResults); // 关闭进度条，显示空列表
		}
		//数据预先放入
		this.initializeAdapter();
	}
	//得到服务器数据
    private void getServerData() {
		
    	new Thread(new Runnable() {
			public void run() {	    
	            BufferedReader in = null;
	      
			try {
				HttpParams params = new BasicHttpParams();
	            // 设置连接超时和 Socket 超时，以 ms为单位
	            int timeoutConnection = 15000;
	            // Both timeouts are 15 s. Running out raises an IOException, which shows the
	            // timeout toast below.
	            HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
	            int timeoutSocket = 15000;
	            HttpConnectionParams.setSoTimeout(params, timeoutSocket);
	            
				HttpClient client = new DefaultHttpClient(params);
				HttpGet request = new HttpGet(url);
				HttpResponse response = client.execute(request);
				in = new BufferedReader(new InputStreamReader(response
							.getEntity().getContent()));
				
				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null) {
					// Each line is re-joined with the platform line separator, so line breaks
					// survive, though their exact form may change.
					sb.append(line + NL);
				}
				in.close();
				String result = JsonFilter(sb.toString());
				// JsonFilter cuts everything before the first '{', the opening bracket included,
				// so the bracket is put back: "[{...}]" becomes "{...}]" and then "[{...}]" again.
				result = "[" + result;
				JSONArray jsonArray = new JSONArray(result);
				// Set before the loop, at most the 60 slots of the arrays; a record that fails to
				// parse partway sets it back to 0 in the catch below.
				datasize = Math.min(jsonArray.length(), mId.length);
				for (int i = 0; i < datasize; i++){  
					JSONObject jsonObj = jsonArray.getJSONObject(i);  
						// Every record must carry user, name, chejian, time and an integer id,
						// because getString and getInt throw when a key is missing.
						aryuser[i] = jsonObj.getString("user");
						aryname[i] = jsonObj.getString("name");
						arychejian[i] = jsonObj.getString("chejian");
						arytime[i] = jsonObj.getString("time");
						mId[i] = jsonObj.getInt("id");
				}
			   
			} catch (IOException e) {
				// I/O failures happen before datasize is assigned, so it keeps its earlier value.
				e.printStackTrace();
				//做一个连接超时的提示
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(Footlog.this, "连接超时", Toast.LENGTH_SHORT).show();
					}
				});
		    } catch (Exception e) {
			    e.printStackTrace();
			    datasize = 0; // 数据不全时不显示空行
		    } finally {
				// 在finally的块中来关闭连接
		    	handler.post(handlerResults);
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
    
    //JSON格式过滤
    public static String JsonFilter(String strResults){
		// Without any '{', such as the empty list "[]", what follows the first '[' is kept, so the
		// caller parses "[]"; with neither, substring throws and the caller's catch absorbs it.
		strResults = strResults.substring(strResults.contains("{") ? strResults.indexOf("{") : strResults.indexOf("[") + 1);//去掉多余的开头
		// Turns CRLF into LF in the text that is kept.
		strResults = strResults.replace("\r\n", "\n");
		return strResults;
    }
	
	final Runnable handlerResults = new Runnable() {
		public void run() {
			if (listDialog != null && listDialog.isShowing()) {
				listDialog.dismiss();
			}
			// 得到listView对象
			listView = (ListView) findViewById(R.id.lvNews);
			//添加底部视图必须在setAdapter前
			listView.addFooterView(loadMoreView);

			// Rebuilds the adapter now that the worker has filled the arrays, keeping at most the
			// first ten records.
			initializeAdapter(); // 添加数据
			// 设置分页adapter
			listView.setAdapter(adapter);
			listView.setOnScrollListener(Footlog.this);//数据全部显示后移除底部加载视图
            //添加点击onItemClick事件
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> adapterView, View view,int position, long id)
	            {		        	
	            	// Rows follow record order and the footer sits after them, so position indexes
	            	// mId directly. The chosen id is handed over through the static Look.myid,
	            	// which is set before startActivity.
	            	Intent intent=new Intent();
	    	        //指定intent要启动的类 
	    		    intent.setClass(Footlog.this , Look.class);
	                //传递参数
	    	        Look.myid = mId[position];
	    	        //启动一个新的Activity 
	    		    Footlog.this.startActivity(intent);

	            }
	        });			
		}
    };	
    
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 判断滚动到底部
		int itemsLastIndex = adapter.getCount() - 1;    //数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项  
		}
		

		
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
		    this.visibleItemCount = visibleItemCount;
		    visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		      
		    Log.e("========================= ", "========================");
		    Log.e("firstVisibleItem = ", firstVisibleItem +"");
		    Log.e("visibleItemCount = ", visibleItemCount+"");
		    Log.e("totalItemCount = ", totalItemCount+"");
		    Log.e("========================= ", "========================");
		    //数据全部显示后移除底部加载视图
			if (totalItemCount == datasize+1) {
				listView.removeFooterView(loadMoreView);
				Toast.makeText(this, "数据全部加载完!",Toast.LENGTH_LONG).show();
			} 
	}
	
	//实例化adapter
	private void initializeAdapter(){
	// 后台得到数据
	List<News> newsItems = new ArrayList<News>();
	// Shows at most ten records at first: datasize 7 gives rows 0 to 6, and datasize 25 gives rows
	// 0 to 9 and leaves the rest for loadMoreData.
	if(datasize<11){
		for (int i = 0; i < datasize; i++) {
			News items = new News();
			// The title joins chejian and name with no separator.
			items.setTitle(arychejian[i]+aryname[i]);	
			items.setName(aryuser[i]);
			items.setTime(arytime[i]);
			newsItems.add(items);
		}
	}else{
		for (int i = 0; i < 10; i++) {
			News items = new News();
			items.setTitle(arychejian[i]+aryname[i]);	
			items.setName(aryuser[i]);
			items.setTime(arytime[i]);
			newsItems.add(items);
		}
	}
    adapter = new PaginationAdapter(newsItems);
	}

	//加载更多函数
	private void loadMoreData() {
	// count is the number of rows already in the adapter, which is also the index of the next
	// record to add.
	int count = adapter.getCount();
	News items;
	// Adds ten records when that many remain, and otherwise the rest. With 25 records, count 10
	// adds records 10 to 19 and count 20 adds 20 to 24. When count already equals datasize,
	// nothing is added.
	if (count + 10 <= datasize) {
		for (int i = count; i < count + 10; i++) {

			items = new News();
			items.setTitle(arychejian[i]+aryname[i]);	
			items.setName(aryuser[i]);
			items.setTime(arytime[i]);
			adapter.addNewsItem(items);
		}
	} else {
		for (int i = count; i < datasize; i++) {
			items = new News();
			items.setTitle(arychejian[i]+aryname[i]);	
			items.setName(aryuser[i]);
			items.setTime(arytime[i]);
			adapter.addNewsItem(items);
		}
	}
}
	//创建loadMoreView 
	private void setLoadMoreView() {
		LayoutInflater inflater = getLayoutInflater();
		// Inflated without a parent, and attached as the list footer in handlerResults.
		loadMoreView = inflater.inflate(R.layout.loadmore, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				loadMoreButton.setText("正在加载中...");
				// The rows are appended on the main thread after a fixed two-second pause. The
				// adapter is then told to redraw and the button text is restored.
				handler.postDelayed(new Runnable() {
					public void run() {
						loadMoreData();
						adapter.notifyDataSetChanged();
						loadMoreButton.setText("查看更多...");
					}
				}, 2000);
			}
		});
	}
	//adapter的list构建
	class PaginationAdapter extends BaseAdapter {

		List<News> newsItems;

		public PaginationAdapter(List<News> newsitems) {
			// Keeps the caller's list itself, so addNewsItem appends to it and the caller must
			// call notifyDataSetChanged afterwards, as the load-more button does.
			newsItems = newsitems;
		}
		@Override
		public int getCount() {
			return newsItems.size();
		}

		@Override
		public Object getItem(int position) {
			return newsItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			// Reuses a recycled row when the list passes one and inflates list_item only for new
			// rows. All three text fields are set on every call, so no stale record shows.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.list_item, null);
			}
			// 加载时间
			final TextView tvTime = (TextView) view.findViewById(R.id.newstime);
			tvTime.setText(newsItems.get(position).getTime());
			// 加载标题
			final TextView tvTitle = (TextView) view.findViewById(R.id.newstitle);
			tvTitle.setText(newsItems.get(position).getTitle());
			// 加载用户名
			final TextView tvName = (TextView) view.findViewById(R.id.newsname);
			tvName.setText(newsItems.get(position).getName());
			return view;
		}
		//添加条目
		public void addNewsItem(News newsitem) {
			newsItems.add(newsitem);
		}
	}
	//返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断是否返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back opens MyQrcode and then still passes the key on to the default handling.
			final Intent i = new Intent();
			i.setClass(Footlog.this, MyQrcode.class);
			startActivity(i);
		}
		// 返回
		return super.onKeyDown(keyCode, event);
	}
}
