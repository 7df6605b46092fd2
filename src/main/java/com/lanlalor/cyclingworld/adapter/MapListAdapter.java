/*
 * Backs a ListView of Baidu offline-map search records, where each row shows the city name, its
 * size as formatted by formatDataSize, and a download label. getView inflates item_offline_layout
 * only when no recycled view is offered. It caches the row's text views in a ViewHolder stored as
 * the view's tag, so a recycled row reuses them without looking them up again.
 */
package com.lanlalor.cyclingworld.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.lanlalor.cyclingworld.R;

import java.util.ArrayList;

/**
 * 已下载城市列表adapter
 */
public class MapListAdapter extends BaseAdapter {


	private ArrayList<MKOLSearchRecord> allCities = new ArrayList<MKOLSearchRecord>();
	private String falg = "";
	/**
	 * 构造函数
	 */
	public MapListAdapter(ArrayList<MKOLSearchRecord> all) {
		// The given list replaces the initial empty one and is kept by reference, so getCount,
		// getItem and getView all read the caller's list directly.
		this.allCities = all;
	}

	public int getCount() {
		return this.allCities.size();
	}

	public Object getItem(int position) {
		return this.allCities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_offline_layout,null);
			viewHolder = new ViewHolder();
			viewHolder.city_name = (TextView)convertView.findViewById(R.id.city_name);
			viewHolder.city_space_text = (TextView)convertView.findViewById(R.id.city_space_text);
			viewHolder.download_text = (TextView)convertView.findViewById(R.id.download_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		MKOLSearchRecord bean = this.allCities.get(position);
		viewHolder.city_name.setText(bean.cityName);
		viewHolder.city_space_text.setText(formatDataSize(bean.size));
		// The download label is made visible on every bind, so a recycled row shows it whatever
		// state the view was left in.
		viewHolder.download_text.setVisibility(View.VISIBLE);
		return convertView;
	}
	/**
	 * 单位转换
	 * @param size 文件大小
	 * @return 大小
	 */
	private String formatDataSize(int size) {
		String ret = "";
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret = String.format("%.1fM", size / (1024 * 1024.0));
		}
		return ret;
	}
	protected class ViewHolder {
		private TextView city_name;
		private TextView city_space_text,download_text;
	}
}
