/*
 * Lists locally stored records from the SQLite table xianc whose state is "1" and whose nowtime
 * falls between the 26th of the month before a chosen month and the 26th of that month. onCreate
 * reads the matching rows once into parallel arrays, and an adapter builds one row per record from
 * those arrays. The month comes from Local_Datepick's static fields, which the footer button leads
 * to, and defaults to the current month. Tapping a record that has a category opens Edit, and each
 * row's delete button removes its record and reopens Local.
 */
package com.zennefen.login;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zennefen.client.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Local_history extends ListActivity {
	public static ProgressDialog listDialog;
	private String nianyuel;
	private String nianyueh;
	public int datasize=0;
	/**
	 * Parallel arrays indexed by list position, sized for 1500 rows: entry i of each holds one
	 * column of the i-th row returned by the query, so all of them follow the cursor's order.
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
	private String[] phone=new String[1500];
	private String[] version=new String[1500];
	ListView mListView = null;
	MyListAdapter myAdapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The year and month are cut from fixed positions in this formatted string, characters 0-3
		// and 5-6.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
		String nowdate = sDateFormat.format(new Date());
		Integer nian,yueh,yuel;
		// A null or zero checkmonth means no month was picked, so the current month is used;
		// resetting it to 0 makes the next opening fall back to the current month again.
		if(Local_Datepick.checkmonth == null || Local_Datepick.checkmonth==0){
			nian=Integer.parseInt(nowdate.substring(0, 4));
			yueh=Integer.parseInt(nowdate.substring(5, 7));
		}else{
			nian=Local_Datepick.checkyear;
			yueh=Local_Datepick.checkmonth;
			Local_Datepick.checkmonth=0;
		}
		yuel=(yueh-1);
		Integer nianl=nian;
		// The window starts in the month before: for month 1 of year Y the lower bound becomes
		// month 12 of Y-1, while for month 5 it is month 4 of the same year.
		if(yueh==1){
			nianl=nian-1;
			yuel=12;
		}
		// Months are padded to two digits to match the yyyy-MM layout, e.g. 3 gives "-03-26
		// 00:00:00" while 11 gives "-11-26 00:00:00".
		if(yuel.toString().length()==1){
			nianyuel=nianl+"-0"+yuel+ "-26 00:00:00";
		}else{
			nianyuel=nianl+"-"+yuel+ "-26 00:00:00";
		}
		if(yueh.toString().length()==1){
			nianyueh=nian+"-0"+yueh+ "-26 00:00:00";
		}else{
			nianyueh=nian+"-"+yueh+ "-26 00:00:00";
		}
		// Both bounds are exclusive, and ascending id order fixes the list positions that the
		// delete handler later relies on.
		Cursor c = db.query("xianc", null, "state=? and nowtime>? and nowtime<?",new String[]{"1",nianyuel,nianyueh},null, null, "id asc",null);
		if(c.moveToFirst()){
			// datasize drives the adapter's getCount, so it stays 0 when the cursor is empty and
			// the list shows only the footer.
			datasize=c.getCount();
			for(int i =0;i<c.getCount();i++){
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
		}
		if(!c.isClosed()){
			c.close();
		}
		db.close();
		mListView = getListView();
		myAdapter = new MyListAdapter(this, R.layout.tempzone);
		Button button = new Button(this);
		button.setText("月份选择");
		mListView.addFooterView(button);
		button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Local_history.this,Local_Datepick.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Window w = Local_ActivityGroup.group.getLocalActivityManager().startActivity("Local_Datepick",intent);
					View view = w.getDecorView();
					Local_ActivityGroup.group.setContentView(view);	
				}
		});
		setListAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					final int position, long id) {
				Intent intent = new Intent();
				// Rows with a null father are not opened; for the others the id is handed over
				// through the static Edit.localid before the start.
				if(mListFather[position] != null){
					intent.setClass(Local_history.this,Edit.class);
					Edit.localid=mListid[position];
					startActivity(intent); // 没有分类的记录不打开编辑
				}
			}			
		});
	}
	/**
	 * Ignores ArrayAdapter's own item storage and reads everything from the outer activity's
	 * arrays, with the row count taken from datasize.
	 */
	public class MyListAdapter extends ArrayAdapter<Object>{
		int mTextViewResourceID = 0;
		private int[] colors = new int[] { 0xff626569, 0xff4f5257};
    
		private Context mContext;
		public MyListAdapter(Context context, int textViewResourceId)
		{
			super(context, textViewResourceId);
			this.mTextViewResourceID = textViewResourceId;
			this.mContext = context;
		}
		@Override
		public int getCount()
		{
			return datasize;
		}		
		@Override
		public boolean areAllItemsEnabled()
		{
			return false;
		}	
		@Override
		public Object getItem(int position)
		{
			return position;
		}
		@Override
		public long getItemId(int id)
		{
			return id;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			View view = mInflater.inflate(mTextViewResourceID, null);
			ImageView iamge = (ImageView) view.findViewById(R.id.array_image);
			TextView title = (TextView) view.findViewById(R.id.array_title);
			TextView chejian=(TextView) view.findViewById(R.id.array_text);
			TextView time=(TextView) view.findViewById(R.id.array_time);
			Button button=(Button) view.findViewById(R.id.dellocal);
			button.setOnClickListener(new Button.OnClickListener(){
 				@Override
 				public void onClick(View v) {
 					DatabaseHelper dbHelper = new DatabaseHelper(Local_history.this);
 					SQLiteDatabase db = dbHelper.getWritableDatabase();
 					// Re-runs the same query instead of using the stored ids and moves to the row
 					// at this list position, so the right record is only hit while the table still
 					// matches what onCreate loaded.
 					Cursor c = db.query("xianc", null, "state=? and nowtime>? and nowtime<?",new String[]{"1",nianyuel,nianyueh},null, null, "id asc",null);
					if(c.moveToFirst()){
						if(datasize == 1){
							c.moveToFirst();
						}else{
							// move is relative to the first row, so a move of position from row 0
							// lands on that position, e.g. position 2 gives the third row.
							c.move(position);
						}
					}
					int cid = Integer.parseInt(c.getString(c.getColumnIndex("id")));
					String schsql = "delete from xianc where id='"+cid+"'";
					db.execSQL(schsql);
                    if(!c.isClosed()){
                    	c.close();
                    }
                    db.close();
					// The arrays are not updated here; the list is rebuilt by starting Local and
					// finishing this activity.
					myAdapter.notifyDataSetChanged();
					Intent intent = new Intent(Local_history.this, Local.class);
					startActivity(intent);
					finish();
 				}
		  });
			// Backgrounds alternate by position parity: even positions get the first colour, odd
			// ones the second.
			int colorPos = position % colors.length; 
			view.setBackgroundColor(colors[colorPos]);
			
			title.setText(mListTitle[position]+"("+phone[position]+")");
			chejian.setText(mListChejian[position]);
			time.setText(mListTime[position]);
			
			if (colorPos == 0) {
				iamge.setImageResource(R.drawable.hos);
			}else{
				iamge.setImageResource(R.drawable.hos);
			}
			return view;
		}
	}
}
