/*
 * Lists the records of table xianc whose state is 0, reloading them on every resume into parallel
 * per-column arrays that the adapter reads by list position. Tapping a row stores that record's id
 * in Edit.localid and opens Edit. A row's delete button asks for confirmation, runs the same query
 * again to find the record at that position, deletes it by id, then starts Local and finishes this
 * screen. datasize and the arrays must be filled before the adapter is set, because its count and
 * row text come from them.
 */
package com.zennefen.login;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zennefen.client.android.R;

public class Local_Temp extends ListActivity {
	public static ProgressDialog listDialog;
	/**
	 * Number of rows loaded by the last onResume; the adapter returns it as its count, so it must
	 * match the filled part of the arrays.
	 */
	public int datasize = 0;
	/**
	 * Parallel arrays: index i of each holds one column of the i-th row in id order, so together
	 * they fit at most 1500 rows.
	 */
	private String[] mListid = new String[1500];
	private String[] mListTitle = new String[1500];
	private String[] mListChejian = new String[1500];
	private String[] mListTime = new String[1500];
	private String[] mListDizhi = new String[1500];
	private String[] mListFather = new String[1500];
	private String[] mListFaxian = new String[1500];
	private String[] mListqrcode = new String[1500];
	private String[] mListMycontent = new String[1500];
	private String[] phone = new String[1500];
	private String[] version = new String[1500];

	ListView mListView = null;
	MyListAdapter myAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the list is rebuilt from the database after returning from
		// another screen.
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = db.query("xianc", null, "state=?", new String[] { "0" },
				null, null, "id asc", null);
		if (c.moveToFirst()) {

			datasize = c.getCount();
			// The loop runs once per cursor row, and moveToNext at the end of each pass keeps
			// cursor row i aligned with array index i.
			for (int i = 0; i < c.getCount(); i++) {
				mListid[i] = c.getString(c.getColumnIndex("id"));
				phone[i] = c.getString(c.getColumnIndex("phone"));
				mListTitle[i] = c.getString(c.getColumnIndex("name"));
				mListChejian[i] = c.getString(c.getColumnIndex("chejian"));
				mListTime[i] = c.getString(c.getColumnIndex("nowtime"));
				mListDizhi[i] = c.getString(c.getColumnIndex("address"));
				mListFather[i] = c.getString(c.getColumnIndex("father"));
				mListFaxian[i] = c.getString(c.getColumnIndex("faxian"));
				mListMycontent[i] = c.getString(c.getColumnIndex("mycontent"));
				c.moveToNext();
			}
		} else {
			datasize = 0; // 没有暂存记录时列表为空
		}
		if (!c.isClosed()) {
			c.close();
		}
		db.close();

		mListView = getListView();

		// A new adapter is made on each resume; its count comes from datasize, not from items
		// added to the ArrayAdapter.
		myAdapter = new MyListAdapter(this, R.layout.tempzone);
		this.setListAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The record id reaches Edit through its static localid field, which is set before
				// startActivity so Edit can read it when it starts.
				if (mListFather[position].equals("动车组添乘")) {
					intent.setClass(Local_Temp.this, Edit.class);
					Edit.localid = mListid[position];
				} else {
					intent.setClass(Local_Temp.this, Edit.class);
					Edit.localid=mListid[position];
				}
				startActivity(intent);// 启动
			}
		});
	}

	public class MyListAdapter extends ArrayAdapter<Object> {

		int mTextViewResourceID = 0;
		private int[] colors = new int[] { 0xFF626569, 0xFF4F5257 };
		private Context mContext;

		public MyListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mTextViewResourceID = textViewResourceId;
			mContext = context;

		}

		@Override
		public int getCount() {
			return datasize;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Returns the position itself as the item, since no row objects are stored in the adapter.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused.
			View view = LayoutInflater.from(mContext).inflate(
					mTextViewResourceID, null);
			ImageView iamge = (ImageView) view.findViewById(R.id.array_image);
			TextView title = (TextView) view.findViewById(R.id.array_title);
			TextView chejian = (TextView) view.findViewById(R.id.array_text);
			TextView time = (TextView) view.findViewById(R.id.array_time);
			Button button = (Button) view.findViewById(R.id.dellocal);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Local_Temp.this);
					builder.setTitle("删除数据");
					builder.setMessage("删除该数据？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									DatabaseHelper dbHelper = new DatabaseHelper(
											Local_Temp.this);
									SQLiteDatabase db = dbHelper
											.getWritableDatabase();
									// Uses the same filter and order as the onResume query, so
									// cursor row n is the record shown at list position n.
									Cursor c = db.query("xianc", null,
											"state=?",
											new String[] { "0" }, null, null,
											"id asc", null);
									if (c.moveToFirst()) {
										if (datasize == 1) {
											c.moveToFirst();
										} else {
											// move is relative to the first row: for position 2
											// the cursor goes from row 0 to row 2.
											c.move(position);
										}
									}
									// The id column is parsed as an integer, so a non-numeric id
									// throws NumberFormatException here.
									int cid = Integer.parseInt(c.getString(c
											.getColumnIndex("id")));
									String sql = "delete from xianc where id='"
											+ cid + "'";
									db.execSQL(sql);
									if (!c.isClosed()) {
										c.close();
									}
									db.close();
									myAdapter.notifyDataSetChanged();
									// The list is not rebuilt here; control passes to Local and
									// this activity is finished.
									Intent intent = new Intent(Local_Temp.this, Local.class);
									startActivity(intent);
									Local_Temp.this.finish();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
								}
							});
					builder.create();
					builder.show();
				}
			});
			// Backgrounds alternate by parity: position 3 gives 3 % 2 = 1, the second color
			// 0xFF4F5257.
			int colorPos = position % colors.length;
			view.setBackgroundColor(colors[colorPos]);
			title.setText(mListTitle[position] + "(" + phone[position] + ")");
			chejian.setText(mListChejian[position]);
			time.setText(mListTime[position]);
			if (colorPos == 0) {
				iamge.setImageResource(R.drawable.temp);
			} else {
				iamge.setImageResource(R.drawable.temp);
			}
			return view;
		}
	}
}
