package com.google.zennefen.client.android;

import android.app.Activity;

// SKELETON: to be written (issue 5)
public class CaptureActivity extends Activity {
	public static int LEIBIE;
	public static String father, faxian, father_xd, faxian_xd, father_xdid, faxian_xdid;
}
