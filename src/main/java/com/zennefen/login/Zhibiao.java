/*
 * Shows a monthly task-completion screen as an expandable list: each group is a target category
 * with its target and achieved count, and each child is a sub-item with its own target and count.
 * onCreate first loads sub-item names, ids and targets from the local SQLite table lvzhi_x. It
 * then fetches the user's records over HTTP on a worker thread and tallies them into the count
 * arrays. Finally it posts handlerResults to the UI thread, which either shows an error toast or
 * builds the adapter lists from the "zhibiaodata" preferences and the tallies. Group expand state
 * is tracked by click-count parity in group_checked.
 */
package com.zennefen.login;

import com.google.zennefen.client.android.BuildConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class Zhibiao extends Activity{ 
public static Integer groupposition;
/**
 * Click counter per group position; an odd value means the group is drawn as expanded. At most 19
 * groups exist (two shift rows plus 17 categories), so 20 slots suffice.
 */
private int[] group_checked = new int[20];
private static ProgressDialog lookDialog;
	private String url;
/**
 * Rows 0 and 1 belong to the two shift groups and row i+2 to category zhibiaoname[i]; each row
 * holds sub-item names filled from column 0 onward by getLocalData, with arrxdid and arrxdzb
 * holding the matching ids and targets at the same indices.
 */
private String[][] arrxd;
private String[][] arrxdid;
private String[][] arrxdzb;
/**
 * Achieved count per sub-item, indexed like arrxd and incremented by the worker thread when a
 * record's *_xdid matches arrxdid at the same position.
 */
private int[][]  arrxddo = new int [30][30];
/**
 * Load status read by handlerResults: 0 means success, 1 means a response or parse error, and 2
 * means an IOException, which includes connect and read timeouts.
 */
private int what=0;

private int child_groupId = -1;
private int child_childId = -1;
private int datasize = 160 ;
 /**
  * Created during construction on the UI thread, so runnables posted from the worker thread run on
  * the main thread.
  */
 final Handler handler = new Handler();

	private String[] group_title_arry;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.gps_list);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.titlebtn);

		TextView t = (TextView) findViewById(R.id.title);
		t.setText("当月指标完成情况");
		
		Button homebutton = (Button) findViewById(R.id.look_back);
		homebutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Zhibiao.this.finish();
			}
		});
		/* 进度条提示 */
		lookDialog = new ProgressDialog(Zhibiao.this);
		lookDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		lookDialog.setTitle("指标完成情况");
		lookDialog.setMessage("努力加载中……");
		lookDialog.setIndeterminate(false);
		lookDialog.show();
		// The stored "phone" value is appended as the query parameter of the statistics URL.
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"lvzhidata", Activity.MODE_PRIVATE);

		// 设置访问服务器地址
		
		url = BuildConfig.SERVER+"zhibiaocount.php?phone="+mySharedPreferences.getString("phone", "");
		
		// Must run before getServerData, because the worker thread reads arrxd and arrxdid to
		// match sub-item ids.
		getLocalData();
		
		/* 启动线程进行无线通讯 */
		boolean check = CheckNetWork.checkNet(this);
		// Without a network, no fetch starts and handlerResults is never posted, so the group
		// lists stay empty.
		if (check)
			getServerData();
		else{
			Toast.makeText(Zhibiao.this, "没有可用网络", Toast.LENGTH_SHORT).show();

		}

        
        expandableListView = (ExpandableListView)findViewById(R.id.list);   	
    	expandableListView.setGroupIndicator(null);    // 初始化ExpandableListView适配器    	
    	expandableListView.setAdapter(adapter);   	   	
    	expandableListView.setOnGroupClickListener(new OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				// Each click flips the parity used by getGroupView to pick the arrow and
				// background. Returning false lets the list expand or collapse as usual, so parity
				// stays in step with the real state.
				group_checked[groupPosition] = group_checked[groupPosition] + 1;	
				((BaseExpandableListAdapter) adapter).notifyDataSetChanged();
				return false;
			}}  
		); 
    	
		// Records the last clicked child and consumes the click by returning true.
		expandableListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				child_groupId = groupPosition ;
				child_childId = childPosition ;
				((BaseExpandableListAdapter) adapter).notifyDataSetChanged();	
				return true ;
			}
			
		});
		Button yuefen = (Button)findViewById(R.id.yuefen);
		yuefen.setVisibility(View.GONE);
		
        Button zhankai = (Button)findViewById(R.id.zhankai);
        zhankai.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                        // Setting every counter to 1 (odd) marks each group as expanded, matching
                        // expandGroup; the collapse button below resets them to 0.
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                        	group_checked[i] = 1; 
                            expandableListView.expandGroup(i);
                        }
        				((BaseExpandableListAdapter) adapter).notifyDataSetChanged();                       
            }
        });
        
        Button shousuo = (Button)findViewById(R.id.shousuo);
        shousuo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
        	    for (int i = 0; i < adapter.getGroupCount(); i++) {
                	group_checked[i] = 0;
	                expandableListView.collapseGroup(i);
	            }
	            ((BaseExpandableListAdapter) adapter).notifyDataSetChanged();
            }
        });
    }
    /**
     * Runs the request on a new thread, with a 15-second connect timeout and a 15-second read
     * timeout. The whole body is read line by line and parsed into aryzhibiao and arrxddo. The
     * finally block always posts handlerResults, whatever the outcome.
     */
    private void getServerData() {
		// 启动线程来执行任务
		new Thread(new Runnable() {
			public void run() {
				BufferedReader reader = null;				
				try {
					HttpParams httpParameters = new BasicHttpParams();
					// Set the timeout in milliseconds until a connection is
					// established.
					int timeoutConnection = 15000;
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for
					// data.
					int timeoutSocket = 15000;
					HttpConnectionParams.setSoTimeout(httpParameters,
							timeoutSocket);

					// 定义HttpClient
					HttpClient httpClient = new DefaultHttpClient(httpParameters);
					HttpGet httpRequest = new HttpGet(url);
					// 取得HttpResponse
					HttpResponse httpResponse = httpClient.execute(httpRequest);

					// 取出回应字串
					String strResult = "";

					StringBuffer sb = new StringBuffer("");
					String NL = System.getProperty("line.separator");
					reader = new BufferedReader(new InputStreamReader(
							httpResponse.getEntity().getContent()));

					String line = "";
					line = reader.readLine();
					while (line != null) {
						sb.append(line + NL);
						line = reader.readLine();
					}
					reader.close();
					strResult = sb.toString();
					// JsonFilter strips everything up to the first "{" (or through the first "["),
					// so prepending "[" turns the remainder back into an array.
					String result = JsonFilter(strResult);

					String bodyString = "["+result;
					// 将Json字串转换成Json对象
					JSONArray json = new JSONArray(bodyString);
					// Clears only the per-category totals; arrxddo keeps whatever earlier counts
					// it holds.
					for(int i=0;i<20;i++)
						aryzhibiao[i]=0;				
					try{
						if (json.length() > 0) {
							// datasize is replaced by the record count, so the 160 default only
							// matters before the first successful response.
							datasize = json.length();
							// temp1 starts as "0", which never equals a two-character day such as
							// "05", so the first record always counts as a new day.
							String temp1	 = "0" ;
							Integer temp2	 = 25 ;
							String temptime  = "" ;		
							for (int i = 0; i < datasize; i++) {
								// 取出串列中的JSONObject
								JSONObject jsonObject = json.getJSONObject(i);	
								// A record is skipped when its "time" equals the time of the
								// record just before it, so adjacent duplicates count once.
								if(!temptime.equals(jsonObject.getString("time"))){
									temptime = jsonObject.getString("time");	
								// Category 0 is counted from the three faxian flags instead of the
								// father fields. Every sub-item of row 2 whose id matches any of
								// the three faxian*_xdid values is incremented.
								if(jsonObject.getString("faxian").equals("1") || jsonObject.getString("faxian2").equals("1") || jsonObject.getString("faxian3").equals("1")){
									aryzhibiao[0]++;
                                     for (int j = 0; j < arrxd[2].length; j++) {
								      if(jsonObject.getString("faxian_xdid").equals(arrxdid[2][j])
								    		  ||jsonObject.getString("faxian2_xdid").equals(arrxdid[2][j])
								    		  ||jsonObject.getString("faxian3_xdid").equals(arrxdid[2][j])){ 
							    	     arrxddo[2][j]++;
							          }
						            }								
								}
								 // Categories 1..16: a record counts once for a category when any
								 // of father, father2 or father3 equals its name, even if several
								 // match.
								 for (int ii=1;ii<17;ii++){
								  int t = 0;
								  if(jsonObject.getString("father")!=null){
								  if(jsonObject.getString("father").equals(zhibiaoname[ii])){
									  	t = 1;  
								   	}
								  }
								  if(jsonObject.getString("father2")!=null){
								  if(jsonObject.getString("father2").equals(zhibiaoname[ii])){
									  	t = 1;
								    	  }
								  }
								  if(jsonObject.getString("father3")!=null){
									  if(jsonObject.getString("father3").equals(zhibiaoname[ii])){
										  	t = 1;
									    	  }
									  }
								  if(t==1){
									  aryzhibiao[ii]++;
									  for (int j = 0; j < arrxd[ii+2].length; j++) {
									      if(jsonObject.getString("father_xdid").equals(arrxdid[ii+2][j])
									    		  ||jsonObject.getString("father2_xdid").equals(arrxdid[ii+2][j])
									    		  ||jsonObject.getString("father3_xdid").equals(arrxdid[ii+2][j])){ 
								    	     arrxddo[ii+2][j]++;
								          }
							            }
								  }
								 }
								String time1 = jsonObject.getString("time");
								// Assumes a time string laid out as yyyy-MM-dd HH..., so chars 8–9
								// give the day and chars 11–12 give the hour.
								String day1 = time1.substring(8, 10);
								Integer hour1 = Integer.parseInt(time1.substring(11, 13));
								// Counts shifts as day (index 17, hours 6–21) or night (index 18).
								// For example, same-day records at 03, 09 and 23 work as follows:
								// 03 is a new day, so night becomes 1 and temp2 is 3. At 09,
								// temp2<6 and the hour is in range, so day becomes 1. At 23,
								// temp2<22 and the hour is >21, so night becomes 2. A later record
								// at 10 after 09 adds nothing.
								if(!day1.equals(temp1)){
									if(hour1>5 && hour1<22)
										aryzhibiao[17]++;
									else
										aryzhibiao[18]++;
									temp1=day1;temp2=hour1;
								}
								else{
									if(temp2<6 && hour1>5 && hour1<22){
										aryzhibiao[17]++;temp2=hour1;
									}
									else{
										if(temp2<22 && hour1>21){
											aryzhibiao[18]++;temp2=hour1;
										}
									}
								}
							}
							}
						}	
					}
					catch(Exception e) {
						// A failure partway through the loop leaves partial counts, but what=1
						// makes handlerResults show an error instead of building the list.
						e.printStackTrace();
						what = 1 ;
					}

				} catch (IOException e) {
					e.printStackTrace();
					// Covers failures of the request or of reading the stream.
					what = 2 ;
				} catch (Exception e) {
					e.printStackTrace();
					what = 1 ; // 回复不是记录列表，不把0当成统计结果
				} finally {
					// Posting from finally guarantees the progress dialog is dismissed on every
					// path.
					handler.post(handlerResults);// 更新UI主界面

					try {
						// 记得把BufferedReader关掉
						if (reader != null)
							reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}).start();
	}
    
  //取出非Json字串之外的資料
    public static String JsonFilter(String jsonstr) {
    	// For example, "[{a},{b}]" becomes "{a},{b}]", and "[]" becomes "]", which the caller
    	// turns back into "[]". If the text has neither bracket, indexOf returns -1 and +1 gives
    	// 0, so the whole string is kept.
    	String bodyString = jsonstr.substring(jsonstr.contains("{") ? jsonstr.indexOf("{") : jsonstr.indexOf("[") + 1); // 空列表"[]"只留"]"
    	bodyString = bodyString.replace("\r\n", "\n");
    	return bodyString;
    }
    /**
     * Back opens MyQrcode and then still passes the event to the default handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 返回键时打开MyQrcode
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 Intent it = new Intent();
	          it.setClass(Zhibiao.this, MyQrcode.class);
	          startActivity(it);
		}

		return super.onKeyDown(keyCode, event);
	}	
    /**
     * Runs on the UI thread after every fetch. The list data is built only when what is still 0.
     */
    final Runnable handlerResults = new Runnable() {
    	public void run() {
    		if (lookDialog != null && lookDialog.isShowing())
    			lookDialog.dismiss();
    		switch (what) {
			case 1:
				Toast.makeText(Zhibiao.this, "服务器连接错误", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(Zhibiao.this, "连接超时", Toast.LENGTH_SHORT).show();
				break;

			default:
				initializeAdapter();
				((BaseExpandableListAdapter) adapter).notifyDataSetChanged();

				break;
			}
			
    	}
    };
    
 /**
  * Category names in display order; index i lines up with zhibiaostring[i], aryzhibiao[i] and
  * arrxd row i+2. The names are also matched against the server's father fields and the lvzhi_x
  * leibie column.
  */
 private String [] zhibiaoname = {"发现问题","动车组添乘","参加车间安全分析会","复查典型问题","设备检查","检查181兑现","检查随车机械师作业","跟班写实","检查车间","检查班组","异地车间职能检查","人身安全检查","消防安全检查","岗位履职情况检查",
    "干部作风检查","劳动组织纪律检查","见面谈心"};
 /**
  * Preference keys in "zhibiaodata" that hold each category's monthly target, in the same order as
  * zhibiaoname.
  */
 private String [] zhibiaostring = {"faxian",	"tiancheng","fenxihui","fucha","shebei",	"d181","suiche"	,"genban",	"jcchejian","jcbanzu","yidi",	"renshen",	"xiaofang",	"jclvzhi",	"jczuofeng"	,
 "jcjilv"	,"tanxin"
 };
 /**
  * Indices 0–16 hold category totals, 17 the day-shift count and 18 the night-shift count.
  */
 public int[] aryzhibiao	= new int [20];
 private List<String> aryzhibiaoname = new ArrayList<String>();
 private List<String> aryzhibiaoall = new ArrayList<String>();
 private List<String> aryzhibiaodo = new ArrayList<String>();
 /**
  * Row k belongs to adapter group k, so these rows must be filled in the same order in which names
  * are appended to aryzhibiaoname.
  */
 private String [][] aryxdzhibiaoname = new String[30][30];
 private String [][] aryxdzhibiaoall = new String[30][30];
 private int [][] aryxdzhibiaodo = new int[30][30];
/**
 * Adds a group only when its target string is not "0", and advances k in step so the 2-D rows stay
 * aligned with list positions. The lists are only appended to, so each call adds its groups again.
 */
private void initializeAdapter() {
     int k=0;
     SharedPreferences zhibiaodata = getSharedPreferences(
				"zhibiaodata", Activity.MODE_PRIVATE);
     if(!zhibiaodata.getString("xianchang", "").equals("0")){     
    	 aryzhibiaoname.add("白班"); 
    	 // Day target equals the total minus the night target; for example, xianchang "10" and
    	 // xianchang2 "4" give "6".
    	 aryzhibiaoall.add(Integer.toString(Integer.parseInt(zhibiaodata.getString("xianchang", ""))-Integer.parseInt(zhibiaodata.getString("xianchang2", ""))));
    	 aryzhibiaodo.add(Integer.toString(aryzhibiao[17]));
    	 aryxdzhibiaoname[k] = arrxd[0];
    	 // getLocalData always sets arrxd[0][0] to "", so this branch is taken every time. It
    	 // yields one unnamed child that repeats the group's target and count.
    	 if(arrxd[0][0].equals("")){
    		    aryxdzhibiaoall[k][0] = Integer.toString(Integer.parseInt(zhibiaodata.getString("xianchang", ""))-Integer.parseInt(zhibiaodata.getString("xianchang2", "")));
    		    aryxdzhibiaodo[k][0] = aryzhibiao[17];
    	 } else
    	 {aryxdzhibiaoall[k] = arrxdzb[0];
    	  aryxdzhibiaodo[k] = arrxddo[0];
    	 }
    	 k++;
         }     
    if(!zhibiaodata.getString("xianchang2", "").equals("0")){    
   	 aryzhibiaoname.add("夜班"); 
   	 aryzhibiaoall.add(zhibiaodata.getString("xianchang2", ""));
   	 aryzhibiaodo.add(Integer.toString(aryzhibiao[18]));
   	 aryxdzhibiaoname[k] = arrxd[1];
   	 if(arrxd[1][0].equals("")){
   		    aryxdzhibiaoall[k][0] = zhibiaodata.getString("xianchang2", "");
   		    aryxdzhibiaodo[k][0] = aryzhibiao[18];
   	 } else
   	 {aryxdzhibiaoall[k] = arrxdzb[1];
   	  aryxdzhibiaodo[k] = arrxddo[1];}
   	 k++;
        }
   // Category i uses arrxd row i+2 because rows 0 and 1 are reserved for the shifts.
   for (int i=0;i<17;i++){
	   if(!zhibiaodata.getString(zhibiaostring[i], "").equals("0")){ 
		aryzhibiaoname.add(zhibiaoname[i]);
	    aryzhibiaoall.add(zhibiaodata.getString(zhibiaostring[i], ""));
	    // Only category 1 is shown with a " /2" suffix; getGroupView strips it again before
	    // comparing the count with the target.
	    if(i==1)
	      aryzhibiaodo.add(Integer.toString(aryzhibiao[i])+" /2");
	    else
	  	  aryzhibiaodo.add(Integer.toString(aryzhibiao[i]));
	    // Assigns the row array itself, not a copy, so later changes to arrxd, arrxdzb or arrxddo
	    // show through here.
	    aryxdzhibiaoname[k] = arrxd[i+2];
    	 if(arrxd[i+2][0].equals("")){
    		    aryxdzhibiaoall[k][0] =zhibiaodata.getString(zhibiaostring[i], "");
    		    aryxdzhibiaodo[k][0] = aryzhibiao[i];
    	 }
    	 else if(arrxd[i+2][0] == null){
    		    aryxdzhibiaoall[k][0] = "0";
    		    aryxdzhibiaodo[k][0] = 0;
    	 }
    	 else
    	 {aryxdzhibiaoall[k] = arrxdzb[i+2];
    	  aryxdzhibiaodo[k] = arrxddo[i+2];
    	
    	 }
    	 k++;
	    } 
	   }
}
ExpandableListView expandableListView;
/**
 * Reads the parallel lists and 2-D arrays built by initializeAdapter; group and child ids are
 * simply their positions.
 */
final ExpandableListAdapter adapter = new BaseExpandableListAdapter() {
	int[] group_state_array = {R.drawable.group_down, R.drawable.group_up};

	@Override
	public int getGroupCount() {
		return aryzhibiaoname.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return aryzhibiaoname.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts the non-null names in the row. Rows are filled contiguously from index 0, and a
		// "" placeholder counts as one child.
		int cc = 0 ; 
		for(int i=0;i<30;i++)
		if(aryxdzhibiaoname[groupPosition][i]!=null)
		cc++;
		
		return cc;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return aryxdzhibiaoname[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true ;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Inflates a fresh view on every call instead of reusing convertView.
		LinearLayout groupView = (LinearLayout)LinearLayout.inflate(getBaseContext(), R.layout.gps_list_group_layout, null);  
		RelativeLayout myLayout = (RelativeLayout)groupView.findViewById(R.id.gps_list_group_layout);
		ImageView group_gps_marka = (ImageView)groupView.findViewById(R.id.group_gps_marka);
		TextView zhibiaoname= (TextView)groupView.findViewById(R.id.zhibiaoname);
		TextView zhibiaoall = (TextView)groupView.findViewById(R.id.zhibiaoall);
		TextView zhibiao = (TextView)groupView.findViewById(R.id.zhibiao);
		ImageView group_state = (ImageView)groupView.findViewById(R.id.group_state);		
		zhibiaoname.setText(aryzhibiaoname.get(groupPosition));
		zhibiaoall.setText(aryzhibiaoall.get(groupPosition));
		zhibiao.setText(aryzhibiaodo.get(groupPosition));
		if(aryzhibiaoname.get(groupPosition).equals("白班")) group_gps_marka.setBackgroundResource(R.drawable.sun);
		else if(aryzhibiaoname.get(groupPosition).equals("夜班")) group_gps_marka.setBackgroundResource(R.drawable.moon);

		else if(aryzhibiaoname.get(groupPosition).equals("发现问题")) group_gps_marka.setBackgroundResource(R.drawable.question);
		else if(aryzhibiaoname.get(groupPosition).equals("动车组添乘")) group_gps_marka.setBackgroundResource(R.drawable.crh);
	
		// Shows the achieved count in the highlight color when it is below the target; both
		// strings must parse as integers.
		if((Integer.parseInt((aryzhibiaodo.get(groupPosition)).replace(" /2",""))) < Integer.parseInt(aryzhibiaoall.get(groupPosition))) zhibiao.setTextColor(Color.parseColor("#E55858"));
		// An odd click count selects the up arrow and the expanded background; otherwise the down
		// arrow and plain background are used.
		if (group_checked[groupPosition] % 2 == 1){
		group_state.setBackgroundResource(group_state_array[1]);
		myLayout.setBackgroundResource(R.drawable.gps_list_text_item_top_bg);
		}else{
			for(int test :group_checked){
				if(test == 0 || test % 2 == 0){
					myLayout.setBackgroundResource (R.drawable.gps_list_text_item_bg);
					group_state.setBackgroundResource(group_state_array[0]);
				}
			}
		}
		return groupView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		RelativeLayout childView = (RelativeLayout)RelativeLayout.inflate(getBaseContext(), R.layout.gps_list_child_layout, null);   	    		
	     TextView child_text= (TextView)childView.findViewById(R.id.child_text);
	     TextView xdzhibiaoall = (TextView)childView.findViewById(R.id.xdzhibiaoall);
	     TextView xdzhibiao = (TextView)childView.findViewById(R.id.xdzhibiao);
	     child_text.setText(aryxdzhibiaoname[groupPosition][childPosition]);
	     xdzhibiaoall.setText(aryxdzhibiaoall[groupPosition][childPosition]);
	     xdzhibiao.setText(aryxdzhibiaodo[groupPosition][childPosition]+"");
	     // Shows the sub-item's count in the highlight color when it falls below its target.
	     if(aryxdzhibiaodo[groupPosition][childPosition] < Integer.parseInt(aryxdzhibiaoall[groupPosition][childPosition])) xdzhibiao.setTextColor(Color.parseColor("#E55858"));
	     		
	     return childView;
	     
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
};
/**
 * Fills arrxd, arrxdid and arrxdzb from lvzhi_x, with one query per category on its leibie column.
 */
private void getLocalData() {
	DatabaseHelper myDbHelper = new DatabaseHelper(Zhibiao.this);
	SQLiteDatabase myDatabase = myDbHelper.getWritableDatabase();

	// 19 rows: two shift rows plus one per category, with up to 30 sub-items each.
	arrxd = new String[zhibiaoname.length + 2][30];
	arrxdid = new String[zhibiaoname.length + 2][30];
	arrxdzb = new String[zhibiaoname.length + 2][30];

		// Shift rows have no sub-items; the "" placeholder makes each of them show a single child.
		arrxd[0][0] = "";
		arrxd[1][0] = "";
		arrxdid[0][0] = "";
		arrxdid[1][0] = "";
		arrxdzb[0][0] = "";
		arrxdzb[1][0] = "";
	// 執行SQL指令
	for (int i = 0; i < zhibiaoname.length; i++) {
		Cursor xd = myDatabase.rawQuery("select * from lvzhi_x where leibie=?",
				new String[] { zhibiaoname[i] });

		// Copies xiangdian, xiangdianid and zhibiao from each row in cursor order. A category with
		// no rows gets a "" placeholder, like the shift rows.
		if (xd.moveToFirst()){
             for(int j=0;j<xd.getCount();j++)
			{arrxd[i+2][j]=xd.getString(xd.getColumnIndex("xiangdian"));
            arrxdid[i+2][j]=xd.getString(xd.getColumnIndex("xiangdianid"));
			arrxdzb[i+2][j]=xd.getString(xd.getColumnIndex("zhibiao"));
			xd.moveToNext();}
		}
		else{arrxd[i+2][0] = "";arrxdid[i+2][0] = "";arrxdzb[i+2][0] = "";}
		xd.close();
	}
	myDatabase.close();
}
}
