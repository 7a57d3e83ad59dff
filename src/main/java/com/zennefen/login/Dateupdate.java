/*
 * Shows a spinner while it refreshes the user's locally cached data from the server, then opens
 * MyQrcode. onCreate picks a phone number, creates the local database once, and starts two
 * background threads. MyThread runs three chained GETs (logincheck.php, zhibiaodown.php,
 * lvzhi_x.php). Each runs only if the previous one returned at least one record, and their results
 * go into the "lvzhidata" and "zhibiaodata" preferences and the lvzhi_x table. The thread started
 * by getServerData replaces the tongshi table on its own and reports only its own failure. Both
 * threads post back to the main thread through handler, where handlerResults reads what to choose
 * the toast.
 */
package com.zennefen.login;

import com.google.zennefen.client.android.BuildConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class Dateupdate extends Activity {

	/**
	 * Result code of MyThread: 0 means every stage ran, and 1 to 4 name the stage whose catch
	 * fired. Each nested catch swallows its exception, so only one code is set per run. It is
	 * written on the worker thread and read in handlerResults after the post.
	 */
	private int what =0;
	private String errer="";
	/**
	 * Static, so a newer instance replaces the dialog; handlerResults dismisses whichever dialog
	 * is current.
	 */
	private static ProgressDialog lookDialog;
	private String phoneId;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		lookDialog = new ProgressDialog(this);
		lookDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置锁体样式
		lookDialog.setTitle("验证信息");
		lookDialog.setMessage("信息更新中……");
		lookDialog.setIndeterminate(false);
		lookDialog.show();
		 
		// Fallback order: the value held in login.phoneId, then the saved "phone" preference, then
		// the literal "1". For example, with both empty the requests carry phone=1.
		if (login.phoneId != null && !login.phoneId.equals("")) {
			phoneId = login.phoneId;
		} else {
			SharedPreferences mySharedPreferences = getSharedPreferences("lvzhidata", Activity.MODE_PRIVATE);
			if (mySharedPreferences.getString("phone", "") != null
					&& !mySharedPreferences.getString("phone", "").equals("")) {
				phoneId = mySharedPreferences.getString("phone", "");
			} else {
				phoneId = "1";
			}
		}
		new DatabaseHelper(this).getWritableDatabase().close();//先建好本地库：两个线程同时第一次打开会都去建表
		// MyThread and getServerData run concurrently; navigation to MyQrcode waits only for
		// MyThread, never for the colleague download.
		new Thread(new MyThread()).start();//开始Thread线程
		getServerData();
	}
	
	//用于等线程结束后处理界面等。
	final Handler handler = new Handler();
	/**
	 * The Handler is built as a field during construction on the main thread, so this runnable
	 * runs on the UI thread and may touch the dialog and show toasts.
	 */
	final Runnable handlerResults = new Runnable() {
		public void run() {
			if (lookDialog != null && lookDialog.isShowing()) {
				lookDialog.dismiss();
			}

			switch (what) {
			case 1:
				Toast.makeText(Dateupdate.this, "手机号读取出错或网络异常！", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(Dateupdate.this, "找不到岗位，指标数据获取出错", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(Dateupdate.this, "项点数据获取出错", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(Dateupdate.this, "项点为空或本地数据出错", Toast.LENGTH_SHORT).show();
				break;

			default:
				Toast.makeText(Dateupdate.this, "数据更新成功", Toast.LENGTH_SHORT).show();

			}

			// 返回键已经打开MyQrcode并关闭本页时不再打开一次
			if (!isFinishing()) {
				Intent intent = new Intent();
				intent.setClass(Dateupdate.this, MyQrcode.class);
				startActivity(intent);
				finish();
			}

		}
	};
	
	//这个是代码中用到的线程
	class MyThread implements Runnable
	{
		public void run()
		{
			String jsonresult = "";
	        BufferedReader br = null;
			JSONArray mjsonarr = null;
			String ipaddress=BuildConfig.SERVER;
			
			try {
				// On interruption no request is sent and the results are posted with what still at
				// 0.
				Thread.sleep(50);//短暂休眠
			} catch (InterruptedException e) {
				e.printStackTrace();
				handler.post(handlerResults);
				return;
			}
			//设备唯一标识
			String android_id =Settings.Secure.getString(getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID);
			
			String url = ipaddress + "logincheck.php";
			// For example, phoneId "1" gives SERVER + "logincheck.php?phone=1&cd=" followed by the
			// device identifier.
			url = url + "?phone=" + phoneId + "&cd=" + android_id;//利用手机识别码进行判断
			
			try {
					HttpClient client = new DefaultHttpClient();
					HttpGet httpRequest = new HttpGet(url);
					HttpResponse httpResponse = client.execute(httpRequest);	
					br = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));          
		            StringBuffer sb = new StringBuffer("");
		            String line = "";
		            String NL = System.getProperty("line.separator"); 
		            // readLine strips line terminators, so each line is re-terminated with the
		            // platform separator before JsonFilter sees the text.
		            while((line=br.readLine())!=null){
		            	sb.append(line+NL);
		            }
		            br.close();//关闭InputStreamReader  
		            String GETString=sb.toString();
		            //截取第一个{之后的内容，并在前面补上[
		            jsonresult= JsonFilter(GETString);
		            // JsonFilter drops everything before the first '{' and the '[' here restores
		            // an array. A body like `ok{"a":1}]` becomes `[{"a":1}]`. A body without '{'
		            // throws StringIndexOutOfBoundsException, which lands in the outer catch as
		            // what=1.
		            jsonresult="["+jsonresult;
					mjsonarr = new JSONArray(jsonresult);
					
					// Failures inside this block map to what=2, so what=1 covers only the first
					// request, its reading and its parsing.
					try {
					if(mjsonarr.length()>0){
						JSONObject jsonObj = mjsonarr.getJSONObject(0);
						//保存读取的设置
						SharedPreferences mySharedPreferences = getSharedPreferences("lvzhidata", Activity.MODE_PRIVATE); 
						SharedPreferences.Editor editor = mySharedPreferences.edit();
						// All puts precede commit, so a missing key makes getString throw before
						// commit and none of these values are saved.
						editor.putString("phone", phoneId);//手机号
						editor.putString("user", jsonObj.getString("name"));//人员姓名
						editor.putString("chejian", jsonObj.getString("chejian"));//车间
						editor.putString("freeze", jsonObj.getString("freeze"));
						editor.putString("level", jsonObj.getString("level"));
						editor.putString("gangwei2", jsonObj.getString("gangwei2"));//岗位2
						editor.putString("gangwei3", jsonObj.getString("gangwei3"));//岗位3
						editor.putString("leibie", jsonObj.getString("leibie"));//岗位类别
						editor.commit();
						
						//继续获取指标信息
						String url2 = ipaddress + "zhibiaodown.php";
						url2 = url2 + "?phone=" + phoneId;
						
						HttpGet httpRequest2 = new HttpGet(url2);
						HttpResponse httpResponse2 = client.execute(httpRequest2);	
						BufferedReader br2 = new BufferedReader(new InputStreamReader(httpResponse2.getEntity().getContent()));            
			            StringBuffer sb2 = new StringBuffer("");
			            String line2 = "";
			            String NL2 = System.getProperty("line.separator"); 
			            while((line2=br2.readLine())!=null){
			            	sb2.append(line2+NL2);
			            }
			            br2.close();//关闭InputStreamReader  
			            jsonresult= JsonFilter(sb2.toString());
			            jsonresult="["+jsonresult;
			            mjsonarr = new JSONArray(jsonresult);
					
			            // what=3 covers the second request, its parsing and missing keys. An empty
			            // array here skips the third stage with what still 0.
			            try {
			            if (mjsonarr.length() > 0) {
			            	JSONObject jsonObj2 = mjsonarr.getJSONObject(0);//取第一条记录
							SharedPreferences mySharedPreferences2 = getSharedPreferences("zhibiaodata",Activity.MODE_PRIVATE); 
							SharedPreferences.Editor editor2 = mySharedPreferences2.edit();
							editor2.putString("tiancheng", jsonObj2.getString("tiancheng"));
							editor2.putString("xianchang", jsonObj2.getString("xianchang"));
							editor2.putString("xianchang2", jsonObj2.getString("xianchang2"));
							editor2.putString("fenxihui", jsonObj2.getString("fenxihui"));
							editor2.putString("faxian", jsonObj2.getString("faxian"));
							editor2.putString("fucha", jsonObj2.getString("fucha"));
							editor2.putString("shebei", jsonObj2.getString("shebei"));
							editor2.putString("d181", jsonObj2.getString("d181"));
							editor2.putString("suiche", jsonObj2.getString("suiche"));
							editor2.putString("genban", jsonObj2.getString("genban"));
							editor2.putString("jcchejian", jsonObj2.getString("jcchejian"));
							editor2.putString("jcbanzu", jsonObj2.getString("jcbanzu"));
							editor2.putString("yidi", jsonObj2.getString("yidi"));
							editor2.putString("renshen", jsonObj2.getString("renshen"));
							editor2.putString("xiaofang", jsonObj2.getString("xiaofang"));
							editor2.putString("tanxin", jsonObj2.getString("tanxin"));
							editor2.putString("jclvzhi", jsonObj2.getString("jclvzhi"));
							editor2.putString("jczuofeng", jsonObj2.getString("jczuofeng"));
							editor2.putString("jcjilv", jsonObj2.getString("jcjilv"));
							editor2.commit(); 
							
							//获取项点矩阵信息
							String url3 = ipaddress + "lvzhi_x.php";
							url3 = url3 + "?phone=" + phoneId;
							
							HttpGet httpRequest3 = new HttpGet(url3);
							HttpResponse httpResponse3 = client.execute(httpRequest3);	
							BufferedReader br3 = new BufferedReader(new InputStreamReader(httpResponse3.getEntity().getContent()));            
				            StringBuffer sb3 = new StringBuffer("");
				            String line3 = "";
				            String NL3 = System.getProperty("line.separator"); 
				            while((line3=br3.readLine())!=null){
				            	sb3.append(line3+NL3);
				            }
				            br3.close();//关闭InputStreamReader  
				            jsonresult= JsonFilter(sb3.toString());
				            jsonresult="["+jsonresult;
				            mjsonarr = new JSONArray(jsonresult);
				            
				            try {
			            	// An empty array leaves the existing lvzhi_x rows untouched, while any
			            	// failure in this stage, including a missing key, sets what=4.
			            	if(mjsonarr.length()>0){
			            		DatabaseHelper dbHelper = new DatabaseHelper(Dateupdate.this); //实例化dbhelper
								SQLiteDatabase db = dbHelper.getWritableDatabase(); //打开数据库
								// Rows are cleared first and inserted without a transaction. An
								// exception partway leaves only the rows inserted so far, and the
								// close calls below are then skipped.
								db.execSQL("delete from lvzhi_x");
								
								for (int i = 0; i < mjsonarr.length(); i++) {
									JSONObject result = mjsonarr.getJSONObject(i);									
									ContentValues cv = new ContentValues();									
									cv.put("leibie", result.getString("leibie"));
									cv.put("xiangdian", result.getString("xiangdian"));
									// The server field "id" is stored under the column
									// xiangdianid.
									cv.put("xiangdianid", result.getString("id"));
									cv.put("zhibiao", result.getString("zhibiao"));
									cv.put("myorder", result.getString("myorder"));
									cv.put("visiable", result.getString("visiable"));
									cv.put("dotime", result.getString("dotime"));
									cv.put("jianshu", result.getString("jianshu"));
									
									// SQLiteDatabase.insert reports failure by returning -1 rather
									// than throwing; the result is not checked.
									db.insert("lvzhi_x",null, cv);  
								}
								dbHelper.close();//关闭数据库
								db.close();//关闭数据库
			            	}
				            } catch (Exception e) {
				            	what=4;
				            	e.printStackTrace();
				            }
			            }
			            } catch (Exception e) {
			            	what=3;
			            	e.printStackTrace();
			            }
					}
					} catch (Exception e) {
						what=2;
						e.printStackTrace();
					}
					
			}catch (Exception e) {
				what=1;
	    		e.printStackTrace();
			} finally{
				try {
					if (br != null)
						br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}				
				
			}
			// Reached exactly once per run, after every stage or the first failure, so the dialog
			// is always dismissed.
			handler.post(handlerResults);
		}			
	}
	
	//下载同事数据并保存到本地数据库
	private void getServerData(){
	    	// Unlike MyThread, this client sets 20 second connect and read timeouts. Its result
	    	// never changes what or delays navigation.
	    	new Thread(new Runnable(){
	    		public void run(){
	    			BufferedReader br = null;
	    			String jsonresult = "";
					JSONArray mjsonarr = null;
					HttpClient client = null;
					HttpGet httpRequest = null;
					HttpResponse httpResponse = null;
					StringBuffer sb = new StringBuffer("");
					
					try{
						String urlPath = BuildConfig.SERVER+"tongshidown.php"; 
						
						//设置连接超时和 Socket 超时
						HttpParams httpParameters = new BasicHttpParams();						
						HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
						HttpConnectionParams.setSoTimeout(httpParameters, 20000);
						
						client = new DefaultHttpClient(httpParameters);
						httpRequest = new HttpGet(urlPath);

						httpResponse = client.execute(httpRequest);															
			            br = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));          
			            
			            String line = "";
			            String NL = System.getProperty("line.separator"); 
			            
			            while((line=br.readLine())!=null){
			            	sb.append(line+NL);
			            }
			            br.close();//关闭InputStreamReader  
			            
			            String GETString=sb.toString();
			            //截取第一个{之后的内容，并在前面补上[
			            jsonresult= JsonFilter(GETString);
			            
			            jsonresult="["+jsonresult;
			            
						mjsonarr = new JSONArray(jsonresult);
																	
						// An empty array keeps the previous tongshi rows instead of clearing them.
						if (mjsonarr.length()>0){

							DatabaseHelper dbHelper = new DatabaseHelper(Dateupdate.this); //实例化dbhelper
							SQLiteDatabase db = dbHelper.getWritableDatabase(); //打开数据库
							
							// As with lvzhi_x, deletion and inserts are not in a transaction, so a
							// failure partway leaves a partial table and shows the error toast.
							db.execSQL("delete from tongshi");//先全删了
							
							for (int i = 0; i < mjsonarr.length(); i++) {
								
								JSONObject result = mjsonarr.getJSONObject(i);									
								
								ContentValues cv = new ContentValues();									
								cv.put("id", result.getString("id"));
								cv.put("phone", result.getString("phone"));
								cv.put("name", result.getString("name"));
								cv.put("chejian", result.getString("chejian"));
								cv.put("gangwei2", result.getString("gangwei2"));
								cv.put("gangwei3", result.getString("gangwei3"));
								cv.put("freeze", result.getString("freeze"));
								cv.put("leibie", result.getString("leibie"));
								cv.put("level", result.getString("level"));
								db.insert("tongshi",null, cv);
								
							}
							dbHelper.close();//关闭数据库
							db.close();//关闭数据库
						}										
				    }catch(Exception ex){
				    	ex.printStackTrace();
				    	// Posted through the same main-thread handler because Toast must be shown
				    	// from the UI thread.
				    	handler.post(new Runnable() {
				    		public void run() {
				    			Toast.makeText(Dateupdate.this, "同事数据获取出错", Toast.LENGTH_SHORT).show();
				    		}
				    	});
				    }finally{
				    	try {
				    		if (br != null)
				    			br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				    }
	    		}
			}).start();
		  }
	
	//过滤多余字符,设定{最前
	public static String JsonFilter(String Strr){
		// Strr must contain '{' and be non-null; otherwise substring throws
		// StringIndexOutOfBoundsException or a NullPointerException is raised. Example:
		// "x\r\n{...}\r\n" becomes "{...}\n".
		String JSonStr = Strr.substring(Strr.indexOf("{"));//去掉第一个{左边
		//将\r\n替换成\n
		String Result=JSonStr.replace("\r\n", "\n");
		return Result;
	}
	
	/**
	 * Back opens MyQrcode and then lets super handle the key, which finishes this activity.
	 * isFinishing therefore stops handlerResults from opening it a second time, while the worker
	 * threads keep running.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) { 
        	case KeyEvent.KEYCODE_BACK:
        		//按了返回键,打开MyQrcode
        		Intent intent = new Intent();
				intent.setClass(Dateupdate.this, MyQrcode.class);
				startActivity(intent);
				break;
		}
		return super.onKeyDown(keyCode, event);
	}       
}
