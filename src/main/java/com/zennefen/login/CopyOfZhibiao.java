/*
 * Shows this month's counters as a list. onCreate builds two request URLs, shows a spinner and,
 * when CheckNetWork.checkNet passes, starts two background GET requests. getServerData tallies the
 * fetched records into aryzhibiao, counting per category and per day or night shift. It then
 * always posts handlerResults to the main thread. That runnable dismisses the spinner and builds
 * the list from the "zhibiaodata" preferences and the tallies. getServerData2 separately stores
 * one "content" string under "biaoyu" in "lvzhidata" and never touches the UI.
 */
package com.zennefen.login;

import com.google.zennefen.client.android.BuildConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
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

/**
 * Screen activity; all UI work happens on the main thread, while both fetches run on their own
 * threads.
 */
public class CopyOfZhibiao extends Activity implements AbsListView.OnScrollListener {
	private static ProgressDialog lookDialog;
	public static String url;
	public static String url2;
	/**
	 * Replaced by the record count whenever getServerData parses a non-empty array, and the tally
	 * loop reads it only after that assignment.
	 */
	public static int datasize = 60;
	private ListView listView;
	/**
	 * Updated on every onScroll callback as first visible position plus visible count minus one.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	/**
	 * Index i here names the counter in aryzhibiao[i], and getServerData checks the categories in
	 * this same order, so reordering one array without the other mislabels rows.
	 */
	private String[] zhibiaoname = { "发现问题", "动车组添乘", "复查典型问题", "设备检查",
			"检查181兑现", "检查随车机械师作业", "跟班写实", "检查车间", "检查班组", "异地车间职能检查",
			"人身安全检查", "消防安全检查", "岗位履职情况检查", "干部作风检查", "劳动组织纪律检查", "见面谈心" };
	private PaginationAdapter adapter;
	/**
	 * Slots 0 to 15 are category counts, 17 is the day-shift count and 18 the night-shift count;
	 * the worker thread writes them and the main thread reads them only after handlerResults is
	 * posted.
	 */
	public int aryzhibiao[] = new int[20];

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing "phone" entry yields an empty phone query value rather than an error.
		SharedPreferences mySharedPreferences = getSharedPreferences("lvzhidata", Activity.MODE_PRIVATE); //文件名为lvzhidata
		// Both URLs are static and are assigned here before either worker thread starts, because
		// the threads read them through the class name.
		url = BuildConfig.SERVER+"zhibiaocount.php?phone="+
				mySharedPreferences.getString("phone", "");
		url2 = BuildConfig.SERVER+"biaoyu.php";// 服务器数据接口
		//表头
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 设置自定义标题
		setContentView(R.layout.list); // 设置内容布局
		// Installs the custom title layout, which is what makes the title and look_back views
		// findable just below.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebtn);
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText("当月指标完成情况"); // 标题值
		// 表头返回键
		Button homebutton = (Button) findViewById(R.id.look_back); // 返回键
		homebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { // 返回上页
				finish();
			}
		});
		// 进度条
		lookDialog = new ProgressDialog(this);
		lookDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		lookDialog.setTitle("指标完成情况");
		lookDialog.setMessage("努力加载中……");
		lookDialog.setIndeterminate(false);
		lookDialog.show();
		// 列表底部说明
		listView = (ListView) findViewById(R.id.lvNews);
		// The footer is added here, before handlerResults sets the adapter, which older Android
		// versions require for addFooterView.
		TextView foot = new TextView(this);
		foot.setText("（数据截止至当月25日）");
		listView.addFooterView(foot);
		
		//查看网络情况
		if (CheckNetWork.checkNet(CopyOfZhibiao.this)) {
			getServerData(); //调用服务器数据
			getServerData2();
		} else {
			Toast.makeText(CopyOfZhibiao.this, "没有可用网络", Toast.LENGTH_SHORT)
					.show();
			lookDialog.dismiss(); // 没有请求，就没有关闭进度条的回调
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	final Handler handler = new Handler();

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的页脚项
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Example: first visible 3 with 5 items visible gives a last visible index of 7.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

		// These logs are emitted at error level on every scroll callback.
		Log.e("========================= ", "========================");
		Log.e("firstVisibleItem = ", firstVisibleItem + "");
		Log.e("visibleItemCount = ", visibleItemCount + "");
		Log.e("totalItemCount = ", totalItemCount + "");
		Log.e("========================= ", "========================");
	}

	// 为自定义适配器提供数据
	private void initializeAdapter() {

		// Each row is added only when its stored string is not "0"; a missing key returns "" and
		// so still produces a row. A row shows the name, the stored target in parentheses, and the
		// counted value from aryzhibiao.
		List<News> news = new ArrayList<News>();
		SharedPreferences mySharedPreferences = getSharedPreferences("zhibiaodata", Activity.MODE_PRIVATE); 
		//值不为0才加
		if(!mySharedPreferences.getString("xianchang", "").equals("0")){
			News items = new News();
			items.setTitle("白班");
			// Day-shift target is xianchang minus xianchang2, e.g. "10" and "4" give "(6)："; a
			// missing or non-numeric value makes parseInt throw out of handlerResults.
			items.setName("("+ (Integer.parseInt(mySharedPreferences.getString("xianchang", ""))- Integer.parseInt(mySharedPreferences.getString("xianchang2", ""))) +")：");
			items.setTime(Integer.toString(aryzhibiao[17]));
			news.add(items);
		}
		//值不为0才加
		if(!mySharedPreferences.getString("xianchang2", "").equals("0")){
			News items = new News();
			items.setTitle("夜班");
			items.setName("("+ mySharedPreferences.getString("xianchang2", "") +")：");
			// Night-shift row pairs the raw xianchang2 target with the night count in slot 18.
			items.setTime(Integer.toString(aryzhibiao[18]));
			news.add(items);
		}
		//值不为0才加
		if(!mySharedPreferences.getString("faxian", "").equals("0")){
		// From here each preference key pairs with the same index in zhibiaoname and aryzhibiao.
		News items = new News();
		items.setTitle(zhibiaoname[0]);
		items.setName("("+ mySharedPreferences.getString("faxian", "") +")：");
		items.setTime(Integer.toString(aryzhibiao[0]));
		news.add(items);
		}
		//值不为0才加
		if(!mySharedPreferences.getString("tiancheng", "").equals("0")){
		News items1 = new News();
		items1.setTitle(zhibiaoname[1]);
		items1.setName("("+mySharedPreferences.getString("tiancheng", "")+")："); 		 
		// Only this row appends " /2" to its count, e.g. 3 becomes "3 /2".
		items1.setTime(Integer.toString(aryzhibiao[1])+" /2");
		news.add(items1);
		}
		//值不为0才加
		if(!mySharedPreferences.getString("fucha", "").equals("0")){
		News items2 = new News();
		items2.setTitle(zhibiaoname[2]);
		items2.setName("("+mySharedPreferences.getString("fucha", "")+")：");
		items2.setTime(Integer.toString(aryzhibiao[2]));
		news.add(items2);
		}
		//值不为0才加
		if(!mySharedPreferences.getString("shebei", "").equals("0")){
		News items3 = new News();
		items3.setTitle(zhibiaoname[3]);
		items3.setName("("+mySharedPreferences.getString("shebei", "")+")：");
		items3.setTime(Integer.toString(aryzhibiao[3]));
		news.add(items3);
		}
		//值不为0才加
		if(!mySharedPreferences.getString("d181", "").equals("0")){
		News items4 = new News();
		items4.setTitle(zhibiaoname[4]);
		items4.setName("("+mySharedPreferences.getString("d181", "")+")：");
		items4.setTime(Integer.toString(aryzhibiao[4]));
		news.add(items4);
		}
		//值不为0才加
		if(!mySharedPreferences.getString("suiche", "").equals("0")){
		News items5 = new News();
		items5.setTitle(zhibiaoname[5]);
		items5.setName("("+mySharedPreferences.getString("suiche", "")+")：");
		items5.setTime(Integer.toString(aryzhibiao[5]));
		news.add(items5);
		}
		//值不为0才加
		if(!mySharedPreferences.getString("genban", "").equals("0")){
		News items6 = new News();
		items6.setTitle(zhibiaoname[6]);
		items6.setName("("+mySharedPreferences.getString("genban", "")+")：");
		items6.setTime(Integer.toString(aryzhibiao[6]));
		news.add(items6);
		}
		//值不为0才加
		if(!mySharedPreferences.getString("jcchejian", "").equals("0")){
		News items7 = new News();
		items7.setTitle(zhibiaoname[7]);
		items7.setName("("+mySharedPreferences.getString("jcchejian", "")+")：");
		items7.setTime(Integer.toString(aryzhibiao[7]));
		news.add(items7);
		}
		//值不为0才加
		if(!mySharedPreferences.getString("jcbanzu", "").equals("0")){
		News items8 = new News();
		items8.setTitle(zhibiaoname[8]);
		items8.setName("("+mySharedPreferences.getString("jcbanzu", "")+")：");
		items8.setTime(Integer.toString(aryzhibiao[8]));
		news.add(items8);
		}
		//值不为0才加
		if(!mySharedPreferences.getString("yidi", "").equals("0")){
		News items9 = new News();
		items9.setTitle(zhibiaoname[9]);
		items9.setName("("+mySharedPreferences.getString("yidi", "")+")：");
		items9.setTime(Integer.toString(aryzhibiao[9]));
		news.add(items9);
		}
		//值不为0才加
		if(!mySharedPreferences.getString("renshen", "").equals("0")){
		News items10 = new News();
		items10.setTitle(zhibiaoname[10]);
		items10.setName("("+mySharedPreferences.getString("renshen", "")+")：");
		items10.setTime(Integer.toString(aryzhibiao[10]));
		news.add(items10);
		}
		//值不为0才加
		if(!mySharedPreferences.getString("xiaofang", "").equals("0")){
		News items11 = new News();
		items11.setTitle(zhibiaoname[11]);
		items11.setName("("+mySharedPreferences.getString("xiaofang", "")+")：");
		items11.setTime(Integer.toString(aryzhibiao[11]));
		news.add(items11);
		}
		//值不为0才加
		if(!mySharedPreferences.getString("jclvzhi", "").equals("0")){
		News items12 = new News();
		items12.setTitle(zhibiaoname[12]);
		items12.setName("("+mySharedPreferences.getString("jclvzhi", "")+")：");
		items12.setTime(Integer.toString(aryzhibiao[12]));
		news.add(items12);
		}
		//值不为0才加
		if(!mySharedPreferences.getString("jczuofeng", "").equals("0")){
		News items13 = new News();
		items13.setTitle(zhibiaoname[13]);
		items13.setName("("+mySharedPreferences.getString("jczuofeng", "")+")：");
		items13.setTime(Integer.toString(aryzhibiao[13]));
		news.add(items13);
		}
		//值不为0才加
		if(!mySharedPreferences.getString("jcjilv", "").equals("0")){
		News items14 = new News();
		items14.setTitle(zhibiaoname[14]);
		items14.setName("("+mySharedPreferences.getString("jcjilv", "")+")：");
		items14.setTime(Integer.toString(aryzhibiao[14]));
		news.add(items14);
		}
		//值不为0才加
		if(!mySharedPreferences.getString("tanxin", "").equals("0")){
		News items15 = new News();
		items15.setTitle(zhibiaoname[15]);
		items15.setName("("+mySharedPreferences.getString("tanxin", "")+")：");
		items15.setTime(Integer.toString(aryzhibiao[15]));
		news.add(items15);
		}
		// A fresh adapter replaces any earlier one on every call; handlerResults attaches it right
		// after.
		adapter = new PaginationAdapter(news);
	}

	// 生成ListView适配器类,并加入数据：
	class PaginationAdapter extends BaseAdapter {
		/**
		 * Holds the caller's list by reference, so addNewsItem changes the same list passed to the
		 * constructor.
		 */
		List<News> newsItems;

		public PaginationAdapter(List<News> newsitems) { // 构造函数
			newsItems = newsitems;
		}

		public int getCount() { // 获取数量
			return newsItems.size();
		}

		public Object getItem(int position) {
			return newsItems.get(position);
		}

		public long getItemId(int position) { // 获取数据编号
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) { // 获取单元-获取布局
			// 获取新闻列表布局
			View newsitemView;
			// Recycled row views are reused instead of inflated; all three texts are set on every
			// call, so a recycled row never keeps an earlier row's values.
			if (convertView == null)
				newsitemView = getLayoutInflater().inflate(
						R.layout.list_zhibiaoitem, null);
			else
				newsitemView = convertView;
			// 更新内容
			// 获取时间
			TextView tvTime = (TextView) newsitemView
					.findViewById(R.id.zhibiao); // 从布局加载完成数
			tvTime.setText(newsItems.get(position).getTime()); // 读取时间
			// 获取标题
			TextView tvTitle = (TextView) newsitemView
					.findViewById(R.id.zhibiaoname); // 从布局加载标题
			tvTitle.setText(newsItems.get(position).getTitle()); // 读取标题
			// 获取完成量
			TextView tvName = (TextView) newsitemView
					.findViewById(R.id.zhibiaoall); // 从布局加载指标总量
			tvName.setText(newsItems.get(position).getName()); // 读取指标总量

			return newsitemView;
		}

		public void addNewsItem(News newsitem) {
			newsItems.add(newsitem);
		}
	}

	/**
	 * Posted from getServerData's finally block, so it runs after every fetch attempt, including
	 * failed ones.
	 */
	final Runnable handlerResults = new Runnable() {

		public void run() {

			// The guard covers a dialog that is already gone, such as after the activity has been
			// closed.
			if (lookDialog != null && lookDialog.isShowing()) {
				lookDialog.dismiss();
			}

			listView = (ListView) findViewById(R.id.lvNews);
			// Must run before setAdapter because it is what assigns adapter.
			initializeAdapter();
			listView.setAdapter(adapter);
		}
	};

	/**
	 * Runs on its own thread with a default-configured client; its only effect is the stored
	 * "biaoyu" value.
	 */
	private void getServerData2() {
		new Thread(new Runnable() {
			public void run() {
				// 声明BufferedReader对象
				BufferedReader bfr = null;
				try {
					HttpClient client = new DefaultHttpClient(); // 创建HttpClient
					// 构造httpget 请求
					HttpGet request = new HttpGet(CopyOfZhibiao.url2);
					HttpResponse response = client.execute(request); // 客户端执行请求
					StringBuffer stringBuffer = new StringBuffer(""); // 创建保存json字符串的变量
					bfr = new BufferedReader(new InputStreamReader(response
							.getEntity().getContent())); // 加载响应
					// Lines are rejoined with the platform separator, and JsonFilter then turns
					// any "\r\n" into "\n".
					String NL = System.getProperty("line.separator");
					String s = ""; // 提取响应的数据
					while ((s = bfr.readLine()) != null) {
						stringBuffer.append(s + NL);
					}
					bfr.close();
					String jsonstring = ""; // 提取json数据
					// JsonFilter drops everything before the first '{' and "[" is prepended, so a
					// body like 'x{"content":"a"}]' becomes '[{"content":"a"}]'.
					jsonstring = JsonFilter(stringBuffer.toString());
					jsonstring = "[" + jsonstring;
					final JSONArray data = new JSONArray(jsonstring);
					if (data.length() > 0) {
						// Only the first object's "content" is kept, and an empty array stores
						// nothing.
						JSONObject item = data.getJSONObject(0); //获取一个数据包
						//赋予标语，并储存
						SharedPreferences mySharedPreferences = getSharedPreferences("lvzhidata", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = mySharedPreferences.edit();
						editor.putString("biaoyu",item.getString("content"));
						// commit writes synchronously, which is acceptable here because this runs
						// off the main thread.
						editor.commit();
					}
				} catch (Exception e) {
					// Failures, including a body with no '{' (substring(-1) throws), are only
					// printed and never reach the user.
					e.printStackTrace();

				} finally {
					try {
						if (bfr != null) {
							// Closing an already closed BufferedReader has no effect, so this
							// second close after the normal path is harmless.
							bfr.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private void getServerData() { 
		new Thread(new Runnable() { // 创建线程
			public void run() {
				// 声明BufferedReader对象
				BufferedReader bfr = null;
				try {
					HttpParams httpParameters = new BasicHttpParams();
					// 设置连接超时和 Socket 超时
					int timeoutConnection = 15 * 1000;
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					int timeoutSocket = 15000;
					HttpConnectionParams.setSoTimeout(httpParameters,
							timeoutSocket);
					HttpClient client = new DefaultHttpClient(httpParameters); // 创建HttpClient
					// 构造httpget 请求
					HttpGet request = new HttpGet(CopyOfZhibiao.url);
					HttpResponse response = client.execute(request); // 客户端执行请求
					StringBuffer stringBuffer = new StringBuffer(""); // 创建保存json字符串的变量
					bfr = new BufferedReader(new InputStreamReader(response
							.getEntity().getContent())); // 加载响应
					String NL = System.getProperty("line.separator");
					String s = ""; // 提取响应的数据
					while ((s = bfr.readLine()) != null) {
						stringBuffer.append(s + NL);
					}
					bfr.close();
					String jsonstring = ""; // 提取json数据
					jsonstring = JsonFilter(stringBuffer.toString());
					jsonstring = "[" + jsonstring;
					final JSONArray data = new JSONArray(jsonstring);
					// Counts are zeroed only after the JSON parses, so each successful fetch
					// starts from zero rather than adding to the previous totals.
					for (int p = 0; p < 20; p++) {
						aryzhibiao[p] = 0;
					}
					// A record missing any queried key throws JSONException here, which stops the
					// tally partway; counts made so far are kept and the list is still built.
					try {
						if (data.length() > 0) {
							datasize = data.length();
							String temp1="0"; //临时量
							Integer temp2=25;
							for (int j = 0; j < datasize; j++) {
								JSONObject item = data.getJSONObject(j); // 获取数据
								// A record counts toward slot 0 only when its "faxian" field is
								// exactly "1".
								if (item.getString("faxian").equals("1"))
									aryzhibiao[0]++;
								// A record counts toward a category when any of father, father2 or
								// father3 matches, so one record can raise several categories but
								// each only once.
								if (item.getString("father").equals("动车组添乘")
										|| item.getString("father2").equals(
												"动车组添乘")
										|| item.getString("father3").equals(
												"动车组添乘"))
									aryzhibiao[1]++;
								if (item.getString("father").equals("复查典型问题")
										|| item.getString("father2").equals(
												"复查典型问题")
										|| item.getString("father3").equals(
												"复查典型问题"))
									aryzhibiao[2]++;
								if (item.getString("father").equals("设备检查")
										|| item.getString("father2").equals(
												"设备检查")
										|| item.getString("father3").equals(
												"设备检查"))
									aryzhibiao[3]++;
								if (item.getString("father").equals("检查181兑现")
										|| item.getString("father2").equals(
												"检查181兑现")
										|| item.getString("father3").equals(
												"检查181兑现"))
									aryzhibiao[4]++;
								if (item.getString("father").equals(
										"检查随车机械师作业")
										|| item.getString("father2").equals(
												"检查随车机械师作业")
										|| item.getString("father3").equals(
												"检查随车机械师作业"))
									aryzhibiao[5]++;
								if (item.getString("father").equals("跟班写实")
										|| item.getString("father2").equals(
												"跟班写实")
										|| item.getString("father3").equals(
												"跟班写实"))
									aryzhibiao[6]++;
								if (item.getString("father").equals("检查车间")
										|| item.getString("father2").equals(
												"检查车间")
										|| item.getString("father3").equals(
												"检查车间"))
									aryzhibiao[7]++;
								if (item.getString("father").equals("检查班组")
										|| item.getString("father2").equals(
												"检查班组")
										|| item.getString("father3").equals(
												"检查班组"))
									aryzhibiao[8]++;
								if (item.getString("father").equals("异地车间职能检查")
										|| item.getString("father2").equals(
												"异地车间职能检查")
										|| item.getString("father3").equals(
												"异地车间职能检查"))
									aryzhibiao[9]++;
								if (item.getString("father").equals("人身安全检查")
										|| item.getString("father2").equals(
												"人身安全检查")
										|| item.getString("father3").equals(
												"人身安全检查"))
									aryzhibiao[10]++;
								if (item.getString("father").equals("消防安全检查")
										|| item.getString("father2").equals(
												"消防安全检查")
										|| item.getString("father3").equals(
												"消防安全检查"))
									aryzhibiao[11]++;
								if (item.getString("father").equals(
										"岗位履职情况检查")
										|| item.getString("father2").equals(
												"岗位履职情况检查")
										|| item.getString("father3").equals(
												"岗位履职情况检查"))
									aryzhibiao[12]++;
								if (item.getString("father").equals("干部作风检查")
										|| item.getString("father2").equals(
												"干部作风检查")
										|| item.getString("father3").equals(
												"干部作风检查"))
									aryzhibiao[13]++;
								if (item.getString("father").equals(
										"劳动组织纪律检查")
										|| item.getString("father2").equals(
												"劳动组织纪律检查")
										|| item.getString("father3").equals(
												"劳动组织纪律检查"))
									aryzhibiao[14]++;
								if (item.getString("father").equals("见面谈心")
										|| item.getString("father2").equals(
												"见面谈心")
										|| item.getString("father3").equals(
												"见面谈心"))
									aryzhibiao[15]++;
								// Characters 8–9 are read as the day and 11–12 as the hour, as in
								// a yyyy-MM-dd HH:mm:ss layout; a shorter string throws and ends
								// the tally.
								String time1 = item.getString("time"); // 获取日期
								String day1 = time1.substring(8, 10);
								Integer hour1 = Integer.parseInt(time1.substring(11, 13));
								// temp1 starts as "0", which never equals a two-digit day, so the
								// first record always takes this branch. The first record of a new
								// day counts as day shift for hours 8–19, otherwise as night
								// shift. Records of one day must be adjacent for this to count per
								// day.
								if (!day1.equals(temp1)){
				            		if(hour1>7&& hour1<20){
				            			aryzhibiao[17]++;// 白班
			            			}else{
			            				aryzhibiao[18]++;// 夜班
			            			}
				            		temp1 = day1;
				            		temp2 = hour1;
				            	}else{
				            		//同一天内，白班和夜班各最多再计一次
				            		if(temp2 < 8 && hour1 > 7 && hour1 < 20){
				            			aryzhibiao[17]++;// 白班
				            			temp2=hour1;
			            			}else if(temp2 < 20 && hour1 > 19){
			            				aryzhibiao[18]++;// 夜班
			            				temp2=hour1;
			            			}
				            	}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (java.io.IOException e) {
					e.printStackTrace();
					// Toast只能在UI线程显示
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(CopyOfZhibiao.this, "连接超时", Toast.LENGTH_SHORT).show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Posting in finally guarantees the spinner is dismissed and the list is built
					// even after a timeout or a parse error, then with zero or partial counts.
					handler.post(handlerResults);
					try {
						if (bfr != null) {
							bfr.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start(); // 开启线程
	}

	/**
	 * Precondition: the text contains '{'; otherwise indexOf returns -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String JsonFilter(String jsonstr) {
		int head = jsonstr.indexOf("{"); // 去除jsonstr中不属于json格式的部分
		return (jsonstr.substring(head)).replace("\r\n", "\n"); // 统一换行符
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 监听手机按键按下的事件
		// Back opens MyQrcode and then passes the event on, so the default back handling still
		// applies; the title-bar button only calls finish().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(CopyOfZhibiao.this, MyQrcode.class);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

}
