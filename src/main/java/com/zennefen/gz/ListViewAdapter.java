/*
 * Binds rows from four parallel lists by position: list gives the main text and the row count, and
 * the other three give the person, time and category, so each must have at least as many entries
 * as list. Rows are inflated from row, and their views are found by the ids in the three fields
 * below, which a subclass may change in its constructor before any row is built.
 */
package com.zennefen.gz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.zennefen.client.android.R;

import java.util.List;

// 工作列表的适配器：每行显示发布人、时间、内容和类别
public class ListViewAdapter extends BaseAdapter {

	private List<String> list;
	private List<String> person;
	private List<String> time;
	private List<String> leibie;
	private Context context;
	/**
	 * This is a scratch reference that each getView call reuses; the holder that counts is stored
	 * in each row's tag.
	 */
	private ViewHolder holder;
	// 行布局及其中发布人、时间、类别的控件（审批列表另有其行布局）
	int row = R.layout.autolistview_item, personId = R.id.renwu_person, timeId = R.id.renwu_time, leibieId = R.id.renwu_leibie;

	public ListViewAdapter(Context context, List<String> list, List<String> person, List<String> time, List<String> leibie) {
		this.context = context;
		this.list = list;
		this.person = person;
		this.time = time;
		this.leibie = leibie;
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with no parent means the layout parameters of the row's root element are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(row, null);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.person = (TextView) convertView.findViewById(personId);
			holder.time = (TextView) convertView.findViewById(timeId);
			holder.leibie = (TextView) convertView.findViewById(leibieId);
			convertView.setTag(holder);
		} else {
			// A recycled row keeps its holder in its tag, so the view lookups run only once per
			// row view.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(list.get(position));
		holder.person.setText(person.get(position));
		holder.time.setText(time.get(position));
		holder.leibie.setText(leibie.get(position));
		return convertView;
	}
	private static class ViewHolder {
		TextView text;
		TextView person;
		TextView time;
		TextView leibie;
	}
}
