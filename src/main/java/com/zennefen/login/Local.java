/*
 * Builds the local-records screen as three tabs, each hosting its own activity. The pending list
 * is hosted directly, while history and statistics go through activity groups so their month
 * pickers can replace the content inside the tab.
 */
package com.zennefen.login;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.google.zennefen.client.android.R;

// 本地记录：暂存（未提交）、历史（按月）、统计（按月）三个标签页
public class Local extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("暂存").setIndicator("暂存")
				.setContent(new Intent(this, Local_Temp.class)));
		tabHost.addTab(tabHost.newTabSpec("历史").setIndicator("历史")
				.setContent(new Intent(this, Local_ActivityGroup.class)));
		tabHost.addTab(tabHost.newTabSpec("统计").setIndicator("统计")
				.setContent(new Intent(this, Local_ActivityGroup_count.class)));
		// The first tab, the pending list, is the one shown on open.
		tabHost.setCurrentTab(0);
	}
}
