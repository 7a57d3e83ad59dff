/*
 * Shows a summary screen with four counters: open and done rows in the renwu table and in the
 * request table, each limited to the user name kept in the "lvzhidata" preferences. The counts are
 * read from the local database on every resume. Clicks open the matching list screens, or the QR
 * capture screen when a network is up. The back key needs two presses within two seconds to leave
 * the app.
 */
package com.zennefen.gz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zennefen.login.CheckNetWork;
import com.zennefen.login.DatabaseHelper;
import com.google.zennefen.client.android.CaptureActivity;
import com.google.zennefen.client.android.R;

public class MyQrcode_son2  extends Activity implements View.OnClickListener {


	private TextView remwu_nodone_count;
	private TextView remwu_hasdone_count;
	private TextView request_nodone_count;
	private TextView request_hasdone_count;

	


	
	/**
	 * Only inflates the layout; the counters are filled in onResume so they are current each time
	 * the screen shows.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.main_son2);
            


}
	/**
	 * Counting on resume makes the numbers refresh after a list screen opened from here is closed.
	 * Each query reads whole rows only to call getCount. Each cursor is closed before the variable
	 * is reused, and the database is closed after the fourth count. With no stored user the filter
	 * is the empty string, so only rows whose doperson is empty are counted.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences mySharedPreferences= getSharedPreferences( "lvzhidata", 
				Activity.MODE_PRIVATE); 
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		//任务，未完成
		Cursor c=db.rawQuery("select * from "+"renwu"+" where do=? and doperson=? order by id asc", new String[]{"0",mySharedPreferences.getString("user","")});
		
		remwu_nodone_count = (TextView)this.findViewById(R.id.remwu_nodone_count);
		
			remwu_nodone_count.setText(c.getCount()+"");
			c.close();
			//任务，已完成
			c=db.rawQuery("select * from "+"renwu"+" where do=? and doperson=? order by id asc", new String[]{"1",mySharedPreferences.getString("user","")});
			
			remwu_hasdone_count = (TextView)this.findViewById(R.id.remwu_hasdone_count);
			
				remwu_hasdone_count.setText(c.getCount()+"");
			c.close();
				//请求任务，未完成
					c=db.rawQuery("select * from "+"request"+" where do=? and doperson=? order by id asc", new String[]{"0",mySharedPreferences.getString("user","")});
					
					request_nodone_count = (TextView)this.findViewById(R.id.request_nodone_count);
					
						request_nodone_count.setText(c.getCount()+"");
			c.close();
						//请求任务，已完成
							c=db.rawQuery("select * from "+"request"+" where do=? and doperson=? order by id asc", new String[]{"1",mySharedPreferences.getString("user","")});
							
							request_hasdone_count = (TextView)this.findViewById(R.id.request_hasdone_count);
							
								request_hasdone_count.setText(c.getCount()+"");
			c.close();
		db.close();
			}
	/**
	 * Maps the clicked view's id to the screen to open; an id not listed leaves the new Intent
	 * unused. The QR button first checks connectivity and sets the static CaptureActivity.LEIBIE
	 * to 3 before launching. With no network it shows a "no network available" toast instead.
	 */
	public void onClick(View v) {
        Intent intent = new Intent();
        
        switch (v.getId()) {
        case R.id.gz_renwu_nodone:
                intent.setClass(this, Gz_renwu_nodone.class);
                startActivity(intent);
                break;
        case R.id.gz_renwu_hasdone:
            intent.setClass(this, Gz_renwu_hasdone.class);
            startActivity(intent);
            break;
        case R.id.gz_renwu_qrcode:
        	if (CheckNetWork.checkNet(this)){
            	
            	intent.setClass(this, CaptureActivity.class);
            	CaptureActivity.LEIBIE=3;
            	startActivity(intent);
            	} else {
            		Toast.makeText(this, "没有可用网络", Toast.LENGTH_SHORT).show();
            	}
            
            break;
        case R.id.gz_renwu_my:
        	intent.setClass(this, Gz_renwu_my.class);
            startActivity(intent);
        break;
        case R.id.gz_request_my:
        	intent.setClass(this, Gz_request_my.class);
            startActivity(intent);
        break;
        case R.id.gz_request_nodone:
        	intent.setClass(this, Gz_request_nodone.class);
            startActivity(intent);
        break;
        case R.id.gz_request_hasdone:
        	intent.setClass(this, Gz_request_hasdone.class);
            startActivity(intent);
        break;
        }
	}
	/**
	 * Time of the last back press that showed the exit hint; 0 means none yet, so the first press
	 * always shows it.
	 */
	private long exitTime = 0;
	/**
	 * Consumes every back press. Example: with exitTime 0, a press at t=50000 ms gives a gap above
	 * 2000, so the hint shows and exitTime becomes 50000. A second press at 51500 gives 1500, so
	 * the home screen is brought up and System.exit(0) ends the process. Other keys get default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				Intent intent=new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				startActivity(intent); 
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
