/*
 * Reuses ListViewAdapter's binding with the request row layout and its view ids.
 */
package com.zennefen.gz;

import android.content.Context;

import com.google.zennefen.client.android.R;

import java.util.List;

// 审批列表的适配器：每行显示发布人、时间、内容和类别
public class ListViewAdapter_request extends ListViewAdapter {

	public ListViewAdapter_request(Context context, List<String> list, List<String> person, List<String> time, List<String> leibie) {
		super(context, list, person, time, leibie);
		// Changing these after super works because the fields are read only when getView inflates
		// a row.
		row = R.layout.autolistview_request_item;
		personId = R.id.request_person;
		timeId = R.id.request_time;
		leibieId = R.id.request_leibie;
	}
}
