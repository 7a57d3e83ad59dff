/*
 * Activity that shows and edits two HH:mm times, gongzuoritime and zhoumotime, plus an on/off
 * flag, all kept as strings in the "alarm" shared preferences. onCreate seeds defaults when no
 * gongzuoritime is stored, fills the two labels from storage, and wires the two rows to open
 * time-picker dialogs by id. It also binds the toggle to write "1" or "0". onCreateDialog builds
 * the picker whose callback formats the chosen time and writes it to both the label and the
 * preference matching the dialog id.
 */
package com.zennefen.alarm;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.google.zennefen.client.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SetAlarm extends Activity {
	/**
	 * Dialog ids passed to showDialog; onCreateDialog switches on them to pick which time to
	 * update.
	 */
	private static final int GONGZUORI_DIALOG 	= 0;
	private static final int ZHOUMO_DIALOG 	= 1;
	/**
	 * Shared by onCreateDialog and its callback; reset to the current time each time a dialog is
	 * created.
	 */
	private Calendar calendar = null;

	TextView gongzuoritime;
	TextView zhoumotime;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.setalarm);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebtn_renwu);
		TextView tx_title = (TextView) this.findViewById(R.id.renwu_title);
		tx_title.setText("值班提醒设置");

		SharedPreferences mySharedPreferences = getSharedPreferences("alarm",
				MODE_PRIVATE);
		// An empty or absent gongzuoritime counts as first run: both times become 16:00 and the
		// toggle starts on, so the labels and checkbox below always have stored values.
		if (mySharedPreferences.getString("gongzuoritime", "") == null
				|| mySharedPreferences.getString("gongzuoritime", "").equals(
						"")) {
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("gongzuoritime", "16:00");
			editor.putString("zhoumotime", "16:00");
			editor.putString("toggle","1");
			// 提交数据存入到xml文件中
			editor.commit();
		}
		gongzuoritime = (TextView) this.findViewById(R.id.gongzuoritime);
		zhoumotime = (TextView) this.findViewById(R.id.zhoumotime);
		gongzuoritime.setText(mySharedPreferences.getString("gongzuoritime", ""));
		zhoumotime.setText(mySharedPreferences.getString("zhoumotime", ""));

		Button back = (Button) this.findViewById(R.id.renwu_back);
		back.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				SetAlarm.this.finish();
			}
		});

		Button newButton = (Button) this.findViewById(R.id.renwu_new_button);
		// The title bar layout's extra button has no use on this screen, so it is removed from
		// layout.
		newButton.setVisibility(View.GONE);

		RelativeLayout gongzuoriSet = (RelativeLayout) this
				.findViewById(R.id.gongzuori);
		gongzuoriSet.setOnClickListener(new RelativeLayout.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(GONGZUORI_DIALOG);

			}
		});
		RelativeLayout zhoumoset = (RelativeLayout) findViewById(R.id.zhoumo);
		zhoumoset.setOnClickListener(new RelativeLayout.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(ZHOUMO_DIALOG);

			}
		});

		ToggleButton mTogBtn = (ToggleButton)findViewById(R.id.mTogBtn);
		SharedPreferences sharedPreferences = getSharedPreferences("alarm",
                MODE_PRIVATE);
		// Only the exact string "1" checks the toggle; "0", empty or any other value leaves it
		// unchecked.
		if(sharedPreferences.getString("toggle","").equals("1")){
			mTogBtn.setChecked(true);
		}else{
			mTogBtn.setChecked(false);
		}
		 mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
	            
	            @Override  
	            public void onCheckedChanged(CompoundButton buttonView,  
	                    boolean isChecked) {  
	            	SharedPreferences myalarm = getSharedPreferences("alarm",
	        				MODE_PRIVATE);
	        		SharedPreferences.Editor editor = myalarm.edit();
	                if (isChecked) {  
	                    // 状态为开启  
	                	editor.putString("toggle","1");
	                } else {  
	                    // 状态为关闭  
	                	editor.putString("toggle","0");
	                }  
	                // Each flip is written synchronously, so the stored flag always matches the
	                // toggle's last state.
	                editor.commit();
	            }  
	        });
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog creates a dialog once per id and reuses it, so the picker's initial time is
		// the clock time when that id was first shown.
		calendar = Calendar.getInstance();
		Dialog dialog = new MyTimePickerDialog(this,android.R.style.Theme_Holo_Light_Dialog,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker dp, int hourOfDay,
							int minute) {
						// The date part is arbitrary; only hour and minute survive the HH:mm
						// format, e.g. 7 and 5 give "07:05".
						calendar.set(2015, 5, 1, hourOfDay, minute);
						SimpleDateFormat df = new SimpleDateFormat("HH:mm");
						SharedPreferences mySharedPreferences = getSharedPreferences(
								"alarm", MODE_PRIVATE);
						SharedPreferences.Editor editor = mySharedPreferences
								.edit();
						// The id captured from onCreateDialog decides whether the chosen time goes
						// to gongzuoritime or zhoumotime, label and preference alike.
						switch (id) {

						case GONGZUORI_DIALOG:
							gongzuoritime.setText(df.format(calendar.getTime()));
							editor.putString("gongzuoritime",
									df.format(calendar.getTime()));
							editor.commit();
							break;
						case ZHOUMO_DIALOG:
							zhoumotime.setText(df.format(calendar.getTime()));
							editor.putString("zhoumotime",
									df.format(calendar.getTime()));
							editor.commit();
							break;

						}
					}
				}, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);

		return dialog;
	}

}
