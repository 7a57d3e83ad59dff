package com.zennefen.alarm;

import android.app.Activity;

// SKELETON: to be written (issue 9)
public class Notificationer extends Activity {
}
