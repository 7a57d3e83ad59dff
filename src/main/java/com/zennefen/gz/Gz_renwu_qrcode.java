/*
 * Submits a task to the server for the stored user, with the task identified by the static myid
 * that is set before launch. The activity then closes and opens Gz_renwu_hasdone when the server
 * reports success. onCreate shows a spinner dialog and starts Up from a helper thread that waits
 * up to 15 seconds for its result. A timeout or any other exception cancels the task and shows a
 * timeout toast.
 */
package com.zennefen.gz;

import com.google.zennefen.client.android.BuildConfig;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.zennefen.login.CheckNetWork;
import com.zennefen.login.JSONParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Gz_renwu_qrcode extends Activity {
	public static String myid;	
	public static String doperson;
	private static String url_up = BuildConfig.SERVER+"renwu_qrcode.php";
	private static final String TAG_MESSAGE = "message";
	ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (CheckNetWork.checkNet(this)){
		pDialog = new ProgressDialog(this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setTitle("提交数据");
		pDialog.setMessage("提交中……");
		pDialog.setIndeterminate(false);
		pDialog.show(); 
		final Up tsk = new Up(); 
		new Thread() { 
			public void run() { 
				try { 
					tsk.execute(); 
					// Blocks only the helper thread: get throws after 15 seconds, and the finally
					// block dismisses the dialog either way.
					tsk.get(15000, TimeUnit.MILLISECONDS); 
				} catch (Exception e) { 
					tsk.cancel(true); 
					Gz_renwu_qrcode.this.runOnUiThread(new Runnable() {
		                @SuppressLint("ShowToast")
						@Override 
		              public void run() { 
		           Toast.makeText(Gz_renwu_qrcode.this, "连接超时", Toast.LENGTH_SHORT).show(); 
		              } 
		            }); 
		          }finally {
					
					pDialog.dismiss();
		          }

	   } 
	}.start(); 

	}
	} 
	class Up extends AsyncTask<String, String, String> {
/**
 * Set in doInBackground and read both in its finally block and in onPostExecute.
 */
boolean ok = false; // 服务器返回成功标志
@Override
protected void onPreExecute() {
	super.onPreExecute();

}

@Override
protected String doInBackground(String... args) {
SharedPreferences mySharedPreferences = getSharedPreferences("lvzhidata", Activity.MODE_PRIVATE);
String user = mySharedPreferences.getString("user",""); 

// Building Parameters
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("id", myid ));
	// doperson is sent from the stored login user, not from the static doperson field.
	params.add(new BasicNameValuePair("doperson", user));
try {
	// post
JSONObject json = jsonParser.makeHttpRequest(url_up, "POST",
			params); 

	String message = json.getString(TAG_MESSAGE);
	// Only a success value of exactly 1 counts as done.
	ok = json.getInt("success") == 1;
	return message;

} catch (Exception e) {
    e.printStackTrace();
    return "";

}finally{
	pDialog.dismiss();
	// The activity closes whatever the outcome; the next screen opens only on success.
	finish();
	if (ok) {
	Intent intent = new Intent(Gz_renwu_qrcode.this,
			Gz_renwu_hasdone.class);
	startActivity(intent);
	}
}

}

@Override
protected void onPostExecute(String message) {
	if (!ok) {
		// An empty message comes from the exception path and is shown as the timeout text.
		Toast.makeText(Gz_renwu_qrcode.this, message.equals("") ? "连接超时" : message, Toast.LENGTH_SHORT).show();
	}

}

}

}
