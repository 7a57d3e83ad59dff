/*
 * Lets the user create a new work task (content, executor, start and end dates, category) and
 * submit it to the server. onCreate wires the form, and the submit button checks the input and
 * shows a progress dialog. It then starts a plain thread that runs the Up task and blocks on its
 * result for at most 12 seconds. Up posts the form to the server and, only when the server reports
 * success, mirrors the task into the local "renwu" table. A non-empty result sends the user to
 * Gz_renwu_my. An empty result or a timeout shows a toast instead.
 */
package com.zennefen.gz;

import com.google.zennefen.client.android.BuildConfig;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zennefen.contacts.MyContacts;
import com.zennefen.login.CheckNetWork;
import com.zennefen.login.DatabaseHelper;
import com.zennefen.login.JSONParser;
import com.google.zennefen.client.android.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Gz_renwu_new extends Activity implements OnClickListener{
	
	
	/**
	 * Endpoint Up posts to, built from the server base in BuildConfig.
	 */
	private static String url_up = BuildConfig.SERVER+"renwunew.php";
	
	/**
	 * One parser instance per screen, used only from Up's background work.
	 */
	JSONParser jsonParser = new JSONParser();
	
	
	/**
	 * Ids passed to showDialog; onCreateDialog's switch uses them to pick which text view receives
	 * the chosen date.
	 */
	private static final int DATE_DIALOG = 0;
	private static final int DATE_DIALOG2 = 1;
	
	/**
	 * Assigned in onCreateDialog and written by that dialog's date listener, so it holds the last
	 * picked date.
	 */
	private Calendar c = null;
	TextView doperson;
	TextView startdate;
	TextView enddate;
	EditText renwu_content;
	Spinner spinner;
	/**
	 * Set only by the spinner's selection callback and sent as "leibie" both to the server and to
	 * the local row.
	 */
	private String leibietext;
	
	/**
	 * Spinner labels; the index of the chosen item indexes this same array, so order must match
	 * the adapter.
	 */
	private String[] leibie={"对规对标","质检卡控","请示汇报","工作总结","分析报告","其它"};
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
        setContentView(R.layout.renwu_new);  
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebtn_renwu);  
        TextView title = (TextView)findViewById(R.id.renwu_title);
        title.setText("新工作");
        
        renwu_content=(EditText)findViewById(R.id.renwu_content);
        doperson=(TextView)findViewById(R.id.doperson);
        startdate=(TextView)findViewById(R.id.startdate);
        enddate=(TextView)findViewById(R.id.enddate);
        
        spinner = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,leibie);
		adapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
        
        // Both dates default to today in the same "yyyy-MM-dd" pattern the submit check parses, so
        // an untouched form passes the date-order test (equal dates give compareTo 0).
        SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("yyyy-MM-dd");     
     	String date = sDateFormat.format(new java.util.Date());
        startdate.setText(date);
        enddate.setText(date);
        Button back=(Button)findViewById(R.id.renwu_back);
    	back.setOnClickListener(
    			new OnClickListener()
    			{
    				public void onClick(View v)
    				{
    					Gz_renwu_new.this.finish();
    				}
    			}
    	);
        Button bt;
        bt=(Button)findViewById(R.id.renwu_new_button);
   	 	// The shared title bar layout carries a "new" button that this screen hides.
   	 	bt.setVisibility(Button.GONE);

   	 	spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			
			public void onItemSelected(AdapterView<?> parent,View view,int position,long id)
			{
				leibietext=leibie[position]; 
			}
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}

		});
   	 	
   	 bt=(Button)findViewById(R.id.renwu_up);
	 	 
	 bt.setOnClickListener(  
	    new OnClickListener()  
	     {  
	         public void onClick(View v) 
	         {  
	        	 // Validation order: network first, then date order, then executor, then content;
	        	 // only the first failing check shows a toast.
	        	 if (CheckNetWork.checkNet(Gz_renwu_new.this))
	             {  
	        		 final Up tsk=new Up();
	        		 DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	            	 Calendar c1 = Calendar.getInstance();
	                 Calendar c2 = Calendar.getInstance();
	                 try
	                 {
	                     c1.setTime(df.parse(startdate.getText().toString()));
	                     c2.setTime(df.parse(enddate.getText().toString()));
	                 }
	                 catch(ParseException e1)
	                 {
	                     System.err.println("格式不正确");
	                 }
	                 // compareTo is positive only when the start is later than the end. For
	                 // example, a start one day after the end is rejected, while the same day is
	                 // accepted.
	                 int result = c1.compareTo(c2);
	                 if(result>0)
	                 {
	                	 Toast.makeText(Gz_renwu_new.this, "开始日期不能大于结束日期", Toast.LENGTH_SHORT).show();
	                 }
	                 else
	                 {
		        		 if(doperson.getText().toString().equals(""))
			             {
			            	 Toast.makeText(Gz_renwu_new.this, "请选择执行人", Toast.LENGTH_SHORT).show();
			             }
		        		 else if(renwu_content.getText().toString().equals(""))
			             {
			            	 Toast.makeText(Gz_renwu_new.this, "内容不能为空", Toast.LENGTH_SHORT).show();
			             }
			             else
			             {
			            	 // Shown on the UI thread before the worker starts; the worker's
			            	 // finally block dismisses it on every path.
			            	 myDialog=ProgressDialog.show(Gz_renwu_new.this,"提交数据","正在提交……", true);
							 new Thread( )
							 {
								public void run()
								{
									try
									{
										// The worker thread blocks on get, so the UI thread stays
										// free while waiting for Up's result.
										tsk.execute();
										// An empty string is how Up signals that the server
										// refused the task or that something threw. A
										// TimeoutException after 12000 ms lands in the same catch.
										if(tsk.get(12000, TimeUnit.MILLISECONDS).equals(""))
										{
											throw new Exception("提交失败"); // 服务器未保存
										}
										
										Intent intent= new Intent();
										intent.setClass(Gz_renwu_new.this, Gz_renwu_my.class);
										startActivity(intent);
										Gz_renwu_new.this.finish();
									}
									catch (Exception e)
									{
										// Cancelling stops a task that is still running after the
										// timeout. The toast has to be posted with runOnUiThread
										// because this code runs on the worker thread.
										tsk.cancel(true);
										
										runOnUiThread(new Runnable()
										{
											@SuppressLint("ShowToast")
											public void run()
										    {
										    	Toast.makeText(Gz_renwu_new.this, "连接超时",Toast.LENGTH_SHORT).show();
										    	
										    }
										});		
									}
									finally
									{
										myDialog.dismiss();
									}
								}
							 }.start();
			             }
	                 }
	             }
	             else
	             {
	            	 Toast.makeText(Gz_renwu_new.this, "没有可用网络", Toast.LENGTH_SHORT).show();
	             }
	          }  
	     }  
	 );
		 LinearLayout startdateb=(LinearLayout)findViewById(R.id.startdateb);	
		LinearLayout enddateb=(LinearLayout)findViewById(R.id.enddateb);	
			// Tapping the executor row only starts MyContacts. The name shown comes back through
			// dopersontext in onResume, not through an activity result.
			LinearLayout dopersonb=(LinearLayout)findViewById(R.id.dopersonb);	

			dopersonb.setOnClickListener(
					new OnClickListener()
					{
						public void onClick(View v)
						{
							Intent intent= new Intent();
							intent.setClass(Gz_renwu_new.this, MyContacts.class);
							startActivity(intent);
						}
					}
			);
			startdateb.setOnClickListener(
					new OnClickListener()
					{
						public void onClick(View v)
						{
							Gz_renwu_new.this.showDialog(DATE_DIALOG);
						}
					}
			);
			enddateb.setOnClickListener(
					new OnClickListener()
					{
						public void onClick(View v)
						{
							Gz_renwu_new.this.showDialog(DATE_DIALOG2);
						}
					}
			);
	}
	/**
	 * Static so another screen can write the chosen executor without a reference to this activity.
	 * Its value outlives this screen and shows again on the next visit.
	 */
	public static String dopersontext="";
	@Override 
	 protected void onResume()
	 {
		  super.onResume();
		  // Runs after onCreate and again on every return to this screen, refreshing the executor
		  // field from dopersontext.
		  doperson.setText(dopersontext);
	}
    
    
    @Override  
    protected Dialog onCreateDialog(final int id) {  
        // The picker opens on today's date each time this method builds a dialog, whatever date
        // the field already shows.
        Dialog dialog = null;  
        c=Calendar.getInstance( );  
        int mYear=c.get(Calendar.YEAR);  
        int mMonth=c.get(Calendar.MONTH);  
        int mDay=c.get(Calendar.DAY_OF_MONTH);  
       // the same picker serves both dates; id decides which field is set
       dialog=new MyDatePickerDialog(this,android.R.style.Theme_Holo_Light_Dialog,new OnDateSetListener(){  
              public void onDateSet(DatePicker dp,int year,int month,int dayOfMonth){   
                c.set(year, month, dayOfMonth);  
                 SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");   
                 switch(id){  
                 case DATE_DIALOG:  
                        startdate.setText(format.format(c.getTime()));  
                     break;  
                 case DATE_DIALOG2:  
                     enddate.setText(format.format(c.getTime()));  
                    break;  
                 }  
              }   
         },mYear, mMonth, mDay);  
        return dialog;  
    }

	/**
	 * Required by the implemented interface; every real click handler is an anonymous listener
	 * registered in onCreate.
	 */
	public void onClick(View v) {
		
	}
	
	/**
	 * Both strings must be "yyyy-MM-dd" or parse throws. Because both branches test an absolute
	 * difference, any two different days return 1 in either order, and the same day returns 0.
	 */
	public static int DateCompare(String stringA, String stringB)  
		    throws Exception  
		{  
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
		    Date d1 = sdf.parse(stringA);  
		    Date d2 = sdf.parse(stringB);  
		    return Math.abs(d1.getTime() - d2.getTime()) > 0 ? 1 : (Math  
		            .abs(d1.getTime() - d2.getTime()) == 0 ? 0 : -1);  
		} 
	/**
	 * Shared between the click handler that shows it and the worker thread that dismisses it.
	 */
	ProgressDialog myDialog;
	/**
	 * Runs on a background thread and reads the form views directly. Its return value is the whole
	 * result channel: the server message on success, or an empty string otherwise.
	 */
	class Up extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... args)
		{
			
			// The account phone and user name come from the "lvzhidata" preferences and default to
			// empty strings when absent.
			SharedPreferences mySharedPreferences= getSharedPreferences("lvzhidata", Activity.MODE_PRIVATE); 
			
			List<NameValuePair> params=new ArrayList<NameValuePair>();  
			// One timestamp is taken for the request and reused as phonecreattime in the local
			// row, so both copies carry the same value.
			SimpleDateFormat  sDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
		    String date	=sDateFormat.format(new java.util.Date());
			params.add(new BasicNameValuePair("phonecreattime",date));
			params.add(new BasicNameValuePair("phone",mySharedPreferences.getString("phone", "")));
			params.add(new BasicNameValuePair("user",mySharedPreferences.getString("user", "")));
			params.add(new BasicNameValuePair("content",renwu_content.getText().toString()));
			params.add(new BasicNameValuePair("startdate",startdate.getText().toString()));
			params.add(new BasicNameValuePair("enddate",enddate.getText().toString()));
			params.add(new BasicNameValuePair("doperson",doperson.getText().toString()));
			params.add(new BasicNameValuePair("leibie",leibietext));
			String message="";
	        try
	        {
	            JSONObject json = jsonParser.makeHttpRequest(url_up, "POST", params);
	            // Read before success is checked. A missing "message" or "success" key throws into
	            // the catch below, giving an empty result.
	            message = json.getString("message");
	            int s=json.getInt("success");
	    	     if(s==1)
	    	     {
	    	    	 DatabaseHelper dbHelper = new DatabaseHelper(Gz_renwu_new.this); 
					 SQLiteDatabase db = dbHelper.getWritableDatabase();
	    	    	    	int id=0;
    						// next local id follows the highest stored one
    						Cursor c=db.query("renwu",null,null,null,null,null,"id asc",null);
    						// Ascending order puts the highest id last. For example, a table whose
    						// last id is 7 gets a new row with id 8, and an empty table leaves id
    						// at 0, so the first row gets 1.
    						if(c.moveToLast())
    						{
    							id=Integer.parseInt(c.getString(c.getColumnIndex("id")));
    						}
    						c.close();
    						
    						ContentValues cv=new ContentValues();
    						cv.put("id",id+1);
    						cv.put("phone",mySharedPreferences.getString("phone", ""));
    						cv.put("user",mySharedPreferences.getString("user", ""));
    						cv.put("content",renwu_content.getText().toString());
    						cv.put("startdate",startdate.getText().toString());
    						cv.put("enddate",enddate.getText().toString());
    						cv.put("doperson",doperson.getText().toString());	
    						cv.put("phonecreattime",date);
    						cv.put("leibie",leibietext);
    						// A fresh task is stored locally with "do" set to "0".
    						cv.put("do","0");
    						db.insert("renwu",null,cv);
    						dbHelper.close();	
    						db.close();	
	    	     }
	    	     else
	    	     {
	    	    	 message="";
	    	     }
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace(); 
	            // Any failure, including one during the local insert after the server accepted the
	            // task, makes the caller treat the submission as failed.
	            message="";
	        }
			return message;
		}

		/**
		 * Left empty because the caller reads the result through get() on its own thread.
		 */
		@Override
		protected void onPostExecute(String message)
		{
			
		}
	}
	    
}
