package com.zennefen.login;

import android.content.Context;

// SKELETON: to be written (issue 4)
public class UpdateManager {
	public UpdateManager(Context context) {
	}

	public void showDownloadDialog() {
	}
}
