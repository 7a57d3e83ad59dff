package com.zennefen.contacts;

import android.app.Activity;

// SKELETON: to be written (issue 4)
public class MyContacts extends Activity {
}
