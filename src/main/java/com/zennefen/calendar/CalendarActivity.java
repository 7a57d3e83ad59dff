/*
 * Shows a month calendar backed by a local SQLite database and marks the days of the visible month
 * that have rows in the zhiban, renwu and xianc tables. GetCalendarsOfMonthTask reads these three
 * day lists off the UI thread, and its onPostExecute stores them in data before marking the
 * calendar. The duty button edits data.get(0) and the zhiban table, then runs the task again.
 * Selecting a date sets the static sdate and fills six parallel string lists from renwu and xianc.
 * It opens the sliding drawer when rows exist and rebuilds the list adapter over those lists.
 * Tapping a row either opens Edit or fetches the task by id over HTTP on a worker thread, which
 * posts handlerResults back to the UI thread.
 */
package com.zennefen.calendar;

import com.google.zennefen.client.android.BuildConfig;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.zennefen.alarm.AlarmReceiver;
import com.zennefen.gz.Gz_renwu_look;
import com.zennefen.gz.Gz_renwu_new;
import com.zennefen.login.DatabaseHelper;
import com.zennefen.login.Edit;
import com.google.zennefen.client.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarActivity extends Activity implements OnClickListener,OnItemClickListener{

	private CalendarView calendar;
	private CalendarGridView calendar_grid;
	ProgressBar renwulook_wait;
	private SlidingDrawer mSlidingDrawer;
	/**
	 * The three per-month day lists, always in the order duty, tasks, site visits. onPostExecute
	 * replaces the whole list, and the duty button reads and edits index 0. It stays empty until
	 * the first load finishes.
	 */
	private List<List<Calendar>> data = new ArrayList<List<Calendar>>();
	/**
	 * Given a new list on each getCalendarsOfMonth call; the list returned at index 0 is this same
	 * object, and calendars and gpslist fill indexes 1 and 2 the same way.
	 */
	private List<Calendar> zhibanlist = new ArrayList<Calendar>();
	private List<Calendar> calendars = new ArrayList<Calendar>();
	private List<Calendar> gpslist = new ArrayList<Calendar>();
	private PendingIntent mAlarmPendingIntent;
	private Locale locale;
	private Calendar today;
	/**
	 * The selected date, set to the current moment in onCreate so the duty button has a day before
	 * any tap. onDateSelected updates it, and the duty button and getCalendarsOfMonth read it.
	 */
	public static Date sdate;
	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
	 * always more than 2000 ms later, so it only shows the toast.
	 */
	private long exitTime = 0;
	private ListView content;
	private ListViewAdapter adapter;
	private Context context;
	/**
	 * sid, person, type, text, time and hasdo are parallel lists: index i in each describes one
	 * row. The adapter is given the same list objects except sid, so clearing them here also
	 * empties the list it shows. sid holds serverid for renwu rows and the local id for xianc
	 * rows.
	 */
	private List<String> sid = new ArrayList<String>();
	private List<String> person = new ArrayList<String>();
	private List<String> type = new ArrayList<String>();
	private List<String> text = new ArrayList<String>();
	private List<String> time = new ArrayList<String>();
	private List<String> hasdo = new ArrayList<String>();
	private String[] tempStrings;
	/**
	 * Eight fields read from the fetched JSON in a fixed order. This same array instance is handed
	 * to Gz_renwu_look.renwu_array_look, so a later fetch overwrites it in place.
	 */
	private String[] renwu_array_look = new String[8];
	/**
	 * Written by the fetch thread and read by handlerResults: 5 after a full parse, 3 after an
	 * IOException, 4 after any other exception.
	 */
	private int what;
	final Handler handler = new Handler();
	/**
	 * Runs on the main thread through handler.post. Only what == 5 opens Gz_renwu_look, but every
	 * outcome hides the progress bar shown when the row was tapped.
	 */
	final Runnable handlerResults = new Runnable() {
		@Override
		public void run() {
			// Update UI
			switch (what) {
			case 5://查看任务界面
				Intent intent5 = new Intent();
				intent5.setClass(CalendarActivity.this, Gz_renwu_look.class);
				startActivity(intent5);			
				break;
			}
			renwulook_wait.setVisibility(View.GONE);
		}
	};
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		mSlidingDrawer = (SlidingDrawer)findViewById(R.id.sildingDrawer);
		calendar = (CalendarView) this.findViewById(R.id.calendar);
		locale = Locale.getDefault();
		today = Calendar.getInstance(locale);
		sdate = today.getTime();
		renwulook_wait = (ProgressBar)findViewById(R.id.renwulook_wait);
		final CircleTextView add_circle_view = (CircleTextView) findViewById(R.id.add_circle_view);
		add_circle_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The user name comes from the "lvzhidata" preferences, or "" if it is absent. It
				// goes into the static Gz_renwu_new.dopersontext before startActivity, so the new
				// screen can read it when it starts.
				SharedPreferences mySharedPreferences = getSharedPreferences("lvzhidata",
						Activity.MODE_PRIVATE);
		    	Intent i = new Intent(CalendarActivity.this,Gz_renwu_new.class); 
		    	Gz_renwu_new.dopersontext = mySharedPreferences.getString("user", "");
		    	startActivity(i);
			}
		});
		final CircleTextView zhiban_circle_view = (CircleTextView) findViewById(R.id.zhiban_circle_view);
		zhiban_circle_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggles duty for the selected day. Months are stored 0-based, as Calendar.MONTH
				// gives them, and getCalendarsOfMonth queries monthi with the same 0-based value.
				Calendar dateCal = Calendar.getInstance(locale);
				dateCal.setTime(CalendarActivity.sdate);
		        int yearI = dateCal.get(Calendar.YEAR);
		        int monthI = dateCal.get(Calendar.MONTH);
		        int dayI = dateCal.get(Calendar.DAY_OF_MONTH);
		        
		        Calendar adateCal = Calendar.getInstance(locale);//提前一天提醒设置
				// Stepping back one day rolls over month and year ends, e.g. 2015-03-01 becomes
				// 2015-02-28.
				adateCal.setTime(CalendarActivity.sdate);
				adateCal.add(Calendar.DATE, -1);
		        int alarmyearI = adateCal.get(Calendar.YEAR);
		        int alarmmonthI = adateCal.get(Calendar.MONTH);
		        int alarmdayI = adateCal.get(Calendar.DAY_OF_MONTH);
		        
		        Intent mAlarmIntent = new Intent(CalendarActivity.this,AlarmReceiver.class);//闹钟用
		        AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		        
		        DatabaseHelper databaseHelper = new DatabaseHelper(CalendarActivity.this);//通过DatabaseHelper对象拿到一个数据库实例。
    	    	SQLiteDatabase db = databaseHelper.getWritableDatabase();
    	    	Cursor c = db.query("zhiban", null, "yeari=? and monthi=? and dayi=?",
    	    			new String[]{""+yearI,""+monthI,""+dayI}, null, null, "id asc",null);
    	    	SharedPreferences mySharedPreferences = getSharedPreferences("alarm",
						Activity.MODE_PRIVATE);
    	    	// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so 2 to 6 means the
    	    	// reminder day is a weekday and uses "gongzuoritime"; otherwise it uses
    	    	// "zhoumotime". The value is read as characters 0-1 for the hour and 3-4 for the
    	    	// minute, e.g. "07:30" gives 7 and 30. An absent preference yields "", which makes
    	    	// substring throw.
    	    	int day = adateCal.get(Calendar.DAY_OF_WEEK);
    	    	if(day>1&&day<7)
    			adateCal.set(alarmyearI, alarmmonthI, alarmdayI, Integer.parseInt(mySharedPreferences.getString("gongzuoritime", "").substring(0,2)), Integer.parseInt(mySharedPreferences.getString("gongzuoritime", "").substring(3,5)), 0);
    	    	else
    	    	adateCal.set(alarmyearI, alarmmonthI, alarmdayI, Integer.parseInt(mySharedPreferences.getString("zhoumotime", "").substring(0,2)), Integer.parseInt(mySharedPreferences.getString("zhoumotime", "").substring(3,5)), 0);
    			// A matching zhiban row means the day is already a duty day, so this press deletes
    			// it and cancels its alarm. Otherwise the press inserts the row and schedules the
    			// alarm.
    			if(c.moveToFirst()){//有就删除，无就增加
    				String sql = "delete from zhiban where yeari='"+yearI+"' and monthi='"+monthI+"' and dayi='"+dayI+"'";
        			db.execSQL(sql);
        			// Relies on data holding the duty list at index 0, which GetCalendarsOfMonthTask
        			// hands over from getCalendarsOfMonth.
        			for(int i=0;i<data.get(0).size();i++){
        				// Compares year, month and day only, because stored entries are set to
        				// midnight while dateCal keeps sdate's time of day.
        				if(dateCal.get(Calendar.YEAR)==data.get(0).get(i).get(Calendar.YEAR)&&dateCal.get(Calendar.MONTH)==data.get(0).get(i).get(Calendar.MONTH)&&dateCal.get(Calendar.DAY_OF_MONTH)==data.get(0).get(i).get(Calendar.DAY_OF_MONTH))
        					data.get(0).remove(i);
        			}
        			// The request code joins year, 0-based month and day, each padded to two
        			// digits, e.g. 2015, 0, 5 gives 20150005, so no two dates share a code. Cancel
        			// only matches the alarm set below when this code and the AlarmReceiver intent
        			// are the same as when it was set.
        			int tempint = Integer.parseInt(String.format("%d%02d%02d", yearI, monthI, dayI));
        			mAlarmPendingIntent = PendingIntent.getBroadcast(CalendarActivity.this, tempint, mAlarmIntent, 0);
        			// cancel needs a PendingIntent built from the same request code and intent as
        			// the one passed to set, so the code is rebuilt from the same date.
        			mAlarmManager.cancel(mAlarmPendingIntent);
       			 }
    			 else {
    				 // The in-memory list changes at once; the reload started below then replaces
    				 // data with fresh lists read from the database.
    				 data.get(0).add(dateCal);
    				 String sql = "insert into zhiban (yeari,monthi,dayi) VALUES ('"+Integer.toString(yearI)+"','"+Integer.toString(monthI)+"','"+Integer.toString(dayI)+"')";
     		    	 db.execSQL(sql);
     		    	 int tempint = Integer.parseInt(String.format("%d%02d%02d", yearI, monthI, dayI));
     		    	 mAlarmPendingIntent = PendingIntent.getBroadcast(CalendarActivity.this, tempint, mAlarmIntent, 0);
     		    	 // RTC_WAKEUP wakes the device at the wall-clock time computed above, and
     		    	 // AlarmManager fires at once if that time has already passed.
     		    	 mAlarmManager.set(AlarmManager.RTC_WAKEUP, adateCal.getTimeInMillis(), mAlarmPendingIntent);
				}
    			// The cursor and database are closed before the task runs, because the task opens
    			// its own DatabaseHelper.
    			c.close();
    			db.close();
    			new GetCalendarsOfMonthTask( CalendarView.monthCounter.getTime()).execute();
			}
		});
	}
	@Override
	public void onResume() {
		// Registers the listeners again and reloads the current month each time the screen
		// returns, so changes made in other screens show up.
		super.onResume();
		initEvent();
	}
	
	/**
	 * Builds a new adapter over the shared lists on each call and sets the row-tap handler again.
	 */
	public void contentlook(){//载入列表
	content= (ListView) findViewById(R.id.contentlist);
	adapter = new ListViewAdapter(CalendarActivity.this,person,type,text,time,hasdo);
	content.setAdapter(adapter);
	content.setOnItemClickListener(new OnItemClickListener(){
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		        // 下现场 rows came from xianc, and their sid is the local row id, handed to Edit
		        // through the static Edit.localid. Other rows are renwu rows, whose sid is the
		        // serverid sent to the server.
		        if(type.get(position).equals("下现场") ){        	
		          Intent intent = new Intent();
				  Edit.localid = sid.get(position);
		          intent.setClass( CalendarActivity.this, Edit.class);
                  startActivity(intent);
		        }
			    else{
			      String url2 = BuildConfig.SERVER+"renwulook.php?id="+sid.get(position);
				  // Shown here; handlerResults hides it again, because the finally block below
				  // always posts it.
				  renwulook_wait.setVisibility(View.VISIBLE);
				  new Thread(new Runnable() {
	           		public void run() {
		           		BufferedReader br2 = null;
		        		try {
						//建立HTTP GET联机 -----------------------//
		        			HttpParams params = new BasicHttpParams();   
		        		    // Both the connect and the read timeout are 12 seconds; a timeout
		        		    // arrives as an IOException and sets what to 3.
		        		    HttpConnectionParams.setConnectionTimeout(params, 12000);   
		        		    HttpConnectionParams.setSoTimeout(params,12000);
		        		    HttpClient httpclient2 = new DefaultHttpClient(params);
						    HttpGet request = new HttpGet(url2);
						    HttpResponse response2 = httpclient2.execute(request);
					    //将HttpResponse内容取出，以BufferedReader 读出------//
					     br2 = new BufferedReader(new InputStreamReader(response2.getEntity().getContent()));
					     StringBuffer sb2 = new StringBuffer("");
					     String line2 = "";
					     String NL2 = System.getProperty("line.separator");
					     // Rebuilds the body line by line, adding the platform line separator
					     // after each line.
					     while ((line2 = br2.readLine()) != null) {
						    sb2.append(line2 + NL2);
                        }
					    br2.close(); // 关闭BufferedReader
					    String result = sb2.toString(); // 取出网络资料，json的values
					    // JsonFilter drops everything before the first "{". The "[" in front opens
					    // an array, so parsing succeeds only if the remaining text closes it with
					    // "]".
					    String myresult = JsonFilter(result);//过滤多余字符
					    myresult = "[" + myresult;//加上json数组开头，json才能转为JSON，Y要不然会出错)
					    JSONArray json = new JSONArray(myresult); // 由buffer组成 json 物件
  				    /*===读取Json陣列===*/
					    JSONObject job = json.getJSONObject(0); //读取JSONArray
					    renwu_array_look[0] = job.getString("user"); 
					    renwu_array_look[1] = job.getString("content");
					    renwu_array_look[2] = job.getString("doperson");
					    renwu_array_look[3] = job.getString("startdate");
					    renwu_array_look[4] = job.getString("enddate");
					    renwu_array_look[5] = job.getString("creattime");
					    renwu_array_look[6] = job.getString("do");
					    renwu_array_look[7] = job.getString("leibie");
					    // A non-numeric id throws NumberFormatException, which the generic catch
					    // turns into what = 4.
					    Gz_renwu_look.myid = Integer.parseInt(job.getString("id"));
					    Gz_renwu_look.phonecreattime = job.getString("phonecreattime");
					    Gz_renwu_look.renwu_array_look = renwu_array_look;
					    // Reached only when every field above has been read, so a missing key ends
					    // in the catch with what = 4.
					    what = 5;
				        } catch (java.io.IOException e) {
					    	e.printStackTrace();
					    	what = 3;
					    } catch (Exception e) {
						//显示例外讯息
						    e.printStackTrace();
						    what = 4;
					    } finally{
					    	// Posting in finally makes the UI side run after success and after
					    	// either failure alike.
					    	handler.post(handlerResults);
					    	if (br2 != null) {
							   try {
								  br2.close();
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
	 * Called from onResume: sets the date and month listeners, then starts a load for the current
	 * month.
	 */
	private void initEvent() {
		calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
			@Override
			public void onDateUnselected(Date date) {
				
			}
			@Override
			public void onDateSelected(Date date) {
				// Stored first, so the duty button and later month loads use the chosen day.
				sdate = date;
				TextView zhiban_text = (TextView) findViewById(R.id.zhiban_text);
				// The yyyy-MM-dd form matches renwu.enddate by string equality, and it also
				// matches SQLite's date(), which returns YYYY-MM-DD.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Calendar dateCal = Calendar.getInstance(locale);
				dateCal.setTime(sdate);
		        int yearI = dateCal.get(Calendar.YEAR);
		        int monthI = dateCal.get(Calendar.MONTH);
		        int dayI = dateCal.get(Calendar.DAY_OF_MONTH);
		        DatabaseHelper databaseHelper = new DatabaseHelper(CalendarActivity.this);
		        SQLiteDatabase db = databaseHelper.getWritableDatabase();
		        Cursor c = db.query("zhiban", null, "yeari=? and monthi=? and dayi=?",
		    			new String[]{""+yearI,""+monthI,""+dayI}, null, null, "id asc",null);
		        if(c.moveToFirst()){
		        	// The display adds 1 to the 0-based month, e.g. monthI 2 shows as 3月.
		        	zhiban_text.setText(yearI+"年"+(monthI+1)+"月"+dayI+"日  值班");	
		        }	
		        else zhiban_text.setText(yearI+"年"+(monthI+1)+"月"+dayI+"日");	
		        person.clear();
	    	    type.clear();
	    	    text.clear();
	    	    time.clear();
	    	    hasdo.clear();
	    	    sid.clear();
	    	    SharedPreferences mySharedPreferences = getSharedPreferences("lvzhidata",
						Activity.MODE_PRIVATE);
		        
		        // Tasks due on the selected day whose doperson equals the stored "user"
		        // preference.
		        Cursor c2 = db.rawQuery("select * from renwu where enddate=? and doperson=?", new String[]{ format.format(dateCal.getTime()),mySharedPreferences.getString("user", "")});
		        if(c2.moveToFirst()){
		        	   // Loops getCount times, reading the current row and then advancing with
		        	   // moveToNext.
		        	   for(int i=0;i<c2.getCount();i++){
		        		   person.add(c2.getString(c2.getColumnIndex("user")));
		        		   type.add("工作");
		        		   text.add(c2.getString(c2.getColumnIndex("content")));
		        		   time.add(c2.getString(c2.getColumnIndex("startdate"))+"至"+
		        			   c2.getString(c2.getColumnIndex("enddate")));
		        		   hasdo.add(c2.getString(c2.getColumnIndex("do")));
		        		   sid.add(c2.getString(c2.getColumnIndex("serverid")));
		        		   c2.moveToNext();
		        	   }
		           // Opens the drawer only when there are rows; an empty day leaves the drawer as
		           // it was.
		           mSlidingDrawer.animateOpen(); 
		        }
		        
		      
		        
		        // Site-visit rows whose nowtime falls on the selected day and whose phone equals
		        // the stored "phone" preference.
		        Cursor c3 = db.rawQuery("select * from xianc where date(nowtime)=? and phone=?", new String[]{ format.format(dateCal.getTime()),mySharedPreferences.getString("phone", "")});
		        if(c3.moveToFirst()){
		        	   for(int i=0;i<c3.getCount();i++){
		        		   person.add(c3.getString(c3.getColumnIndex("chejian"))+"("+c3.getString(c3.getColumnIndex("address"))+":"+c3.getString(c3.getColumnIndex("name"))+")" );
		        		   type.add("下现场");
		        		   String mycontent = "";
		        		   // Joins up to three father/mycontent pairs as "▲father:content",
		        		   // skipping any father equal to "无". For example, "A" with "x" followed
		        		   // by a father2 of "无" gives "▲A:x".
		        		   if(!c3.getString(c3.getColumnIndex("father")).equals("无"))
		        			   mycontent = mycontent+"▲"+c3.getString(c3.getColumnIndex("father"))+":"
		        		        +c3.getString(c3.getColumnIndex("mycontent"));
		        		   if(c3.getString(c3.getColumnIndex("father2"))!=null&&!c3.getString(c3.getColumnIndex("father2")).equals("无"))
		        			   mycontent = mycontent+"▲"+c3.getString(c3.getColumnIndex("father2"))+":"
				        		        +c3.getString(c3.getColumnIndex("mycontent2"));
		        		   if(c3.getString(c3.getColumnIndex("father3"))!=null&&!c3.getString(c3.getColumnIndex("father3")).equals("无"))
		        			   mycontent = mycontent+"▲"+c3.getString(c3.getColumnIndex("father3"))+":"
				        		        +c3.getString(c3.getColumnIndex("mycontent3"));
		        		   text.add(mycontent);
		        		   time.add(c3.getString(c3.getColumnIndex("nowtime")));
		        		   hasdo.add(c3.getString(c3.getColumnIndex("state")));
		        		   sid.add(c3.getString(c3.getColumnIndex("id")));
		        		   c3.moveToNext();
		        	   }
		           mSlidingDrawer.animateOpen(); 
		        }
		        c.close();
		        c2.close();
		        c3.close();
		        db.close();
		        // Rebuilt only after all three cursors and the database are closed, over the
		        // refilled lists.
		        contentlook();
			}
		});
		// Each month change starts a load for the Date it is given.
		calendar.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener() {
			
			@Override
			public void onChangedToPreMonth(Date dateOfMonth) {
				//获取日历中日期的数据并在日历中给他们打上圆点标记
				new GetCalendarsOfMonthTask(dateOfMonth).execute();
			}
			
			@Override
			public void onChangedToNextMonth(Date dateOfMonth) {
				//获取日历中日期的数据并在日历中给他们打上圆点标记
				new GetCalendarsOfMonthTask(dateOfMonth).execute();
			}
			
			@Override
			public void onChangedToTodayMonth(Date dateOfMonth) {
				//获取日历中日期的数据并在日历中给他们打上圆点标记
				new GetCalendarsOfMonthTask(dateOfMonth).execute();
			}
		});
		//获取日历中日期的数据并在日历中给他们打上圆点标记
		new GetCalendarsOfMonthTask(Calendar.getInstance().getTime()).execute();
	}

	@Override
	public void onClick(View v) {
	}
	
	//获取日历中日期的数据并在日历中给他们打上圆点标记
		class GetCalendarsOfMonthTask extends AsyncTask<Object, Object, String>{
			List<List<Calendar>> calsList;
			Date dateOfMonth;
			public GetCalendarsOfMonthTask(Date dateOfMonth) {
				this.dateOfMonth = dateOfMonth;
			}
			
			@Override
			protected String doInBackground(Object... params) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(dateOfMonth);
				// Adds 1 because getCalendarsOfMonth takes a 1-based month and subtracts 1 again.
				this.calsList = CalendarActivity.this.getCalendarsOfMonth(cal.get(Calendar.YEAR) + "", (cal.get(Calendar.MONTH) + 1) + "");
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				data = calsList; // 只在UI线程上换入这次读到的列表
				// getCalendarsOfMonth returns all three lists when it completes. Each call passes
				// one list together with a different one of the three boolean flags set.
				if(calsList != null && calsList.size() > 1){
					Calendar cal = Calendar.getInstance();
					cal.setTime(dateOfMonth);
					calendar.markDatesOfMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), false, true, false, calsList.get(0));//值班
					calendar.markDatesOfMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), true, false, false,calsList.get(1));//任务
					calendar.markDatesOfMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), false, false, true, calsList.get(2));//下现场
				}
			}
		}
		
		/**
		 * month is 1-based, e.g. "3" becomes Calendar month 2. Returns three lists in a
		 * fixed order: duty, tasks, site visits, each holding one Calendar per marked day.
		 */
		private List<List<Calendar>> getCalendarsOfMonth(String year, String month) {
			int yearI = Integer.parseInt(year);
			int monthI = Integer.parseInt(month) - 1;
			// Each load fills new lists: the duty button reads and edits data on the UI thread,
			// and onPostExecute hands these lists over to it there.
			List<List<Calendar>> lists = new ArrayList<List<Calendar>>();
			// New lists on each load, so the lists handed to data on the UI thread are never
			// refilled by a later load.
			zhibanlist = new ArrayList<Calendar>(); calendars = new ArrayList<Calendar>(); gpslist = new ArrayList<Calendar>();
			DatabaseHelper databaseHelper = new DatabaseHelper(this);
    	    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    	    Cursor c = db.query("zhiban", null, "yeari=? and monthi=?", new String[]{ ""+yearI, ""+monthI},
              null,null,"id asc",null);
    	    try{
			if(c.moveToFirst()){
    		   for(int i=0;i<c.getCount();i++){
    			   Calendar cal = Calendar.getInstance();
    			    // Each stored duty day becomes a Calendar at 00:00:00 in its 0-based monthi.
    			    cal.set(c.getInt(c.getColumnIndex("yeari")),c.getInt(c.getColumnIndex("monthi")),c.getInt(c.getColumnIndex("dayi")), 0, 0, 0);    	    					
    			    zhibanlist.add(cal);
    			   c.moveToNext();
    		   }
			}}finally{
    		   c.close();
    	   }		
			lists.add(zhibanlist);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Calendar dateCal = Calendar.getInstance();	
			dateCal.setTime(sdate);
			// Runs days 1 to 31 in every month with one query per day. Calendar is lenient, so in
			// a 30-day month day 31 turns into the first day of the next month, e.g. April 31
			// becomes May 1.
			for(int i = 1;i<32;i++){
			dateCal.set(yearI, monthI, i);
			SharedPreferences mySharedPreferences = getSharedPreferences("lvzhidata",
					Activity.MODE_PRIVATE);
			Cursor c2 = db.rawQuery("select * from renwu where enddate=? and doperson=?", new String[]
					{ format.format(dateCal.getTime()),mySharedPreferences.getString("user", "")});
			try{
			if(c2.moveToFirst()){	
				Calendar cal = Calendar.getInstance();
				cal.set(yearI, monthI, i, 0, 0, 0);
				calendars.add(cal);	
			}	//一天数据查完，判断是否有值得特殊显示
			}finally{
			c2.close();
			}}//一个月查完
			lists.add(calendars);
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
			for(int i = 1;i<32;i++){
			dateCal.set(yearI, monthI, i);
			SharedPreferences mySharedPreferences2 = getSharedPreferences("lvzhidata",
					Activity.MODE_PRIVATE);
			// Runs the same per-day loop over xianc, matching on date(nowtime) and the stored
			// "phone" preference.
			Cursor c3 = db.rawQuery("select * from xianc where date(nowtime)=? and phone=?", new String[]
					{ format2.format(dateCal.getTime()),mySharedPreferences2.getString("phone", "")});
			try{
			if(c3.moveToFirst()){
				Calendar cal = Calendar.getInstance();
				cal.set(yearI, monthI, i, 0, 0, 0);
				gpslist.add(cal);	
			}	//一天数据查完，判断是否有值得特殊显示
			}finally{
				c3.close();
			}}//一个月查完
			lists.add(gpslist);
			return lists;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Shows the position counted from 1.
			Toast.makeText(this, "you clicked position " + (position + 1), Toast.LENGTH_SHORT).show();
		}
		public static String JsonFilter(String jsonstr){
			// With no "{" in the text, indexOf gives -1 and substring throws; in the fetch thread
			// that ends with what = 4.
			jsonstr = jsonstr.substring(jsonstr.indexOf("{"));
			jsonstr = jsonstr.replace("\r\n","\n");
			return jsonstr;
		}
		@Override 
		public boolean onKeyDown(int keyCode, KeyEvent event) { 
		    // Back first closes an open drawer. Otherwise a press more than 2000 ms after the last
		    // toasted press shows the toast again. A second press within 2000 ms opens the home
		    // screen and then ends the process with System.exit(0).
		    if(keyCode == KeyEvent.KEYCODE_BACK) { 
		    if(mSlidingDrawer.isOpened()){
		    	mSlidingDrawer.animateClose();
		    	}
		    else{ 
		        if((System.currentTimeMillis()-exitTime) > 2000){  
		             Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
		             exitTime = System.currentTimeMillis(); 
		        //当两次点击之间的间隔大于2秒时   也就是当间隔2秒后按下后退键 不退出     
		        }else{
		        	    Intent home = new Intent(Intent.ACTION_MAIN); 
		        	    home.addCategory(Intent.CATEGORY_HOME); 
		        	    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		        	    startActivity(home); 
		        	    System.exit(0); 
		        } 
		    }
		         // Returning true consumes every back press, so Activity's default back handling
		         // never runs.
		         return true;
		            //即在2秒内连续点击才有效。
		     }else{ return super.onKeyDown(keyCode, event);
		    }
		}

		/**
		 * Draws rows from the list references the activity passes in, so the activity's clear and
		 * add calls change what it shows. The row count is text.size().
		 */
		public class ListViewAdapter extends BaseAdapter {
			private ViewHolder holder;
			private Context context;
			private List<String> person;
			private ImageView text_icon;
			private List<String> type;
			private List<String> text;
			private List<String> time;
			private List<String> hasdo;

			public ListViewAdapter(Context context, List<String> person,List<String> type, List<String> text,
					List<String> time, List<String> hasdo) {
				this.person = person;
				this.type = type;
				this.text = text;
				this.time = time;
				this.hasdo = hasdo;
				this.context = context;
			}

			public int getCount() {
				return text.size();
			}

			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A new row view is inflated only when none is recycled; the ViewHolder stored as
				// its tag saves repeating the findViewById calls on later reuse.
				if (convertView == null) {
					holder = new ViewHolder(); // 创建一个视图持有器类的对象
					convertView = LayoutInflater.from(context).inflate(R.layout.autolistview_calendarrc_item, null); // 由XML引用填充视图对象
					holder.person = (TextView) convertView.findViewById(R.id.renwu_person); // 与实际的视图要素产生连接
					holder.type = (TextView) convertView.findViewById(R.id.type);
					holder.text = (TextView) convertView.findViewById(R.id.text);
					holder.time = (TextView) convertView.findViewById(R.id.renwu_time);
					holder.hasdo = (TextView) convertView.findViewById(R.id.hasdo);
					holder.text_icon = (ImageView) convertView.findViewById(R.id.text_icon);
					convertView.setTag(holder); // 授予一个视图标签，以便随后的检索							
				}else{
					holder = (ViewHolder) convertView.getTag(); // 从现有的视图的标签中提取一个视图持有器
				}
				 // 下现场 rows get the GPS icon. Other rows get the completed icon when hasdo is "1"
				 // and the overtime icon otherwise.
				 if(type.get(position) != null && type.get(position).equals("下现场")){
					 holder.text_icon.setImageResource(R.drawable.gps_marka);
				 }
				 else{
					 if(hasdo.get(position).equals("1")){
						 holder.text_icon.setImageResource(R.drawable.icon_jw_schedule_complete);
					 }
					 else
						 holder.text_icon.setImageResource(R.drawable.icon_jw_schedule_overtime);
				 }
				holder.person.setText(person.get(position));
				holder.type.setText(type.get(position));
				holder.text.setText(text.get(position));
				holder.time.setText(time.get(position));
				// For 下现场 rows hasdo holds xianc.state, where "0" shows 未提交 and anything else 已提交.
				// For task rows "1" shows 已完成 and anything else 未完成.
				if(type.get(position) != null && type.get(position).equals("下现场")){
					if(hasdo.get(position).equals("0"))		
					holder.hasdo.setText("未提交");
					else holder.hasdo.setText("已提交");
				}else{
					if(hasdo.get(position).equals("1"))		
					holder.hasdo.setText("已完成");
					else holder.hasdo.setText("未完成");
				}
				return convertView;
			}

			/**
			 * Caches one row view's six child views, so each is looked up once per inflated view.
			 */
			private class ViewHolder {
				// 定义要素布置对象
				TextView person;
				TextView type;
				TextView text;
				TextView time;
				TextView hasdo;
				ImageView text_icon;
			}
		}
}
