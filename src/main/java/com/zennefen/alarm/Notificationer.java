/*
 * Has no layout of its own: it checks the toggle, posts the reminder if the toggle is on, and
 * finishes within onCreate, so nothing appears on screen.
 */
package com.zennefen.alarm;

import com.google.zennefen.client.android.R;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

// 值班提醒：闹钟响时由 AlarmReceiver 启动；提醒开着（"alarm" 的 "toggle" 为 "1"）就发一条通知，然后关闭
public class Notificationer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences mySharedPreferences = getSharedPreferences("alarm", MODE_PRIVATE);
		if (mySharedPreferences.getString("toggle", "").equals("1")) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder = new Notification.Builder(this);
			if (Build.VERSION.SDK_INT >= 26) {//8.0起通知要有渠道
				// Creating a channel again with the same id on each alarm leaves the existing
				// channel as it is.
				manager.createNotificationChannel(new NotificationChannel("zhiban", "值班提醒", NotificationManager.IMPORTANCE_HIGH));
				builder.setChannelId("zhiban");
			}
			builder.setSmallIcon(R.drawable.zhiban).setContentTitle("值班提醒").setContentText("明天值班")
					.setDefaults(Notification.DEFAULT_SOUND);
			// The fixed id 1 means a new reminder replaces any earlier one still showing.
			manager.notify(1, builder.getNotification());
		}
		finish();
	}
}
