/*
 * Shows one request record whose fields another screen puts into the static array and id before
 * this activity starts, and lets the matching users approve or delete it. Each action checks the
 * stored user name and the network, asks for confirmation, shows a spinner, then sends an HTTP GET
 * on a background thread. The worker changes the local SQLite request table, stores an outcome
 * code in a shared field and posts handlerResults to the main-thread handler. That runnable
 * updates the views or shows a toast, then dismisses the spinner.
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
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zennefen.login.CheckNetWork;
import com.zennefen.login.DatabaseHelper;
import com.zennefen.login.JSONParser;
import com.google.zennefen.client.android.R;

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

//管控-请示详情

public class Gz_request_look extends Activity implements OnClickListener{
	/**
	 * Base endpoint. Approving replaces it with a copy that carries the record id. Being static,
	 * the value is shared by every instance.
	 */
	private static String url = BuildConfig.SERVER+"requestdo.php";
	private static String url2 = BuildConfig.SERVER+"requestdel.php";
	JSONParser jsonParser = new JSONParser();
	ProgressDialog myDialog; //等待对话框	
	/**
	 * Outcome code written by the worker threads and read by handlerResults on the main thread: 1
	 * flag toggled, 2 server reported failure, 3 IOException, 4 any other exception, 5 record
	 * deleted.
	 */
	private int what;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from
	 * workers run there and may touch views.
	 */
	final Handler handler=new Handler();
	
	/**
	 * Slot meanings as used here: 0 publisher, 1 content, 2 person who must approve, 3 start date,
	 * 4 end date, 5 creation time, 6 done flag where "1" means done, 7 category.
	 */
	public static String[] request_array_look = new String[8];
	public static String phonecreattime;  //监察创建日期
	/**
	 * Server id of the shown record, used in both request URLs and in the where clauses of the
	 * local SQL.
	 */
	public static int myid = 0;

	TextView text_person, text_content, 
			text_doperson, text_startdate, text_enddate,
			text_creattime, text_leibie, text_do;
	ImageButton request_do;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.request_look);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebtn_renwu);

		// 标题内容设置
		TextView mytitle = (TextView) findViewById(R.id.renwu_title);
		mytitle.setText("批示详情");

		request_do = (ImageButton)findViewById(R.id.request_do);
		text_person = (TextView) findViewById(R.id.text_person);
		text_content = (TextView) findViewById(R.id.text_content);
		text_doperson = (TextView) findViewById(R.id.text_doperson);
		text_startdate = (TextView) findViewById(R.id.text_startdate);
		text_enddate = (TextView) findViewById(R.id.text_enddate);
		text_creattime = (TextView) findViewById(R.id.text_creattime);
		text_leibie = (TextView) findViewById(R.id.text_leibie);
		text_do = (TextView) findViewById(R.id.text_do);

		text_person.setText(request_array_look[0]);
		text_content.setText(request_array_look[1]);
		text_doperson.setText(request_array_look[2]);
		text_startdate.setText(request_array_look[3]);
		text_enddate.setText(request_array_look[4]);
		text_creattime.setText(request_array_look[5]);
		// The constant comes first so a null flag leaves the default status text instead of
		// throwing.
		if ("1".equals(request_array_look[6])) {
			text_do.setText("请示已同意");
			request_do.setBackgroundResource(R.drawable.icon_jw_task_complete_prs);
		}

		text_leibie.setText(request_array_look[7]);

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
		sDateFormat.format(new Date());

		// 返回
		Button renwu_back = (Button) findViewById(R.id.renwu_back);
		renwu_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 跳转
		Button renwu_new_button = (Button) findViewById(R.id.renwu_new_button);
		renwu_new_button.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Gz_request_look.this, Gz_request_new.class);
				startActivity(intent);
			}
		});

		//任务-审批
		 ImageButton request_do = (ImageButton)findViewById(R.id.request_do);
        //设置事件响应  
        request_do.setOnClickListener(new OnClickListener() {  
           // Only the user saved under "user" in the preferences may approve, and only if that
           // name equals slot 2. A missing preference reads as "" and matches only an empty slot.
           public void onClick(View v) {  
        	   
        	 //查询本地User信息
        	   SharedPreferences mySharedPreferences = getSharedPreferences("lvzhidata",Activity.MODE_PRIVATE);
        	   
            //点击后，弹出对话框，需要审批人才能进行操作！
      	     if (!mySharedPreferences.getString("user","").equals(request_array_look[2])) {
      	    	 Toast.makeText(Gz_request_look.this, "需要审批人确认", Toast.LENGTH_SHORT).show();
				} else if (CheckNetWork.checkNet(Gz_request_look.this)) {

           	//对话框显示
				AlertDialog.Builder builder = new AlertDialog.Builder(Gz_request_look.this);
				builder.setTitle("审批");
				builder.setMessage("确定此操作？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					// Adds the id to the URL before the thread starts, and keeps the new progress
					// dialog in the field that handlerResults later dismisses.
					public void onClick(DialogInterface dialog, int whichButton) {
						// 重新定义url
						url = BuildConfig.SERVER+"requestdo.php?id=" + myid;

						// 设置进度条
						myDialog = new ProgressDialog(Gz_request_look.this);
						myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						myDialog.setTitle("提交数据");
						myDialog.setMessage("修改中……");
						myDialog.setIndeterminate(false);
						myDialog.show();

						new Thread(new Runnable() {
							@Override
							public void run() {
								// Reads the static URL once, when the thread starts running.
								String urlString = url;
								BufferedReader reader = null;

								try {
									HttpParams httpParams = new BasicHttpParams();
									// Both the connect and the read timeouts are 12000 ms. Either
									// one firing surfaces as an IOException and gives outcome 3.
									HttpConnectionParams.setConnectionTimeout(httpParams, 12000);// 设置连接超时
									HttpConnectionParams.setSoTimeout(httpParams, 12000);// 设置读取超时
									HttpClient client = new DefaultHttpClient(httpParams);
									HttpGet request = new HttpGet(urlString);
									HttpResponse response = client.execute(request);
									reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
									StringBuffer strBuffer = new StringBuffer("");
									String line = null;
									String separator = System.getProperty("line.separator");
									// readLine drops the line ends, so each line is stored again
									// with the platform separator.
									while ((line = reader.readLine()) != null) {
										strBuffer.append(line + separator);
									}
									reader.close();

									//取出成功标志
									if (strBuffer.substring(1, 2).equals("1")) {
										// Success means the character at index 1 of the body is
										// "1". A body shorter than two characters makes substring
										// throw StringIndexOutOfBoundsException, which the general
										// catch turns into outcome 4.
										what = 1;
										
							            //更新本地数据库
							       	 DatabaseHelper dbsql = new DatabaseHelper(Gz_request_look.this);
							       	 
							       	 SQLiteDatabase dbwrite = dbsql.getWritableDatabase();
							       	
						            // Flips the flag, "1" to "0" and anything else to "1", in both
						            // the array and the local row with this serverid.
						            // handlerResults then reads the new value. A null slot throws
						            // here and also gives outcome 4.
						            if (request_array_look[6].equals("1")) {
						            	request_array_look[6] = "0" ;
						            	String strsql ="update request set do='0' "+" where serverid='"+myid+"'";
						            	dbwrite.execSQL(strsql);
									}else {
										request_array_look[6] = "1" ;
										String strsql ="update request set do='1' "+" where serverid='"+myid+"'";
										dbwrite.execSQL(strsql);
									}
						            
						            //关闭数据库访问
						            dbsql.close();
						            dbwrite.close();
										
									} else {
										// The server answered, but without the success character.
										what = 2;
									}
								} catch (IOException e) {
									e.printStackTrace();
									what = 3;
								} catch (Exception e) {
									e.printStackTrace();
									what = 4;
								} finally {
									// Posted in finally so the spinner is dismissed on every
									// outcome, exceptions included. Closing the reader a second
									// time after the normal close has no effect.
									handler.post(handlerResults);
									if (reader != null) {
										try {
											reader.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}).start();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				// The built dialog is not used; show() builds and shows its own.
				builder.create();
				builder.show();
			} else {
			// Shown when CheckNetWork reports no network, in which case no dialog or request is
			// made.
			Toast.makeText(Gz_request_look.this, "没有可用网络", Toast.LENGTH_SHORT).show();	
		}
        }
			});
			
		// 编辑-权限不够
		ImageButton request_edit = (ImageButton)findViewById(R.id.request_edit);
		// 设置事件响应
		request_edit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Editing always just reports that permission is lacking.
				Toast.makeText(Gz_request_look.this, "权限不足",
						Toast.LENGTH_SHORT).show();
			}
		});

		
		//删除 只有发布人能删除
		 ImageButton request_del = (ImageButton)findViewById(R.id.request_del);

	     //设置事件响应  
	    	 request_del.setOnClickListener(new OnClickListener() {  
	             // Deleting is allowed only when the stored user equals the publisher in slot 0.
	             // Otherwise it follows the same check, confirm and spinner steps as approving.
	             public void onClick(View v) {  
	          	   
	          	 //查询本地User信息
	             	   SharedPreferences mySharedPreferences = getSharedPreferences("lvzhidata",Activity.MODE_PRIVATE);
	             	   
	                //点击后，弹出对话框，只有发布人能删除！
	           	     if (!mySharedPreferences.getString("user","").equals(request_array_look[0])) {
	           	    	 Toast.makeText(Gz_request_look.this, "只有发布人能删除", Toast.LENGTH_SHORT).show();
	     			} else if (CheckNetWork.checkNet(Gz_request_look.this)) {

	                	//对话框显示
	     				AlertDialog.Builder builder = new AlertDialog.Builder(Gz_request_look.this);
	     				builder.setTitle("批示");
	     				builder.setMessage("确定删除？");
	     				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	     					// Same flow as approving, but it uses url2 and the worker deletes the
	     					// local row instead of toggling it.
	     					public void onClick(DialogInterface dialog, int whichButton) {
	     						// 重新定义url
	     						url2 = BuildConfig.SERVER+"requestdel.php?id=" + myid;

	     						// 设置进度条
	     						myDialog = new ProgressDialog(Gz_request_look.this);
	     						myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	     						myDialog.setTitle("提交数据");
	     						myDialog.setMessage("修改中……");
	     						myDialog.setIndeterminate(false);
	     						myDialog.show();

	     						new Thread(new Runnable() {
	     							@Override
	     							public void run() {
	     								String urlString = url2;
	     								BufferedReader reader = null;

	     								try {
	     									HttpParams httpParams = new BasicHttpParams();
	     									HttpConnectionParams.setConnectionTimeout(httpParams, 12000);// 设置连接超时
	     									HttpConnectionParams.setSoTimeout(httpParams, 12000);// 设置读取超时
	     									HttpClient client = new DefaultHttpClient(httpParams);
	     									HttpGet request = new HttpGet(urlString);
	     									HttpResponse response = client.execute(request);
	     									reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	     									StringBuffer strBuffer = new StringBuffer("");
	     									String line = null;
	     									String separator = System.getProperty("line.separator");
	     									while ((line = reader.readLine()) != null) {
	     										strBuffer.append(line + separator);
	     									}
	     									reader.close();

	     									//取出成功标志
	     									if (strBuffer.substring(1, 2).equals("1")) {
	     										// Outcome 5 makes handlerResults close this screen
	     										// after the toast.
	     										what = 5;
	     										
								            	 //删除本地记录
								       	        DatabaseHelper dbsql = new DatabaseHelper(Gz_request_look.this);
								       	        SQLiteDatabase dbwrite = dbsql.getWritableDatabase();
								       	        
					            	             // Removes the local copy by serverid, so the list it
					            	             // came from no longer holds the record.
					            	             String strsql ="delete from request where serverid='"+myid+"'";
					            	             dbwrite.execSQL(strsql);
								            
								            //关闭数据库访问
								            dbsql.close();
								            dbwrite.close();
	     									} else {
	     										what = 2;
	     									}
	     								} catch (IOException e) {
	     									e.printStackTrace();
	     									what = 3;
	     								} catch (Exception e) {
	     									e.printStackTrace();
	     									what = 4;
	     								} finally {
	     									// Same as for approving: the result is always posted,
	     									// whatever happened above.
	     									handler.post(handlerResults);
	     									if (reader != null) {
	     										try {
	     											reader.close();
	     										} catch (IOException e) {
	     											e.printStackTrace();
	     										}
	     									}
	     								}
	     							}
	     						}).start();
	     					}
	     				});
	     				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	     					public void onClick(DialogInterface dialog, int whichButton) {
	     					}
	     				});
	     				builder.create();
	     				builder.show();
	     			} else {
	     			Toast.makeText(Gz_request_look.this, "没有可用网络", Toast.LENGTH_SHORT).show();	
	     		}
	             }
	     });

	    	 
	         //更多-权限不够
	    	 ImageButton request_more = (ImageButton)findViewById(R.id.request_more);
	         //设置事件响应  
	    	 request_more.setOnClickListener(new OnClickListener() {  
	             public void onClick(View v) {  
	            	 // The more button, like edit, only shows a toast.
	            	 Toast.makeText(Gz_request_look.this, "权限不足", Toast.LENGTH_SHORT).show();	
	         }
	    	 });
	  
	}

	// 去掉第一个“{”之前的内容，并把\r\n换成\n
	public static String JsonFilter(String mystr) {
		// Cuts everything before the first "{" and turns CRLF into LF. For example,
		// "ok{\"a\":1}\r\n" becomes "{\"a\":1}\n". A string without "{" gives index -1, and
		// substring then throws StringIndexOutOfBoundsException.
		String json = mystr;
		json = json.substring(json.indexOf("{"));
		json = json.replace("\r\n", "\n");
		return json;
	}

	/**
	 * The activity-level listener does nothing, because each button registers its own anonymous
	 * listener in onCreate.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * Runs on the main thread and reads the last value a worker wrote into what. Codes not listed
	 * fall to default and only dismiss the spinner.
	 */
	final Runnable handlerResults = new Runnable() {

		@Override
		public void run() {
			switch (what) {
			case 1:
				// Reads the flag the worker has just toggled, so the icon and text show the new
				// state.
				if (request_array_look[6].equals("1")) {
	            	text_do.setText("审批已完成");
	            	request_do.setBackgroundResource(R.drawable.icon_jw_task_complete_prs);
				}else {
					text_do.setText("审批未完成");
					request_do.setBackgroundResource(R.drawable.renwu_do);
				}
				
				
				break;
			case 2:
				// 更新失败
				Toast.makeText(Gz_request_look.this, "更新失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				// 连接超时
				Toast.makeText(Gz_request_look.this, "连接超时", Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				// 数据为空
				Toast.makeText(Gz_request_look.this, "数据为空", Toast.LENGTH_SHORT)
						.show();
				break;
			case 5:
				// 删除成功后关闭
				Toast.makeText(Gz_request_look.this, "删除成功", Toast.LENGTH_SHORT)
				.show();
             // Closes the screen because the record it shows no longer exists locally or on the
             // server.
             finish();
				break;
			default:
				break;
			}
			// Every case reaches this line, so the spinner from the latest confirmation always
			// goes away.
			myDialog.dismiss();
		}

	};
}
