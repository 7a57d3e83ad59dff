/*
 * Loads every row of the local colleague table once in onCreate, ordered by id, into a list of
 * maps that backs the list view directly. A tap copies the chosen name into the static executor
 * fields of both Gz_renwu_new and Gz_request_new and finishes without returning a result intent.
 */
package com.zennefen.contacts;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.zennefen.client.android.R;
import com.zennefen.gz.Gz_renwu_new;
import com.zennefen.gz.Gz_request_new;
import com.zennefen.login.DatabaseHelper;

// 同事列表：列出本地tongshi表(数据更新时下载)，点一个同事即设为新工作/新审批的执行人并返回
public class MyContacts extends Activity {

	private List<Map<String, String>> tongshi = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and the title layout
		// is set just after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.contacts_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebtn_renwu);
		((TextView) findViewById(R.id.renwu_title)).setText("同事");
		((Button) findViewById(R.id.renwu_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.renwu_new_button)).setVisibility(View.GONE);

		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("select name, chejian, gangwei2 from tongshi order by id", null);
		while (c.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", c.getString(0));
			// A null department or post would show up as the text "null" in this combined line.
			map.put("bumen", c.getString(1) + "  " + c.getString(2));//部门 岗位
			tongshi.add(map);
		}
		c.close();
		db.close();

		ListView list = (ListView) findViewById(R.id.country_lvcountry);
		list.setAdapter(new SimpleAdapter(this, tongshi, R.layout.contacts_item,
				new String[] { "name", "bumen" }, new int[] { R.id.title, R.id.catalog }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// position maps straight to tongshi because this list has no header rows.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//选中的同事为执行人
				Gz_renwu_new.dopersontext = tongshi.get(position).get("name");
				Gz_request_new.dopersontext = tongshi.get(position).get("name");
				finish();
			}
		});
	}
}
