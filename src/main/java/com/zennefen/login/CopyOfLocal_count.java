/*
 * Shows a monthly tally of local inspection records beside each indicator's target and marks
 * shortfalls in red. onCreate adds a footer note and a month-picker button. It then calls
 * getLocalData, which counts rows of the SQLite table "xianc" from the 26th of the previous month
 * up to the 26th of the chosen month into aryzhibiao. Only after that does initializeAdapter pair
 * those counts with targets read from the "zhibiaodata" preferences, so the order of these two
 * calls matters. The chosen month arrives through Local_Datepick_count's static
 * checkyear/checkmonth, which getLocalData clears after reading; PaginationAdapter then draws one
 * row per shown indicator.
 */
package com.zennefen.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zennefen.client.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen that owns the list, its adapter and the count array; the scroll callbacks only record
 * which rows are visible.
 */
public class CopyOfLocal_count extends Activity implements AbsListView.OnScrollListener  {   
	    
	    private ListView listView; 
	    private PaginationAdapter adapter; 
	    /**
	     * Position of the last visible row, kept by onScroll as first visible position plus
	     * visible count minus one.
	     */
	    private int visibleLastIndex = 0;   
	    private int visibleItemCount;   
	    /**
	     * Static, so shared by every instance; getLocalData overwrites it with the number of rows
	     * found in the month window, but only when that window has at least one row, otherwise the
	     * earlier value (60 at class load) stays.
	     */
	    public static int datasize=60;
	    /**
	     * Display titles for indexes 0 to 15, matching aryzhibiao slots 0 to 15; getLocalData
	     * compares the database columns against its own literal copies of these texts, so renaming
	     * a title means changing both places.
	     */
	    private String[] zhibiaoname={"发现问题","动车组添乘","复查典型问题","设备检查","检查181兑现","检查随车机械师作业", "跟班写实","检查车间","检查班组","异地车间职能检查","人身安全检查","消防安全检查","岗位履职情况检查","干部作风检查","劳动组织纪律检查","见面谈心"};

	    public int[] aryzhibiao=new int[20];//各项指标统计计数
	  
	    public void onCreate(Bundle savedInstanceState) { 
	        super.onCreate(savedInstanceState); 
	        // The layout must contain lvNews, since findViewById below looks it up in this content
	        // view.
	        setContentView(R.layout.list);
	        listView = (ListView)findViewById(R.id.lvNews);

	        // Both footers are added before setAdapter is called, which older Android versions
	        // require for footer views.
	        TextView textView = new TextView(this);  
	        textView.setText("统计至当月25日，请以【网络统计】为准");  
       	    listView.addFooterView(textView);  
       	    Button button  = new Button(this);  
       	    button.setText("月份选择");
       	    listView.addFooterView(button);
       	    
     	    // The picker is opened inside Local_ActivityGroup_count's group rather than as a
     	    // separate window.
     	    button.setOnClickListener(new View.OnClickListener()   
            {   
                public void onClick(View v) { 
                	  Intent intent=new Intent(CopyOfLocal_count.this,Local_Datepick_count.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
                	  // The picker runs under the id "Local_Datepick_count" in the group's
                	  // LocalActivityManager, and its decor view then replaces the group's
                	  // content, swapping this screen out; CLEAR_TOP lets a picker already under
                	  // that id be reused.
                	  Window w = Local_ActivityGroup_count.group.getLocalActivityManager().startActivity("Local_Datepick_count", intent);    
                      View view = w.getDecorView();    
                      Local_ActivityGroup_count.group.setContentView(view);
                } 
            }); 
            // getLocalData must run first: initializeAdapter copies aryzhibiao values into the
            // rows, and would read zeros otherwise.
            getLocalData();	      
	        initializeAdapter();   
	        listView.setAdapter(adapter);
	        // Only the 发现问题 row reacts to a tap; the instanceof test also passes over anything
	        // that is not a News item, such as the footer positions.
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()   
            {   
                public void onItemClick(AdapterView<?> parent, View view,   
                        int position, long id) {   
                	// the row's own title: hidden rows and the two shift rows shift the positions
                	Object item = parent.getItemAtPosition(position);
                	if(item instanceof News && ((News) item).getTitle().equals("发现问题"))
                    {
                    	 // Opens whatever activity handles this action string; if none is
                    	 // installed, startActivity throws ActivityNotFoundException.
                    	 Intent intent=new Intent("com.wps.android.LINEARLAYOUT");
                 	     startActivity(intent);
                    }
                } 
            });
	    } 
	    
	 
	    public void onScrollStateChanged(AbsListView view, int scrollState) {   
	    	int itemsLastIndex = adapter.getCount() - 1;  
	    	int lastIndex = itemsLastIndex + 1;
	    }

		public void onScroll(AbsListView view, int firstVisibleItem,   
	            int visibleItemCount, int totalItemCount) {   
	         this.visibleItemCount = visibleItemCount;   
	         // Example: firstVisibleItem 3 with 5 rows visible gives a last visible index of 7.
	         visibleLastIndex = firstVisibleItem + visibleItemCount - 1;  
	         Log.e("========================= ", "========================");
	         Log.e("firstVisibleItem = ", firstVisibleItem+"");
	         Log.e("visibleItemCount = ", visibleItemCount+"");
	         Log.e("totalItemCount = ", totalItemCount+"");
	         Log.e("========================= ", "========================");
         
	    }  
	    
	    /**
	     * Builds the row list from preference targets and the counts in aryzhibiao, shift rows
	     * first and then the indicators in zhibiaoname order, and wraps it in a new
	     * PaginationAdapter.
	     */
	    private void initializeAdapter() { 
	        
	        // Create the corresponding News objects   
	        List<News> newsItems = new ArrayList<News>();  
            SharedPreferences mySharedPreferences= getSharedPreferences("zhibiaodata",  
            Activity.MODE_PRIVATE);  
            // A row is shown only when its stored target is not "0"; a key that is not stored
            // reads as "0" (no target), so its row is left out.
            if(!mySharedPreferences.getString("xianchang", "0"). equals("0"))
            {
                News newsItem = new News();   
	            newsItem.setTitle("白班"); 
	            // The day-shift target is the overall target minus the night target: "20" and "8"
	            // give "12"; a missing xianchang2 reads as "0", so the whole target goes to the
	            // day shift. Both values must parse as integers or parseInt throws.
	            newsItem.setName(Integer.toString(Integer.parseInt(mySharedPreferences.getString("xianchang", "0"))-Integer.parseInt(mySharedPreferences.getString("xianchang2", "0"))));
		        // Slot 17 holds the day-shift count and slot 18 the night-shift count, both filled
		        // by the shift logic at the end of getLocalData's loop.
		        newsItem.setTime(Integer.toString(aryzhibiao[17]));
		        newsItems.add(newsItem);
            }
            if(!mySharedPreferences.getString("xianchang2", "0"). equals("0"))
            {
                News newsItem2 = new News();   
	            newsItem2.setTitle("夜班"); 
	            // Unlike the day row, the night target is shown as stored, without subtraction.
	            newsItem2.setName(mySharedPreferences.getString("xianchang2", "0"));
		        newsItem2.setTime(Integer.toString(aryzhibiao[18]));
		        newsItems.add(newsItem2);
            }
            // Each following block pairs one preference key with the zhibiaoname title and
            // aryzhibiao slot of the same index, from 0 here to 15 at the end.
            if(!mySharedPreferences.getString("faxian", "0"). equals("0"))
            {
                News newsItem3 = new News();   
	            newsItem3.setTitle(zhibiaoname[0]); 
	            newsItem3.setName(mySharedPreferences.getString("faxian", "0"));
		        newsItem3.setTime(Integer.toString(aryzhibiao[0]));
		        newsItems.add(newsItem3);
            }
            if(!mySharedPreferences.getString("tiancheng", "0"). equals("0"))
            {
                News newsItem4 = new News();   
	            newsItem4.setTitle(zhibiaoname[1]); 
	            newsItem4.setName(mySharedPreferences.getString("tiancheng", "0"));
		        // The " /2" suffix is only display text; getView strips it before comparing, so
		        // the raw count is checked against the target: count 3 and target "5" shows "3 /2"
		        // in red.
		        newsItem4.setTime(Integer.toString(aryzhibiao[1])+" /2");
		        newsItems.add(newsItem4);
            }
            if(!mySharedPreferences.getString("fucha", "0"). equals("0"))
            {
                News newsItem5 = new News();   
	            newsItem5.setTitle(zhibiaoname[2]); 
	            newsItem5.setName(mySharedPreferences.getString("fucha", "0"));
		        newsItem5.setTime(Integer.toString(aryzhibiao[2]));
		        newsItems.add(newsItem5);
            }
            if(!mySharedPreferences.getString("shebei", "0"). equals("0"))
            {
                News newsItem6 = new News();   
	            newsItem6.setTitle(zhibiaoname[3]); 
	            newsItem6.setName(mySharedPreferences.getString("shebei", "0"));
		        newsItem6.setTime(Integer.toString(aryzhibiao[3]));
		        newsItems.add(newsItem6);
            }
            if(!mySharedPreferences.getString("d181", "0"). equals("0"))
            {
                News newsItem7 = new News();   
	            newsItem7.setTitle(zhibiaoname[4]); 
	            newsItem7.setName(mySharedPreferences.getString("d181", "0"));
		        newsItem7.setTime(Integer.toString(aryzhibiao[4]));
		        newsItems.add(newsItem7);
            }
            if(!mySharedPreferences.getString("suiche", "0"). equals("0"))
            {
                News newsItem8 = new News();   
	            newsItem8.setTitle(zhibiaoname[5]); 
	            newsItem8.setName(mySharedPreferences.getString("suiche", "0"));
		        newsItem8.setTime(Integer.toString(aryzhibiao[5]));
		        newsItems.add(newsItem8);
            }
            if(!mySharedPreferences.getString("genban", "0"). equals("0"))
            {
                News newsItem9 = new News();   
	            newsItem9.setTitle(zhibiaoname[6]); 
	            newsItem9.setName(mySharedPreferences.getString("genban", "0"));
		        newsItem9.setTime(Integer.toString(aryzhibiao[6]));
		        newsItems.add(newsItem9);
            }
            if(!mySharedPreferences.getString("jcchejian", "0"). equals("0"))
            {
                News newsItem10 = new News();   
	            newsItem10.setTitle(zhibiaoname[7]); 
	            newsItem10.setName(mySharedPreferences.getString("jcchejian", "0"));
		        newsItem10.setTime(Integer.toString(aryzhibiao[7]));
		        newsItems.add(newsItem10);
            }
            if(!mySharedPreferences.getString("jcbanzu", "0"). equals("0"))
            {
                News newsItem11 = new News();   
	            newsItem11.setTitle(zhibiaoname[8]); 
	            newsItem11.setName(mySharedPreferences.getString("jcbanzu", "0"));
		        newsItem11.setTime(Integer.toString(aryzhibiao[8]));
		        newsItems.add(newsItem11);
            }
            if(!mySharedPreferences.getString("yidi", "0"). equals("0"))
            {
                News newsItem12 = new News();   
	            newsItem12.setTitle(zhibiaoname[9]); 
	            newsItem12.setName(mySharedPreferences.getString("yidi", "0"));
		        newsItem12.setTime(Integer.toString(aryzhibiao[9]));
		        newsItems.add(newsItem12);
            }
            if(!mySharedPreferences.getString("renshen", "0"). equals("0"))
            {
                News newsItem13 = new News();   
	            newsItem13.setTitle(zhibiaoname[10]); 
	            newsItem13.setName(mySharedPreferences.getString("renshen", "0"));
		        newsItem13.setTime(Integer.toString(aryzhibiao[10]));
		        newsItems.add(newsItem13);
            }
            if(!mySharedPreferences.getString("xiaofang", "0"). equals("0"))
            {
                News newsItem14 = new News();   
	            newsItem14.setTitle(zhibiaoname[11]); 
	            newsItem14.setName(mySharedPreferences.getString("xiaofang", "0"));
		        newsItem14.setTime(Integer.toString(aryzhibiao[11]));
		        newsItems.add(newsItem14);
            }
            if(!mySharedPreferences.getString("jclvzhi", "0"). equals("0"))
            {
                // Declared inside its own block, so this newsItem14 is a separate object from the
                // one in the block above.
                News newsItem14 = new News();   
	            newsItem14.setTitle(zhibiaoname[12]); 
	            newsItem14.setName(mySharedPreferences.getString("jclvzhi", "0"));
		        newsItem14.setTime(Integer.toString(aryzhibiao[12]));
		        newsItems.add(newsItem14);
            }
            if(!mySharedPreferences.getString("jczuofeng", "0"). equals("0"))
            {
                News newsItem15 = new News();   
	            newsItem15.setTitle(zhibiaoname[13]); 
	            newsItem15.setName(mySharedPreferences.getString("jczuofeng", "0"));
		        newsItem15.setTime(Integer.toString(aryzhibiao[13]));
		        newsItems.add(newsItem15);
            }
            if(!mySharedPreferences.getString("jcjilv", "0"). equals("0"))
            {
                News newsItem16 = new News();   
	            newsItem16.setTitle(zhibiaoname[14]); 
	            newsItem16.setName(mySharedPreferences.getString("jcjilv", "0"));
		        newsItem16.setTime(Integer.toString(aryzhibiao[14]));
		        newsItems.add(newsItem16);
            }
            if(!mySharedPreferences.getString("tanxin", "0"). equals("0"))
            {
                News newsItem17 = new News();   
	            newsItem17.setTitle(zhibiaoname[15]); 
	            newsItem17.setName(mySharedPreferences.getString("tanxin", "0"));
		        newsItem17.setTime(Integer.toString(aryzhibiao[15]));
		        newsItems.add(newsItem17);
            }
	        
	       	// Set up our adapter   
	        adapter = new PaginationAdapter(newsItems);   
	    } 
	    /**
	     * Fills aryzhibiao from the records of one month window: slots 0 to 15 count rows per
	     * indicator, slots 17 and 18 count day and night shift visits.
	     */
	    private void getLocalData(){
	    	// Clears all 20 slots so every call starts its counts from zero.
	    	for(int i=0;i<20;i++)//aryzhibiao初始化
            {
            	aryzhibiao[i]=0;
            }
	    	// Only the first ten characters (year and month) of this string are read below, so the
	    	// spacing before the time does not matter.
	    	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
			String nowdate = sDateFormat.format(new Date());
			
			Integer nian=0;
	    	Integer yueh=0;
	    	// A null or 0 checkmonth means no month was picked, and the current month is used
	    	// instead.
	    	if(Local_Datepick_count.checkmonth!=null&&Local_Datepick_count.checkmonth!=0)
	    	{        //选择框
	    		nian=Local_Datepick_count.checkyear;
            	yueh=Local_Datepick_count.checkmonth;        //重置
            	// Cleared after one use, so the next time this screen is created it falls back to
            	// the current month unless a new month is picked.
            	Local_Datepick_count.checkmonth=0;
	    	}
	    	else          //当前月份
	    	{
		        nian=Integer.parseInt(nowdate.substring(0, 4));//年
		        yueh=Integer.parseInt(nowdate.substring(5, 7));//月
	    	}
            // Derives the window's start month; January wraps to month 12 of the previous year.
            Integer nianl=nian; //上月
            Integer yuel=yueh-1;
            if(yueh==1)
            {
               nianl=nian-1;
               yuel=12;
            }
        String nianyuel=null;
        // Months are zero-padded so the bounds compare correctly as text: month 3 becomes "-03-",
        // while an unpadded "-3-" would sort after "-12-".
        if(yuel.toString().length()==1)
        {
        	nianyuel=nianl+"-0"+yuel+"-26 00:00:00";
        }
        else
        {
        	nianyuel=nianl+"-"+yuel+"-26 00:00:00";
        }
        String nianyueh=null;
        if(yueh.toString().length()==1)
        {
        	nianyueh=nian+"-0"+yueh+"-26 00:00:00";
        }
        else
        {
        	nianyueh=nian+"-"+yueh+"-26 00:00:00";
        }
        // Sentinels for the shift logic: no two-character day equals "0", so the first row always
        // opens a new day, and hour 25 is above any real hour.
        Integer temp2=25;
        String temp1="0";
		DatabaseHelper getdate=new DatabaseHelper(CopyOfLocal_count.this);  
		SQLiteDatabase db = getdate.getWritableDatabase();   
		// nowtime is compared as text against strictly exclusive bounds at 00:00:00 on the 26th,
		// so the window runs from the 26th of the previous month to the 25th of this one. Ordering
		// by id gives the shift logic the rows in insertion order.
		Cursor c = db.query("xianc", null, "nowtime>?"+" and "+"nowtime<?", new String[]{nianyuel,nianyueh},null, null, "id asc", null);
		// With no rows in the window the loop is skipped, all counts stay zero and datasize is
		// left unchanged.
		if(c.moveToFirst()){		
		datasize=c.getCount();//暂用此处放置数据量
		for (int i=0; i<c.getCount(); i++) {
			// A row adds to slot 0 only when its faxian column holds exactly "1".
			if(c.getString(c.getColumnIndex("faxian")).equals("1"))
			{
				aryzhibiao[0]=aryzhibiao[0]+1;  //发现问题
			}
			////////二级三级标题同时出现统计//////////
			int t=0;
			if(c.getString(c.getColumnIndex("father"))!=null&&c.getString(c.getColumnIndex("father")).equals("动车组添乘"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father2"))!=null&&c.getString(c.getColumnIndex("father2")).equals("动车组添乘"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father3"))!=null&&c.getString(c.getColumnIndex("father3")).equals("动车组添乘"))
			{
				t=1;
			}
			if(t==1)
			aryzhibiao[1]=aryzhibiao[1]+1;
			t=0;
			if(c.getString(c.getColumnIndex("father"))!=null&&c.getString(c.getColumnIndex("father")).equals("复查典型问题"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father2"))!=null&&c.getString(c.getColumnIndex("father2")).equals("复查典型问题"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father3"))!=null&&c.getString(c.getColumnIndex("father3")).equals("复查典型问题"))
			{
				t=1;
			}
			if(t==1)
			aryzhibiao[2]=aryzhibiao[2]+1;
			t=0;
			if(c.getString(c.getColumnIndex("father"))!=null&&c.getString(c.getColumnIndex("father")).equals("设备检查"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father2"))!=null&&c.getString(c.getColumnIndex("father2")).equals("设备检查"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father3"))!=null&&c.getString(c.getColumnIndex("father3")).equals("设备检查"))
			{
				t=1;
			}
			if(t==1)
			aryzhibiao[3]=aryzhibiao[3]+1;
			t=0;
			if(c.getString(c.getColumnIndex("father"))!=null&&c.getString(c.getColumnIndex("father")).equals("检查181兑现"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father2"))!=null&&c.getString(c.getColumnIndex("father2")).equals("检查181兑现"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father3"))!=null&&c.getString(c.getColumnIndex("father3")).equals("检查181兑现"))
			{
				t=1;
			}
			if(t==1)
			aryzhibiao[4]=aryzhibiao[4]+1;
			t=0;
			if(c.getString(c.getColumnIndex("father"))!=null&&c.getString(c.getColumnIndex("father")).equals("检查随车机械师作业"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father2"))!=null&&c.getString(c.getColumnIndex("father2")).equals("检查随车机械师作业"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father3"))!=null&&c.getString(c.getColumnIndex("father3")).equals("检查随车机械师作业"))
			{
				t=1;
			}
			if(t==1)
			aryzhibiao[5]=aryzhibiao[5]+1;
			t=0;
			if(c.getString(c.getColumnIndex("father"))!=null&&c.getString(c.getColumnIndex("father")).equals("跟班写实"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father2"))!=null&&c.getString(c.getColumnIndex("father2")).equals("跟班写实"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father3"))!=null&&c.getString(c.getColumnIndex("father3")).equals("跟班写实"))
			{
				t=1;
			}
			if(t==1)
			aryzhibiao[6]=aryzhibiao[6]+1;
			t=0;
			if(c.getString(c.getColumnIndex("father"))!=null&&c.getString(c.getColumnIndex("father")).equals("检查车间"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father2"))!=null&&c.getString(c.getColumnIndex("father2")).equals("检查车间"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father3"))!=null&&c.getString(c.getColumnIndex("father3")).equals("检查车间"))
			{
				t=1;
			}
			if(t==1)
			aryzhibiao[7]=aryzhibiao[7]+1;
			t=0;
			if(c.getString(c.getColumnIndex("father"))!=null&&c.getString(c.getColumnIndex("father")).equals("检查班组"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father2"))!=null&&c.getString(c.getColumnIndex("father2")).equals("检查班组"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father3"))!=null&&c.getString(c.getColumnIndex("father3")).equals("检查班组"))
			{
				t=1;
			}
			if(t==1)
			aryzhibiao[8]=aryzhibiao[8]+1;
			t=0;
			if(c.getString(c.getColumnIndex("father"))!=null&&c.getString(c.getColumnIndex("father")).equals("异地车间职能检查"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father2"))!=null&&c.getString(c.getColumnIndex("father2")).equals("异地车间职能检查"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father3"))!=null&&c.getString(c.getColumnIndex("father3")).equals("异地车间职能检查"))
			{
				t=1;
			}
			if(t==1)
			aryzhibiao[9]=aryzhibiao[9]+1;
			t=0;
			if(c.getString(c.getColumnIndex("father"))!=null&&c.getString(c.getColumnIndex("father")).equals("人身安全检查"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father2"))!=null&&c.getString(c.getColumnIndex("father2")).equals("人身安全检查"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father3"))!=null&&c.getString(c.getColumnIndex("father3")).equals("人身安全检查"))
			{
				t=1;
			}
			if(t==1)
			aryzhibiao[10]=aryzhibiao[10]+1;
			t=0;
			if(c.getString(c.getColumnIndex("father"))!=null&&c.getString(c.getColumnIndex("father")).equals("消防安全检查"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father2"))!=null&&c.getString(c.getColumnIndex("father2")).equals("消防安全检查"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father3"))!=null&&c.getString(c.getColumnIndex("father3")).equals("消防安全检查"))
			{
				t=1;
			}
			if(t==1)
			aryzhibiao[11]=aryzhibiao[11]+1;
			t=0;
			if(c.getString(c.getColumnIndex("father"))!=null&&c.getString(c.getColumnIndex("father")).equals("岗位履职情况检查"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father2"))!=null&&c.getString(c.getColumnIndex("father2")).equals("岗位履职情况检查"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father3"))!=null&&c.getString(c.getColumnIndex("father3")).equals("岗位履职情况检查"))
			{
				t=1;
			}
			if(t==1)
			aryzhibiao[12]=aryzhibiao[12]+1;
			t=0;
			if(c.getString(c.getColumnIndex("father"))!=null&&c.getString(c.getColumnIndex("father")).equals("干部作风检查"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father2"))!=null&&c.getString(c.getColumnIndex("father2")).equals("干部作风检查"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father3"))!=null&&c.getString(c.getColumnIndex("father3")).equals("干部作风检查"))
			{
				t=1;
			}
			if(t==1)
			aryzhibiao[13]=aryzhibiao[13]+1;
			t=0;
			if(c.getString(c.getColumnIndex("father"))!=null&&c.getString(c.getColumnIndex("father")).equals("劳动组织纪律检查"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father2"))!=null&&c.getString(c.getColumnIndex("father2")).equals("劳动组织纪律检查"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father3"))!=null&&c.getString(c.getColumnIndex("father3")).equals("劳动组织纪律检查"))
			{
				t=1;
			}
			if(t==1)
			aryzhibiao[14]=aryzhibiao[14]+1;
			t=0;
			if(c.getString(c.getColumnIndex("father"))!=null&&c.getString(c.getColumnIndex("father")).equals("见面谈心"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father2"))!=null&&c.getString(c.getColumnIndex("father2")).equals("见面谈心"))
			{
				t=1;
			}
			if(c.getString(c.getColumnIndex("father3"))!=null&&c.getString(c.getColumnIndex("father3")).equals("见面谈心"))
			{
				t=1;
			}
			if(t==1)
			aryzhibiao[15]=aryzhibiao[15]+1;
			// Characters 8-9 of nowtime are read as the day and 11-12 as the hour. temp1 remembers
			// the last day seen and temp2 the hour of the last counted visit.
			String time1=c.getString(c.getColumnIndex("nowtime"));
			String day1=time1.substring(8, 10);
			Integer hour1 =Integer.parseInt(time1.substring(11, 13));
			// The first row of a new day always counts: hours 8 to 19 add a day-shift visit, any
			// other hour a night-shift visit.
			if(!day1.equals(temp1))
			{
				if(hour1>7&&hour1<20)
				{
					aryzhibiao[17]=aryzhibiao[17]+1;
				}
				else
				{
					aryzhibiao[18]=aryzhibiao[18]+1;
				}
				temp1=day1;
				temp2=hour1;
			}	
			else if(temp2<8&&hour1>7&&hour1<20)
			{
				aryzhibiao[17]=aryzhibiao[17]+1;
				temp2=hour1;
			}
			else if(temp2<20&&hour1>19)
			{
				aryzhibiao[18]=aryzhibiao[18]+1;
				temp2=hour1;
			}
			// The loop is bounded by getCount, so it advances exactly once per row.
			c.moveToNext(); 
		}

		/*
	    aryzhibiao[0]-发现问题
	    aryzhibiao[1]-动车组添乘
		aryzhibiao[2]-复查典型问题  
		aryzhibiao[3]-设备检查 
		aryzhibiao[4]-检查181兑现
		aryzhibiao[5]-检查随车机械师作业
		aryzhibiao[6]-跟班写实
		aryzhibiao[7]-车间检查
		aryzhibiao[8]-班组检查
		aryzhibiao[9]-异地车间
		aryzhibiao[10]-人身安全检查
		aryzhibiao[11]-消防安全检查
		aryzhibiao[12]-岗位履职情况检查
		aryzhibiao[13]-干部作风检查
		aryzhibiao[14]-劳动组织纪律检查
		aryzhibiao[15]-谈心
		aryzhibiao[17]白班
		aryzhibiao[18]夜班*/
		}
		// The cursor and database are closed on every path through this method, including an empty
		// window.
		if(!c.isClosed()){
		c.close();	
	
		}
		db.close();
	    }
	    
	    /**
	     * Adapter over a fixed list of News rows; each row shows title, target and count.
	     */
	    class PaginationAdapter extends BaseAdapter {   
	         
	        List<News> newsItems;   
	         
	        /**  
	         * Constructor that accepts a List<News>.  
	         */  
	        public PaginationAdapter(List<News> newsitems) {   
	            // Keeps the caller's list itself rather than a copy, so changes made through
	            // addNewsItem or by the caller show in the same list.
	            newsItems = newsitems;   
	        }   
	         
	        /**  
	         * Returns the size of the current list of News items.  
	         * @return The size of the current list of News items.  
	         */  
	        public int getCount() { 
	            return newsItems.size();
	        }   
	    
	        /**  
	         * Returns the News item at the specified position.  
	         * @return The News item at the specified position.  
	         */  
	        public Object getItem(int position) {   
	            return newsItems.get(position);   
	        }   
	    
	        /**  
	         * Return the corresponding id for the specified position.  
	         * @return The corresponding id for the specified position.  
	         */  
	        public long getItemId(int position) {   
	            // The position serves as the id, so ids are not stable if rows are inserted or
	            // removed.
	            return position;
	        }   
	    
	        /**  
	         * Return the populated View for the specified position.  
	         * @return The populated View for the specified position.  
	         */  
	        public View getView(int position, View view, ViewGroup parent) {   
	             
	            // Check if we are reusing a View  
	            if (view == null) {   
	                // Create a new View   
	                view = getLayoutInflater().inflate(R.layout.list_zhibiaoitem, null);
	            }   
	             
	            // Set the indicator name 
	            TextView tvTitle = (TextView) view.findViewById(R.id.zhibiaoname); 
	            // A recycled view keeps its old texts and colour, so all three fields and the
	            // colour are set on every call.
	            tvTitle.setText(newsItems.get(position).getTitle());   
	            
	            // Set the required count  
	            TextView tvName = (TextView) view.findViewById(R.id.zhibiaoall);  
	            tvName.setText(newsItems.get(position).getName());
	            // Set the counted value  
	            TextView tvTime = (TextView) view.findViewById(R.id.zhibiao);  
	            // Counted value (without the " /2" of 动车组添乘) and target are parsed as integers here,
	            // so both must otherwise be plain integer strings.
	            tvTime.setText(newsItems.get(position).getTime());
	            //标红不合格指标
	            if(Integer.parseInt(newsItems.get(position).getTime().replace(" /2",""))<Integer.parseInt(newsItems.get(position).getName()))
	            {
	              // Red when the count is below the target, with both values parsed as integers.
	              tvTime.setTextColor(Color.parseColor("#E55858"));
	            }
	            else
	            {
	              tvTime.setTextColor(Color.parseColor("#2E8B57")); // 复用的行不留红色，恢复布局的绿色
	            }
	            return view;   
	        }   
	    
	        /**  
	         * Adds a News item to the current list; the adapter is not notified.  
	         * @param newsitem The News item to add to the current list.  
	         */  
	        public void addNewsItem(News newsitem) {   
	            // Appends to the shared list; the ListView shows the new row only after
	            // notifyDataSetChanged.
	            newsItems.add(newsitem);   
	        }   
	   }
}
