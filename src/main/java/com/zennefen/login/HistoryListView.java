package com.zennefen.login;

import android.app.Activity;

// SKELETON: to be written (issue 5)
public class HistoryListView extends Activity {
}
