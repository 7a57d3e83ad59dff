/*
 * Login screen: it prefills a phone number and, when the button is pressed, opens MyQrcode if the
 * typed number equals the one saved under key phone, and Dateupdate otherwise. The number comes
 * from TelephonyManager, with the saved value as fallback, and the chosen one is kept in the
 * public static phoneId. The click handler also keeps a counter under key idv in the lvzhidata
 * preferences, seeding it with "1" and raising it by one on each matching login. Either branch
 * finishes this activity after starting the next one.
 */
package com.zennefen.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.zennefen.client.android.R;

public class login extends Activity {
	EditText qiyeid;// 企业id
	EditText phonetext = null;
	// 手机号码
	public static String phoneId = null;
	public static String url = null;
	public static String url2 = null;
	public static String url3 = null;
	public static ProgressDialog loginDialog;

	public static Integer idv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		TelephonyManager tm =(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneId= tm.getLine1Number();

		// Null, empty and the value 10086 are all treated as no usable line number, so the number
		// saved under phone is used instead, or "" if none was saved.
		if (phoneId == null || phoneId.equals("") || phoneId.equals("10086")){
			SharedPreferences mySharedPreferences = getSharedPreferences(
					"lvzhidata", Activity.MODE_PRIVATE);
			phoneId = mySharedPreferences.getString("phone", "");
		}else{
			// A value of +86 followed by eleven digits keeps just the eleven digits; substring(3)
			// drops the first three characters, so the prefix has to sit at the start.
			if (phoneId.contains("+86")) {
				phoneId = phoneId.substring(3);
			}
		}


		phonetext = (EditText)findViewById(R.id.phonetext);
		phonetext.setText(phoneId);
			
		// login
		Button button = (Button) findViewById(R.id.phonelogin);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				SharedPreferences mySharedPreferences = getSharedPreferences(
						"lvzhidata", Activity.MODE_PRIVATE);

				// Seeding idv with "1" whenever it is missing means Integer.parseInt below always
				// receives a stored value.
				if (mySharedPreferences.getString("idv", "") == null
						|| mySharedPreferences.getString("idv", "")
								.equals("")) {
					SharedPreferences.Editor editor2 = mySharedPreferences
							.edit();

					editor2.putString("idv", "1");
					editor2.commit();
				}

				// This handler never writes key phone, so the MyQrcode branch is reached only when
				// the number was saved beforehand.
				if (mySharedPreferences.getString("phone", "") != null
						&& phonetext.getText().toString()
								.equals(mySharedPreferences.getString("phone", ""))) {

					SharedPreferences.Editor editor2 = mySharedPreferences
							.edit();
					// With a stored idv of "1", idv becomes 1 and "2" is written back; the static
					// idv keeps the value read before the increment.
					idv = Integer.parseInt(mySharedPreferences.getString(
							"idv", ""));

					editor2.putString("idv", Integer.toString(idv + 1));

					editor2.commit();

					phoneId = phonetext.getText().toString();
					Intent intent = new Intent();

					intent.setClass(login.this, MyQrcode.class);
					startActivity(intent);

					finish();

				} else {

					phoneId = phonetext.getText().toString();
					Intent intent = new Intent();
					intent.setClass(login.this, Dateupdate.class);
					startActivity(intent);

					finish();
				}

			}
		});
	}

	/**
	 * For BACK a confirm dialog decides and super is not called; confirming finishes this
	 * activity, brings up the home screen and ends the process with System.exit(0), while
	 * cancelling only closes the dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下的如果是BACK
			AlertDialog.Builder builder = new AlertDialog.Builder(login.this);
			builder.setTitle("退出确认");
			builder.setMessage("退出履职系统？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							login.this.finish();
						
							Intent intent_kongxian = new Intent(Intent.ACTION_MAIN);  
							intent_kongxian.addCategory(Intent.CATEGORY_HOME); 
							intent_kongxian.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
							startActivity(intent_kongxian);
							System.exit(0);
						}

					});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			});

			builder.create().show();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

}
