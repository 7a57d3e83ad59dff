/*
 * Binds each row of an activity-feed list from five parallel string lists (content, person, time,
 * updatewhat and type), all indexed by row position. getCount follows the content list, so the
 * other four must be at least as long. Each row reuses a cached ViewHolder and picks its status
 * icon from its updatewhat and type values.
 */
package com.zennefen.gz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zennefen.client.android.R;

import java.util.List;

public class ListViewAdapter_dongtai extends BaseAdapter {

	private List<String> list;
	private List<String> person;
	private List<String> time;
	private List<String> updatewhat;
	private List<String> type;
	private Context context;
	/**
	 * Shared across calls and reassigned on every getView, so it refers only to the row being
	 * bound.
	 */
	private ViewHolder holder;
	private ImageView dongtaiphoto;
	private ImageView text_icon;

	public ListViewAdapter_dongtai(Context context, List<String> list,List<String> person,List<String> time,List<String> updatewhat,List<String> type) {
		this.list = list;
		this.context = context;
		this.person= person;
		this.time= time;
		this.updatewhat= updatewhat;
		this.type= type;
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public long getItemId(int position) {
		// getItem returns null and getItemId returns 0, so callers must read row data from the
		// lists themselves.
		return 0;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row layout is inflated and its views are looked up only once; recycled views get
		// their holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.autolistview_dongtai_item, null);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.person = (TextView) convertView.findViewById(R.id.renwu_person);
			holder.time = (TextView) convertView.findViewById(R.id.renwu_time);
			holder.updatewhat = (TextView) convertView.findViewById(R.id.updatewhat);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.dongtaiphoto = (ImageView) convertView.findViewById(R.id.dongtaiphoto);
			holder.text_icon = (ImageView) convertView.findViewById(R.id.text_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every row shows the same avatar image.
		holder.dongtaiphoto.setImageResource(R.drawable.man);
		// A "完成了工作" update wins first. Only otherwise does a type of "下现场" get the GPS marker, and
		// anything else gets the overtime icon; a null value falls through to the next check.
		if (updatewhat.get(position)!=null&&updatewhat.get(position).equals("完成了工作")){
			holder.text_icon.setImageResource(R.drawable.icon_jw_schedule_complete);
		}  else if(type.get(position)!=null&&type.get(position).equals("下现场")){
			 holder.text_icon.setImageResource(R.drawable.gps_marka);
		  }  else {
				holder.text_icon.setImageResource(R.drawable.icon_jw_schedule_overtime);

		  } 
		holder.text.setText(list.get(position));
		holder.person.setText(person.get(position));
		holder.time.setText(time.get(position));
		holder.updatewhat.setText(updatewhat.get(position));
		holder.type.setText(type.get(position));
		return convertView;
	}
	private static class ViewHolder {
		TextView text;
		TextView person;
		TextView time;
		TextView updatewhat;
		TextView type;
		ImageView dongtaiphoto;
		ImageView text_icon;
	}

}
