/*
 * Uploads one record to up.php and reports the outcome as a toast. onCreate shows a spinner, runs
 * the Up AsyncTask from a plain thread that blocks on its result, and maps that result to the
 * field what. The Runnable handlerResults, posted through a Handler, then dismisses the spinner
 * and picks the toast on the main thread. The posted values come from this class's public static
 * fields, CaptureActivity's static fields and the user and phone entries in the lvzhidata
 * preferences. Whether or not a network is found, onCreate also starts MyQrcode right away.
 */
package com.zennefen.login;

import com.google.zennefen.client.android.BuildConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.zennefen.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class up extends Activity {

	/**
	 * doInBackground sends these statics as they stand when it runs, so they must be assigned
	 * before the upload starts; phoneId is overwritten from preferences there.
	 */
	public static String version;
	public static String qrcode;
	public static String chejian;
	public static String dizhi;
	public static String name;
	public static String phoneId;
	public static String mycontent = "";
	public static String nowdate;
	public static String idv;


	ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	private static String url_up = BuildConfig.SERVER+"up.php";
	private static final String TAG_MESSAGE = "message";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// 判断是否有可用网络
		if (CheckNetWork.checkNet(up.this)) {

			pDialog = new ProgressDialog(up.this);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setTitle("提交数据");
			pDialog.setMessage("提交中……");
			pDialog.setIndeterminate(false);
			pDialog.show();
			final Up tsk = new Up();
			// tsk.get() blocks this worker thread, not the main one, until doInBackground returns;
			// any exception, such as a cancelled or interrupted wait, counts as failure.
			new Thread() {
				@Override
				public void run() {
					try {
						tsk.execute();
						// doInBackground gives "" when the upload failed or the server refused it
						what = tsk.get().equals("") ? 1 : 2;
					} catch (Exception e) {
						tsk.cancel(true);
						what = 1;
					} finally {
						// Because the post sits in finally, the spinner is dismissed and a toast
						// is shown on every path through this thread.
						handler.post(handlerResults);// 完成后将结果更新到主线程中
					}
				}
			}.start();

		} else {
			Toast.makeText(this, "没有可用网络", Toast.LENGTH_SHORT).show();
		}

		// This activity is not finished here, so handlerResults later dismisses the spinner and
		// shows its toast while MyQrcode is already in front.
		Intent intent = new Intent(this,MyQrcode.class);
		startActivity(intent);
	}

	/**
	 * Written on the worker thread and read in handlerResults; the initial 0 leads to the default
	 * system-error toast.
	 */
	private int what = 0; // 结果返回标志 1提交失败 2提交成功

	class Up extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			SharedPreferences mySharedPreferences1 = getSharedPreferences("lvzhidata",
					Activity.MODE_PRIVATE);
			phoneId = mySharedPreferences1.getString("phone", "");
			String user = mySharedPreferences1.getString("user", "");


			String response = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("version", version));
			params.add(new BasicNameValuePair("qrcode", qrcode));
			params.add(new BasicNameValuePair("chejian", chejian));
			params.add(new BasicNameValuePair("address", dizhi));
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("phone", phoneId));
			params.add(new BasicNameValuePair("mycontent", mycontent));

			params.add(new BasicNameValuePair("father", CaptureActivity.father));
			params.add(new BasicNameValuePair("faxian", CaptureActivity.faxian));
			params.add(new BasicNameValuePair("father_xd", CaptureActivity.father_xd));
			params.add(new BasicNameValuePair("faxian_xd", CaptureActivity.faxian_xd));
			params.add(new BasicNameValuePair("father_xdid", CaptureActivity.father_xdid));
			params.add(new BasicNameValuePair("faxian_xdid", CaptureActivity.faxian_xdid));
			params.add(new BasicNameValuePair("uptime", nowdate));
			params.add(new BasicNameValuePair("user", user));
			// The server receives the key names, not the field names: dizhi goes out as address
			// and nowdate as uptime.
			params.add(new BasicNameValuePair("sqliteid", idv));

			try {
				JSONObject jsonObject = jsonParser.makeHttpRequest(url_up,"POST", params);
				// response stays "" if the request or the "message" lookup throws, because the
				// exception is only printed, and is "" when the server does not reply success 1.
				response = jsonObject.getString(TAG_MESSAGE);
				if (jsonObject.getInt("success") != 1) {
					response = "";
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	// 结果显示
	final Handler handler = new Handler();

	final Runnable handlerResults = new Runnable() {
		public void run() {
			// pDialog is created only on the network branch, hence the null check.
			if (pDialog != null && pDialog.isShowing())
				pDialog.dismiss();
			switch (what) {
			case 1:
				Toast.makeText(up.this, "提交失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(up.this, "提交成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(up.this,"系统错误", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

}
