/*
 * Shows a progress dialog, fetches the history list on a background thread, then posts
 * handlerResults to the main thread to dismiss the dialog and fill the list. The worker fills data
 * and mId side by side and sets what; the runnable reads them only after the post, so the list
 * view is changed on the main thread only. Tapping a row passes that row's server id to Look
 * through its static field.
 */
package com.zennefen.login;

import com.google.zennefen.client.android.BuildConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zennefen.client.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//我的履职记录：本人已上传的下现场记录（服务器history.php，新的在前），点击查看详细记录
public class HistoryListView extends Activity {
	private static ProgressDialog listDialog;
	private String url;
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private List<Integer> mId = new ArrayList<Integer>();// 记录id
	/**
	 * An IOException gives 2, and any other failure, including bad JSON, gives 3.
	 */
	private int what = 0;// 1成功 2连接超时 3获取数据失败
	/**
	 * The handler is created with the activity on the main thread, so runnables posted to it run
	 * there.
	 */
	final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebtn);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("我的履职记录");
		Button homebutton = (Button) findViewById(R.id.look_back);
		homebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		SharedPreferences mySharedPreferences = getSharedPreferences("lvzhidata", Activity.MODE_PRIVATE);
		url = BuildConfig.SERVER + "history.php?phone=" + mySharedPreferences.getString("phone", "");
		listDialog = new ProgressDialog(this);
		listDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		listDialog.setTitle("履职记录");
		listDialog.setMessage("努力加载中……");
		listDialog.setIndeterminate(false);
		listDialog.show();
		getServerData();
	}

	private void getServerData() {
		new Thread(new Runnable() {
			public void run() {
				try {
					String body = NetHelper.httpStringGet(url);
					// Any text before the first bracket is skipped; a body with no bracket makes
					// substring(-1) throw, which ends with what set to 3.
					JSONArray jsonArray = new JSONArray(body.substring(body.indexOf("[")));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						Map<String, String> item = new HashMap<String, String>();
						// The title reads chejian(address：name) and the detail holds the time; a
						// missing key throws, which stops the loop with what set to 3.
						item.put("title", jsonObj.getString("chejian") + "(" + jsonObj.getString("address") + "：" + jsonObj.getString("name") + ")");
						item.put("detail", jsonObj.getString("time"));
						data.add(item);
						// mId grows in step with data, so a row's position is also its index into
						// mId.
						mId.add(jsonObj.getInt("id"));
					}
					what = 1;
				} catch (IOException e) {
					e.printStackTrace();
					what = 2;
				} catch (Exception e) {
					e.printStackTrace();
					what = 3;
				}
				handler.post(handlerResults);
			}
		}).start();
	}

	final Runnable handlerResults = new Runnable() {
		public void run() {
			if (listDialog != null && listDialog.isShowing()) {
				listDialog.dismiss();
			}
			if (what == 2) {
				Toast.makeText(HistoryListView.this, "连接超时", Toast.LENGTH_SHORT).show();
			} else if (what == 3) {
				Toast.makeText(HistoryListView.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			} else if (data.isEmpty()) {
				Toast.makeText(HistoryListView.this, "暂无记录", Toast.LENGTH_SHORT).show();
			}
			// The adapter is set in every case, so the list shows whatever was parsed.
			ListView listView = (ListView) findViewById(R.id.lvNews);
			listView.setAdapter(new SimpleAdapter(HistoryListView.this, data, R.layout.history_list_item,
					new String[] { "title", "detail" }, new int[] { R.id.history_title, R.id.history_detail }));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					Look.myid = mId.get(position);
					startActivity(new Intent(HistoryListView.this, Look.class));
				}
			});
		}
	};
}
