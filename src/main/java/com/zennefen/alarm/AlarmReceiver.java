/*
 * On each broadcast, logs entry, shows a short toast and starts the Notificationer activity.
 */
package com.zennefen.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d("值班提醒", "进入 onReceive");

		Toast.makeText(context, "值班提醒", Toast.LENGTH_SHORT).show();
		
		
		Intent intent1= new Intent();
		intent1.setClass(context, Notificationer.class);
		// Starting an activity from a receiver's non-activity context requires a new task.
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent1);
		
		

	}

}
