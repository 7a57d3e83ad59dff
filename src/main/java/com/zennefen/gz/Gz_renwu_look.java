/*
 * Shows one task whose fields a caller has already placed in the static array renwu_array_look and
 * whose server id is in myid, so both must be set before this activity starts. onCreate fills the
 * text views from the array and draws a QR code of the current timestamp followed by myid. The
 * completion and delete buttons first check the stored user name against the array, then ask for
 * confirmation. On confirm they show myDialog and send an HTTP GET on a worker thread. The worker
 * records the outcome in the field what and posts handlerResults, which runs on the main thread to
 * update the screen or show a toast and then dismiss myDialog.
 */
package com.zennefen.gz;

import com.google.zennefen.client.android.BuildConfig;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennefen.login.CheckNetWork;
import com.zennefen.login.DatabaseHelper;
import com.zennefen.login.JSONParser;
import com.google.zennefen.client.android.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Gz_renwu_look extends Activity implements View.OnClickListener{
	JSONParser jsonParser = new JSONParser();
	/**
	 * Slot 0 holds the user allowed to delete the task and slot 2 the user allowed to toggle it.
	 * Slot 6 is the completion flag: "1" for done, anything else not done. Slots 1, 3, 4 and 5 are
	 * only displayed. Being static, the array outlives this activity and is shared with whatever
	 * code fills it.
	 */
	public static String[] renwu_array_look = new String[7];
	/**
	 * Server id of the task, used in both request query strings, the QR payload and the SQLite
	 * where clauses.
	 */
	public static int myid ; 
	public static String phonecreattime;
	/**
	 * Reassigned with "?id=" plus myid on each completion confirm; being static, the last built
	 * value persists.
	 */
	private static String url = BuildConfig.SERVER+"renwudo.php";
	private static String url2 = BuildConfig.SERVER+"renwudel.php";
	
	ProgressDialog myDialog;
	ImageButton renwu_do;
	ImageView renwu_qr;
	
	TextView text_person,text_content,text_doperson,text_startdate,text_enddate,text_creattime,text_do;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from
	 * worker threads run on the UI thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Result code written by a worker thread and read by handlerResults: 1 toggled, 2 server did
	 * not answer "1", 3 I/O failure or timeout, 4 any other exception, 5 deleted.
	 */
	private int what;
	final Runnable handlerResults = new Runnable() {
		public void run() {
			switch (what) {
			case 1:
				// By the time this runs the worker has already flipped slot 6, so the new state is
				// shown.
				if( renwu_array_look[6].equals("1")){
	          	 	text_do.setText("工作已完成");
	          	 	renwu_do.setBackgroundResource(R.drawable.icon_jw_task_complete_prs);
				}
				else {
	           	   	text_do.setText("工作未完成");  
	           	   	renwu_do.setBackgroundResource(R.drawable.renwu_do);
	            }
				break;
			case 2:
				Toast.makeText(Gz_renwu_look.this, "更新失败", Toast.LENGTH_SHORT).show(); 
				break;
			case 3:
				Toast.makeText(Gz_renwu_look.this, "连接超时", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(Gz_renwu_look.this, "数据为空", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(Gz_renwu_look.this, "删除成功", Toast.LENGTH_SHORT).show();
				// The task no longer exists on the server or locally, so the screen is closed.
				finish();
				break;
			}	
        	// Runs for every code; myDialog is always non-null here because both workers are
        	// started only after a confirm click creates it.
        	myDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt can
		// only follow it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.renwu_look);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebtn_renwu);

		renwu_do =  (ImageButton) findViewById(R.id.renwu_do);
		text_person =  (TextView) findViewById(R.id.text_person);
		text_content =  (TextView) findViewById(R.id.text_content);
		text_doperson =  (TextView) findViewById(R.id.text_doperson);
		text_startdate =  (TextView) findViewById(R.id.text_startdate);
		text_enddate =  (TextView) findViewById(R.id.text_enddate);
		text_creattime =  (TextView) findViewById(R.id.text_creattime);
		text_do =  (TextView) findViewById(R.id.text_do);

		text_person.setText(Gz_renwu_look.renwu_array_look[0]);
		text_content.setText(Gz_renwu_look.renwu_array_look[1]);
		text_doperson.setText(Gz_renwu_look.renwu_array_look[2]);
		text_startdate.setText(Gz_renwu_look.renwu_array_look[3]);
		text_enddate.setText(Gz_renwu_look.renwu_array_look[4]);
		text_creattime.setText(Gz_renwu_look.renwu_array_look[5]);

		// "1".equals tolerates a null slot; with no else branch the layout's default text and
		// background stay for unfinished tasks.
		if( "1".equals(Gz_renwu_look.renwu_array_look[6])){
      	 	text_do.setText("工作已完成");
      	 	renwu_do.setBackgroundResource(R.drawable.icon_jw_task_complete_prs);
		}
		
	
		// The payload is a 14-digit timestamp followed by myid, so id 57 appends "57" after the
		// digits; the code differs each time the screen is created.
		SimpleDateFormat sDateFormat   =   new SimpleDateFormat("yyyyMMddHHmmss");
		String date   =   sDateFormat.format(new Date());
		
		renwu_qr = (ImageView) findViewById(R.id.renwu_qr);
		renwu_qr.setImageBitmap(Create2DCode(date+myid));
	 	 
		//左上角返回上层按钮
		Button back = (Button) findViewById(R.id.renwu_back);
		back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});	 		
		
		//新建工作按钮
		Button newrenwu = (Button) findViewById(R.id.renwu_new_button);
		newrenwu.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Gz_renwu_look.this, Gz_renwu_new.class);
				startActivity(intent);								
 			}
		});
		
		//工作完成按钮，是成员才有效，点点更新工作状态
		ImageButton renwudo = (ImageButton) findViewById(R.id.renwu_do);
		renwudo.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				SharedPreferences mySharedPreferences= getSharedPreferences("lvzhidata", Activity.MODE_PRIVATE);				
				// The default "" means a device with no stored user matches only an empty executor
				// slot.
				if(!mySharedPreferences.getString("user", "").equals(renwu_array_look[2])){
					Toast.makeText(Gz_renwu_look.this, "需要执行人确认", Toast.LENGTH_SHORT).show();					
				}
				else {
					 
					if(CheckNetWork.checkNet(Gz_renwu_look.this)){
				        AlertDialog.Builder builder = new AlertDialog.Builder(Gz_renwu_look.this);  
				        builder.setTitle("工作");   
				        builder.setMessage("确定此操作？");
				        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int whichButton) {            	  
				        	  url = BuildConfig.SERVER+"renwudo.php?id="+myid;
							  myDialog = new ProgressDialog(Gz_renwu_look.this);
							  myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							  myDialog.setTitle("提交数据");
							  myDialog.setMessage("修改中……");
							  myDialog.setIndeterminate(false);
							  myDialog.show();		
								
							  // The request runs off the main thread; all UI work is posted back
							  // through handler.
							  new Thread(new Runnable() {
									@Override
									public void run() {
										BufferedReader inbuf = null;
										HttpParams httpParameters = new BasicHttpParams();  
										// Both connect and read timeouts are 12000 ms; a timeout
										// surfaces as an IOException and yields code 3.
										int timeoutConnection = 12000;  
										HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);   
										int timeoutSocket = 12000;  
										HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);  
										HttpClient httpclient = new DefaultHttpClient(httpParameters); 								
										HttpGet request = new HttpGet(url);
										try {
											HttpResponse response = httpclient.execute(request);
											inbuf = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
											
											StringBuffer sb = new StringBuffer("");
						                    String line = "";
						                    String NL = System.getProperty("line.separator");
						                    // readLine strips line endings, so the platform
						                    // separator is appended back after each line.
						                    while ((line = inbuf.readLine()) != null) {
						                        sb.append(line + NL);
						                    }
						                    inbuf.close();
						                    
											// Only the second character of the body is checked,
											// for example "[1]" counts as success. A body shorter
											// than two characters throws
											// StringIndexOutOfBoundsException, which the generic
											// catch turns into code 4.
											if(sb.substring(1,2).equals("1")){
												what=1;
												//处理本地sqlite
												DatabaseHelper dbHelper = new DatabaseHelper(Gz_renwu_look.this);
											    SQLiteDatabase db = dbHelper.getWritableDatabase();

												// Flips the flag both in memory and in the local
												// renwu table, so this screen and local data agree
												// with the server.
												if(renwu_array_look[6].equals("1")){
													renwu_array_look[6] = "0";
													
												    String sql = "update renwu set do='0'  where serverid='"+myid+"'";
												    db.execSQL(sql);
												}
												else {
													renwu_array_look[6] = "1";
													
												    String sql = "update renwu set do='1'  where serverid='"+myid+"'";
												    db.execSQL(sql);
												}
												dbHelper.close(); 
												db.close(); 
											}
											else {
												what=2;
											}
											
										} catch (IOException e) {
											e.printStackTrace();
											what = 3;
										} catch(Exception e){
											e.printStackTrace();
											what = 4;
										} finally {
											//post方式，可以不用runOnUiThread来处理UI界面。
											handler.post(handlerResults);
											if (inbuf != null) {
												try {
													inbuf.close();
						 						} catch (IOException e) {
						 							e.printStackTrace();	
						 						}
						 					}
										}
									}
							 }).start();							  
				          }
				        }); 
				        // An empty listener; the dialog dismisses itself and nothing is sent.
				        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				          @Override
				          public void onClick(DialogInterface dialog, int which) {
				          }
				          });
				        // The dialog from create() is discarded; show() builds and shows its own.
				        builder.create();
				        builder.show();   						
					}
					else {
						Toast.makeText(Gz_renwu_look.this, "没有可用网络", Toast.LENGTH_SHORT).show();
					}
				}
 			}
		});
		
	//编辑
		ImageButton renwu_edit = (ImageButton) findViewById(R.id.renwu_edit);
		renwu_edit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Editing is not offered; the button only shows a toast.
				Toast.makeText(Gz_renwu_look.this, "权限不足", Toast.LENGTH_SHORT).show();	
 			}
		});
		
		
	//删除
		ImageButton renwu_del = (ImageButton) findViewById(R.id.renwu_del);
		renwu_del.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {						
				SharedPreferences mySharedPreferences= getSharedPreferences("lvzhidata", Activity.MODE_PRIVATE);				
				// Only the user stored in slot 0 may delete; everyone else gets a toast and no
				// request.
				if(!mySharedPreferences.getString("user", "").equals(renwu_array_look[0])){
					Toast.makeText(Gz_renwu_look.this, "只有发布人能删除", Toast.LENGTH_SHORT).show();					
				}
				else {					
					if(CheckNetWork.checkNet(Gz_renwu_look.this)){
				        AlertDialog.Builder builder = new AlertDialog.Builder(Gz_renwu_look.this);  
				        builder.setTitle("工作");   
				        builder.setMessage("确定删除？");
				        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int whichButton) {            	  
				        	  // Rebuilt on every confirm so the id reflects the current myid.
				        	  url2 = BuildConfig.SERVER+"renwudel.php?id="+myid;
							  myDialog = new ProgressDialog(Gz_renwu_look.this);
							  myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							  myDialog.setTitle("提交数据");
							  myDialog.setMessage("修改中……");
							  myDialog.setIndeterminate(false);
							  myDialog.show();		
								
							  new Thread(new Runnable() {
									@Override
									public void run() {
										BufferedReader inbuf = null;
										HttpParams httpParameters = new BasicHttpParams();  
										int timeoutConnection = 12000;  
										HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);   
										int timeoutSocket = 12000;  
										HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);  
										HttpClient httpclient = new DefaultHttpClient(httpParameters); 								
										HttpGet request = new HttpGet(url2);
										try {
											HttpResponse response = httpclient.execute(request);
											inbuf = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
											
											StringBuffer sb = new StringBuffer("");
						                    String line = "";
						                    String NL = System.getProperty("line.separator");
						                    while ((line = inbuf.readLine()) != null) {
						                        sb.append(line + NL);
						                    }
						                    inbuf.close();
						                    
											// Same two-character success check as the completion
											// request.
											if(sb.substring(1,2).equals("1")){
												// Code 5 makes handlerResults finish the activity.
												what=5;
												//处理本地sqlite
												DatabaseHelper dbHelper = new DatabaseHelper(Gz_renwu_look.this);
											    SQLiteDatabase db = dbHelper.getWritableDatabase();
											    
											    // Removes the local copy whose serverid matches, so
											    // local task data no longer shows it.
											    String sql = "delete from renwu where serverid='"+myid+"'";
											    db.execSQL(sql);
								
												dbHelper.close(); 
												db.close(); 
											}
											else {
												what=2;
											}
											
										} catch (IOException e) {
											e.printStackTrace();
											what = 3;
										} catch(Exception e){
											e.printStackTrace();
											what = 4;
										} finally {
											//post方式，可以不用runOnUiThread来处理UI界面。
											handler.post(handlerResults);
											if (inbuf != null) {
												try {
													inbuf.close();
						 						} catch (IOException e) {
						 							e.printStackTrace();	
						 						}
						 					}
										}
									}
							  }).start();							  
				          }
				        }); 
				        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				          @Override
				          public void onClick(DialogInterface dialog, int which) {
				          }
				          });
				        builder.create();
				        builder.show();   						
					}
					else {
						Toast.makeText(Gz_renwu_look.this, "没有可用网络", Toast.LENGTH_SHORT).show();
					}
				}
 			}
		});
		
	//更多
		ImageButton renwu_more = (ImageButton) findViewById(R.id.renwu_more);
		// Like edit, this button only shows a toast.
		renwu_more.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Toast.makeText(Gz_renwu_look.this, "权限不足", Toast.LENGTH_SHORT).show();
 			}
		});
	}	

   	/**
   	 * Encodes str as a 400 by 400 QR code and copies the matrix into a row-major ARGB pixel array.
   	 * Set modules become opaque black; unset ones stay 0, which is fully transparent, because a
   	 * new int array starts zeroed. Returns null if encoding throws WriterException.
   	 */
   	public Bitmap Create2DCode(String str) {  
        //生成二维矩阵,编码时指定大小
        Bitmap bitmap = null;
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(str,BarcodeFormat.QR_CODE, 400, 400);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            //二维矩阵转为一维像素数组,也就是一直横着排了  
            int[] pixels = new int[width * height];  
            for (int y = 0; y < height; y++) {  
                for (int x = 0; x < width; x++) {  
                    if (matrix.get(x, y)) {  
                        // Row-major index: with width 400, x=3 and y=2 give 2*400+3 = 803.
                        pixels[y * width + x] = 0xff000000;  
                    }  
  
                }  
            }  
  
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);  
        } catch (WriterException  e) {  
           e.printStackTrace();
        }  
        return bitmap; 
    }  
	 	   
	/**
	 * Drops everything before the first "{" and turns CRLF into LF. With no "{" indexOf returns -1
	 * and substring throws StringIndexOutOfBoundsException.
	 */
	public static String JsonFilter(String result){
		 int begin = result.indexOf("{");
		 String result_filter = result.substring(begin).replace("\r\n", "\n");
		 return result_filter;
	}
	
	/**
	 * Empty because every button registers its own listener in onCreate.
	 */
	@Override
	public void onClick(View v) {
 	}
}
