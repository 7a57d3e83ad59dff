package com.zennefen.login;

import android.app.TabActivity;

// SKELETON: to be written (issue 6)
public class Local extends TabActivity {
}
