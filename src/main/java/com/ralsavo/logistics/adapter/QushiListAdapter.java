/*
 * List adapter that shows each Qushi as a city and a count. Row views are reused through a
 * ViewHolder stored in each row's tag.
 */
package com.ralsavo.logistics.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsavo.logistics.R;
import com.ralsavo.logistics.entity.Qushi;

import java.util.List;

/**
 * 发货趋势列表的适配器：城市和数量
 */
public class QushiListAdapter extends BaseAdapter {

	private List<Qushi> list;
	private LayoutInflater layoutInflater;
	/**
	 * A single field reassigned on every getView call; only the holder of the row being bound is
	 * used.
	 */
	private ViewHolder viewHolder = null;

	public QushiListAdapter(Activity context, List<Qushi> list) {
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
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
			// attachToRoot is false so the row keeps the layout's params while the ListView adds
			// the row itself.
			convertView = layoutInflater.inflate(R.layout.view_qushi, parent, false);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.city = (TextView) convertView.findViewById(R.id.city);
			viewHolder.num = (TextView) convertView.findViewById(R.id.num);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Qushi qushi = list.get(position);
		viewHolder.city.setText(qushi.getCity());
		viewHolder.num.setText(formatCount(qushi.getCount()));
		return convertView;
	}

	// 没有小数部分的显示成整数，如3.0显示3
	private static String formatCount(double count) {
		// Casts to long only for finite whole values below Long.MAX_VALUE. So 2.5 gives "2.5",
		// 1e20 gives "1.0E20", and NaN fails the equality and gives "NaN".
		if (count == Math.rint(count) && !Double.isInfinite(count) && Math.abs(count) < Long.MAX_VALUE) {
			return String.valueOf((long) count);
		}
		return String.valueOf(count);
	}

	public static class ViewHolder {
		public TextView city;
		public TextView num;
	}
}
