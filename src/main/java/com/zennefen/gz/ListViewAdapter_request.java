package com.zennefen.gz;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

// SKELETON: to be written (issue 7)
public class ListViewAdapter_request extends BaseAdapter {
	public ListViewAdapter_request(Context context, List<String> list, List<String> person, List<String> time, List<String> leibie) {
	}

	public int getCount() {
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
