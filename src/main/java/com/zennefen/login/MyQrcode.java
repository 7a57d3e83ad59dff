/*
 * Main tabbed screen shown after login. On first launch it seeds default alarm times and resets
 * the lvzhidata preferences; with no stored user name it starts the login screen. It then fills
 * the profile header from lvzhidata and builds four tabs, each backed by an activity the TabHost
 * launches. The static currentView holds the selected tab index (0–3) and is shared by the initial
 * tab build, the tab-change listener and the fling handler, so it survives recreation of the
 * activity within the same process. Sliding-menu clicks route through onClick, where the update
 * check runs getCurVersion and then getServerData before reading the two update flags.
 */
package com.zennefen.login;

import com.google.zennefen.client.android.BuildConfig;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.zennefen.alarm.SetAlarm;
import com.zennefen.calendar.CalendarActivity;
import com.zennefen.contacts.MyContacts;
import com.zennefen.gz.Gz_dongtai;
import com.zennefen.gz.MyQrcode_son2;
import com.google.zennefen.client.android.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyQrcode extends TabActivity implements View.OnClickListener {

	/**
	 * Index of the selected tab, from 0 to maxTabIndex; static, so a rebuilt activity opens on the
	 * last tab shown.
	 */
	public static int currentView = 0;// 滑动之前订制页
	private static int maxTabIndex = 3;
	/**
	 * Fling thresholds in pixels and pixels per second: a fling from x=400 to x=220 travels 180,
	 * which is more than 150, so it counts if horizontal speed exceeds 200 and vertical drift is
	 * at most 250.
	 */
	private static final int SWIPE_MIN_DISTANCE = 150;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	
	TabHost tabHost;
    TabWidget tabWidget ;
	
    private SlidingMenu mMenu;
	private LinearLayout gztitle;
    //更新版本用
    private UpdateManager mUpdateManager;
    private int newVersionCode;
    private int curVersionCode;
    /**
     * Set true only when the server's version code is higher than the installed one.
     */
    private boolean uupdate=false;
    /**
     * Stays true until a version number has been parsed from the server reply, so any failure
     * along the way is reported as a failed check.
     */
    private boolean updatefail=false; // 这次检查没有拿到版本号
    private String updateMsg="检查到有新版本，功能更强大~";
    /**
     * Fetched by getServerData and parsed as a JSON array whose first object holds a numeric
     * string under verCode.
     */
    public static final String UPDATE_CHECKURL=BuildConfig.SERVER+"update_version.txt" ;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		SharedPreferences myisrun = getSharedPreferences("share", MODE_PRIVATE);
		// The isFirstRun2 flag gates the one-time setup below and is cleared only after the setup
		// writes have been committed.
		boolean isFirstRun = myisrun.getBoolean("isFirstRun2", true);
		SharedPreferences.Editor edit = myisrun.edit();
		
		if (isFirstRun) {
			SharedPreferences myalarm=getSharedPreferences("alarm", MODE_PRIVATE);
			// Alarm defaults are written only when no workday time is stored yet, so existing
			// alarm settings survive a first run.
			if(myalarm.getString("gongzuoritime", "")==null||myalarm.getString("gongzuoritime", "").equals("")){
				SharedPreferences.Editor edit3 = myalarm.edit();
				edit3.putString("gongzuoritime", "16:00");
				edit3.putString("zhoumotime", "16:00");
				edit3.putString("toggle", "1");
				edit3.commit();
			}
			
			SharedPreferences mySharedP = getSharedPreferences("lvzhidata",
					MODE_PRIVATE);
			// Wipes every stored login value and restarts the login counter at 1, which is shown
			// below as the login count.
			mySharedP.edit().clear().commit();
			SharedPreferences mSharedPreferences = getSharedPreferences(
					"lvzhidata", MODE_PRIVATE);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("idv", "1");
			editor.commit();
			edit.putBoolean("isFirstRun2", false);
			edit.commit();
		} 
		
		
		SharedPreferences mySharedPreferences = getSharedPreferences("lvzhidata",
				MODE_PRIVATE);
		// With no stored user, the login screen is started and this activity finished; finish()
		// does not end onCreate, so the views below are still built.
		if (mySharedPreferences.getString("user", "")==null||mySharedPreferences.getString("user", "").equals("")) {
			Intent intent = new Intent();
			intent.setClass(MyQrcode.this, login.class);
			startActivity(intent);
			MyQrcode.this.finish();
		}
		
		TextView logintimeTextView = (TextView) findViewById(R.id.logintime);
		logintimeTextView.setText("这是您第"
				+ mySharedPreferences.getString("idv", "") + "次登陆");
		TextView uname = (TextView) findViewById(R.id.uname);
		uname.setText("姓名：" + mySharedPreferences.getString("user", ""));
		TextView ujob = (TextView) findViewById(R.id.ujob);
		ujob.setText("岗位：" + mySharedPreferences.getString("gangwei2", ""));
		TextView ubumen = (TextView) findViewById(R.id.ubumen);
		ubumen.setText("部门：" + mySharedPreferences.getString("chejian", ""));
		gztitle=(LinearLayout) findViewById(R.id.gztitle);
		ImageView uphoto = (ImageView) findViewById(R.id.uphoto);
		uphoto.setImageResource(R.drawable.man);

		mMenu = (SlidingMenu) findViewById(R.id.id_menu);
		
		tabHost = getTabHost();
		tabWidget = tabHost.getTabWidget();
		
		// Each tab gets its _on icon only if its index equals currentView, so the bar matches the
		// tab selected by setCurrentTab below. Tab order 0–3 must stay in step with the indexes
		// used by onTabChanged and the fling handler.
		if(currentView==0){
			tabHost.addTab(tabHost
					.newTabSpec("履职签到")
					.setIndicator("履职签到",getResources().getDrawable(R.drawable.qiandao_on))
					.setContent(new Intent(this, MyQrcode_son1.class)));
		}else{
			tabHost.addTab(tabHost
					.newTabSpec("履职签到")
					.setIndicator("履职签到",getResources().getDrawable(R.drawable.qiandao))
					.setContent(new Intent(this, MyQrcode_son1.class)));
		}
		if(currentView==1){
			tabHost.addTab(tabHost
					.newTabSpec("工作流")
					.setIndicator("工作流",getResources().getDrawable(R.drawable.gongzuoliu_on))
					.setContent(new Intent(this, MyQrcode_son2.class)));
		}else{
			tabHost.addTab(tabHost
					.newTabSpec("工作流")
					.setIndicator("工作流",getResources().getDrawable(R.drawable.gongzuoliu))
					.setContent(new Intent(this, MyQrcode_son2.class)));
		}
		if(currentView==2){
			tabHost.addTab(tabHost
					.newTabSpec("同事动态")
					.setIndicator("同事动态",getResources().getDrawable(R.drawable.dongtai_on))
					.setContent(new Intent(this, Gz_dongtai.class)));
		}else{
			tabHost.addTab(tabHost
					.newTabSpec("同事动态")
					.setIndicator("同事动态",getResources().getDrawable(R.drawable.dongtai))
					.setContent(new Intent(this, Gz_dongtai.class)));
		}
		
		if(currentView==3){
			tabHost.addTab(tabHost
				.newTabSpec("值班日程")
				.setIndicator("值班日程",getResources().getDrawable(R.drawable.zhiban_on))
				.setContent(new Intent(this, CalendarActivity.class)));
			// The profile title bar is hidden only on the duty schedule tab; onTabChanged applies
			// the same rule.
			gztitle.setVisibility(View.GONE);
		}else{
			tabHost.addTab(tabHost
					.newTabSpec("值班日程")
					.setIndicator("值班日程",getResources().getDrawable(R.drawable.zhiban))
					.setContent(new Intent(this, CalendarActivity.class)));
		}
		
		// All tab titles get the same background and text size; only the current tab's title is
		// green, the rest white.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i)
					.setBackgroundColor(Color.parseColor("#24609f"));
			TextView tv=(TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
			tv.setTextSize(12.0f);
			if(i==currentView){
				tv.setTextColor(getResources().getColorStateList(R.color.green));
			}else{
				tv.setTextColor(getResources().getColorStateList(R.color.white));
			}
		}
		// The change listener is attached after this call, so the initial selection is styled by
		// the icon and colour choices above rather than by onTabChanged.
		tabHost.setCurrentTab(currentView);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Matches the tag strings passed to newTabSpec. Each branch resets all four icons
				// and titles, highlights the chosen one, stores its index in currentView and shows
				// or hides gztitle.
				if ("履职签到".equals(tabId)) {
					ImageView iv = (ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.icon);iv.setImageDrawable(getResources().getDrawable(R.drawable.qiandao_on));
					TextView tv=(TextView) tabWidget.getChildAt(0).findViewById(android.R.id.title);tv.setTextColor(getResources().getColorStateList(R.color.green));
					ImageView iv1 = (ImageView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.icon);iv1.setImageDrawable(getResources().getDrawable(R.drawable.gongzuoliu));
					TextView tv1=(TextView) tabWidget.getChildAt(1).findViewById(android.R.id.title);tv1.setTextColor(getResources().getColorStateList(R.color.white));
					ImageView iv2 = (ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.icon);iv2.setImageDrawable(getResources().getDrawable(R.drawable.dongtai));
					TextView tv2=(TextView) tabWidget.getChildAt(2).findViewById(android.R.id.title);tv2.setTextColor(getResources().getColorStateList(R.color.white));
					ImageView iv3 = (ImageView) tabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.icon);iv3.setImageDrawable(getResources().getDrawable(R.drawable.zhiban));
					TextView tv3=(TextView) tabWidget.getChildAt(3).findViewById(android.R.id.title);tv3.setTextColor(getResources().getColorStateList(R.color.white));
					currentView=0;
					gztitle.setVisibility(View.VISIBLE);

					 
				} else if ("工作流".equals(tabId)) {
					ImageView iv = (ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.icon);iv.setImageDrawable(getResources().getDrawable(R.drawable.qiandao));
					TextView tv=(TextView) tabWidget.getChildAt(0).findViewById(android.R.id.title);tv.setTextColor(getResources().getColorStateList(R.color.white));
					ImageView iv1 = (ImageView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.icon);iv1.setImageDrawable(getResources().getDrawable(R.drawable.gongzuoliu_on));
					TextView tv1=(TextView) tabWidget.getChildAt(1).findViewById(android.R.id.title);tv1.setTextColor(getResources().getColorStateList(R.color.green));
					ImageView iv2 = (ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.icon);iv2.setImageDrawable(getResources().getDrawable(R.drawable.dongtai));
					TextView tv2=(TextView) tabWidget.getChildAt(2).findViewById(android.R.id.title);tv2.setTextColor(getResources().getColorStateList(R.color.white));
					ImageView iv3 = (ImageView) tabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.icon);iv3.setImageDrawable(getResources().getDrawable(R.drawable.zhiban));
					TextView tv3=(TextView) tabWidget.getChildAt(3).findViewById(android.R.id.title);tv3.setTextColor(getResources().getColorStateList(R.color.white));
					currentView=1;
					gztitle.setVisibility(View.VISIBLE);

				} else if ("同事动态".equals(tabId)) {
					ImageView iv = (ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.icon);iv.setImageDrawable(getResources().getDrawable(R.drawable.qiandao));
					TextView tv=(TextView) tabWidget.getChildAt(0).findViewById(android.R.id.title);tv.setTextColor(getResources().getColorStateList(R.color.white));
					ImageView iv1 = (ImageView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.icon);iv1.setImageDrawable(getResources().getDrawable(R.drawable.gongzuoliu));
					TextView tv1=(TextView) tabWidget.getChildAt(1).findViewById(android.R.id.title);tv1.setTextColor(getResources().getColorStateList(R.color.white));
					ImageView iv2 = (ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.icon);iv2.setImageDrawable(getResources().getDrawable(R.drawable.dongtai_on));
					TextView tv2=(TextView) tabWidget.getChildAt(2).findViewById(android.R.id.title);tv2.setTextColor(getResources().getColorStateList(R.color.green));
					ImageView iv3 = (ImageView) tabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.icon);iv3.setImageDrawable(getResources().getDrawable(R.drawable.zhiban));
					TextView tv3=(TextView) tabWidget.getChildAt(3).findViewById(android.R.id.title);tv3.setTextColor(getResources().getColorStateList(R.color.white));
					currentView=2;
					gztitle.setVisibility(View.VISIBLE);
					
				} else if ("值班日程".equals(tabId)) {
					ImageView iv = (ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.icon);iv.setImageDrawable(getResources().getDrawable(R.drawable.qiandao));
					TextView tv=(TextView) tabWidget.getChildAt(0).findViewById(android.R.id.title);tv.setTextColor(getResources().getColorStateList(R.color.white));
					ImageView iv1 = (ImageView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.icon);iv1.setImageDrawable(getResources().getDrawable(R.drawable.gongzuoliu));
					TextView tv1=(TextView) tabWidget.getChildAt(1).findViewById(android.R.id.title);tv1.setTextColor(getResources().getColorStateList(R.color.white));
					ImageView iv2 = (ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.icon);iv2.setImageDrawable(getResources().getDrawable(R.drawable.dongtai));
					TextView tv2=(TextView) tabWidget.getChildAt(2).findViewById(android.R.id.title);tv2.setTextColor(getResources().getColorStateList(R.color.white));
					ImageView iv3 = (ImageView) tabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.icon);iv3.setImageDrawable(getResources().getDrawable(R.drawable.zhiban_on));
					TextView tv3=(TextView) tabWidget.getChildAt(3).findViewById(android.R.id.title);tv3.setTextColor(getResources().getColorStateList(R.color.green));
					currentView=3;
					gztitle.setVisibility(View.GONE);
				}
			}
		});
		
		// 手势
		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
	}

	// 拦截MotionEvent事件
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes through the detector before normal dispatch; when the detector reports
		// the event as handled, it is turned into ACTION_CANCEL so child views drop their pending
		// gesture.
		if (gestureDetector.onTouchEvent(ev))
			ev.setAction(MotionEvent.ACTION_CANCEL);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Turns horizontal flings into one-step tab moves by changing currentView and selecting that
	 * tab.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			System.out.println("************");

			try {
				// A fling that drifts more than 250 pixels vertically is treated as a scroll, not
				// a tab swipe.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				
				// While the sliding menu is open, flings never switch tabs.
				if(SlidingMenu.isOpen){
				}else{
					// right to left swipe
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						Log.i("test", "right");
						// Clamped at the last tab: from currentView 3, a right-to-left swipe stays
						// on 3.
						if(currentView!=maxTabIndex)
							currentView++;
						// setCurrentTab fires onTabChanged, which restyles the tabs and assigns
						// currentView again.
						MyQrcode.this.tabHost.setCurrentTab(currentView);
					} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						Log.i("test", "left");
						if(currentView!=0)
							currentView--;
						MyQrcode.this.tabHost.setCurrentTab(currentView);
					}
				}
			} catch (Exception e) {
			}
			// Returning false leaves the fling unconsumed, so dispatchTouchEvent does not cancel
			// that event; any exception above likewise leaves the tab unchanged.
			return false;
		}
	}
 
	public void toggleMenu(View view) {
		// Opens or closes the sliding menu.
		mMenu.toggle();
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent() ;
		
		
		switch (v.getId()) {
		case R.id.shujuupdata:
			// The data update screen opens only when CheckNetWork reports a connection; otherwise
			// a toast is shown.
			if(CheckNetWork.checkNet(this)){
				intent.setClass(MyQrcode.this, Dateupdate.class);
				startActivity(intent);
			}else{
				Toast.makeText(this, "没有可用网络", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.zhiban_set:
			intent.setClass(MyQrcode.this, SetAlarm.class);
			startActivity(intent);
			break;
		case R.id.tongshi:
			intent.setClass(MyQrcode.this, MyContacts.class);
			startActivity(intent);
			break;
		case R.id.updatecheck:
			if(CheckNetWork.checkNet(this)){
				// getCurVersion must run first because the server thread compares the fetched code
				// against curVersionCode.
				getCurVersion();
				getServerData();
				// updatefail is tested first. After a failure uupdate may still hold an earlier
				// check's result, but neither dialog appears, because the up-to-date dialog also
				// requires !updatefail.
				if(updatefail){
					Toast.makeText(this, "检查更新失败", Toast.LENGTH_SHORT).show();
				}else if(uupdate){
					AlertDialog.Builder mdialog=new AlertDialog.Builder(this);
					mdialog.setTitle("软件版本更新");
					mdialog.setMessage(updateMsg);
					mdialog.setPositiveButton("下载",
							new DialogInterface.OnClickListener() {
                            	public void onClick(DialogInterface dialog,int whichButton) {
                            		// The download manager is created only when the user accepts
                            		// the update.
                            		mUpdateManager = new UpdateManager(MyQrcode.this);
								    mUpdateManager.showDownloadDialog();
                            	}
                            });
					mdialog.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								 public void onClick(DialogInterface dialog,int whichButton) {
	                            	dialog.dismiss();
	                            }
							});
					mdialog.create();
					mdialog.show();	
				}
				// Shown only after a successful check that found no newer version, e.g. server
				// verCode 4 with installed versionCode 4.
				if(!uupdate&&!updatefail){
					AlertDialog.Builder mdialog=new AlertDialog.Builder(this);
					mdialog.setTitle("软件版本更新");
					mdialog.setMessage("感谢您的关注，此为最新版本！");
					mdialog.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								 public void onClick(DialogInterface dialog,int whichButton) {
	                            	dialog.dismiss();
	                            }
							});
					mdialog.create();
					mdialog.show();	
				}
			}else{
				Toast.makeText(this, "没有可用网络", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.info:
			intent.setClass(MyQrcode.this, About.class);
			startActivity(intent);
			break;
		case R.id.uzhuxiao:
			// Ends this screen and opens login; no stored preferences are changed here.
			intent.setClass(MyQrcode.this, login.class);
			MyQrcode.this.finish();
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Fetches the version file on a worker thread and joins it, so uupdate, updatefail and
	 * newVersionCode are set before onClick reads them.
	 */
	private void getServerData() {
		//从服务器取得版本数据
		Thread t=new Thread(new Runnable(){
			public void run()
			{
				// Marked as failed up front, so a network error, an empty array or a bad verCode
				// all leave it true.
				updatefail=true;
				try{
					//Get请求获取更新数据
					String verjson = NetHelper.httpStringGet(UPDATE_CHECKURL);
					JSONArray array = new JSONArray(verjson);
					if(array.length()>0){
						JSONObject obj = array.getJSONObject(0);
						
						try
						{
							// For example, verCode "5" against an installed code of 4 sets
							// uupdate; "4" or lower clears it. A non-numeric value throws before
							// updatefail is cleared.
							newVersionCode = Integer.parseInt(obj.getString("verCode"));
							
							if (newVersionCode>curVersionCode){
								uupdate=true;
							}else{
								uupdate=false;
							}
							updatefail=false;
						}
						catch(Exception e)
						{
							Log.e("update", "版本号无效", e);
						}
					}
					
					}catch(Exception e){
						Log.e("update", "版本检查失败", e);
					}
				}
			});t.start();try{t.join();}catch(InterruptedException e){}//等检查完，对话框才回答这次的结果
	}
	
	/**
	 * Reads the installed versionCode from PackageManager; if the lookup fails, 1 is used, so any
	 * server code above 1 is treated as newer.
	 */
	public void getCurVersion(){  
        try {  
          PackageManager manager = this.getPackageManager();  
          PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);  
          curVersionCode = info.versionCode;    
        } catch (Exception e) {  
          e.printStackTrace();  
          curVersionCode = 1;
        }  
    }  
}
